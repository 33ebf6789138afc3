/*
 * Shows one candidate's blacklist record in a small form and lets the user edit only its blacklist
 * reason. When data is created, the record is loaded by the "id" custom parameter, its reason goes
 * into the model and its audit fields go into read-only labels. The form starts in view mode. Edit
 * switches the buttons and unlocks the reason, Save writes the record back through the "save"
 * operation, and Cancel or a successful Save ends in a refresh. Each button click first rechecks
 * the resume's status, and Edit and Save also check the user's blacklist permission.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsirm.common.util.talentpool.ViewUtils;
import kd.tsc.tsrbd.common.enums.BlackListSourceEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class BlacklistInfoPlugin extends HRDynamicFormBasePlugin {

    /**
     * Keys of the three buttons; afterBindData and click toggle them between view mode (only Edit
     * visible) and edit mode (Cancel and Save visible).
     */
    String BTN_EDIT = "btn_edit";
    String BTN_CANCEL = "btn_cancel";
    String BTN_SAVE = "btn_save";

    /**
     * Keys of the labels that show the record's add source, creator, creation time, last modifier
     * and last modification time.
     */
    String LABEL_ADD_SOURCE = "labelap2";
    String LABEL_CREATOR = "labelap21";
    String LABEL_CREATE_TIME = "labelap22";
    String LABEL_MODIFIER = "labelap23";
    String LABEL_MODIFY_TIME = "labelap24";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(BTN_EDIT, BTN_CANCEL, BTN_SAVE);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        // The "id" parameter must arrive as a Long, because the cast to long unboxes it;
        // beforeClick and Save read the same id again.
        long stdRsmId = (long) this.getView().getFormShowParameter().getCustomParam("id");
        DynamicObject blacklistDy = BlacklistDataHelper.loadSingle(stdRsmId);
        this.getModel().setValue("blareason", blacklistDy.getString("blareason"));
        // Times are shown to the minute, without seconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Label addSource = (Label) getControl(LABEL_ADD_SOURCE);
        Label creator = (Label) getControl(LABEL_CREATOR);
        Label createTime = (Label) getControl(LABEL_CREATE_TIME);
        Label modifier = (Label) getControl(LABEL_MODIFIER);
        Label modifyTime = (Label) getControl(LABEL_MODIFY_TIME);
        // The stored source code is mapped to its enum so the label shows a display name instead
        // of the raw value.
        addSource.setText(BlackListSourceEnum.getBlackListSourceEnumBySource(blacklistDy.getString("addsource")).getName());
        // creator and modifier are referenced user objects, so the name is read from the nested
        // object.
        creator.setText(blacklistDy.getDynamicObject("creator").getString("name"));
        createTime.setText(simpleDateFormat.format(blacklistDy.getDate("createtime")));
        modifier.setText(blacklistDy.getDynamicObject("modifier").getString("name"));
        modifyTime.setText(simpleDateFormat.format(blacklistDy.getDate("modifytime")));
    }

    @Override
    public void afterBindData(EventObject e) {
        // View mode is set again on every data binding, so the form always comes back with only
        // Edit visible and the reason locked.
        this.getView().setVisible(false, BTN_CANCEL, BTN_SAVE);
        this.getView().setVisible(true, BTN_EDIT);
        this.getView().setEnable(false, "blareason");
    }

    public void beforeClick(BeforeClickEvent evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        long stdRsmId = (long) this.getView().getFormShowParameter().getCustomParam("id");
        // A non-empty result is an error message for the resume's current state; the check runs
        // before every button, Cancel included.
        String checkResult = StdRsmBusiAppHelper.checkBlacklistDetailPageStdRsmDataStatus(stdRsmId);
        if (ObjectUtils.isNotEmpty(checkResult)) {
            IFormView mainView = getView().getMainView();
            mainView.showErrorNotification(checkResult);
            IFormView parentView = getView().getParentView();
            parentView.close();

            // The main and parent views are not the view handling this click, so their queued
            // notification and close must be sent explicitly.
            getView().sendFormAction(mainView);
            getView().sendFormAction(parentView);
            // Cancelling the event keeps click from running for this button.
            evt.setCancel(true);
            return;
        }

        if (StringUtils.equals(BTN_SAVE, key) || StringUtils.equals(BTN_EDIT, key)) {
            // Edit and Save both need the blacklist permission checked against a fixed permission
            // item id; Cancel does not.
            boolean hasPermission = CheckPermissionHelper.getInstance().checkBlackListPermission("0AQ3YJ2LET+U");
            if (!hasPermission) {
                String permissionName = ResManager.loadKDString("“编辑“", "BlacklistInfoPlugin_0", "tsc-tsirm-formplugin", new Object[0]);
                // The loaded message text has one %s, which is filled with the permission name.
                this.getView().showErrorNotification(String.format(Locale.ROOT, ResManager.loadKDString("您没有%s的权限。", "CandidateDetailPagePlugin_15", "tsc-tsirm-formplugin", new Object[0]), permissionName));
                evt.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        if (StringUtils.equals(BTN_EDIT, key)) {
            this.getView().setVisible(false, BTN_EDIT);
            this.getView().setVisible(true, BTN_CANCEL, BTN_SAVE);
            this.getView().setEnable(true, "blareason");
        }
        else if (StringUtils.equals(BTN_CANCEL, key)) {
            // Only unsaved changes in the model trigger the prompt; its callback id "datachange"
            // is matched in confirmCallBack.
            if (getModel().getDataChanged()) {
                ViewUtils.showDataChangedConfirm(
                        getView(),
                        getModel().getChangeDesc(),
                        new ConfirmCallBackListener("datachange", this));
            }
            else {
                // With nothing changed, the form is refreshed at once, and afterBindData then puts
                // it back in view mode.
                this.getView().invokeOperation("refresh");
            }
        }
        else if (StringUtils.equals(BTN_SAVE, key)) {
            long stdRsmId = (long) this.getView().getFormShowParameter().getCustomParam("id");
            // The record is loaded again instead of reusing the one from afterCreateNewData, and
            // only the reason, modifier and modify time are changed on it.
            DynamicObject blacklistDy = BlacklistDataHelper.loadSingle(stdRsmId);
            blacklistDy.set("blareason", this.getModel().getValue("blareason"));
            blacklistDy.set("modifier", RequestContext.get().getCurrUserId());
            blacklistDy.set("modifytime", new Date());
            // The save runs on the single loaded record; refresh follows only on success, and a
            // failed result gets no handling in this method.
            OperationResult operationResult = OperationServiceHelper.executeOperate("save",
                    "tsirm_blacklist", new DynamicObject[]{blacklistDy}, OperateOption.create());
            if (operationResult.isSuccess()) {
                this.getView().invokeOperation("refresh");
            }

        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        String resultValue = messageBoxClosedEvent.getResultValue();
        // Only a "Yes" on the data-change prompt discards the edits by refreshing; any other
        // answer leaves the form in edit mode.
        if (StringUtils.equals("datachange", callBackId)
                && StringUtils.equals("Yes", resultValue)) {
            this.getView().invokeOperation("refresh");
        }
    }
}
