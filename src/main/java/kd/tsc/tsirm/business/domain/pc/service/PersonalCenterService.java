package kd.tsc.tsirm.business.domain.pc.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;

/**
 * 个人中心：员工简历的保存。
 */
public class PersonalCenterService {

    private static final PersonalCenterService INSTANCE = new PersonalCenterService();

    public static PersonalCenterService getInstance() {
        return INSTANCE;
    }

    /**
     * 该账号（用户）的员工简历（整行），没有时为空数组。
     */
    public DynamicObject[] getEmpCVs(long userId) {
        Long cvId = EmpCVHelper.getEmpCVId(userId);
        return cvId == null ? new DynamicObject[0] : new HRBaseServiceHelper("tsirm_empcv").loadDynamicObjectArray(new Object[] {cvId});
    }

    /**
     * 保存员工简历的主数据；简历已不存在时失败。
     */
    public BizResult<Long> updateCV(KResumeBO resumeBO) {
        HRBaseServiceHelper cvHelper = new HRBaseServiceHelper("tsirm_empcv");
        long cvId = resumeBO.getData().getLong("id");
        if (cvId == 0L || cvHelper.queryOne(cvId) == null) {
            return new BizResult<>(Boolean.FALSE, 0, null);
        }
        cvHelper.saveOne(resumeBO.getData());
        return new BizResult<>(Boolean.TRUE, 0, cvId);
    }
}
