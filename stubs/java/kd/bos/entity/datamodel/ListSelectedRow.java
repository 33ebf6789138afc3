// Stand-in for the platform's selected list row: its primary key and its place in the list's current page.
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private final Object primaryKeyValue;
    private int rowKey = -1;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public ListSelectedRow(Object primaryKeyValue, int rowKey) {
        this.primaryKeyValue = primaryKeyValue;
        this.rowKey = rowKey;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public int getRowKey() {
        return rowKey;
    }
}
