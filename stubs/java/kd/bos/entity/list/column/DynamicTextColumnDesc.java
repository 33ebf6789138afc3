// Stand-in for the platform's list column whose text a plugin fills in (packageData), not read from a field.
package kd.bos.entity.list.column;

public class DynamicTextColumnDesc extends AbstractColumnDesc {

    public DynamicTextColumnDesc(String fieldKey) {
        super(fieldKey);
    }

    public String getKey() {
        return getFieldKey();
    }
}
