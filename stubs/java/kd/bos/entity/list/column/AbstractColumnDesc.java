// Stand-in for the platform's list column: the field it shows.
package kd.bos.entity.list.column;

public abstract class AbstractColumnDesc {

    private final String fieldKey;

    protected AbstractColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    /** The column's key: the field it shows. */
    public String getKey() {
        return fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
