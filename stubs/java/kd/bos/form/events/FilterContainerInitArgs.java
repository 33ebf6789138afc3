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

    public List<FilterColumn> getSchemeFilterColumns() {
        return filterContainerInitEvent.getSchemeFilterColumns();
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
