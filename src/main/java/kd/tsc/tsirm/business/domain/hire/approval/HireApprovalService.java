/*
 * Keeps each candidate's application file on at most one bill whose status is not F. verifyAddData
 * checks a given list of files. verifyAddDataEdit builds a selection filter that hides files
 * already taken. Both query tsirm_hireapprovalsg with the same status condition.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.dto.hire.HireVerifyResult;

/**
 * 录用审批单的候选人校验：一个候选人同时只能有一张未废弃的录用审批单。
 */
public class HireApprovalService {

    private static final String HIRE_APPROVAL = "tsirm_hireapprovalsg";

    /**
     * 已废弃的单据状态，这样的单据不再占用候选人。
     */
    private static final String BILL_STATUS_DISCARD = "F";

    /**
     * 校验这些应聘档案能否发起录用审批：已有未废弃录用审批单的不通过，原因中写明单据编号。
     */
    public static HireVerifyResult verifyAddData(List<Long> appFileIds) {
        // LinkedHashMap keeps the order in which bills are read; files without an active bill get
        // no entry, so an empty map means no file was rejected here.
        Map<Long, List<String>> failReason = new LinkedHashMap<>();
        DynamicObject[] approvals = new HRBaseServiceHelper(HIRE_APPROVAL).queryOriginalArray("appfile,appfile.name,billno",
                new QFilter[] {new QFilter("appfile", "in", appFileIds), new QFilter("billstatus", "!=", BILL_STATUS_DISCARD)});
        for (DynamicObject approval : approvals) {
            // A file on several active bills collects one reason per bill, e.g. file 7 on bills
            // HA1 and HA2 gets two messages.
            failReason.computeIfAbsent(approval.getLong("appfile"), id -> new ArrayList<>()).add(ResManager.loadKDString(
                    "候选人%1$s已有录用审批单%2$s，不能重复发起。", "HireApprovalService_0", "tsc-tsirm-business",
                    approval.getString("appfile.name"), approval.getString("billno")));
        }
        return new HireVerifyResult(failReason);
    }

    /**
     * 选择候选人时的过滤条件：排除已有未废弃录用审批单的应聘档案。
     */
    public static QFilter verifyAddDataEdit() {
        // Every active bill in the table is read, with no other condition; a file id repeated here
        // does not change the not-in result.
        List<Long> usedAppFileIds = new ArrayList<>();
        for (DynamicObject approval : new HRBaseServiceHelper(HIRE_APPROVAL).queryOriginalArray("appfile",
                new QFilter[] {new QFilter("billstatus", "!=", BILL_STATUS_DISCARD)})) {
            usedAppFileIds.add(approval.getLong("appfile"));
        }
        // The filter is on id, so it applies to the records being chosen, the application files.
        return new QFilter("id", "not in", usedAppFileIds);
    }
}
