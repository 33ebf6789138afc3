/*
 * Handles the OK button of three small edit dialogs that change an application-file task's reply
 * status, sign-in status or total result. The dialog's entity id picks the branch. Each branch
 * reads one field from the model, rejects an empty choice with a tip, writes the value through
 * IntvDetailUtil and closes the dialog.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvDetailUtil;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 修改：
 *      tsirm_modifysignstatus
 *      tsirm_modifytotalresult
 *      tsirm_modifyreply
 */
public class ModifyOperationPlugin extends HRDynamicFormBasePlugin {

    /** 确定 */
    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        addClickListeners(BTN_OK);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();

        if (BTN_OK.equals(operate.getOperateKey())) {
            // The caller must pass the task id as appfiletask. The record is loaded once and
            // shared by whichever branch runs.
            Long appFileTaskId = (Long) getView().getFormShowParameter().getCustomParam("appfiletask");
            DynamicObject appFileTask = TsrbsHelper.selectById(appFileTaskId, "tsirm_appfiletask");

            // Any other entity id falls through without a change.
            switch (getView().getEntityId()) {
                case "tsirm_modifyreply":
                    modifyReply(appFileTask);
                    break;
                case "tsirm_modifysignstatus":
                    modifySignStatus(appFileTask);
                    break;
                case "tsirm_modifytotalresult":
                    modifyTotalResult(appFileTask);
                    break;
                default:
                    break;
            }
        }
    }

    private void modifyReply(DynamicObject appFileTask) {
        // Runs the mod_reply_stat operation first and stops silently if it returns false, before
        // any field is checked.
        if (!IntvOperateUtils.invokeOperate(getView(), "mod_reply_stat")) return;

        String replyStatus = String.valueOf(getModel().getValue("replystatus"));
        // String.valueOf turns a null field value into the text "null", so both that and the empty
        // string count as no selection.
        if (StringUtils.isEmpty(replyStatus) || "null".equals(replyStatus)) {
            getView().showTipNotification(ResManager.loadKDString("请勾选答复状态。",
                    "ModifyOperationPlugin_0", "tsc-tsirm-formplugin"));
            return;
        }

        IntvDetailUtil.updateReplyStatus(appFileTask, replyStatus);
        getView().close();
    }

    private void modifySignStatus(DynamicObject appFileTask) {
        String signStatus = String.valueOf(getModel().getValue("signstatus"));
        if (StringUtils.isEmpty(signStatus) || "null".equals(signStatus)) {
            getView().showTipNotification(ResManager.loadKDString("请勾选签到状态。",
                    "ModifyOperationPlugin_1", "tsc-tsirm-formplugin"));
            return;
        }
        // Unlike the other two branches, no operation is invoked before this update.
        IntvDetailUtil.updateSignInStatus(appFileTask, signStatus);
        getView().close();
    }

    private void modifyTotalResult(DynamicObject appFileTask) {
        if (!IntvOperateUtils.invokeOperate(getView(), "mod_total_result")) return;

        String totalResult = String.valueOf(getModel().getValue("totalresult"));
        if (StringUtils.isEmpty(totalResult) || "null".equals(totalResult)) {
            getView().showTipNotification(ResManager.loadKDString("请勾选总结果。",
                    "ModifyOperationPlugin_2", "tsc-tsirm-formplugin"));
            return;
        }

        IntvDetailUtil.updateTotalResult(appFileTask, String.valueOf(getModel().getValue("totalresult")));

        // Only this branch returns TRUE to the parent page before closing.
        getView().returnDataToParent(Boolean.TRUE);
        getView().close();
    }

}
