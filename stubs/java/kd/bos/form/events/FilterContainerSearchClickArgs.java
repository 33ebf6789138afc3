// Stand-in for the platform's arguments of a search in a list's filter container: the values chosen in each column and the column searched (its source is the container).
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class FilterContainerSearchClickArgs extends EventObject {

    private final Map<String, List<Object>> filterValues;
    private final SearchClickEvent searchClickEvent;

    public FilterContainerSearchClickArgs(Object container, Map<String, List<Object>> filterValues, Map<String, Object> currentCommonFilter) {
        super(container);
        this.filterValues = filterValues;
        this.searchClickEvent = new SearchClickEvent(currentCommonFilter);
    }

    /** The value chosen in a column (by its filtered field; the first, where several are), or null. */
    public Object getFilterValue(String fieldName) {
        List<Object> values = filterValues.get(fieldName);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }

    /** The search itself: the common filter column the user searched with ("FieldName": [field], "Value": values). */
    public static class SearchClickEvent {

        private final Map<String, Object> currentCommonFilter;

        SearchClickEvent(Map<String, Object> currentCommonFilter) {
            this.currentCommonFilter = currentCommonFilter;
        }

        public Map<String, Object> getCurrentCommonFilter() {
            return currentCommonFilter;
        }
    }
}
