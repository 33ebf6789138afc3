// Stand-in for the platform's event that a filter container is built: its common columns.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitEvent extends EventObject {

    private final List<FilterColumn> commonFilterColumns;

    public FilterContainerInitEvent(Object source, List<FilterColumn> commonFilterColumns) {
        super(source);
        this.commonFilterColumns = commonFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
