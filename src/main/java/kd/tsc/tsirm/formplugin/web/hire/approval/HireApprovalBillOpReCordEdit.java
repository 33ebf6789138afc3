/*
 * Operation plugin that writes an operation trail for hire approval bills. Before save, submit or
 * submit-and-effect on a page not in view status it runs the key field change handling and keeps
 * the returned map in supplementMap. After a successful operation it writes a record through
 * HireApprovalAppFileService with the OpDefEnum matching the key, passing that map for save,
 * submit and submit-and-effect.
 */
package kd.tsc.tsirm.formplugin.web.hire.approval;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalAppFileService;
import kd.tsc.tsirm.business.domain.hire.approval.HireHandleKeyFieldChangeService;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

public class HireApprovalBillOpReCordEdit extends HRCoreBaseBillEdit {

    /**
     * Assigned in beforeDoOperation and read in afterDoOperation; it is null when
     * beforeDoOperation never assigned it, which makes haveEdit false.
     */
    private Map<Long, String> supplementMap;

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String key = ((FormOperate) args.getSource()).getOperateKey();
        // View status skips the handling, so an operation started from a read-only page gathers no
        // key field changes.
        if (("save".equals(key) || "submiteffect".equals(key) || "submit".equals(key)) &&
                getView().getFormShowParameter().getStatusValue() != OperationStatus.VIEW.getValue()) {
            // 获取单据数据包
            DynamicObject approvalDy = this.getModel().getDataEntity();
            //处理关键字段变更
            supplementMap = HireHandleKeyFieldChangeService.approvalHandleKeyFieldChange(new DynamicObject[]{approvalDy});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A failed or missing result writes no record.
        if (operationResult != null && operationResult.isSuccess()) {
            String operateKey = afterDoOperationEventArgs.getOperateKey();
            // 获取单据数据包
            DynamicObject approvalDy = this.getModel().getDataEntity();
            DynamicObject[] approvalArr = new DynamicObject[]{approvalDy};
            if ("unsubmit".equals(operateKey)) {
                // 撤回操作留痕
                HireApprovalAppFileService.approvalOpRecord(approvalArr, OpDefEnum.TSIRM_REVOKE_EMPLOY_APPFORM, true);

            } else if (HRStringUtils.equals("save", operateKey)) {
                // 暂存操作留痕
                HireApprovalAppFileService.approvalOpRecord(approvalArr, OpDefEnum.TSIRM_EDIT_EMPLOY_APPFORM, supplementMap, true);
            } else if ("submit".equals(operateKey)) {
                // 提交操作留痕
                boolean haveEdit = supplementMap != null;
                HireApprovalAppFileService.approvalOpRecord(approvalArr, OpDefEnum.TSIRM_HIRE_APPROVAL, supplementMap, true, haveEdit);
            } else if ("submiteffect".equals(operateKey)) {
                // 提交并生效操作留痕
                boolean haveEdit = supplementMap != null;
                HireApprovalAppFileService.approvalOpRecord(approvalArr, OpDefEnum.TSIRM_SUB_EFF_EMP_APPFORM, supplementMap, true, haveEdit);

            } else if ("discard".equals(operateKey)) {
                // 作废操作留痕
                HireApprovalAppFileService.approvalOpRecord(approvalArr, OpDefEnum.TSIRM_ABANDON_EMP_APPFORM, true);
            }
        }

    }
}
