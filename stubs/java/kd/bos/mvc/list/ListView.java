// Stand-in for the platform's list view: loads its entity's rows through setFilter and the data provider, formats them through packageData.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.Meta;
import host.Values;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListView(FormShowParameter showParameter, Meta.Form meta, FormView parent) {
        super(showParameter, meta, parent);
    }

    @Override
    protected void bindData() {
        refresh();
    }

    /** Loads the rows again and shows them, each column formatted by the plugins' packageData. */
    public void refresh() {
        SetFilterEvent filter = new SetFilterEvent(this);
        fireList(p -> p.setFilter(filter));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        List<QFilter> filters = new ArrayList<>(filter.getQFilters());
        filters.addAll(filter.getCustomQFilters());
        provider.setQuery(meta.entity, filters, filter.getOrderBy());
        List<DynamicObject> rows = provider.getData(0, Integer.MAX_VALUE);
        say("rows " + rows.size());
        for (DynamicObject row : rows) {
            StringBuilder line = new StringBuilder();
            for (String column : meta.columns) {
                PackageDataEvent evt = new PackageDataEvent(new AbstractColumnDesc(column) { }, row, row.get(column));
                fireList(p -> p.packageData(evt));
                line.append(line.length() > 0 ? " | " : "").append(column).append('=').append(Values.format(evt.getFormatValue()));
            }
            say("  " + row.getPkValue() + ": " + line);
        }
    }

    private void fireList(java.util.function.Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The user selects rows by primary key. */
    public void select(Object... pkValues) {
        selectedRows.clear();
        Arrays.stream(pkValues).map(ListSelectedRow::new).forEach(selectedRows::add);
        say("selected " + Values.format(Arrays.asList(pkValues)));
    }

    /** On a list, operations act on the selected rows; new and modify open the list's bill form, handed the list's parameters. */
    @Override
    @SuppressWarnings("unchecked")
    protected void execute(String type, Map<String, Object> definition, OperationResult result) {
        switch (type) {
            case "refresh":
                refresh();
                break;
            case "new":
            case "modify":
                BillShowParameter bill = new BillShowParameter();
                bill.setFormId(meta.billForm);
                bill.setCustomParams(new java.util.HashMap<>(showParameter.getCustomParams()));
                bill.getOpenStyle().setShowType(ShowType.Modal);
                bill.setStatus("new".equals(type) ? OperationStatus.ADDNEW : OperationStatus.EDIT);
                if ("modify".equals(type) && !selectedRows.isEmpty()) {
                    bill.setPkId(selectedRows.get(0).getPrimaryKeyValue());
                }
                showForm(bill);
                break;
            case "delete":
                host.store().delete(meta.entity, Arrays.asList(selectedRows.getPrimaryKeyValues()));
                refresh();
                break;
            case "update":
                for (Object pk : selectedRows.getPrimaryKeyValues()) {
                    DynamicObject row = host.store().find(meta.entity, pk);
                    ((Map<String, Object>) definition.get("values")).forEach(row::set);
                    host.store().save(row);
                }
                break;
            default:
                break;
        }
        result.setSuccess(true);
    }
}
