/*
 * Handles the answer to the detail-page "bar_cancle" confirm box in static, stateless form, using
 * the view and model supplied by the calling plugin. On Yes it re-checks operate permission and
 * four interview conditions, then sets the interview's cancel status, reports the outcome and
 * refreshes the form.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;

/**
 * @Description: 面试-明细信息-取消面试
 */

public class ConfirmCallBackUtils {
    /**
     * Does nothing for other callback ids or for any answer other than Yes.
     */
    public static void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent, IFormView view,IDataModel model) {
        if (HRStringUtils.equals("bar_cancle", messageBoxClosedEvent.getCallBackId())) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (MessageBoxResult.Yes.equals(result)) {

                // 校验用户操作权限
                if(!IntvOperateUtils.invokeOperate(view, "cancel_intv")){
                    // A failed re-check of operate permission ends the handling without changing
                    // any data.
                    return;
                }
                ArgIntvHelper argIntvHelper = new ArgIntvHelper();
                DynamicObject argIntv = model.getDataEntity().getDynamicObject("argintv");
                Long argIntvId = argIntv.getLong("id");
                // All four checks run before any result is looked at; if one fails, the refresh
                // tip is shown and the interview is left unchanged.
                IntvCheckResultEntity stateEntity = IntvCheckHelper.checkIntvState(argIntvId);
                IntvCheckResultEntity appFileTaskStatusEntity = IntvCheckHelper.checkAppFileTaskStatus(argIntvId);
                IntvCheckResultEntity startTimeEntity = IntvCheckHelper.checkIntvStartTime(argIntvId);
                IntvCheckResultEntity intvEvlStateEntity = IntvCheckHelper.checkIntvevlState(argIntvId);

                if (!stateEntity.isCheckResult() || !appFileTaskStatusEntity.isCheckResult() ||
                        !startTimeEntity.isCheckResult() || !intvEvlStateEntity.isCheckResult()) {
                    String tip = ResManager.loadKDString("数据已发生变化，请刷新页面重试",
                            "CancelIntvConfirmMessagePlugin_4", "tsc-tsirm-formplugin");
                    view.showTipNotification(tip);
                    return;
                }
                // The returned flag only selects the notification; the form is refreshed after
                // both success and failure.
                Boolean cancelStatus = argIntvHelper.setCancelStatus(argIntv);
                showNotificationHandle(view, cancelStatus);
                view.invokeOperation("refresh");
            }
        }
    }

    /**
     * true gives the success tip and hides the buttons; false gives the error tip; a null Boolean
     * throws when it is unboxed in the condition.
     */
    public static void showNotificationHandle(IFormView view,Boolean cancelStatus) {
        String tip;
        if (cancelStatus) {
            tip = ResManager.loadKDString("取消成功","CancelIntvConfirmMessagePlugin_2"
                    , "tsc-tsirm-formplugin");
            view.showSuccessNotification(tip);
            // 取消成功后隐藏“修改”和“取消”按钮
            view.setVisible(Boolean.FALSE, "bar_modify", "bar_cancle");
        }
        else {
            tip = ResManager.loadKDString("取消失败，面试已结束",
                    "CancelIntvConfirmMessagePlugin_3", "tsc-tsirm-formplugin");
            view.showErrorNotification(tip);
        }
    }
}
