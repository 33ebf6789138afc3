/*
 * Builds résumé-shaped data for an account from the employee's person record in hrpi_person. The
 * account must already be bound to a résumé. The person is then found by user and reloaded by
 * primary key, and its name, phone and email are put into an unsaved tsirm_empcv object wrapped in
 * a KResumeBO.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.common.vo.KResumeBO;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.common.enums.pc.PCServiceErrorStatusEnum;

/**
 * 员工的人员档案（hrpi_person：用户 user、姓名 name、手机 phone、邮箱 email）。
 */
public class PersonInfoService {

    /**
     * 该账号（用户）的人员档案，作为简历数据；账号未绑定简历、没有档案时失败。
     */
    public BizResult<KResumeBO> getPersonInfo(Long userId) {
        // Binding is checked first, so an unbound account gets the not-bound status even when a
        // person record exists.
        if (EmpCVHelper.getEmpCVId(userId) == null) {
            return new BizResult<>(Boolean.FALSE, PCServiceErrorStatusEnum.ACCOUNT_NOTBINDING.getStatus(), null);
        }
        DynamicObject person = new HRBaseServiceHelper("hrpi_person").queryOne(new QFilter[] {new QFilter("user", "=", userId)});
        if (person == null) {
            return new BizResult<>(Boolean.FALSE, PCServiceErrorStatusEnum.ACCOUNT_NOTFINDPERSON.getStatus(), null);
        }
        person = new HRBaseServiceHelper("hrpi_person").queryOne(person.getPkValue());
        // The object is built in memory and never saved here; callers copy its values into a
        // stored résumé.
        DynamicObject cvData = new DynamicObject("tsirm_empcv");
        cvData.set("fullname", person.getString("name"));
        cvData.set("phone", person.getString("phone"));
        cvData.set("email", person.getString("email"));
        KResumeBO resumeBO = new KResumeBO();
        resumeBO.setData(cvData);
        return new BizResult<>(Boolean.TRUE, 0, resumeBO);
    }
}
