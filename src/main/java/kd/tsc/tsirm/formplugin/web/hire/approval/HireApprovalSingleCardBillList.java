/*
 * Lists the hire approval bills of one application file and opens a chosen bill as a read-only
 * card. setFilter limits the rows to the appfile id passed in the form's appFileId custom
 * parameter. After a successful viewsingle operation, the bill of the current row opens in view
 * mode in a new main tab. A parameter passed with it tells the card whether to show workflow
 * records.
 */
package kd.tsc.tsirm.formplugin.web.hire.approval;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

/**
 * @Description: 入职单信息(操作记录卡片相关)
 *
 */
public class HireApprovalSingleCardBillList extends HRCoreBaseBillList {
    private static final String OP_VIEWSINGLE = "viewsingle";

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        setAppFileIdFilter(setFilterEvent);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Nothing happens when the result is missing or the operation failed.
        if (operationResult!=null&&operationResult.isSuccess()){
            handleListOp(operateKey);
        }
    }

    private void  handleListOp(String operateKey){
        // Any operation key other than viewsingle does nothing here.
        if (OP_VIEWSINGLE.equals(operateKey)){
            IListView listView = (IListView) this.getView();
            ListSelectedRow currentListSelectedRow = listView.getCurrentSelectedRowInfo();
            Object pkId = currentListSelectedRow.getPrimaryKeyValue();
            Boolean showApprovalRecordFlag = Boolean.TRUE;

            // 单据状态为拟定时，不允许看工作流节点
            if ("A".equals(currentListSelectedRow.getBillStatus())){
                showApprovalRecordFlag = Boolean.FALSE;
            }

            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setStatus(OperationStatus.VIEW);
            billShowParameter.setPkId(pkId);
            billShowParameter.setFormId("tsirm_hireapprovalsg");
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // Passed as a Boolean custom parameter named SHOW_WORK_FLOW_RECORD; it is false only
            // when the row's status is A.
            billShowParameter.setCustomParam("SHOW_WORK_FLOW_RECORD", showApprovalRecordFlag);

            this.getView().showForm(billShowParameter);
        }
    }

    /**
     * 设置 appFileId 过滤条件
     */
    private void setAppFileIdFilter(SetFilterEvent event){
        Object appFileIdObj = this.getView().getFormShowParameter().getCustomParam("appFileId");
        if (appFileIdObj!=null){
            // The parameter is parsed through its string form, so a Long 123 and the string "123"
            // both give the filter appfile = 123. A non-numeric value throws
            // NumberFormatException.
            long appFileId = Long.parseLong(appFileIdObj.toString());
            event.getQFilters().add(new QFilter("appfile", "=", Long.valueOf(appFileId)));
        }else {
            // Without the parameter the filter is appfile = 0, so the list shows only rows whose
            // appfile is 0 rather than all bills.
            event.getQFilters().add(new QFilter("appfile", "=", Long.valueOf(0L)));
        }
    }
}
