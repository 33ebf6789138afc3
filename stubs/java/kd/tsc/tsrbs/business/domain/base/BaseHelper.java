// Stand-in for the base-service application's data helper: rows of an entity by id or filter, from the host's store.
package kd.tsc.tsrbs.business.domain.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BaseHelper {

    /** The row of this id, or null. */
    public static DynamicObject selectById(Long id, String entityName) {
        return id == null ? null : new HRBaseServiceHelper(entityName).queryOne(id);
    }

    /** The rows of these ids. */
    public static List<DynamicObject> selectByIdList(List<Long> ids, String entityName) {
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(entityName).query("id", new QFilter[] {new QFilter("id", "in", ids)})));
    }
}
