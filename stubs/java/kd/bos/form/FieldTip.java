// Stand-in for the platform's tip shown on a field: the field, its text, and whether it marks the field as right (clearing an error tip).
package kd.bos.form;

public class FieldTip {

    private String fieldKey;
    private String tip;
    private boolean success;

    public FieldTip() {
    }

    public FieldTip(String fieldKey, String tip) {
        this.fieldKey = fieldKey;
        this.tip = tip;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getTip() {
        return tip;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
