// Stand-in for the platform's selected list row: its primary key.
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private final Object primaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }
}
