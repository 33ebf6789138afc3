/*
 * Records operation history for hire approval bills acted on from a list. Before any of seven
 * export, unsubmit, delete, submit or effect operations runs, the bills for the selected rows are
 * loaded and kept in a field. After the operation succeeds, its key is mapped to an operation
 * type, and the kept bills are passed with it to the record service. The load has to happen in the
 * before-hook because the after-hook only reads the field and never loads anything itself.
 */
package kd.tsc.tsirm.formplugin.web.hire.approval;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalAppFileService;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * @Description: 招聘入职申请列表操作记录
 */
public class HireApprovalBillOpRecordList extends HRDataBaseList {

    /**
     * Holds the bills loaded by the last matching beforeDoOperation; approvalOpRecord reads it,
     * and each later matching operation overwrites it.
     */
    private DynamicObject[] hireApprovalArr;

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // These are the same seven keys that approvalOpRecord maps; other operations skip the load
        // and leave the field as it was.
        if (HRStringUtils.equals(operateKey, "exportlist") || HRStringUtils.equals(operateKey, "exportlistbyselectfields") || HRStringUtils.equals(operateKey, "exportlist_expt")
                || HRStringUtils.equals(operateKey, "unsubmit") || HRStringUtils.equals(operateKey, "delete") || HRStringUtils.equals(operateKey, "submitlist")
                || HRStringUtils.equals(operateKey, "effectlist")) {
            ListSelectedRowCollection selectedRows = ((ListView) this.getView()).getSelectedRows();
            // Each primary key is cast to Long and collected into a set, so a bill selected twice
            // is loaded only once.
            Set<Long> approvalIdList = selectedRows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toSet());
            DynamicObject[] hireApprovalArr = ServiceHelperCache.getHrBaseServiceHelper("tsirm_hireapprovalsg").loadDynamicObjectArray(approvalIdList.toArray());
            this.hireApprovalArr = hireApprovalArr;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Nothing is recorded when the result is missing or the operation failed.
        if (operationResult!=null&&operationResult.isSuccess()){
            String operateKey = afterDoOperationEventArgs.getOperateKey();
            approvalOpRecord(operateKey);
        }
    }

    private void  approvalOpRecord(String operateKey){
        OpDefEnum oper=null;
        // The three export variants share one operation type, and any key not listed here returns
        // without recording.
        if (HRStringUtils.equals(operateKey, "exportlist") || HRStringUtils.equals(operateKey, "exportlistbyselectfields") || HRStringUtils.equals(operateKey, "exportlist_expt")){
            oper = OpDefEnum.TSIRM_EXT_EMP_APPFORM;
        }else if (HRStringUtils.equals(operateKey, "unsubmit")){
            oper =  OpDefEnum.TSIRM_REVOKE_EMPLOY_APPFORM;
        }else if (HRStringUtils.equals(operateKey, "delete")){
            oper =  OpDefEnum.TSIRM_DELETE_EMP_APPFORM;
        }else if ( HRStringUtils.equals(operateKey, "submitlist")){
            oper =  OpDefEnum.TSIRM_HIRE_APPROVAL;
        }else if (HRStringUtils.equals(operateKey, "effectlist")){
            oper =  OpDefEnum.TSIRM_SUB_EFF_EMP_APPFORM;
        }else {
            return;
        }
        HireApprovalAppFileService.approvalOpRecord(hireApprovalArr,oper,true);
    }
}
