/*
 * Embeds a position-management child page in this position form and keeps that child in step with
 * the parent's fields, checks, saves and F7 picks. Each handler finds the child view by the page
 * id cached under "tsirm_positionmanage", and most handlers end with sendFormAction so the child's
 * changes reach the client. Before any operation except "savewithoutvail", two child fields must
 * be filled, or the operation is cancelled. After a successful operation, the child is bound to
 * the saved position id, saved without validation, and the service copies its management data onto
 * the position. The F7 pickers for scene and category get a close callback, so the chosen row is
 * written back in closedCallBack.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.position.service.PositionManageService;
import kd.tsc.tsirm.business.domain.position.service.PositionManageServiceHelper;

public class PositionAddManageEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(PositionAddManageEdit.class);
    /**
     * Container key on this form into which openPositionManagePage asks the service to place the
     * management page.
     */
    private static final String PANEL_MANAGE = "managepanel";
    public static final String SIMPLE_TYPE = "simpletype";

    /**
     * Serves both as the operation key to match and as the name of the option variable set for
     * that operation.
     */
    private static final String SAVE_COMMIT = "saveandcommit";

	@Override
	public void afterBindData(EventObject event) {
		super.afterBindData(event);
        // The child page is opened before resetWidgetLockable runs, because that method needs the
        // child view and returns without changes when none is found.
        openPositionManagePage();
        resetWidgetLockable();
	}


    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Each branch below acts only when the embedded management view exists; without it, no
        // field change here has any effect.
        String fieldKey = args.getProperty().getName();
        IFormView view = this.getView();

        String pageIdCache = view.getPageCache().get("tsirm_positionmanage");
        IFormView childView = view.getView(pageIdCache);
        if (childView == null) {
            return;
        }

        if (SIMPLE_TYPE.equals(fieldKey)) {
            ChangeData changeData = args.getChangeSet()[0];
            // A true new value hides the three child controls and false shows them again; the cast
            // needs the new value to be a non-null Boolean.
            childView.setVisible(!(boolean) changeData.getNewValue(), "flexpanelap1", "cfgresurule", "posprin");
            view.sendFormAction(childView);
        } else if (HRStringUtils.equals("recruscene", fieldKey)) {
            clearIntvevlqunr();
            resetWidgetLockable();
            Long recCatrgory = HistoryEntityUtils.getDynamicObjectFieldId(this.getModel().getDataEntity(), "reccategory");
            Long recruscene = HistoryEntityUtils.getDynamicObjectFieldId(this.getModel().getDataEntity(), "recruscene");
            // Current category and scene ids, either of which may be null, are handed to the
            // service together with the child view and this model.
            PositionManageService.getInstance().recCategoryChanged(recCatrgory, recruscene, childView, this.getModel());
            view.sendFormAction(childView);
        } else if (HRStringUtils.equals("createorg", fieldKey)) {
            ChangeData changeData = args.getChangeSet()[0];
            // recruproc on the child can be edited only while a create org is set; clearing the
            // org disables it again.
            childView.setEnable(changeData.getNewValue() != null, "recruproc");
            view.sendFormAction(childView);
        }
    }




    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // This key bypasses every check below, including the save-and-commit option handling.
        if (HRStringUtils.equals(operateKey, "savewithoutvail")) {
            return;
        }

        IFormView view = this.getView();
        String pageIdCache = view.getPageCache().get("tsirm_positionmanage");
        IFormView childView = view.getView(pageIdCache);
        IDataModel childModel = childView.getModel();
        Object recruproc = childModel.getValue("recruproc");
        DynamicObjectCollection authorizer = (DynamicObjectCollection) childModel.getValue("authorizer");
        StringBuilder sb = new StringBuilder();
        String secNumber = (String) childModel.getValue("secselect");
        // Stays true while nothing is missing; the "、" separator is added only when an earlier
        // label is already in the message.
        boolean flag = true;
        sb.append(ResManager.loadKDString("请按要求填写", "PositionAddManageEdit_0", "tsc-tsirm-formplugin", new Object[0]));
        // The authorizer is required only when secselect equals "1010_S"; with any other value an
        // empty authorizer list passes.
        if (HRStringUtils.equals(secNumber, "1010_S") && authorizer.size() == 0) {
            flag = false;
            sb.append(ResManager.loadKDString("”授权人“", "PositionAddManageEdit_1", "tsc-tsirm-formplugin", new Object[0]));
        }
        if (HRObjectUtils.isEmpty(recruproc)) {
            if (!flag) {
                sb.append("、");
            }
            flag = false;
            sb.append(ResManager.loadKDString("“招聘流程”", "PositionAddManageEdit_2", "tsc-tsirm-formplugin", new Object[0]));
        }
        // Example: with both fields missing, the tip reads prefix + authorizer label + "、" +
        // process label, and the operation is cancelled.
        if (!flag) {
            this.getView().showTipNotification(sb.toString());
            args.setCancel(true);
        }

        // 保存并提交时
        if (HRStringUtils.equals(SAVE_COMMIT, operateKey)) {
            // Adds a saveandcommit=true variable to the options that travel with this operation.
            OperateOption operateOption = formOperate.getOption();
            operateOption.setVariableValue(SAVE_COMMIT, "true");
            formOperate.setOption(operateOption);
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // Everything below runs only on success, so the position id read from this model is the id
        // of the saved record.
        if (operationResult.isSuccess()) {
            Long id = (Long) this.getModel().getValue("id");
            IFormView view = this.getView();
            String pageIdCache = view.getPageCache().get("tsirm_positionmanage");
            IFormView childView = view.getView(pageIdCache);
            childView.getModel().setValue("position", id);
            DynamicObjectCollection entryentity = childView.getModel().getEntryEntity("entryentity");
            // Every row of the child's entryentity gets the same position id in mailposition,
            // including any rows added before the position was saved.
            entryentity.forEach(entry -> entry.set("mailposition", id));
            view.sendFormAction(childView);

            // 无校验模式下保存
            childView.invokeOperation("savewithoutvalidator");
            // The second sendFormAction pushes the outcome of the child's save, just as the first
            // pushed the assigned ids.
            view.sendFormAction(childView);

            String currentTab = ((Tab) this.getView().getControl("tabap")).getCurrentTab();
            // While the management tab is the current tab, the operation's own success message is
            // suppressed.
            if (HRStringUtils.equals(currentTab, "managemsg")) {
                args.getOperationResult().setShowMessage(false);
            }
            // 将创建的管理信息更新回岗位中
            PositionManageService.getInstance().setPositionManageToPosition(id);
        }
    }

    @Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);

	}

    private void openPositionManagePage() {
        // Nothing is opened when the position has no id.
        Long positionId = (Long) this.getModel().getValue("id");
        HashMap<String, Object> parms = Maps.newHashMapWithExpectedSize(16);
        Long orgId = HistoryEntityUtils.getDynamicObjectFieldId(this.getModel().getDataEntity(), "createorg");
        // orgId is a Long, so String.valueOf gives the text "null" when no create org is set.
        parms.put("createorg", String.valueOf(orgId));
        Object status = this.getModel().getValue("positionstatus"); 
        parms.put("positionstatus", status);

        if (positionId != null ) {
            DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(positionId);
            if (manageInfo != null ) {
                // When a management record already exists for the position, it is opened in edit
                // status by its own id.
                PositionManageService.getInstance().openPositionManagePage("tsirm_positionmanage", PANEL_MANAGE, this.getView(), BillOperationStatus.EDIT, OperationStatus.EDIT, manageInfo.getLong("id"), parms);
            }
            else {
                // When there is no record yet, a new page opens, and a copyId passed to this form
                // is forwarded only when it is non-empty.
                String copyId = (String) getView().getFormShowParameter().getCustomParam("copyId");
                if (HRStringUtils.isNotEmpty(copyId)) {
                    parms.put("copyId", copyId);
                }
                PositionManageService.getInstance().openPositionManagePage("tsirm_positionmanage", PANEL_MANAGE, this.getView(), parms);
            }
        }
    }

	@Override
	public void registerListener(EventObject event) {
		super.registerListener(event);

        // Either control may be absent from the layout; only the controls that are present get
        // this plugin as their before-F7 listener.
        BasedataEdit scene = (BasedataEdit) this.getControl("recruscene");
        if(scene != null) {
            scene.addBeforeF7SelectListener(this);
        }
        BasedataEdit category = (BasedataEdit) this.getControl("reccategory");
        if(category != null) {
            category.addBeforeF7SelectListener(this);
        }
	}

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The action id is the field key given to the CloseCallBack in beforeF7Select, so it also
        // names the field to write.
        if(HRStringUtils.equals(actionId,"recruscene") || HRStringUtils.equals(actionId,"reccategory") ){
            //获取选中的值
            Object returnData = closedCallBackEvent.getReturnData();
            //获取修改之前的值
            Object currentData = this.getModel().getValue(actionId);
            Long returnId = null,currentId = null;
            // Only the first selected row is used; when the return data is not a row collection,
            // for example when the picker is closed without a choice, the field is left unchanged.
            if(returnData instanceof ListSelectedRowCollection){
                ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
                ListSelectedRow row = listSelectedRows.get(0);
                returnId = (Long) row.getPrimaryKeyValue();
            }

            if (currentData != null){
                DynamicObject obj = (DynamicObject)currentData;
                currentId = (Long)obj.getPkValue();
            }

            if (returnId != null){
                // The field is set from the primary key alone, so the model loads the base data by
                // that id.
                this.getModel().setValue(actionId,returnId);
            }
        }
    }

    /**
     * Looks up the child view without failing: it returns null when no page id is cached or when
     * getView throws a KDException, which is logged.
     */
    private IFormView getManageView() {
        String pageIdCache = getView().getPageCache().get("tsirm_positionmanage");
        if (StringUtils.isEmpty(pageIdCache)) {
            return null;
        }
        IFormView manageView = null;
        try {
            manageView = this.getView().getView(pageIdCache);
        } catch (KDException ex) {
            logger.error(ex.getMessage());
        }
        return manageView;
    }

    private void clearIntvevlqunr() {
    }

    private void resetWidgetLockable() {
        IFormView manageView = getManageView();
        if (manageView == null) {
            return;
        }

        Object createOrg = this.getModel().getValue("createorg");
        // Same rule as the createorg branch of propertyChanged: recruproc on the child is editable
        // only while a create org is set.
        manageView.setEnable(createOrg != null, "recruproc");

        Object status = this.getModel().getValue("positionstatus");
        // adminorg and adminorgs stay editable only while positionstatus is null or "B"; any other
        // status locks both.
        if (status == null || Objects.equals(status, "B") ) {
            this.getView().setEnable(true, "adminorg");
            this.getView().setEnable(true, "adminorgs");
        } else {
            this.getView().setEnable(false, "adminorg");
            this.getView().setEnable(false, "adminorgs");
        }

        this.getView().sendFormAction(manageView);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(fieldKey,"recruscene") || HRStringUtils.equals(fieldKey,"reccategory")){

            // The cast requires the F7 to open a list; the callback key is the field name, which
            // closedCallBack relies on.
            ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            CloseCallBack closeCallBack = new CloseCallBack(this,fieldKey);
            formShowParameter.setCloseCallBack(closeCallBack);
        }

    }
}
