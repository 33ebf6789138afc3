package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 简历服务：按版本读取简历及其经历。
 */
public interface IResumeService {

    /**
     * 设置简历主实体。
     */
    void setMainEntryNumber(String mainEntryNumber);

    /**
     * 某一版本的简历：主实体为该版本的行，各经历实体为该版本的经历行，以实体编码为键。
     */
    Map<String, DynamicObjectCollection> getStdRsm(long vid);
}
