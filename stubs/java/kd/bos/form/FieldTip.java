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

    /** A tip of a level and kind on a field (the host shows the text, or the clearing of a success tip). */
    public FieldTip(FieldTipsLevel level, FieldTipsTypes type, String fieldKey, String tip) {
        // Level and type are dropped in this stub; the platform's FieldTip keeps both.
        this(fieldKey, tip);
    }

    /** When the client removes the tip: the host shows tips as they come. */
    public void setDeleteRule(kd.bos.form.fieldtip.DeleteRule deleteRule) {
    }

    /** The levels of a field tip. */
    public enum FieldTipsLevel {
        Info, Warning
    }

    /** The kinds of a field tip. */
    public enum FieldTipsTypes {
        others, backCard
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
