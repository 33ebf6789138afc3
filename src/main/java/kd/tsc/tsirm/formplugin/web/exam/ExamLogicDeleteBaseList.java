/*
 * Asks for confirmation before the custom "logicdelexam" list operation runs, then reports the
 * outcome on the parent view. The first attempt carries no "afterconfirm" option, so
 * beforeDoOperation shows an OK/Cancel delete dialog and cancels that attempt. confirmCallBack
 * then invokes the operation again with the option set, which lets it through. After it runs,
 * afterDoOperation hides the default result message, shows its own notification on the parent, and
 * refreshes both the parent and this list.
 */
package kd.tsc.tsirm.formplugin.web.exam;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.exam.service.ExamKDStringService;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;

public class ExamLogicDeleteBaseList extends HRDataBaseList {

    /**
     * Operation option variable that marks a run the user has already confirmed; beforeDoOperation
     * only checks whether it is present.
     */
    private static final String OPPARAM_AFTERCONFIRM = "afterconfirm";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
        if ("logicdelexam".equals(operate.getOperateKey())) {
            RefObject<String> afterConfirm = new RefObject<String>();
            // Only the presence of the variable is tested; the stored "true" value is never read.
            if (!operate.getOption().tryGetVariableValue(OPPARAM_AFTERCONFIRM, afterConfirm)) {
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("logicdelexam", this);
                String msg = ExamKDStringService.getDeleteConfirmMsg();
                this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, ConfirmTypes.Delete, confirmCallBacks);

                // Cancelling stops the first attempt, so the delete itself only happens through
                // the second invocation made in confirmCallBack.
                beforeDoOperationEventArgs.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String actionId = afterDoOperationEventArgs.getOperateKey();
        String opkey = "logicdelexam";
        if (opkey.equals(actionId)) {//自定义逻辑删除操作
            IFormView parentView = getView().getParentView();
            /**
             * 先获取删除操作结果，不进行提示
             * 后续（刷新父级页面之后）通过前台工具提示删除结果
             */
            afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
            // Both outcomes use a success-style notification; only the message text differs
            // between them.
            if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                parentView.showSuccessNotification(ExamKDStringService.getDeleteSuccessMsg(),
                        TSCBaseConstants.SUCCESS_NOTIFICATION_DEFAULT_TIME);
            } else {
                parentView.showSuccessNotification(ExamKDStringService.getDeleteFailMsg(),
                        TSCBaseConstants.SUCCESS_NOTIFICATION_DEFAULT_TIME);
            }
            parentView.invokeOperation("refresh");
            // Sends the parent view's queued actions, the notification and refresh, along with
            // this response.
            getView().sendFormAction(parentView);
            // The cast requires this plugin to sit on a list form; refresh reloads its rows after
            // the delete.
            ListView listView = (ListView) this.getView();

            listView.refresh();

        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only Yes on the dialog opened with callback id "logicdelexam" starts the operation
        // again; Cancel leaves the data untouched.
        if ("logicdelexam".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            /**
             * 重新封装参数，执行逻辑删除
             * 通过参数判断是否已经二次确认过
             */
            OperateOption option = OperateOption.create();
            option.setVariableValue(OPPARAM_AFTERCONFIRM, "true");
            this.getView().invokeOperation("logicdelexam", option);
        }
    }
}
