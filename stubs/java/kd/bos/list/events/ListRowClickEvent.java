// Stand-in for the platform's event of a clicked list row: the list (source), the row, the rows selected; a double click may be cancelled.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ListRowClickEvent extends EventObject {

    private final ListSelectedRow currentListSelectedRow;
    private final ListSelectedRowCollection listSelectedRowCollection;
    private boolean cancel;

    public ListRowClickEvent(Object source, ListSelectedRow currentListSelectedRow, ListSelectedRowCollection listSelectedRowCollection) {
        super(source);
        this.currentListSelectedRow = currentListSelectedRow;
        this.listSelectedRowCollection = listSelectedRowCollection;
    }

    public ListSelectedRow getCurrentListSelectedRow() {
        return currentListSelectedRow;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
