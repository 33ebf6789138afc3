// Stand-in for the platform's arguments of the filter container's init: its common and scheme columns, which a plugin may change.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {

    private final FilterContainerInitEvent filterContainerInitEvent;

    public FilterContainerInitArgs(FilterContainerInitEvent filterContainerInitEvent) {
        this.filterContainerInitEvent = filterContainerInitEvent;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return filterContainerInitEvent.getCommonFilterColumns();
    }

    /** Adds a column to the common filter columns. */
    public void addFilterColumn(FilterColumn column) {
        getCommonFilterColumns().add(column);
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return filterContainerInitEvent.getSchemeFilterColumns();
    }

    /** The columns of the fast search box: the host's filter containers have no fast search, so none. */
    public List<FilterColumn> getFastFilterColumns() {
        return new java.util.ArrayList<>();
    }

    /** The column (common, else scheme) of this field, or null. */
    public FilterColumn getFilterColumn(String fieldName) {
        for (List<FilterColumn> columns : List.of(getCommonFilterColumns(), getSchemeFilterColumns())) {
            for (FilterColumn column : columns) {
                if (fieldName.equals(column.getFieldName())) {
                    return column;
                }
            }
        }
        return null;
    }
}
