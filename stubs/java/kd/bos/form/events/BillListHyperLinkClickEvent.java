// Stand-in for the platform's event of a hyperlink clicked in a list row: the row too.
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRow;

public class BillListHyperLinkClickEvent extends HyperLinkClickEvent {

    private final ListSelectedRow currentRow;

    public BillListHyperLinkClickEvent(Object source, String fieldName, ListSelectedRow currentRow) {
        super(source, fieldName, currentRow.getRowKey());
        this.currentRow = currentRow;
    }

    public ListSelectedRow getCurrentRow() {
        return currentRow;
    }
}
