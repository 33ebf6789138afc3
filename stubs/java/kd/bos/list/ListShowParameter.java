// Stand-in for the platform's parameter of a list to show: the list form (bos_list) and the bill form whose list it is, look-up mode, preselected rows, list filter.
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect = true;
    private List<Object> selectedRows = new ArrayList<>();
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    /** A list shows in the platform's list form (bos_list) unless another is set. */
    public ListShowParameter() {
        setFormId("bos_list");
    }

    /** The name of the bill form listed (its metadata's "name"), else its id. */
    public String getFormName() {
        String name = host.Meta.form(billFormId).name;
        return name != null ? name : billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /** Whether the list's data goes to the client at once: the host shows it at once anyway. */
    public void setSendToClient(boolean sendToClient) {
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** The rows the list opens with selected. */
    public List<Object> getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] pkIds) {
        selectedRows = new ArrayList<>(Arrays.asList(pkIds));
    }

    /** Whether the list skips its own permission check (the opener checked): the host's lists check none. */
    public void setHasRight(Boolean hasRight) {
    }

    /** The parameter of the list form itself (for a tree list, its tree part): the host's lists have one. */
    public ListShowParameter getShowParameter() {
        return this;
    }

    private final ListFilterParameter treeFilterParameter = new ListFilterParameter();

    /** The filter of a tree list's tree nodes (kept; the host's trees come from their plugins). */
    public ListFilterParameter getTreeFilterParameter() {
        return treeFilterParameter;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }
}
