// Stand-in for the platform's style of a grid cell: the row, the field and its text colour.
package kd.bos.entity.report;

public class CellStyle {

    private int row;
    private String fieldKey;
    private String foreColor;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }
}
