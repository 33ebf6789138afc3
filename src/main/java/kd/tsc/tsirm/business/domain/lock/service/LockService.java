/*
 * Keeps edit locks as rows in "tsirm_lock", keyed by the lock type given to the constructor plus a
 * data id and a lock key. getLock looks for an existing row: if one exists it reports whether the
 * current user holds it, otherwise it creates one for that user. releaseLock deletes the row only
 * when the current user is its holder. A true getLock is meant to be paired with a releaseLock
 * using the same dataId and lockKey.
 */
package kd.tsc.tsirm.business.domain.lock.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 数据的编辑锁：一条锁记录（tsirm_lock）锁定一条数据的一项编辑，
 * 记录锁类型 locktype、数据 id dataid、锁标识 lockkey 与持有人 locker。
 */
public class LockService {

    private static final String LOCK = "tsirm_lock";

    /**
     * Scopes every lock this instance reads or writes, so instances with different types never see
     * each other's locks.
     */
    private final String lockType;

    /**
     * @param lockType 锁类型，如 "positionmanage"
     */
    public LockService(String lockType) {
        this.lockType = lockType;
    }

    /**
     * 取得数据的锁：没有锁时由当前用户加锁；锁已由当前用户持有时仍取得；由他人持有时取不到，返回 false。
     */
    public boolean getLock(Long dataId, String lockKey) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(LOCK);
        long userId = TSCRequestContext.getUserId();
        DynamicObject lock = helper.queryOne("id,locker", lockFilters(dataId, lockKey));
        if (lock != null) {
            // Re-entrant for the holder: if user 100 already holds the lock, the call returns true
            // without adding a row; any other user gets false.
            return lock.getLong("locker") == userId;
        }
        DynamicObject newLock = helper.generateEmptyDynamicObject();
        newLock.set("locktype", lockType);
        newLock.set("dataid", dataId);
        newLock.set("lockkey", lockKey);
        newLock.set("locker", userId);
        helper.saveOne(newLock);
        return true;
    }

    /**
     * 释放当前用户持有的该数据的锁。
     */
    public void releaseLock(Long dataId, String lockKey) {
        QFilter filter = new QFilter("locktype", "=", lockType)
                .and(new QFilter("dataid", "=", dataId))
                .and(new QFilter("lockkey", "=", lockKey))
                .and(new QFilter("locker", "=", TSCRequestContext.getUserId()));
        // The locker condition leaves another user's lock in place; when nothing matches, nothing
        // is deleted.
        new HRBaseServiceHelper(LOCK).deleteByFilter(new QFilter[] {filter});
    }

    private QFilter[] lockFilters(Long dataId, String lockKey) {
        return new QFilter[] {new QFilter("locktype", "=", lockType), new QFilter("dataid", "=", dataId),
            new QFilter("lockkey", "=", lockKey)};
    }
}
