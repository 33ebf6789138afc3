/*
 * Edit plugin for one advert approval bill. It cancels opening when the bill no longer exists,
 * sets the position number and loads the publish page on bind, then applies the approval page
 * state, clearing the data-changed flag each time. Edit needs the "modify" view lock and a passing
 * position audit check; save and submit build the approval snapshot from the page; delete checks
 * again that the bill still exists. Results go back to the parent list, which refreshes on a
 * non-empty message. Closing is blocked with a confirm while the cached publish page or any
 * channel page has unsaved changes, and a Yes answer runs close again.
 */
package kd.tsc.tsirm.formplugin.web.advertising.approval;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPermHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper;
import kd.tsc.tsirm.business.domain.advert.service.state.ApprovalBillPageViewState;
import kd.tsc.tsirm.business.domain.advert.service.state.PageAdvertContext;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 广告审批单编辑插件
 */
public class AdvertApprovalDetailPlugin extends HRDataBaseEdit {
    /**
     * Prefix for the ResManager keys of this plugin's messages, such as MODULE + "_1".
     */
    private static final String MODULE = AdvertApprovalDetailPlugin.class.getName();

    /**
     * Properties whose business-changed flags are cleared in beforeClosed, so their values do not
     * count as unsaved edits.
     */
    private static final String[] UN_CHANGED_PROPS = {"posnumber", "isaudit"};

    private static AdvertPermHelper advertPermHelper = AdvertPermHelper.getInstance();

    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        final Object pkId = ((BillShowParameter)event.getFormShowParameter()).getPkId();

        // The primary key comes from BillShowParameter; a missing record cancels the opening with
        // a "not found, may have been deleted" message instead of showing an empty form.
        boolean exist = AdvertApprovalHelper.existById(pkId);
        if (!exist) {
            event.setCancel(true);
            event.setCancelMessage(ResManager.loadKDString("未找到对应的广告审批单，可能已被删除。", MODULE + "_1", "tsc-tsirm-formplugin"));
        }

    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        addClickListeners("closeap");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        final String key = ((Control)source).getKey();
        if (HRStringUtils.equals(key, "closeap")) {
            // The "closeap" button only hides the "tipsflex" panel.
            this.getView().setVisible(Boolean.FALSE, "tipsflex");
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        // The page state is applied after binding, and the data-changed flag is reset because the
        // state changes set values through the model.
        changePageStatus();
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        initPosnumber();
        AdvertApprovalHelper.loadPublishAdvPage(this.getView());
        this.getModel().setDataChanged(false);
    }

