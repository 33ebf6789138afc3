// Stand-in for the platform's list view: loads its entity's rows through its filter container, setFilter and the data provider, formats them through packageData.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import host.Meta;
import host.Values;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.MuliLangTextColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {

    /** The rows of the one page the host shows. */
    private static final int PAGE_SIZE = 10000;

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<DynamicObject> rows = new ArrayList<>();
    private ListSelectedRow focusRow;
    private FormView detailView;
    private boolean columnsCreated;

    public ListView(FormShowParameter showParameter, Meta.Form meta, FormView parent) {
        super(showParameter, meta, parent);
        if (showParameter instanceof ListShowParameter) {
            ((ListShowParameter) showParameter).getSelectedRows().forEach(pk -> selectedRows.add(new ListSelectedRow(pk)));
        }
    }

    @Override
    protected void bindData() {
        refresh();
    }

    /** The bill form whose records the list shows. */
    public String getBillFormId() {
        return showParameter instanceof ListShowParameter && ((ListShowParameter) showParameter).getBillFormId() != null
                ? ((ListShowParameter) showParameter).getBillFormId() : meta.billForm;
    }

    @Override
    public String getEntityId() {
        return getBillFormId();
    }

    /**
     * Loads the rows again and shows them: the columns (made on the first load, after beforeCreateListColumns), the filter
     * container (built on the first load, its columns' items on each), setFilter with the container's filters, the data provider
     * with the opener's filters and order too, beforePackageData, then each visible column of each row formatted by packageData.
     */
    public void refresh() {
        if (showParameter instanceof ListShowParameter && !Objects.equals(getBillFormId(), meta.billForm)) {
            // A plugin switched the bill form listed: the list is that bill's from now on, with fresh plugins of its list.
            meta = Meta.list(showParameter.getFormId(), getBillFormId());
            renew();
        }
        if (!columnsCreated) {
            columnsCreated = true;
            List<IListColumn> columns = new ArrayList<>();
            meta.columns.forEach(key -> columns.add(fixed -> say("column " + key + (fixed ? " fixed" : " not fixed"))));
            BeforeCreateListColumnsArgs columnsArgs = new BeforeCreateListColumnsArgs(columns);
            fireList(p -> p.beforeCreateListColumns(columnsArgs));
        }
        SetFilterEvent filter = new SetFilterEvent(this);
        FilterContainer container = getControl("filtercontainerap");
        if (container != null && !meta.filters.isEmpty()) {
            if (!container.isBuilt()) {
                container.init();
            }
            container.showColumns();
            filter.getQFilters().addAll(container.qFilters());
        }
        fireList(p -> p.setFilter(filter));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        List<QFilter> filters = new ArrayList<>(filter.getQFilters());
        filters.addAll(filter.getCustomQFilters());
        filters.addAll(nodeFilters());
        meta.listFilter.forEach((field, value) -> filters.add(new QFilter(field, "=", value)));
        if (filter.getMainOrgQFilter() != null) {
            filters.add(filter.getMainOrgQFilter());
        }
        String orderBy = filter.getOrderBy();
        if (showParameter instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) showParameter).getListFilterParameter().getQFilters());
            orderBy = orderBy != null ? orderBy : ((ListShowParameter) showParameter).getListFilterParameter().getOrderBy();
        }
        provider.setQuery(entityName(), filters, orderBy);
        DynamicObjectCollection page = provider.getData(0, PAGE_SIZE);
        rows.clear();
        rows.addAll(page);
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, page);
        fireList(p -> p.beforePackageData(before));
        BillList billList = getControl("billlistap");
        fireList(AbstractListPlugin::listReloaded);
        say("rows " + page.size());
        for (DynamicObject row : page) {
            StringBuilder line = new StringBuilder();
            for (String column : meta.columns) {
                if (billList != null && !billList.isColumnVisible(column)) {
                    continue;
                }
                String field = meta.columnFields.getOrDefault(column, column);
                AbstractColumnDesc desc = "multilang".equals(Meta.entity(entityName()).types.get(field))
                        ? new MuliLangTextColumnDesc(column) : new kd.bos.entity.list.column.ColumnDesc(column);
                PackageDataEvent evt = new PackageDataEvent(desc, row, row.get(field));
                fireList(p -> p.packageData(evt));
                line.append(line.length() > 0 ? " | " : "").append(column).append('=').append(Values.format(evt.getFormatValue()));
            }
            say("  " + row.getPkValue() + ": " + line);
        }
    }

    /** The list binds its data anew, as a form's updateView does: the plugins' beforeBindData runs again, then the rows load. */
    public void rebind() {
        EventObject evt = new EventObject(this);
        fire(p -> p.beforeBindData(evt));
        refresh();
    }

    /** Shows a control again: the list control loads its rows again. */
    @Override
    public void updateView(String key) {
        if ("billlistap".equals(key)) {
            refresh();
        }
    }

    /** The filters of the tree node in focus: a plain list has no tree. */
    protected List<QFilter> nodeFilters() {
        return List.of();
    }

    public void fireList(Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ListSelectedRow getFocusRow() {
        return focusRow;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusRow;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRow == null ? null : focusRow.getPrimaryKeyValue();
    }

    /** The rows of the current page, each with its place on it. */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection all = new ListSelectedRowCollection();
        for (int i = 0; i < rows.size(); i++) {
            all.add(new ListSelectedRow(rows.get(i).getPkValue(), i));
        }
        return all;
    }

    /** The list control selects these rows. */
    public void putSelectedRows(ListSelectedRowCollection rows) {
        selectedRows.clear();
        selectedRows.addAll(rows);
        say("selected " + Values.format(Arrays.asList(rows.getPrimaryKeyValues())));
    }

    public void clearSelection() {
        selectedRows.clear();
        say("selection cleared");
    }

    private ListSelectedRow row(Object pkValue) {
        for (int i = 0; i < rows.size(); i++) {
            if (Values.compare(rows.get(i).getPkValue(), pkValue) == 0) {
                ListSelectedRow row = new ListSelectedRow(rows.get(i).getPkValue(), i);
                row.setBillStatus(rows.get(i).getString("billstatus"));
                return row;
            }
        }
        return new ListSelectedRow(pkValue);
    }

    /** The user selects rows by primary key; each click on a row reaches listRowClick. */
    public void select(Object... pkValues) {
        selectedRows.clear();
        Arrays.stream(pkValues).map(this::row).forEach(selectedRows::add);
        focusRow = selectedRows.isEmpty() ? null : selectedRows.get(selectedRows.size() - 1);
        say("selected " + Values.format(Arrays.asList(pkValues)));
        for (ListSelectedRow selected : new ArrayList<>(selectedRows)) {
            ListRowClickEvent evt = new ListRowClickEvent(this, selected, selectedRows);
            fireList(p -> p.listRowClick(evt));
        }
        if (meta.detail != null && focusRow != null) {
            FormShowParameter detail = new FormShowParameter();
            detail.setFormId(meta.detail);
            detail.getOpenStyle().setShowType(ShowType.InContainer);
            detail.setCustomParam("pkId", String.valueOf(focusRow.getPrimaryKeyValue()));
            if (detailView != null) {
                detailView.release();
            }
            detailView = openChild(detail);
        }
    }

    /** The user double-clicks a row: it is selected and in focus, and listRowDoubleClick hears of it. */
    public void doubleClick(Object pkValue) {
        selectedRows.clear();
        focusRow = row(pkValue);
        selectedRows.add(focusRow);
        say("double-clicked " + Values.format(pkValue));
        ListRowClickEvent evt = new ListRowClickEvent(this, focusRow, selectedRows);
        fireList(p -> p.listRowDoubleClick(evt));
    }

    /** The list control selects the rows at these places of the current page. */
    public void selectRows(int[] rowKeys) {
        selectedRows.clear();
        for (int rowKey : rowKeys) {
            selectedRows.add(new ListSelectedRow(rows.get(rowKey).getPkValue(), rowKey));
        }
    }

    /** The user clicks a hyperlink in a row: billListHyperLinkClick, then, unless cancelled, the row's record opens. */
    public void link(String fieldName, Object pkValue) {
        focusRow = row(pkValue);
        // Clicking a link in a row selects that row, as on the platform.
        selectedRows.clear();
        selectedRows.add(focusRow);
        Control billList = getControl("billlistap");
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(billList, fieldName, focusRow));
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            openBill(OperationStatus.EDIT, pkValue);
        }
    }

    /** In a look-up list, the user picks rows and confirms: unless the confirmation is cancelled, they go back to the opener. */
    public void pick(Object... pkValues) {
        select(pkValues);
        Control ok = getControl("btnok");
        if (ok == null || ok.click()) {
            ListSelectedRowCollection picked = new ListSelectedRowCollection();
            picked.addAll(selectedRows);
            returnDataToParent(picked);
            close();
        }
    }

    private void openBill(OperationStatus status, Object pkValue) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(getBillFormId());
        bill.setCustomParams(new java.util.HashMap<>(showParameter.getCustomParams()));
        bill.getOpenStyle().setShowType(ShowType.Modal);
        bill.setStatus(status);
        bill.setBillStatus(BillOperationStatus.valueOf(status.name()));
        bill.setPkId(pkValue);
        BeforeShowBillFormEvent evt = new BeforeShowBillFormEvent(this, bill);
        fireList(p -> p.beforeShowBill(evt));
        if (!evt.isCancel()) {
            showForm(bill);
        }
    }

    /** On a list, the text an operation gives back: its metadata's "message", of the first row it works on. */
    @Override
    protected String operationMessage(String template) {
        ListSelectedRowCollection rows = operation.getListSelectedData();
        return rows.isEmpty() ? null : fill(template, host.store().find(entityName(), rows.get(0).getPrimaryKeyValue()));
    }

    /**
     * On a list, operations act on the selected rows (or those a plugin set for the operation); new and modify open the list's
     * bill form, handed the list's parameters; close closes the list.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void execute(String type, Map<String, Object> definition, OperationResult result) {
        ListSelectedRowCollection rows = operation.getListSelectedData();
        switch (type) {
            case "refresh":
                refresh();
                break;
            case "close":
                close();
                break;
            case "new":
                openBill(OperationStatus.ADDNEW, null);
                break;
            case "modify":
                openBill(OperationStatus.EDIT, rows.isEmpty() ? null : rows.get(0).getPrimaryKeyValue());
                break;
            case "delete":
                host.store().delete(entityName(), Arrays.asList(rows.getPrimaryKeyValues()));
                result.getSuccessPkIds().addAll(Arrays.asList(rows.getPrimaryKeyValues()));
                refresh();
                break;
            case "update":
                for (Object pk : rows.getPrimaryKeyValues()) {
                    DynamicObject row = host.store().find(entityName(), pk);
                    ((Map<String, Object>) definition.get("values")).forEach(row::set);
                    host.store().save(row);
                    result.getSuccessPkIds().add(pk);
                }
                break;
            default:
                break;
        }
        result.setSuccess(true);
    }
}
