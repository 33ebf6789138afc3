// Stand-in for the platform's list plugin base: the list events and the user's selected rows.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListView;

public class AbstractListPlugin extends AbstractFormPlugin {

    public ListSelectedRowCollection getSelectedRows() {
        return ((ListView) getView()).getSelectedRows();
    }

    /** The primary key of the row in focus. */
    public Object getFocusRowPkId() {
        ListSelectedRow focus = ((ListView) getView()).getFocusRow();
        return focus == null ? null : focus.getPrimaryKeyValue();
    }

    /** Clears the list's selected rows. */
    public void clearSelection() {
        ((ListView) getView()).clearSelection();
    }

    /** The list reloaded its rows. */
    protected void reload() {
    }

    /** The host tells each list plugin that the list reloaded. */
    public final void listReloaded() {
        reload();
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void filterColumnSetFilter(SetFilterEvent args) {
    }

    public void setFilter(SetFilterEvent e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void beforePackageData(BeforePackageDataEvent e) {
    }

    public void packageData(PackageDataEvent e) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void listRowClick(ListRowClickEvent evt) {
    }

    public void chat(kd.bos.list.events.ChatEvent evt) {
    }

    public void listRowDoubleClick(ListRowClickEvent evt) {
    }

    /** Before the list builds its columns. */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    /** The user searches with the filter container's values. */
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    /** The search with the filter container's values is done; the list loads its rows next. */
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
    }

    /** Before the lookup of a filter column opens. */
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    /** Before the list opens one of its records. */
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
    }
}
