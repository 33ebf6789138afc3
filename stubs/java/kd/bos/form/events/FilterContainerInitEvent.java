// Stand-in for the platform's event that a filter container is built: its common columns and its scheme columns.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitEvent extends EventObject {

    private final List<FilterColumn> commonFilterColumns;
    private final List<FilterColumn> schemeFilterColumns;

    public FilterContainerInitEvent(Object source, List<FilterColumn> commonFilterColumns, List<FilterColumn> schemeFilterColumns) {
        super(source);
        this.commonFilterColumns = commonFilterColumns;
        this.schemeFilterColumns = schemeFilterColumns;
    }

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
