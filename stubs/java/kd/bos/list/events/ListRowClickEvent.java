// Stand-in for the platform's event of a clicked list row: the list (source) and the row.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;

public class ListRowClickEvent extends EventObject {

    private final ListSelectedRow currentListSelectedRow;

    public ListRowClickEvent(Object source, ListSelectedRow currentListSelectedRow) {
        super(source);
        this.currentListSelectedRow = currentListSelectedRow;
    }

    public ListSelectedRow getCurrentListSelectedRow() {
        return currentListSelectedRow;
    }
}
