// Stand-in for the platform's selected list row: its primary key, its place in the list's current page and its bill status.
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private Object primaryKeyValue;
    private int rowKey = -1;
    private String billStatus;

    /** A row whose primary key is set afterwards. */
    public ListSelectedRow() {
    }

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public ListSelectedRow(Object primaryKeyValue, int rowKey) {
        this.primaryKeyValue = primaryKeyValue;
        this.rowKey = rowKey;
    }

    /** As the transcript shows it: its primary key. */
    @Override
    public String toString() {
        return String.valueOf(primaryKeyValue);
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    /** Marks the row selected: a collection of selected rows holds only such rows anyway. */
    public void setSelected(boolean selected) {
    }

    public int getRowKey() {
        return rowKey;
    }

    /** The row's billstatus, as the list shows it. */
    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }
}
