// Stand-in for the platform's list column: the field it shows.
package kd.bos.entity.list.column;

public abstract class AbstractColumnDesc {

    private final String fieldKey;

    protected AbstractColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
