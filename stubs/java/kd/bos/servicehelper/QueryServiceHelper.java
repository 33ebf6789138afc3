// Stand-in for the platform's query service: plain rows of the host's store with the fields selected.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Host;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /** The rows that pass the filters, in order, each with the selected fields ("a,b.c", "a as x"); references as ids. */
    private static List<Map<String, Object>> select(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<Map<String, Object>> result = new ArrayList<>();
        List<QFilter> all = filters == null ? List.of() : Arrays.asList(filters);
        for (DynamicObject row : Host.current().store().query(entity, all, orderBy)) {
            if (top >= 0 && result.size() >= top) {
                break;
            }
            Map<String, Object> plain = new LinkedHashMap<>();
            for (String field : selectFields.split(",")) {
                String[] named = field.trim().split("\\s+as\\s+|\\s+");
                Object value = row.get(named[0]);
                plain.put(named[named.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(plain);
        }
        return result;
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entity, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        return new DataSet(select(entity, selectFields, filters, orderBy, top));
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        select(entity, selectFields, filters, orderBy, -1).forEach(values -> rows.add(new DynamicObject(entity + "#query", values)));
        return rows;
    }

    /** The first row that passes, or null. */
    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
