/*
 * Edit plugin for private talent pools that extends the base edit plugin with a sharer area
 * embedded in the form. The sharer sub-form's page id is cached when data binds. Both the btnsave
 * click and the confirmation callback look that view up to build the options passed to save.
 * Saving first runs the helper's edit or add step according to the form status, and only saves if
 * that step returns true.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.mvc.base.BaseView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPriHelper;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;

/**
 * 人才库管理-单据视图-编辑插件类
 */
public class TalentPoolMgtPriEditPlugin extends TalentPoolMgtEditPlugin {

    private final TalentPoolMgtPriHelper talentPoolMgtPriHelper = TalentPoolMgtPriHelper.getInstance();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = FormShowHelper.createFormShowParameter("tsirm_sharer_area", "flexpanelap3", ShowType.InContainer, null);
        this.getView().showForm(formShowParameter);
        // Cached under this key so click and confirmCallBack can fetch the sharer view through
        // getView().getView.
        this.getPageCache().put("tsirm_talentpoolmgt_pri", formShowParameter.getPageId());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(source.getKey(), "btnsave")) {
            // Stays true for statuses other than EDIT and ADDNEW, so such saves go straight to
            // invoking save.
            boolean isOperation = true;
            OperationStatus status = ((BaseView)this.getView()).getStatus();
            if (OperationStatus.EDIT == status) {
                // Records under OperationStatus which status started this save.
                this.getPageCache().put("OperationStatus", OperationStatus.EDIT.toString());
                isOperation = TalentPoolMgtHelper.getInstance().edit(this.getView(), this.getModel(), this);
            } else if (OperationStatus.ADDNEW == status) {
                this.getPageCache().put("OperationStatus", OperationStatus.ADDNEW.toString());
                isOperation = TalentPoolMgtHelper.getInstance().add(this.getView(), this.getModel());
            }
            if (isOperation) {
                String pageID = this.getPageCache().get("tsirm_talentpoolmgt_pri");
                // The operate options are built from the embedded sharer view, whose page id was
                // stored in beforeBindData.
                OperateOption operateOption = talentPoolMgtPriHelper.createOperateOption(getView().getView(pageID));
                getView().invokeOperation("save", operateOption);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        talentPoolMgtPriHelper.afterDoOperation(afterDoOperationEventArgs, this.getView(), this.getModel());
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The parent call still filters recrutyp. This override adds the parent field, passing the
        // grandparent view just as the base plugin does for its page parameter.
        super.beforeF7Select(beforeF7SelectEvent);
        String name = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(name, "parent")) {
            talentPoolMgtPriHelper.beforeF7SelectParent(beforeF7SelectEvent, this.getView().getParentView().getParentView());

        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        OperationStatus status = ((BaseView)this.getView()).getStatus();
        // In view mode the sharer panel is disabled so sharers cannot be edited.
        if (status == OperationStatus.VIEW) {
            this.getView().setEnable(false, "flexpanelapsharer");
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Replaces the base behaviour: a Yes answer saves with options built from the sharer view
        // instead of the confirm variable.
        if(HRStringUtils.equals("btnsave", messageBoxClosedEvent.getCallBackId())){
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                String pageID = this.getPageCache().get("tsirm_talentpoolmgt_pri");
                OperateOption operateOption = talentPoolMgtPriHelper.createOperateOption(getView().getView(pageID));
                getView().invokeOperation("save", operateOption);
            }
        }
    }
}
