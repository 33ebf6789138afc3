// Stand-in for the platform's list column of a multi-language text field (entity metadata type "multilang").
package kd.bos.entity.list.column;

public class MuliLangTextColumnDesc extends AbstractColumnDesc {

    public MuliLangTextColumnDesc(String fieldKey) {
        super(fieldKey);
    }

    public String getKey() {
        return getFieldKey();
    }
}
