// Stand-in for the base-data application's label object types: which kind of record a label is put on.
package kd.tsc.tsrbd.common.enums;

public enum LabelTagObjTypeEnum {

    IN_RESUME(1L),
    IN_STDRSM(2L);

    private final Long id;

    LabelTagObjTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
