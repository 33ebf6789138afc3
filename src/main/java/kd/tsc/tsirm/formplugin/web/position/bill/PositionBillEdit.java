/*
 * Edits a position application bill that embeds the position's own form as a child page inside the
 * panel "positionpanel". afterBindData opens that child in add-new mode for a bill without a
 * position snapshot, and in modify or view mode for a bill with one. It then caches the position's
 * latest bill number and bill status in the page cache. beforeDoOperation compares that cache with
 * freshly read position data to refuse operations on changed data, and it checks the child's
 * required fields before a submit. afterDoOperation passes both the bill entity and the child
 * entity to the bill service for save, submit, submit-effect and discard. It then switches the
 * form statuses, refreshes the page and re-caches the position's bill data. The child page is
 * found through the page id stored under the page-cache key "tsirm_position_billview".
 */
package kd.tsc.tsirm.formplugin.web.position.bill;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.position.service.PositionBillDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionJobHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionManageServiceHelper;

public class PositionBillEdit extends HRCoreBaseBillEdit {
    /**
     * The override is empty and does not call super, so the parent's afterLoadData logic does not
     * run for this form.
     */
    @Override
    public void afterLoadData(EventObject event) {
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        getView().setVisible(false, new String[]{"position", "positionsnap"});
        Object value = getModel().getValue("positionsnap");
        PositionBillService posBillService = PositionBillService.getInstance();
        IFormView view = this.getView();
        // A non-null, non-zero snapshot marks an existing bill, which is opened for modify or
        // view. Anything else is treated as a new bill, and the modify button is hidden.
        if (value != null && !value.equals(0L)) {
            getView().setVisible(Boolean.TRUE, new String[]{"bar_modify"});
            modifyOrViewBillHandle(value, view, posBillService);
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"bar_modify"});
            newBillHandle(view, posBillService);
        }
        Long positionId = getPositionId();
        // Without a position, the method returns here and skips the status cache, the principal
        // label, the status-based enabling and the final dirty-flag reset.
        if (positionId == null) {
            return;
        }
        // This cache is the baseline that beforeSaveBillCheck compares against, so it has to be
        // filled before any operation runs.
        cachePositionStatus();
        DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(positionId);
        if (manageInfo != null) {
            DynamicObjectCollection posprin = manageInfo.getDynamicObjectCollection("posprin");
            StringBuilder sb = new StringBuilder();
            // Builds a string such as "A;B;". setPosprinLbl removes the trailing separator before
            // showing it.
            for (DynamicObject dynamicObject : posprin) {
                String name = dynamicObject.getDynamicObject("fbasedataid").getString("name");
                sb.append(name).append(';');
            }
            String posprinString = sb.toString();
            setPosprinLbl(posprinString);
        }
        String billStatus = (String)getModel().getValue("billstatus");
        setbillStatus(billStatus);
        PositionBillService.getInstance().setBillStatusLbl(this.getView(), billStatus);
        PositionBillService.getInstance().setButtonVisableNew(this.getView(), billStatus, positionId);
        // Boolean.parseBoolean returns false for null or any text other than "true", so the
        // approval-record panel is only hidden when the parameter is explicitly "true".
        if (Boolean.parseBoolean((String)view.getFormShowParameter().getCustomParam("hideApprovalRecord"))){
            getView().setVisible(Boolean.FALSE,new String[]{"flexpanelap6"});
        }
        // Clears the dirty flag so that the values set while building the page don't count as user
        // edits.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Refresh, close and viewflowchart skip the stale-data check. Every other operation is
        // cancelled if the position changed since it was cached.
        if (!HRStringUtils.equals(operateKey, "refresh")
                && !HRStringUtils.equals(operateKey, "close")
                && !HRStringUtils.equals(operateKey, "viewflowchart")) {
            DynamicObject positionNewDyn = PositionDataHelper.getPositionObjByPositionId(getPositionId());
            // If no position is found, the check is skipped and the operation goes ahead.
            if (positionNewDyn != null && !beforeSaveBillCheck(getView(), positionNewDyn)) {
                args.setCancel(true);
            }
        }
        // Both submit variants run the field validation on the embedded child model, and a failure
        // cancels the operation.
        if (HRStringUtils.equals(operateKey, "submit") || HRStringUtils.equals(operateKey, "submiteffect")) {
            IFormView view = this.getView();
            String pageIdCache = (String)view.getPageCache().get("tsirm_position_billview");
            IFormView childView = view.getView(pageIdCache);
            IDataModel childModel = childView.getModel();
            String validateStr = validatorData(childModel);
            if (HRStringUtils.isNotEmpty(validateStr)) {
                getView().showTipNotification(validateStr);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        IFormView view = getView();
        String pageId = (String)view.getPageCache().get("tsirm_position_billview");
        IFormView childView = view.getView(pageId);
        OperationResult operationResult = args.getOperationResult();
        // A failed result stops all follow-up handling. A null result is treated the same as a
        // success.
        if (operationResult != null && !operationResult.isSuccess()) {
            return;
        }

        if (HRStringUtils.equals("save", operateKey)) {
            DynamicObject dynamicObject = childView.getModel().getDataEntity(true);
            DynamicObject billDyn = getModel().getDataEntity();
            // The child's grade and level data is handled before the bill service saves the bill
            // and the child entity together.
            PositionJobHelper.jobSetGradeLevelHandle(dynamicObject);
            PositionBillService.getInstance().savePositionBill(view, billDyn, dynamicObject);
            // After a save, the form switches to view status and refreshes to reload the saved
            // data.
            getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            ((BillShowParameter)getView().getFormShowParameter()).setBillStatus(BillOperationStatus.VIEW);
            getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals("submit", operateKey)) {
            DynamicObject billDyn = getModel().getDataEntity();
            DynamicObject dynamicObject = childView.getModel().getDataEntity(true);
            PositionJobHelper.jobSetGradeLevelHandle(dynamicObject);
            PositionBillService.getInstance().submitPositionBill(view, billDyn, dynamicObject);
            ((BillShowParameter)getView().getFormShowParameter()).setBillStatus(BillOperationStatus.SUBMIT);
            getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            setEnable(operationResult);
            getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals("unsubmit", operateKey)) {
            // The position status read from the child decides whether an unsubmitted bill reopens
            // in view mode or in edit mode.
            DynamicObject dynamicObject = childView.getModel().getDataEntity();
            String positionStatus = dynamicObject.getString("positionstatus");
            afterUnsubmit(positionStatus);
            getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals("discard", operateKey)) {
            DynamicObject dynamicObject = childView.getModel().getDataEntity();
            DynamicObject billDyn = getModel().getDataEntity();
            PositionBillService.getInstance().updatePositionStatus(billDyn ,dynamicObject);
            setDiscardEnable(operationResult);
        } else if (HRStringUtils.equals("modify", operateKey)) {
            getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            ((BillShowParameter)getView().getFormShowParameter()).setBillStatus(BillOperationStatus.EDIT);
            getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals("submiteffect", operateKey)) {
            DynamicObject billDyn = getModel().getDataEntity();
            DynamicObject dynamicObject = childView.getModel().getDataEntity(true);
            PositionJobHelper.jobSetGradeLevelHandle(dynamicObject);
            PositionBillService.getInstance().submitEffectPositionBill(view, billDyn, dynamicObject);
            getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            setEnable(operationResult);
            getView().invokeOperation("refresh");
        } else if (HRStringUtils.equals("delete", operateKey)) {
            // If the root page cached an open position list, that list is refreshed and shows a
            // success message. A position list is then opened in a new tab with the deletePosition
            // flag, and this bill closes. The early return skips re-caching because the view is
            // closed.
            ListShowParameter positionShowParameter = new ListShowParameter();
            positionShowParameter.setFormId("bos_list");
            positionShowParameter.setBillFormId("tsirm_position");
            String positionListId = getView().getView(getView().getFormShowParameter().getRootPageId())
                    .getPageCache().get("positionListPageId");
            if (Objects.nonNull(positionListId)) {
                positionShowParameter.setPageId(positionListId);
                IFormView listView = getView().getView(positionListId);
                listView.updateView();
                String message = ResManager.loadKDString("删除成功。", "PositionList_21", "tsc-tsirm-formplugin", new Object[0]);
                listView.showSuccessNotification(message);
                this.getView().sendFormAction(listView);
            }
            positionShowParameter.setCustomParam("deletePosition", true);
            positionShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(positionShowParameter);
            getView().close();
            return;
        }
        cachePositionStatus();
    }

    /**
     * Starts the message with a prefix and appends the label of each failed field. It returns null
     * when all checks pass, and a non-empty message otherwise. For example, an empty name plus a
     * count of 0 without isrecnumlimit set yields the prefix followed by two labels. It expects
     * name, posrespon, anoposrequirement and isrecnumlimit to be non-null, because it calls
     * toString on the first three and unboxes the last.
     */
    private String validatorData(IDataModel childModel) {
        StringBuilder validateSb = new StringBuilder();
        boolean validateFlag = false;
        validateSb.append(ResManager.loadKDString("请按要求填写", "PositionBillEdit_0", "tsc-tsirm-formplugin", new Object[0]));
        Object name = childModel.getValue("name");
        if (HRStringUtils.isEmpty(name.toString())) {
            validateSb.append(ResManager.loadKDString("“招聘职位名称”", "PositionBillEdit_1", "tsc-tsirm-formplugin", new Object[0]));
            validateFlag = true;
        }
        BigDecimal recruitNumBig = (BigDecimal) childModel.getValue("recruitnum");
        // A missing count is read as 0, which fails the range check unless the count check is
        // switched off.
        long recruitNum = recruitNumBig == null ? 0L : recruitNumBig.longValue();
        Boolean isRecruitNumLimit = (Boolean) childModel.getValue("isrecnumlimit");
        // When isrecnumlimit is true, the count is not checked. Otherwise it must be between 1 and
        // 10000 inclusive, so 10000 passes and 10001 fails.
        if (!isRecruitNumLimit && (recruitNum <= 0 || recruitNum > 10000)) {
            validateSb.append(ResManager.loadKDString("“招聘人数”", "PositionBillEdit_2", "tsc-tsirm-formplugin", new Object[0]));
            validateFlag = true;
        }
        Object posrespon = childModel.getValue("posrespon");
        if (HRStringUtils.isEmpty(posrespon.toString())) {
            validateSb.append(ResManager.loadKDString("“工作职责”", "PositionBillEdit_3", "tsc-tsirm-formplugin", new Object[0]));
            validateFlag = true;
        }
        Object anoposrequirement = childModel.getValue("anoposrequirement");
        if (HRStringUtils.isEmpty(anoposrequirement.toString())) {
            validateSb.append(ResManager.loadKDString("“任职要求”", "PositionBillEdit_4", "tsc-tsirm-formplugin", new Object[0]));
            validateFlag = true;
        }
        if(validateFlag)
            return validateSb.toString();
        return null;
    }

    /**
     * Stores the position's current bill number and bill status for the next stale-data check. It
     * relies on the position lookup returning a non-null object.
     */
    private void cachePositionStatus() {
        Long positionId = getPositionId();
        if (positionId == null) {
            return;
        }
        DynamicObject positionDyn = PositionDataHelper.getPositionObjByPositionId(positionId);
        getView().getPageCache().put("cache_recently_billno", positionDyn.getString("billno"));
        getView().getPageCache().put("cache_recently_billstatus", positionDyn.getString("billstatus"));
    }

    /**
     * Passes only when both the bill number and the bill status still match the cached values and
     * the position status is neither D nor G. A mismatch shows the "data changed" error, and D or
     * G shows the allowed-status error.
     */
    private boolean beforeSaveBillCheck(IFormView view, DynamicObject positionDyn) {
        String newBillNo = positionDyn.getString("billno");
        String newBillStatus = positionDyn.getString("billstatus");
        String oldBillNo = view.getPageCache().get("cache_recently_billno");
        String oldBillStatus = view.getPageCache().get("cache_recently_billstatus");
        String positionStatus = positionDyn.getString("positionstatus");
        if (HRStringUtils.equals(newBillStatus, oldBillStatus) && HRStringUtils.equals(newBillNo, oldBillNo)) {
            if (!"D".equals(positionStatus) && !"G".equals(positionStatus)) {
                return true;
            } else {
                view.showErrorNotification(ResManager.loadKDString("请选择“草稿”、“待生效”、“招聘中”、“已暂停”状态数据进行操作。","PositionViewEdit_41",
                        "tsc-tsirm-formplugin", new Object[0]));
                return false;
            }
        } else {
            view.showErrorNotification(ResManager.loadKDString(" 当前数据已发生变化，请退出刷新后再进行操作。",
                    "PositionViewEdit_49", "tsc-tsirm-formplugin", new Object[0]));
            return false;
        }
    }

    /**
     * After a successful discard, the bill is marked audited, the embedded panel is locked and the
     * page refreshes.
     */
    public void setDiscardEnable(OperationResult operationResult) {
        if (operationResult != null &&  operationResult.isSuccess()) {
            ((BillShowParameter)getView().getFormShowParameter()).setBillStatus(BillOperationStatus.AUDIT);
            getView().setEnable(Boolean.FALSE, new String[]{"positionpanel"});
            getView().invokeOperation("refresh");
        }
    }

    /**
     * Locks the embedded panel only after a successful operation, so a failed submit leaves it
     * editable.
     */
    public void setEnable(OperationResult operationResult) {
        if (operationResult != null && operationResult.isSuccess()) {
            getView().setEnable(Boolean.FALSE, new String[]{"positionpanel"});
        }
    }

    /**
     * The embedded panel is editable only when the bill status is A or G, and read-only for every
     * other status, including null.
     */
    public void setbillStatus(String billStatus) {
        if (!HRStringUtils.equals(billStatus, "A") && !HRStringUtils.equals(billStatus, "G"))
            getView().setEnable(Boolean.FALSE, new String[]{"positionpanel"});
        else
            getView().setEnable(Boolean.TRUE, new String[]{"positionpanel"});
    }


    /**
     * Prefers the positionid custom parameter. When that is null or 0, it falls back to the
     * model's position field, and returns null if neither is set.
     */
    public Long getPositionId() {
        Long positionId = (Long)getView().getFormShowParameter().getCustomParam("positionid");
        if (positionId == null || positionId.equals(0L)) {
            DynamicObject positionDyn = (DynamicObject)getModel().getValue("position");
            if(positionDyn == null) {
                return null;
            }
            positionId = positionDyn.getLong("id");
        }
        return positionId;
    }

    /**
     * An empty string leaves the label unchanged. Otherwise the trailing ';' is removed, so "A;B;"
     * shows as "A;B".
     */
    public void setPosprinLbl(String posprinString){
        if (HRStringUtils.isNotEmpty(posprinString)) {
            Label posprinlbl = (Label)getView().getControl("posprinlbl");
            posprinlbl.setText(HRStringUtils.substringBeforeLast(posprinString, ";"));
        }
    }

    public void afterUnsubmit(String positionStatus) {
        getView().setEnable(Boolean.TRUE, new String[]{"positionpanel"});
        // Positions in status B or E reopen in view mode. All other statuses reopen in edit mode.
        // updateView then applies the new status.
        if ("B".equals(positionStatus) || "E".equals(positionStatus)) {
            getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            ((BillShowParameter)getView().getFormShowParameter()).setBillStatus(BillOperationStatus.VIEW);
        } else {
            getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            ((BillShowParameter)getView().getFormShowParameter()).setBillStatus(BillOperationStatus.EDIT);
        }
        getView().updateView();
    }

    /**
     * Binds the position from the positionid custom parameter and opens the child page in add-new
     * mode for it.
     */
    private void newBillHandle(IFormView view, PositionBillService positionBillService) {
        final Long positionId = (Long)view.getFormShowParameter().getCustomParam("positionid");
        getModel().setValue("position", positionId);
        view.setVisible(false, new String[]{"position"});
        positionBillService.openPositionPage("tsirm_position_billview", "positionpanel", view,
                BillOperationStatus.ADDNEW, OperationStatus.ADDNEW, positionId);
    }

    public void modifyOrViewBillHandle(Object positionSnapObj, IFormView view, PositionBillService positionBillService) {
        Long positionSnapId;
        // The snapshot value can arrive either as a loaded DynamicObject or as a bare Long id, and
        // both are reduced to an id.
        if (positionSnapObj instanceof DynamicObject) {
            positionSnapId = ((DynamicObject)positionSnapObj).getLong("id");
        } else
            positionSnapId = (Long)positionSnapObj;
        BillShowParameter billShowParameter = (BillShowParameter)view.getFormShowParameter();
        Map<String, Object> parms = Maps.newHashMapWithExpectedSize(16);
        parms.put("positionsnap", positionSnapId);
        BillOperationStatus billStatus = billShowParameter.getBillStatus();
        OperationStatus status = billShowParameter.getStatus();
        // A bill in view status always opens the child page in view mode. Otherwise the form's
        // current operation status is passed through unchanged.
        if (BillOperationStatus.VIEW.equals(billStatus)) {
            positionBillService.openPositionPage("tsirm_position_billview", "positionpanel", view,
                    billStatus, OperationStatus.VIEW, null, parms);
        } else {
            positionBillService.openPositionPage("tsirm_position_billview", "positionpanel", view,
                    billStatus, status, null, parms);
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        // Reads the bill by its primary key to name the tab after the position. A missing bill or
        // position leaves the default caption.
        Long pkId = (Long)((BillShowParameter)formShowParameter).getPkId();
        DynamicObject bill = PositionBillDataHelper.getPositionBillByBillId("tsirm_positionbill", pkId);
        if (Objects.isNull(bill) || Objects.isNull(bill.getDynamicObject("position"))) {
            return;
        }
        String positionName = bill.getDynamicObject("position").getString("name");
        formShowParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("招聘职位申请单-%s", "PositionBillService_2",
                "tsc-tsirm-business", new Object[0]), positionName));
    }
}
