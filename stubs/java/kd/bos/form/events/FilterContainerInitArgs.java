// Stand-in for the platform's arguments of the filter container's init: its common columns, which a plugin may change.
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
}
