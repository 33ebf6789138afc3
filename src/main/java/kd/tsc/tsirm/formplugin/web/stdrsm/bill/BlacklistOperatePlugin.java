/*
 * Runs a dialog that adds a candidate to the blacklist or removes one from it, with a reason the
 * user types. preOpenForm picks the add or remove implementation from "operatetype" and stores it,
 * Base64-serialized, in the show parameters so later requests can restore it. When OK is pressed,
 * beforeClick checks data permission through that object. If the check passes, click runs the
 * operation with the reason and closes both this dialog and its parent. Closing the dialog with
 * unsaved input asks for confirmation first.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.TextEdit;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.AbstractOperateBlacklist;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black.AddBlacklistImpl;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.black.RemoveBlacklistImpl;
import kd.tsc.tsirm.common.util.talentpool.ViewUtils;

import org.apache.commons.lang3.StringUtils;

public class BlacklistOperatePlugin extends HRDynamicFormBasePlugin {

    /**
     * Custom parameter key under which the serialized implementation is kept.
     */
    private String CACHE_KEY_OPERATE_BLACKLIST = "operateBlacklist";
    /**
     * Set in preOpenForm and refilled through getOperateBlacklist by later handlers; click reads
     * the field as checkDataPermission left it during beforeClick.
     */
    AbstractOperateBlacklist operateBlacklist = null;

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        Map<String, Object> customParams = e.getFormShowParameter().getCustomParams();
        // stdRsmId must be a Long or null, since it is cast directly.
        Long stdRsmId = (Long) customParams.get("stdRsmId");
        String blacklistOperateType = (String) customParams.get("operatetype");
        // "1" selects add; any other value, null included, selects remove.
        if (StringUtils.equals("1", blacklistOperateType)) {
            operateBlacklist = new AddBlacklistImpl(stdRsmId);
        }
        else {
            operateBlacklist = new RemoveBlacklistImpl(stdRsmId);
        }
        // The object is serialized here, so later requests see its state as it was when the dialog
        // opened.
        e.getFormShowParameter().setCustomParam(CACHE_KEY_OPERATE_BLACKLIST, SerializationUtils.serializeToBase64(operateBlacklist));
    }


    @Override
    public void afterBindData(EventObject e) {
        operateBlacklist = this.getOperateBlacklist();
        TextEdit control = this.getControl("operatereason");
        // The reason field takes its caption from the chosen implementation, so one form serves
        // both operations.
        control.setCaption(new LocaleString(operateBlacklist.getOperateReasonFieldCaption()));
        String blacklistOperateType = (String) getView().getFormShowParameter().getCustomParams().get("operatetype");
        // Only the heading that matches the operation stays visible.
        if (StringUtils.equals("1", blacklistOperateType)) {
            this.getView().setVisible(false, "captionremove");
        }
        else {
            this.getView().setVisible(false, "captionadd");
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        if (this.getModel().getDataChanged()) {
            operateBlacklist = this.getOperateBlacklist();
            String changeDesc = this.getModel().getChangeDesc();
            // The change description names the field by its default resource caption, so that text
            // is swapped for the implementation's caption to match what the user saw.
            changeDesc = changeDesc.replace(ResManager.loadKDString("操作原因", "BlacklistOperatePlugin_6", "tsc-tsirm-formplugin", new Object[0]), operateBlacklist.getOperateReasonFieldCaption());
            ViewUtils.showDataChangedConfirm(
                    getView(),
                    changeDesc,
                    new ConfirmCallBackListener("datachange", this));
            // The close is always stopped here; confirmCallBack closes the view itself once the
            // user agrees.
            e.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        String resultValue = messageBoxClosedEvent.getResultValue();
        if (StringUtils.equals("datachange", callBackId)
                && StringUtils.equals("Yes", resultValue)) {
            // Clearing the changed flag first lets the following close pass beforeClosed without
            // prompting again.
            this.getModel().setDataChanged(false);
            this.getView().close();
        }
    }

    public void beforeClick(BeforeClickEvent evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (StringUtils.equals("btnok", key)) {
            // Only OK is checked; a failed check cancels the click, so no operation runs.
            this.checkDataPermission(evt);
        }
    }

    /**
     * 数据权限校验
     */
    private void checkDataPermission(BeforeClickEvent evt) {
        // Assigning the result to the field also gives click the object it uses in the same
        // request.
        operateBlacklist = this.getOperateBlacklist();
        if (!operateBlacklist.checkDataPermission()) {
            // The error is shown on the main view and the parent page is closed; both views'
            // actions are sent explicitly because neither is the view handling the click.
            this.getView().getMainView().showErrorNotification(operateBlacklist.getDataCheckDesc());
            this.getView().sendFormAction(this.getView().getMainView());
            this.getView().getParentView().close();
            this.getView().sendFormAction(this.getView().getParentView());
            evt.setCancel(true);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (StringUtils.equals("btnok", key)) {
            // The reason is read from the data entity; a failed result leaves the dialog open, and
            // this method shows no message.
            OperationResult operationResult = operateBlacklist.operateBlacklist(this.getModel().getDataEntity().getString("operatereason"));
            if (operationResult.isSuccess()) {
                this.getView().getMainView().showSuccessNotification(operateBlacklist.getOperateSuccessDesc());
                // The flag is cleared so beforeClosed does not block the close below.
                this.getModel().setDataChanged(false);
                this.getView().close();
                this.getView().getParentView().close();
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().sendFormAction(this.getView().getMainView());
            }
        }
    }

    private AbstractOperateBlacklist getOperateBlacklist() {
        // When the field is null, the object is rebuilt from the Base64 text that preOpenForm
        // stored; the result is returned but not kept, so each caller assigns it.
        if (null == operateBlacklist) {
            String operateBlacklist = (String) this.getView().getFormShowParameter().getCustomParam(CACHE_KEY_OPERATE_BLACKLIST);
            return SerializationUtils.deSerializeFromBase64(operateBlacklist);
        }
        return operateBlacklist;
    }
}
