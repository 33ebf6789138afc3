// Stand-in for the base-service application's list helpers.
package kd.tsc.tsrbs.common.utils;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterKeyValue;

public class ListViewUtils {

    /** The primary keys of the rows selected in the plugin's list. */
    public static List<Long> getSelectPkIds(kd.bos.list.plugin.AbstractListPlugin plugin) {
        return java.util.Arrays.stream(plugin.getSelectedRows().getPrimaryKeyValues()).map(pk -> (Long) pk).collect(java.util.stream.Collectors.toList());
    }

    /** Puts a filter column's chosen values ("Value", the same list) into the map under its field ("FieldName"). */
    public static void handleFilterKeyValue(List<FilterKeyValue> filterKeyValues, Map<String, List<Object>> filterDataMap) {
        filterDataMap.put(String.valueOf(filterKeyValues.get(0).getValue().get(0)), filterKeyValues.get(1).getValue());
    }
}
