// Stand-in for the base-data application's mutex (network lock) service: locks are rows of bos_mutex in the host's store.
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.List;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class TscMutexHelper {

    private static final String MUTEX = "bos_mutex";

    /** The locks held on these records of the entity for the operation (user: who holds each). */
    public static DynamicObject[] checkHasMutex(String entityName, List<Long> dataIds, String operation) {
        return Host.current().store().query(MUTEX, List.of(new QFilter("entity", "=", entityName),
                new QFilter("dataid", "in", dataIds), new QFilter("operation", "=", operation)), null).toArray(new DynamicObject[0]);
    }

    /** The current user locks the record for the operation; false (and why, in the message) when another lock holds it. */
    public static boolean requireMutex(String entityName, Object dataId, String operation, StringBuilder message) {
        DynamicObject[] held = checkHasMutex(entityName, List.of(Long.valueOf(String.valueOf(dataId))), operation);
        if (held.length > 0) {
            message.append(held[0].getString("user.name"));
            return false;
        }
        DynamicObject lock = new DynamicObject(MUTEX);
        lock.set("entity", entityName);
        lock.set("dataid", Long.valueOf(String.valueOf(dataId)));
        lock.set("operation", operation);
        lock.set("user", Host.current().userId());
        Host.current().store().save(lock);
        return true;
    }

    /** Drops the locks on the record for the operation. */
    public static void releaseMutex(String entityName, Long dataId, String operation) {
        List<Object> ids = new java.util.ArrayList<>();
        for (DynamicObject lock : checkHasMutex(entityName, List.of(dataId), operation)) {
            ids.add(lock.getPkValue());
        }
        Host.current().store().delete(MUTEX, ids);
    }
}
