/*
 * Binds a user account to an employee résumé record, then reads, fills, publishes and delivers
 * that résumé. bindAccount saves the résumé row first and then a relation row whose entry holds
 * the new résumé id; later calls find the résumé through EmpCVHelper.getEmpCVId. deliveryCV and
 * unPublishedCV both set the public flag through setPublished. Results are BizResult objects with
 * a success flag, a status code that is 0 on success, and data whose type depends on the outcome.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;
import kd.sdk.tsc.tsirm.extpoint.cv.EmpDeliveryTypeEnum;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsirm.business.domain.cert.CertService;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.common.enums.pc.PCServiceErrorStatusEnum;

/**
 * 员工简历服务：绑定账号、取简历、投递与公开简历。
 */
public abstract class AbstractEmpCVService {

    private static final HRBaseServiceHelper CV_HELPER = new HRBaseServiceHelper("tsirm_empcv");

    /**
     * 为该账号（用户）绑定员工简历：没有账号关系时新建一份以其姓名为名的简历与关系；已绑定的不变，
     * 但其人员许可校验不通过时失败（data 为带许可状态的 SaveCandidateResult）。
     */
    public BizResult<Object> bindAccount(long userId) {
        // An existing binding skips creation. Only the certificate check then decides success, so
        // data is either the résumé id or a SaveCandidateResult carrying "FAIL".
        Long cvId = EmpCVHelper.getEmpCVId(userId);
        if (cvId != null) {
            String certState = CertService.getInstance().getVerifyCertResult(userId);
            if ("FAIL".equals(certState)) {
                SaveCandidateResult result = new SaveCandidateResult();
                result.setCertState(certState);
                return new BizResult<>(Boolean.FALSE, 0, result);
            }
            return new BizResult<>(Boolean.TRUE, 0, cvId);
        }
        // For a new binding the user must exist in bos_user; otherwise nothing is saved and the
        // account-not-exist status is returned.
        DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne(userId);
        if (user == null) {
            return new BizResult<>(Boolean.FALSE, PCServiceErrorStatusEnum.ACCOUNT_NOTEXIST.getStatus(), null);
        }
        DynamicObject cv = CV_HELPER.generateEmptyDynamicObject();
        cv.set("fullname", user.getString("name"));
        cv.set("user", userId);
        // The résumé is saved before the relation is built so that cv.getLong("id") below returns
        // the generated id.
        CV_HELPER.saveOne(cv);
        HRBaseServiceHelper relHelper = new HRBaseServiceHelper("tsirm_empcvrel");
        DynamicObject rel = relHelper.generateEmptyDynamicObject();
        rel.set("account", userId);
        // The relation keeps résumé ids as rows of its entryentity collection, and one row is
        // appended for this binding.
        DynamicObjectCollection cvs = rel.getDynamicObjectCollection("entryentity");
        DynamicObject row = new DynamicObject("tsirm_empcvrel.entryentity");
        row.set("cvid", cv.getLong("id"));
        cvs.add(row);
        rel.set("entryentity", cvs);
        relHelper.saveOne(rel);
        return new BizResult<>(Boolean.TRUE, 0, cv.getLong("id"));
    }

    /**
     * 该员工简历（主数据），没有时为 null。
     */
    public KResumeBO getEmpCV(Long cvId) {
        // A null id and an unknown id both give null rather than an empty BO.
        DynamicObject cv = cvId == null ? null : CV_HELPER.queryOne(cvId);
        if (cv == null) {
            return null;
        }
        KResumeBO resumeBO = new KResumeBO();
        resumeBO.setData(cv);
        return resumeBO;
    }

