// Stand-in for the base-service application's list helpers.
package kd.tsc.tsrbs.common.utils;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterKeyValue;

public class ListViewUtils {

    /** Puts each filter field's chosen values (the same lists) into the map under the field. */
    public static void handleFilterKeyValue(List<FilterKeyValue> filterKeyValues, Map<String, List<Object>> filterDataMap) {
        for (FilterKeyValue filterKeyValue : filterKeyValues) {
            filterDataMap.put(filterKeyValue.getFieldName(), filterKeyValue.getValue());
        }
    }
}
