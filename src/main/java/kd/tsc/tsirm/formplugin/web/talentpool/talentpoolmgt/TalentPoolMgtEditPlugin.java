/*
 * Edit-form plugin for a talent pool record. It titles the form and opens it as a modal, narrows
 * the recruitment-type lookup, fills a generated number on new records, re-runs save after a
 * confirmation, and resets change flags on close. The parent and recrutyp lookups both report to
 * this plugin, which routes them by field name. Only recrutyp is filtered here; subclasses add
 * handling for parent and for the btnsave click registered below.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;

/**
 * 人才库管理-单据视图-编辑插件类
 */
public class TalentPoolMgtEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit parent = getView().getControl("parent");
        // Parent is registered here although only recrutyp is filtered in this class;
        // TalentPoolMgtPriEditPlugin filters parent through this same listener.
        parent.addBeforeF7SelectListener(this);
        BasedataEdit recrutyp = getView().getControl("recrutyp");
        recrutyp.addBeforeF7SelectListener(this);
        // No click handler is defined in this class; TalentPoolMgtPriEditPlugin overrides click
        // for this key.
        this.addClickListeners("btnsave");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        BaseShowParameter showParameter = (BaseShowParameter) e.getSource();
        String formId = showParameter.getFormId();
        // Any form id other than the on-job one gets the departed-pool caption, so a new form id
        // would fall into the else branch.
        if ("tsirm_talentpoolmgt_onjob".equals(formId)) {
            showParameter.setCaption(ResManager.loadKDString("在职人才库", "TalentPoolMgtEditPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
        } else {
            showParameter.setCaption(ResManager.loadKDString("离职人才库", "TalentPoolMgtEditPlugin_1", "tsc-tsirm-formplugin", new Object[0]));
        }
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only the btnsave confirmation is handled here. A Yes answer re-runs save with the
        // variable confirm set to "true", while No or any other callback id does nothing.
        if(HRStringUtils.equals("btnsave", messageBoxClosedEvent.getCallBackId())){
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("confirm", "true");
                getView().invokeOperation("save", operateOption);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        beforeF7Select(beforeF7SelectEvent, this.getView());
    }

    /**
     * Dispatches by property name, and names other than recrutyp pass through unfiltered. This
     * lets a subclass add its own branch after calling this method.
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(name, "recrutyp")) {
            beforeF7SelectRecrutyp(beforeF7SelectEvent, view);
        }
    }

    public void beforeF7SelectRecrutyp(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // The page parameter is read from the grandparent view, so this form relies on being
        // nested two views below the page that carries it.
        String pageParam = TalentPoolMgtHelper.getInstance().getPageParam(view.getParentView().getParentView());
        QFilter qFilter = TalentPoolMgtQFilterHelper.getRecrutypQFilter(pageParam, true);
        // The filter is appended to the lookup's existing list filters rather than replacing them.
        formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
    }


    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setSkipNoField(true);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        // Clears the business-changed flag of each talent pool column so those fields no longer
        // count as changed. updateCache then writes the reset state back.
        for (String column : TalentPoolMgtHelper.getTalentPoolColumns()) {
            IDataEntityProperty iDataEntityProperty = properties.get(column);
            dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(),false);
        }
        this.getModel().updateCache();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Only ADDNEW gets a generated number; edit and view keep the stored number.
        if (status == OperationStatus.ADDNEW) {
            String codeNumber = TalentPoolMgtHelper.getCodeNumber();
            this.getModel().setValue("number", codeNumber);
        }
    }
}