    /**
     * 投递：投递职位时记一条投递记录（简历、职位、广告、时间）；公开简历时简历设为公开。账号未绑定简历时失败。
     */
    public BizResult<Long> deliveryCV(DeliveryParam param) {
        // A résumé id in the parameter takes precedence over the one bound to the user; either way
        // the résumé row must still exist.
        Long cvId = param.getCvId() != null ? param.getCvId() : EmpCVHelper.getEmpCVId(param.getUserId());
        if (cvId == null || CV_HELPER.queryOne(cvId) == null) {
            return new BizResult<>(Boolean.FALSE, PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus(), null);
        }
        // Publishing returns the résumé id as data, not a delivery id.
        if (param.getDeliveryType() == EmpDeliveryTypeEnum.DELIVTYPE_OPENCV) {
            return setPublished(cvId, true);
        }
        // Delivery types other than open-CV and position succeed without writing anything, and
        // data is the résumé id.
        if (param.getDeliveryType() != EmpDeliveryTypeEnum.DELIVTYPE_POSITION) {
            return new BizResult<>(Boolean.TRUE, 0, cvId);
        }
        HRBaseServiceHelper deliveryHelper = new HRBaseServiceHelper("tsirm_empdelivery");
        DynamicObject delivery = deliveryHelper.generateEmptyDynamicObject();
        delivery.set("delivcv", cvId);
        delivery.set("position", param.getPositionId());
        delivery.set("advert", param.getAdvertId());
        delivery.set("delivtype", param.getDeliveryType().getValue());
        delivery.set("delivtime", new Date());
        deliveryHelper.saveOne(delivery);
        // Here data is the new delivery record's id, so callers must know the delivery type to
        // read the Long correctly.
        return new BizResult<>(Boolean.TRUE, 0, delivery.getLong("id"));
    }

    /**
     * 以人员档案更新员工简历的姓名、手机、邮箱（简历的账号的档案）；账号未绑定、没有档案时失败（data 为提示）。
     */
    public BizResult<Object> updateCVFormPersonInfo(Long cvId) {
        // The relation is found through the résumé id in its entry, so the person record is read
        // for the account the résumé is bound to, not for the caller.
        DynamicObject rel = EmpCVHelper.queryEmpCVRel("entryentity.cvid", cvId);
        DynamicObject cv = cvId == null ? null : CV_HELPER.queryOne(cvId);
        // Person info is fetched only when both the relation and the résumé exist. A null person
        // means one of them was missing and maps to the not-bound status; a failed lookup keeps
        // its own code.
        BizResult<KResumeBO> person = rel == null || cv == null ? null : new PersonInfoService().getPersonInfo(rel.getLong("account.id"));
        if (person == null || !person.getSuccess()) {
            return new BizResult<>(Boolean.FALSE, person == null ? PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus() : person.getCode(),
                    kd.bos.dataentity.resource.ResManager.loadKDString("简历更新失败，没有找到员工的人员信息。", "AbstractEmpCVService_0", "tsc-tsirm-business"));
        }
        // Only these three fields are copied, and each value replaces the résumé's own without a
        // check, so an empty value in the person data empties that résumé field.
        for (String field : new String[] {"fullname", "phone", "email"}) {
            cv.set(field, person.getData().getData().get(field));
        }
        cv.set("rsmupdatetime", new Date());
        CV_HELPER.saveOne(cv);
        return new BizResult<>(Boolean.TRUE, 0, cvId);
    }

    /**
     * 取消公开该账号的员工简历。
     */
    public BizResult<Long> unPublishedCV(Long userId) {
        Long cvId = EmpCVHelper.getEmpCVId(userId);
        if (cvId == null) {
            return new BizResult<>(Boolean.FALSE, PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus(), null);
        }
        return setPublished(cvId, false);
    }

    /**
     * Loads the row, sets ispublic and saves the whole row; both callers have already ensured that
     * cvId is not null.
     */
    private BizResult<Long> setPublished(Long cvId, boolean published) {
        DynamicObject cv = CV_HELPER.queryOne(cvId);
        cv.set("ispublic", published);
        CV_HELPER.saveOne(cv);
        return new BizResult<>(Boolean.TRUE, 0, cvId);
    }
}
