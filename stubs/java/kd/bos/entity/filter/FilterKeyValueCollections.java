// Stand-in for the platform's values of all the filter columns of a filter container, and which filter they are from.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterKeyValueCollections {

    private final List<FilterKeyValueCollection> filterValueCollection = new ArrayList<>();
    private final String filterKey;

    /** The values of a filter: "commonfilter" (the container's common columns) or "schemefilter" (a filter scheme). */
    public FilterKeyValueCollections(String filterKey) {
        this.filterKey = filterKey;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public List<FilterKeyValueCollection> getFilterValueCollection() {
        return filterValueCollection;
    }
}
