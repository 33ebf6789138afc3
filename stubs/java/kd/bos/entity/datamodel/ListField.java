// Stand-in for the platform's field a list loads: the host's rows carry every field, so it only names one.
package kd.bos.entity.datamodel;

public class ListField {

    private String fieldName;

    public ListField(String key) {
        this.fieldName = key;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
