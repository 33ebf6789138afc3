// Stand-in for the base-service application's list filter helper: clears a filter column's values when the user searches.
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.List;

import kd.bos.filter.FilterContainer;
import kd.bos.form.events.FilterContainerSearchClickArgs;

public class ListFilterCommonHelper {

    /** The column of this field (as filtered, e.g. "workcity.id") loses its chosen values: the search goes on without it. */
    public static void clearCustomFilterOnSearchClick(FilterContainerSearchClickArgs args, String fieldName) {
        ((FilterContainer) args.getSource()).choose(fieldName, List.of());
    }
}
