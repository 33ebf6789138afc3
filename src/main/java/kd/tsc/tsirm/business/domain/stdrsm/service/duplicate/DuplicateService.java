package kd.tsc.tsirm.business.domain.stdrsm.service.duplicate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 疑似重复的标准简历：取消疑似与合并。
 */
public interface DuplicateService {

    /**
     * 取消两份标准简历的疑似关系。
     */
    void unSuspectStdRsm(long stdRsmId, long similarId);

    /**
     * 把 mergeFrom 合并到 mergeTo。
     */
    void mergeStdRsm(DynamicObject mergeFrom, DynamicObject mergeTo);
}
