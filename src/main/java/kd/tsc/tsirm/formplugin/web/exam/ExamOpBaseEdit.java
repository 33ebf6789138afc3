/*
 * Checks every operation on an exam edit form opened for an applicant file, and closes the form
 * after a successful one. beforeDoOperation first stores the open status in openStatus. It cancels
 * when the "chanrgrange" parameter is "1" and the handler permission check fails, or when the
 * file's status equals the invalid constant. afterDoOperation uses openStatus to choose between
 * the save and edit messages shown on the parent, refreshes the parent and closes this form.
 */
package kd.tsc.tsirm.formplugin.web.exam;

import java.util.Collections;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.exam.service.ExamKDStringService;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;

public class ExamOpBaseEdit extends HRDataBaseEdit {

    /**
     * Written in beforeDoOperation so that afterDoOperation can tell a new record from an edit;
     * holds 0 until an operation is attempted.
     */
    private int openStatus = 0;

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        //获取打开状态
        openStatus = this.getView().getFormShowParameter().getStatus().getValue();
        //人员档案id
        Long appFileId = (Long) this.getView().getFormShowParameter().getCustomParam("appFileId");
        //判断是否需要校验我的处理权限
        String myHandle = (String) getView().getFormShowParameter().getCustomParam("chanrgrange");
        // The permission check runs only when the caller passed "1" together with a file id;
        // otherwise control goes straight to the status check.
        if(HRStringUtils.isNotEmpty(myHandle) && HRStringUtils.equals("1",myHandle) && appFileId!=null ) {
            if(!AppFilePermissionHelper.inMyHandPermission(Collections.singletonList(appFileId))) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("交付人权限发生变化，无法执行录入笔试结果。", "ExamOpBaseEdit_0", "tsc-tsirm-formplugin", new Object[0]));
                // Returning here stops the file status tip from being shown on top of the
                // permission error.
                return;
            }
        }

        if (appFileId != null) {
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            String fileStatus = appFile.getString("filestatus");
            // Any status other than the invalid constant lets the operation go ahead.
            if (!AppFileConstants.APP_FILE_STATUS_INVALID.equals(fileStatus)) {
                return;
            }
            args.setCancel(true);
            String tipFmt = AppFileResManagerHelper.getFileStatusErrorTip();
            // The tip format is filled with the file name, its status description and the name of
            // the REGMARK operation.
            String errorTip = String.format(tipFmt, appFile.getString("name"),
                    AppFileHelper.getFileStatusDesc(appFile), AppFileOperateEnum.getOpName(AppFileOperateEnum.REGMARK.getOpRightKey()));
            this.getView().showTipNotification(errorTip);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView parentView = getView().getParentView();
        // On failure nothing here runs, so the form stays open and the platform shows its default
        // result message.
        if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
            getView().getParentView().invokeOperation("refresh");
            String tipMsg;
            // A form opened as ADDNEW gets the save-success text; a form in any other status gets
            // the edit-success text.
            if (openStatus == OperationStatus.ADDNEW.getValue()) {
                tipMsg = ExamKDStringService.getSaveSuccessMsg();
            } else {
                tipMsg = ExamKDStringService.getEditSuccessMsg();
            }
            parentView.showSuccessNotification(tipMsg, TSCBaseConstants.SUCCESS_NOTIFICATION_DEFAULT_TIME);
            getView().returnDataToParent("refresh");
            getView().sendFormAction(parentView);
            getView().close();
        }
    }
}
