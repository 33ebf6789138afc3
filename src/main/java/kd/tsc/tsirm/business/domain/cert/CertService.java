/*
 * Checks licence status for the person behind a standard résumé or behind a user, and names the
 * users to contact about licences. Both check methods turn their input into a list of person ids
 * and pass it, with the fixed GUID and the standard-résumé entity, to
 * TSIRMCertCommonHelper.verifyCertByPid. The tips method instead scans users and their
 * permissions.
 */
package kd.tsc.tsirm.business.domain.cert;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;

/**
 * 人员许可校验：候选人、当前用户的许可状态与联系人提示。
 */
public class CertService {

    /**
     * Passed unchanged as the first argument of every licence check here.
     */
    private static final String GUID = "2+TXFE9NU13A";

    private static final String ENTITY_STDRSM = "tsirm_stdrsm";

    /**
     * Permission item checked on the operation-management entity to select the users named in the
     * tips.
     */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private static final CertService INSTANCE = new CertService();

    public static CertService getInstance() {
        return INSTANCE;
    }

    /**
     * 校验标准简历对应人员的许可；不通过时提示（许可已占满时提示补充许可）并返回 false。
     */
    public boolean verifyCertByPid(Long stdRsmId, IFormView view) {
        List<Long> pids = new ArrayList<>(1);
        DynamicObject stdRsm = new HRBaseServiceHelper(ENTITY_STDRSM).queryOne(stdRsmId);
        DynamicObject employee = stdRsm == null ? null : new HRBaseServiceHelper("hrpi_employee").queryOne(stdRsm.getLong("empid"));
        // A missing résumé or employee leaves the list empty, and the check is still called with
        // it.
        if (employee != null) {
            pids.add(employee.getLong("person"));
        }
        Map<String, Object> result = TSIRMCertCommonHelper.verifyCertByPid(GUID, ENTITY_STDRSM, pids);
        // Only a STATE of FAIL blocks; any other state returns true. An infoType inside DATA equal
        // to the FORBIDDEN name selects the quota-exceeded message, and any other value the
        // general one.
        if ("FAIL".equals(result.get("STATE"))) {
            Object infoType = ((Map<?, ?>) result.get("DATA")).get("infoType");
            view.showErrorNotification(HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(infoType)
                    ? ResManager.loadKDString("许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。", "CertService_1",
                    "tsc-tsirm-business")
                    : ResManager.loadKDString("许可校验未通过，无法执行该操作，请联系系统管理员确认许可信息。", "CertService_0",
                    "tsc-tsirm-business"));
            return false;
        }
        return true;
    }

    /**
     * 用户对应人员的许可校验状态：SUCCESS 或 FAIL。
     */
    public String getVerifyCertResult(long userId) {
        List<Long> pids = new ArrayList<>(1);
        // Every person linked to the user goes into one check, and its raw STATE is returned.
        for (DynamicObject person : new HRBaseServiceHelper("hrpi_person").queryOriginalArray("id",
                new QFilter[] {new QFilter("user", "=", userId)})) {
            pids.add(person.getLong("id"));
        }
        return (String) TSIRMCertCommonHelper.verifyCertByPid(GUID, ENTITY_STDRSM, pids).get("STATE");
    }

    /**
     * 可联系的运营成员：有运营管理查看权限的用户姓名，以“、”分隔。
     */
    public String getCertTips() {
        StringJoiner names = new StringJoiner("、");
        // Every user is loaded and checked with its own permission call; with no match the joiner
        // yields an empty string.
        for (DynamicObject user : new HRBaseServiceHelper("bos_user").queryOriginalArray("id,name", new QFilter[0])) {
            if (PermissionServiceHelper.checkPermission(user.getLong("id"), "tsirm", "tsirm_operationmanage", PERM_ITEM_VIEW)) {
                names.add(user.getString("name"));
            }
        }
        return names.toString();
    }
}
