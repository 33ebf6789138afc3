/*
 * Serves the personal centre: finds a user's employee résumé, returns it, saves edits and delivers
 * it. Before delivering, it looks up the user's latest delivery to the same advert among their
 * résumé ids and lets that application file decide whether a new delivery is allowed. Only then is
 * the delivery passed to the EmpCV service supplied by PCServiceFactory. A single shared instance
 * is used, and it keeps no state of its own.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.pc.factory.PCServiceFactory;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.business.domain.pc.helper.EmpDeliveryHelper;
import kd.tsc.tsirm.common.enums.pc.PCServiceErrorStatusEnum;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;

/**
 * 个人中心：员工简历的取得、保存与投递。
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
        // An unbound user gets an empty array rather than null, so the stream in deliveryCV needs
        // no null check.
        return cvId == null ? new DynamicObject[0] : new HRBaseServiceHelper("tsirm_empcv").loadDynamicObjectArray(new Object[] {cvId});
    }

    /**
     * 当前用户的员工简历（整行）；账号未绑定简历时失败。
     */
    public BizResult<DynamicObject> getEmpCV() {
        // Uses the request's current user, not an id passed by the caller.
        Long cvId = EmpCVHelper.getEmpCVId(RequestContext.get().getCurrUserId());
        DynamicObject cv = cvId == null ? null : new HRBaseServiceHelper("tsirm_empcv").queryOne(cvId);
        if (cv == null) {
            return new BizResult<>(Boolean.FALSE, PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus(), null);
        }
        return new BizResult<>(Boolean.TRUE, 0, cv);
    }

    /**
     * 投递简历：该用户的简历对该广告已有投递、且其档案不可再投时不投递（重复应聘）；data 的 isSuccess 为是否投递了。
     */
    public BizResult<SaveCandidateResult> deliveryCV(DeliveryParam param) {
        SaveCandidateResult result = new SaveCandidateResult();
        List<Long> cvIds = Arrays.stream(getEmpCVs(param.getUserId())).map(cv -> cv.getLong("id")).collect(Collectors.toList());
        // With no bound résumé there is no earlier delivery to check, and the EmpCV service then
        // returns the not-bound status.
        DynamicObject latest = cvIds.isEmpty() ? null : EmpDeliveryHelper.getLatestDeliveryRecordByAdvertId(cvIds, param.getAdvertId());
        // Only an earlier delivery whose application file refuses new deliveries blocks this one;
        // the result keeps its default state and the code is 0.
        if (latest != null && !AppFileHelper.isCanDeliveryAppFile(latest.getDynamicObject("appfile"))) {
            return new BizResult<>(Boolean.FALSE, 0, result);
        }
        BizResult<Long> delivery = PCServiceFactory.getEmpCVService().deliveryCV(param);
        // Success is copied into both the wrapper and the SaveCandidateResult, so callers reading
        // either one see the same outcome.
        result.setSuccess(delivery.getSuccess());
        return new BizResult<>(delivery.getSuccess(), delivery.getCode(), result);
    }

    /**
     * 保存员工简历的主数据；简历已不存在时失败。
     */
    public BizResult<Long> updateCV(KResumeBO resumeBO) {
        HRBaseServiceHelper cvHelper = new HRBaseServiceHelper("tsirm_empcv");
        // An id of 0 means the data was never saved. updateCV never creates a row; it only
        // overwrites one that already exists.
        long cvId = resumeBO.getData().getLong("id");
        if (cvId == 0L || cvHelper.queryOne(cvId) == null) {
            return new BizResult<>(Boolean.FALSE, 0, null);
        }
        cvHelper.saveOne(resumeBO.getData());
        return new BizResult<>(Boolean.TRUE, 0, cvId);
    }
}
