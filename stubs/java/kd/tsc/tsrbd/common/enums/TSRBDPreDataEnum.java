// Stand-in for the base-data application's preset base data, by id: the data file holds the rows of these ids.
package kd.tsc.tsrbd.common.enums;

public enum TSRBDPreDataEnum {
    /** Recruitment type (hbss_recrutyp): internal recruitment. */
    RECRUTYP_INSIDERECRUITMENT(1020L);

    private final Long id;

    TSRBDPreDataEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
