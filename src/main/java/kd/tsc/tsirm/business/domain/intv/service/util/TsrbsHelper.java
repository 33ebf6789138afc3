/*
 * Thin query wrappers over HRBaseServiceHelper keyed by entity name, with a new helper built on
 * every call. List results are copied into an ArrayList, so callers can add to or remove from
 * them.
 */
package kd.tsc.tsirm.business.domain.intv.service.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 按实体查询数据的通用方法。
 */
public class TsrbsHelper {

    private TsrbsHelper() {
    }

    /**
     * 实体中满足条件的数据。
     */
    public static List<DynamicObject> selectByFilter(QFilter[] filters, String entityName) {
        // Only the id field is loaded for these rows.
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(entityName).query("id", filters)));
    }

    /**
     * 实体中该 id 的数据；id 为空或没有时为 null。
     */
    public static DynamicObject selectById(Long id, String entityName) {
        return id == null ? null : new HRBaseServiceHelper(entityName).queryOne(id);
    }

    /**
     * 实体中满足条件的数据（查询的字段）。
     */
    public static List<DynamicObject> selectByFilter(String selectFields, QFilter[] filters, String entityName) {
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(entityName).query(selectFields, filters)));
    }

    /**
     * 实体中这些 id 的数据。
     */
    public static List<DynamicObject> selectByIdList(List<Long> idList, String entityName) {
        // Delegates to the id-only query with an "in" filter on the given ids.
        return selectByFilter(new QFilter[] {new QFilter("id", "in", idList)}, entityName);
    }

    /**
     * 实体中满足条件的数据条数。
     */
    public static int count(QFilter[] filters, String entityName) {
        // Counts by loading the matching ids and taking the array length.
        return new HRBaseServiceHelper(entityName).query("id", filters).length;
    }
}
