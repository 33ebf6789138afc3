// Stand-in for the platform's filter container of a list: its common columns from the list's metadata (a date column by range codes), the values the user chose and searches with, the lookups it opens.
package kd.bos.filter;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Meta;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QFilter;

public class FilterContainer extends Control {

    private final List<BeforeFilterF7SelectListener> f7Listeners = new ArrayList<>();
    private List<FilterColumn> columns;
    /** The columns of filter schemes: the host's lists have none of their own, a plugin may add some at init. */
    private final List<FilterColumn> schemeColumns = new ArrayList<>();
    /** Filter field to the values the user chose; null until the container is built. */
    private Map<String, List<Object>> values;

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        f7Listeners.clear();
    }

    public CachedFilterValues getCachedFilterValues() {
        return new CachedFilterValues();
    }

    /** The values the container keeps between requests. */
    public class CachedFilterValues {

        /**
         * One collection a column: "FieldName" [its filtered field], then "Value" its values, the same lists the container filters
         * with; null before the container is built.
         */
        public FilterKeyValueCollections getOtherFilterValues() {
            if (values == null) {
                return null;
            }
            FilterKeyValueCollections collections = new FilterKeyValueCollections("commonfilter");
            values.forEach((field, chosen) -> {
                FilterKeyValueCollection collection = new FilterKeyValueCollection();
                collection.getFilterKeyValues().add(new FilterKeyValue("FieldName", new ArrayList<>(List.of(field))));
                collection.getFilterKeyValues().add(new FilterKeyValue("Value", chosen));
                collections.getFilterValueCollection().add(collection);
            });
            return collections;
        }
    }

    private ListView list() {
        return (ListView) view;
    }

    /** Builds the container: the columns of the list's metadata, filterContainerInit, then each column's default values as the chosen ones. */
    @SuppressWarnings("unchecked")
    public void init() {
        columns = new ArrayList<>();
        for (Map<String, Object> definition : list().meta().filters) {
            String field = (String) definition.get("field");
            CommonFilterColumn column = "basedata".equals(definition.get("type")) ? new CommonBaseDataFilterColumn() : new CommonFilterColumn();
            column.setFieldName(field);
            column.setType((String) definition.get("type"));
            List<ComboItem> items = new ArrayList<>();
            ((Map<String, String>) definition.getOrDefault("items", Map.of())).forEach((value, caption) -> {
                ComboItem item = new ComboItem();
                item.setValue(value);
                item.setCaption(new LocaleString(caption));
                items.add(item);
            });
            column.setComboItems(items);
            if (definition.containsKey("default")) {
                column.setDefaultValue(definition.get("default"));
            }
            columns.add(column);
        }
        loadItems();
        FilterContainerInitArgs args = new FilterContainerInitArgs(new FilterContainerInitEvent(this, columns, schemeColumns));
        list().fireList(p -> p.filterContainerInit(args));
        values = new LinkedHashMap<>();
        for (FilterColumn column : columns) {
            List<Object> chosen = new ArrayList<>();
            column.getDefaultValues().forEach(v -> chosen.add(v == null ? "" : String.valueOf(v)));
            values.put(column.getFilterField().getFieldName(), chosen);
        }
    }

    public boolean isBuilt() {
        return values != null;
    }

    /** Shows each column with its items and the values chosen. */
    public void showColumns() {
        loadItems();
        for (FilterColumn column : columns) {
            String shown = column instanceof CommonFilterColumn ? " " + Values.format(((CommonFilterColumn) column).getComboItems()) : "";
            view.say("filter " + column.getFieldName() + shown + " chosen " + Values.format(values.get(column.getFilterField().getFieldName())));
        }
    }

    /**
     * The items of each reference column, before filterContainerInit and on each request of the container: the referred rows that
     * pass the plugins' filterColumnSetFilter; an item the column already has is kept as it is (with the caption a plugin gave it).
     */
    private void loadItems() {
        for (FilterColumn column : columns) {
            if (column instanceof CommonBaseDataFilterColumn && ((CommonBaseDataFilterColumn) column).isEntityField()) {
                SetFilterEvent evt = new SetFilterEvent(this, column.getFieldName());
                list().fireList(p -> p.filterColumnSetFilter(evt));
                List<ComboItem> had = ((CommonFilterColumn) column).getComboItems();
                List<ComboItem> items = new ArrayList<>();
                for (DynamicObject row : view.host().store().query(refEntity(column.getFieldName()), evt.getQFilters(), evt.getOrderBy())) {
                    String value = String.valueOf(row.getPkValue());
                    items.add(had.stream().filter(i -> value.equals(i.getValue())).findFirst().orElseGet(() -> {
                        ComboItem item = new ComboItem();
                        item.setValue(value);
                        item.setCaption(new LocaleString(row.getString("name")));
                        return item;
                    }));
                }
                ((CommonFilterColumn) column).setComboItems(items);
            }
        }
    }

    /** The entity a column's field refers to, through each reference of its path ("manageinfo.seclevel.name": the security level). */
    private String refEntity(String field) {
        String[] path = field.split("\\.");
        String entity = Meta.entity(list().entityName()).refs.getOrDefault(path[0], path[0]);
        for (int i = 1; i < path.length - 1; i++) {
            entity = Meta.entity(entity).refs.getOrDefault(path[i], entity);
        }
        return entity;
    }

    /** The list's filters from the chosen values: each column with values filters its field on them (a date column: on its ranges). */
    public List<QFilter> qFilters() {
        List<QFilter> filters = new ArrayList<>();
        values.forEach((field, chosen) -> {
            List<Object> set = new ArrayList<>(chosen);
            set.removeIf(v -> v == null || "".equals(v));
            if (field.equals("id") || field.endsWith(".id")) {
                // An id column's values are ids, typed as the platform types them.
                set.replaceAll(v -> Long.valueOf(v.toString()));
            }
            boolean date = columns.stream().anyMatch(c -> c.getFilterField().getFieldName().equals(field)
                    && c instanceof CommonFilterColumn && "date".equals(((CommonFilterColumn) c).getType()));
            if (!set.isEmpty() && date) {
                QFilter ranges = null;
                for (Object code : set) {
                    QFilter range = dateRange(field, String.valueOf(code));
                    ranges = ranges == null ? range : ranges.or(range);
                }
                filters.add(ranges);
            } else if (!set.isEmpty()) {
                filters.add(set.size() == 1 ? new QFilter(field, "=", set.get(0)) : new QFilter(field, "in", set));
            }
        });
        return filters;
    }

    /** The platform's date range of a code (13 today, 10 this week, 63 this month, 24 the past three months, 68 the past year), from the host's today. */
    private QFilter dateRange(String field, String code) {
        LocalDate today = view.host().today();
        LocalDate from;
        LocalDate to = today.plusDays(1);
        switch (code) {
            case "13":
                from = today;
                break;
            case "10":
                from = today.with(DayOfWeek.MONDAY);
                to = from.plusWeeks(1);
                break;
            case "63":
                from = today.withDayOfMonth(1);
                to = from.plusMonths(1);
                break;
            case "24":
                from = today.minusMonths(3);
                break;
            case "68":
                from = today.minusYears(1);
                break;
            default:
                throw new UnsupportedOperationException("date range " + code);
        }
        return new QFilter(field, ">=", date(from)).and(new QFilter(field, "<", date(to)));
    }

    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** The user chooses values of a column (by its shown or filtered field). */
    public void choose(String field, List<Object> chosen) {
        String key = columns.stream().filter(c -> c.getFieldName().equals(field)).findFirst()
                .map(c -> c.getFilterField().getFieldName()).orElse(field);
        List<Object> texts = new ArrayList<>();
        chosen.forEach(v -> texts.add(String.valueOf(v)));
        values.put(key, texts);
    }

    /**
     * The user chooses values of a column and searches: filterContainerSearchClick with the values of every column and the column
     * searched, then the list loads again.
     */
    public void search(String field, List<Object> chosen) {
        choose(field, chosen);
        String key = columns.stream().filter(c -> c.getFieldName().equals(field)).findFirst()
                .map(c -> c.getFilterField().getFieldName()).orElse(field);
        Map<String, Object> current = new LinkedHashMap<>();
        current.put("FieldName", new ArrayList<>(List.of(key)));
        current.put("Value", values.get(key));
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(this, values, current);
        list().fireList(p -> p.filterContainerSearchClick(args));
        list().fireList(p -> p.filterContainerAfterSearchClick(args));
        if (list() instanceof TreeListView) {
            ((TreeListView) list()).searched();
        }
        list().refresh();
    }

    /**
     * The user opens the lookup of a column: beforeF7Select (the container's listeners, then the list's plugins), then the look-up
     * list of its entity; the rows picked are searched with as the column's values.
     */
    public void f7(String field) {
        loadItems();
        BeforeFilterF7SelectEvent evt = new BeforeFilterF7SelectEvent(this, field);
        new ArrayList<>(f7Listeners).forEach(l -> l.beforeF7Select(evt));
        list().fireList(p -> p.filterContainerBeforeF7Select(evt));
        if (evt.isCancel()) {
            return;
        }
        ListShowParameter lookUp = new ListShowParameter();
        lookUp.setFormId("bos_listf7");
        lookUp.setBillFormId(evt.getBillFormId() != null ? evt.getBillFormId() : refEntity(field));
        lookUp.setLookUp(true);
        lookUp.getOpenStyle().setShowType(ShowType.Modal);
        lookUp.setCustomParams(new LinkedHashMap<>(evt.getCustomParams()));
        lookUp.getListFilterParameter().getQFilters().addAll(evt.getQfilters());
        FormView lookUpView = list().openChild(lookUp);
        if (lookUpView != null) {
            lookUpView.onReturn(data -> {
                List<Object> picked = new ArrayList<>();
                ((ListSelectedRowCollection) data).forEach(row -> picked.add(row.getPrimaryKeyValue()));
                search(field, picked);
            });
        }
    }
}