    private void initPosnumber() {
        DynamicObject approval = getModel().getDataEntity(true);
        DynamicObject position = approval.getDynamicObject("position");
        if (!HRObjectUtils.isEmpty(position)) {
            // Wraps the position number in full-width parentheses; for example, "P001" becomes
            // "（P001）". Nothing is set when the bill has no position.
            getModel().setValue("posnumber", "（" + position.getString("number") + "）");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Save and submit share the same preparation; only delete and edit have their own checks.
        if ("edit".equals(operateKey)) {
            beforeEdit(args);
        } else if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "submit")) {
            beforeSubmit(args);
        } else if (HRStringUtils.equals(operateKey, "advertdelete")) {
            beforeDel(args);
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String operationKey = evt.getOperationKey();
        if ("edit".equals(operationKey)) {
            // If the "modify" view lock is not obtained, the item click is cancelled, so the edit
            // operation and its audit check never run.
            boolean lock = IntrecoPageHelper.isTakeViewLock(getView(), "modify");
            if (!lock) {
                evt.setCancel(true);
            }
        } else if (HRStringUtils.equals(operationKey, "close")) {
            showAllPageChangeTip(evt);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        final int resultValue = messageBoxClosedEvent.getResult().getValue();
        final String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer to the "datachange" confirm closes the form; invoking "close" again
        // runs the unsaved-change check in showAllPageChangeTip once more.
        if (resultValue == MessageBoxResult.Yes.getValue() && StringUtils.equals("datachange", callBackId)) {
            this.getView().invokeOperation("close");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals(operateKey, "submit") || HRStringUtils.equals(operateKey, "unsubmit")) {
            afterSubmitOrUn(args);
        } else if (HRStringUtils.equals(operateKey, "save")) {
            // Refreshes the status field first, then the whole view, so the saved status is shown.
            this.getView().updateView("billstatus");
            this.getView().updateView();
        } else if (HRStringUtils.equals(operateKey, "advertdelete")) {
            afterDel(args);
        } else if ("edit".equals(operateKey) && args.getOperationResult().isSuccess()) {
            changeViewStatus(OperationStatus.EDIT);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        event.setSkipNoField(true);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        // Clears the business-changed flag of each listed property that exists on the entity type,
        // so values set by code do not make the bill look edited at close.
        for (String unChangedProp : UN_CHANGED_PROPS) {
            IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
        // Writes the changed entity state back to the model cache so the cleared flags stay in
        // place for the close check.
        this.getModel().updateCache();
    }

    private void changeViewStatus(OperationStatus operationStatus) {
        this.getView().setStatus(operationStatus);
        // The show parameter is cached after the status change so the refresh that follows keeps
        // the new status.
        this.getView().cacheFormShowParameter();
        this.getView().invokeOperation("refresh");
    }

    private void showAllPageChangeTip(BeforeItemClickEvent evt) {
        // Checks the publish page first, then every page in its cache whose key starts with
        // "cache_channel_page_id_". The first page with changes shows a confirm with its change
        // description and cancels the close; if no page has changes, the close goes ahead.
        IFormView publishView = AdvertPublishHelper.getPageFromCache(getView(), "cachePublicPageId");
        if (publishView.getModel().getDataChanged()) {
            AdvertBusinessHelper.showCustomConfirm(publishView.getModel().getChangeDesc(), this, this.getView());
            evt.setCancel(true);
            return;
        } else {
            Map<String, String> allCache = publishView.getPageCache().getAll();
            for (Map.Entry<String, String> entry : allCache.entrySet()) {
                if (entry.getKey().startsWith("cache_channel_page_id_")) {
                    IFormView channelView = this.getView().getView(entry.getValue());
                    if (channelView.getModel().getDataChanged()) {
                        AdvertBusinessHelper.showCustomConfirm(channelView.getModel().getChangeDesc(), this, this.getView());
                        evt.setCancel(true);
                        return;
                    }
                }
            }
        }
    }

    private void changePageStatus() {
        ApprovalBillPageViewState state = new ApprovalBillPageViewState();
        PageAdvertContext pageAdvertContext = new PageAdvertContext(state, getView());
        pageAdvertContext.changePageByState();
    }

    /**
     * Reloads the bill by id; null means it was removed after the page opened, so the delete is
     * cancelled with an error.
     */
    private void beforeDel(BeforeDoOperationEventArgs args) {
        final DynamicObject approval = this.getModel().getDataEntity(true);
        final DynamicObject approvalRet =
            AdvertApprovalDataHelper.getInstance().loadApprovalData(approval.getLong("id"));
        if (approvalRet == null) {
            args.setCancel(true);
            this.getView().showErrorNotification(
                ResManager.loadKDString("数据已不存在。", MODULE + "_2", "tsc-tsirm-formplugin"));
        }
    }

    private void beforeSubmit(BeforeDoOperationEventArgs args) {
        // The snapshot is built from the page views before the modifying user is recorded on the
        // same data entity.
        AdvertApprovalHelper.assembleApprovalSnapByPage(this.getView(), args);
        final DynamicObject approval = this.getModel().getDataEntity(true);
        AdvertDetailExDataHelper.getInstance().saveAdvertModifyUser(approval);
    }

    private void beforeEdit(BeforeDoOperationEventArgs args) {
        final DynamicObject approval = this.getModel().getDataEntity(true);
        // A false left value blocks the edit, and the right value is shown as the error message.
        final Pair<Boolean, String> result = AdvertBusinessHelper.checkPositionAudit(approval);
        if (!result.getLeft()) {
            this.getView().showErrorNotification(result.getRight());
            args.setCancel(true);
        }
    }

    private void afterDel(AfterDoOperationEventArgs args) {
        OperationResult operationResult = args.getOperationResult();
        if (operationResult.isSuccess()) {
            // Sends a success message to the parent; a list that opened this page with a callback
            // uses it to refresh itself.
            this.getView().returnDataToParent(
                ResManager.loadKDString("删除成功", MODULE + "_3", "tsc-tsirm-formplugin"));
            this.getView().close();
        } else {
            this.getView().showErrorNotification(operationResult.getMessage());
        }
    }

    private void afterSubmitOrUn(AfterDoOperationEventArgs args) {
        OperationResult operationResult = args.getOperationResult();
        InteractionContext context = operationResult.getInteractionContext();
        // A custom parameter "id" of "0" in the interaction context makes the page pass the
        // operation message to the parent and close, skipping the success handling below.
        if (null != context && HRStringUtils.equals((String)context.getCustShowParameter().get("id"), "0")) {
            this.getView().returnDataToParent(operationResult.getMessage());
            this.getView().close();
            return;
        }
        // On success, or when the sponsor is "cancel", the parent page cache is flagged with
        // "datachange", and the view goes back to VIEW and is refreshed. A success notice is shown
        // only for "cancel".
        if (operationResult.isSuccess() || HRStringUtils.equals(operationResult.getSponsor(), "cancel")) {
            IFormView parentView;
            if ((parentView = this.getView().getParentView()) != null) {
                parentView.getPageCache().put("datachange", "1");
            }
            changeViewStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
            if (HRStringUtils.equals(operationResult.getSponsor(), "cancel")) {
                this.getView().showSuccessNotification(operationResult.getMessage());
            }
        }
    }

}
