/*
 * Guards the detail-page cancel button ("bar_cancle") for one arranged interview.
 * beforeDoOperation first checks the current user's function permission on "tsirm_appfiletask",
 * then opens a confirm box only when the interview's start-time check passes and its status is
 * "A"; any other case gets a refresh tip. The user's answer is passed to ConfirmCallBackUtils,
 * which re-checks the interview and performs the cancellation.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;

/**
 * @Description: 面试-明细信息-取消面试
 */

public class CancelIntvConfirmMessagePlugin extends HRCoreBaseBillEdit {
    /**
     * Permission item id passed to checkPermission together with app "tsirm" and entity
     * "tsirm_appfiletask".
     */
    private static final String CANCEL_PERMIT = "1U+1+J+KGD5X";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // Read for every operation, but used only by the cancel branch.
        long currUserId = RequestContext.get().getCurrUserId();

        // 详情页的取消面试按钮
        if (HRStringUtils.equals("bar_cancle", operate.getOperateKey())) {
            boolean hasPermission = PermissionServiceHelper.checkPermission(currUserId, "tsirm",
                    "tsirm_appfiletask", CANCEL_PERMIT);
            if (!hasPermission) {
                // Cancelling stops the operation before any interview data is loaded.
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("无\"面试管理\"的\"取消面试\"权限，请联系管理员。",
                        "CancelIntvConfirmMessagePlugin_1", "tsc-tsirm-formplugin"));
                return;
            }
            DynamicObject dataEntity = getModel().getDataEntity();
            DynamicObject argIntv = dataEntity.getDynamicObject("argintv");
            Long argId = argIntv.getLong("id");
            String argIntvTitle = argIntv.getString("interviewtitle");
            // 校验【面试开始时间是否大于当前时间】
            IntvCheckResultEntity intvCheckResultEntity = IntvCheckHelper.checkIntvStartTime(argId);
            String interviewstatus = argIntv.getString("interviewstatus");
            // Both conditions must hold: the start-time check passes and the status equals "A";
            // any other status leads to the refresh tip.
            if (intvCheckResultEntity.isCheckResult() && HRStringUtils.equals("A", interviewstatus)) {
                // The callback id "bar_cancle" is the key that ConfirmCallBackUtils checks before
                // acting.
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("bar_cancle", this);
                // The interview title fills the %s, and Locale.ROOT keeps the formatting
                // independent of the server locale.
                this.getView().showConfirm(String.format(Locale.ROOT, ResManager.loadKDString("是否确认取消面试：%s",
                                "CancelIntvConfirmMessagePlugin_0", "tsc-tsirm-formplugin"), argIntvTitle),
                        MessageBoxOptions.OKCancel, confirmCallBackListener);
            }
            else {
                String tip = ResManager.loadKDString("数据已发生变化，请刷新页面重试",
                        "CancelIntvConfirmMessagePlugin_4", "tsc-tsirm-formplugin");
                this.getView().showTipNotification(tip);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // All answer handling is delegated to the shared helper, which takes this view and model.
        ConfirmCallBackUtils.confirmCallBack(messageBoxClosedEvent,this.getView(),this.getModel());
    }
}
