// Stand-in for the platform's list control of a list form: the selected and focused rows, its grid, the columns shown, refresh.
package kd.bos.list;

import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {

    private final Set<String> hiddenColumns = new LinkedHashSet<>();

    private ListView list() {
        return (ListView) view;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return list().getSelectedRows();
    }

    /** The bill form whose records the list shows. */
    public String getBillFormId() {
        return list().getBillFormId();
    }

    /** All rows the list shows, in order. */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        return list().getCurrentListAllRowCollection();
    }

    public Object getFocusRowPkId() {
        return list().getFocusRowPkId();
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return list().getFocusRow();
    }

    /** Selects these rows. */
    public void putSelectedRows(ListSelectedRowCollection rows) {
        list().putSelectedRows(rows);
    }

    public void selectRows(int[] rowKeys) {
        list().selectRows(rowKeys);
    }

    /** The controls inside the list: its grid. */
    public List<Control> getItems() {
        return List.of(new ListGridView());
    }

    /** The columns a user chose in their own list settings: the host keeps none. */
    public List<Map<String, Object>> getListFieldsControlColumns() {
        return List.of();
    }

    /** Listens for a user's own column settings, which the host has none of, so it never fires. */
    public void addListFieldsControlListeners(Consumer<EventObject> listener) {
    }

    /** Shows or hides a column of the list; hidden columns are left out of the rows shown. */
    public void setColumnVisible(String fieldKey, boolean visible) {
        if (visible ? hiddenColumns.remove(fieldKey) : hiddenColumns.add(fieldKey)) {
            view.say("column " + fieldKey + (visible ? " shown" : " hidden"));
        }
    }

    public boolean isColumnVisible(String fieldKey) {
        return !hiddenColumns.contains(fieldKey);
    }

    /** Loads the list again, its data bound anew (beforeBindData, where a plugin may switch the bill form listed). */
    public void refresh() {
        list().rebind();
    }

    /** Loads the list's rows again. */
    public void refreshData() {
        list().refresh();
    }
}
