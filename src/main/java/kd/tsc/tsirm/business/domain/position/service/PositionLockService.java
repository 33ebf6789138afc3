/*
 * Checks and releases the edit lock on a recruitment position. positionTokenIsExist reads
 * tsirm_lock rows directly, while releaseLock goes through LockService with the same lock type and
 * key. Both sides must keep these two constants identical, or the check and the release would look
 * at different locks.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.lock.service.LockService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 招聘职位修改的锁：锁类型 "position"、锁标识 "modifyposition" 的编辑锁（见 LockService）。
 */
public class PositionLockService {

    private static final String LOCK_TYPE = "position";

    private static final String LOCK_KEY = "modifyposition";

    public PositionLockService() {
    }

    public static PositionLockService getInstance() {
        // A new instance is created on every call, so no instance is shared between callers.
        return new PositionLockService();
    }

    /**
     * 职位是否正由他人修改：有他人持有的该职位的修改锁。
     */
    public boolean positionTokenIsExist(Long positionId) {
        // All four conditions are ANDed. The locker condition leaves out the current user's own
        // lock, so a lock held only by the caller reports false.
        QFilter[] filters = {new QFilter("locktype", "=", LOCK_TYPE), new QFilter("dataid", "=", positionId),
            new QFilter("lockkey", "=", LOCK_KEY), new QFilter("locker", "!=", TSCRequestContext.getUserId())};
        return new HRBaseServiceHelper("tsirm_lock").queryOriginalArray("id", filters).length > 0;
    }

    /**
     * 释放当前用户持有的该职位的修改锁。
     */
    public void releaseLock(Long positionId) {
        new LockService(LOCK_TYPE).releaseLock(positionId, LOCK_KEY);
    }
}
