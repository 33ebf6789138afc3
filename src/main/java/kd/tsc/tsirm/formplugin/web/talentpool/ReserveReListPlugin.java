/*
 * Shows a candidate's talent-pool reserve records in an entry grid, with per-row remove and
 * transfer operations. afterCreateNewData loads the records for the candidate id passed in the
 * custom parameters. beforeDoOperation checks permissions and runs a backend rights operation for
 * the current row, cancelling on failure; afterDoOperation then performs the removal or opens a
 * pool picker for a transfer. For a transfer, the candidate and old pool ids are stored in the
 * page cache, and closedCallBack with action "savetalent" reads them back to move the candidate
 * into the chosen pool. Changes are pushed to the parent view with sendFormAction.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.TalentPoolOperateRecordService;
import kd.tsc.tsirm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListServiceHelper;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

import org.apache.commons.lang3.StringUtils;

public class ReserveReListPlugin extends HRDynamicFormBasePlugin {
    private static final String KEY_ENTRY_ENTITY = "entryentity";
    private static final String KEY_RESERVETIME = "reservetime";
    private static final String KEY_TALENTPOOL = "talentpool";
    private static final String KEY_TALENTPOOLNAME = "talentpoolname";
    private static final String KEY_RESERVEPER = "reserveper";
    private static final String REMOVE = "remove";
    private static final String TRANSFER = "transfer";
    /**
     * These page-cache keys carry the current row's candidate id and pool id from afterDoOperation
     * to transferTalentPool across the picker round trip.
     */
    private static final String TRANSFERCANDIDATEID = "transfercandidateid";
    private static final String TRANSFERTALENTPOOLID = "transfertalentpoolid";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Assumes a parent view; without one this line throws before the operation key is read.
        // Opened alone the parent has no formId; the list's own formId parameter (defaulted in its metadata) stands in,
        // so the picker gets a bill and a candidate left without a pool goes to an allocated pool rather than pool 0.
        String formId = StringUtils.defaultIfEmpty((String) this.getView().getParentView().getFormShowParameter().getCustomParam("formId"),
                (String) this.getView().getFormShowParameter().getCustomParam("formId"));
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        IEntryOperate iEntryOperate = this.getModel();
        // Only the entry's current row is acted on; with no current row the entity is null and the
        // method stops.
        int entryCurrentRowIndex = iEntryOperate.getEntryCurrentRowIndex(KEY_ENTRY_ENTITY);
        DynamicObject entryRowEntity = iEntryOperate.getEntryRowEntity(KEY_ENTRY_ENTITY, entryCurrentRowIndex);
        if (entryRowEntity == null) {
            return;
        }
        long stdId = entryRowEntity.getLong("id");
        // talentId holds the id of the row's talent pool reference.
        long talentId = entryRowEntity.getDynamicObject(KEY_TALENTPOOL).getLong("id");
        List<Long> candidateIds = new ArrayList<>(1);
        List<Long> talentPoolIds = new ArrayList<>(1);
        List<Long> OperateUserIds = new ArrayList<>(1);
        candidateIds.add(stdId);
        talentPoolIds.add(talentId);
        // OperateUserIds is filled with that same pool id and is what removePrePrivateTalPoo
        // receives.
        OperateUserIds.add(talentId);
        if(HRStringUtils.equals(operateKey, REMOVE)){
            //删除人才库操作记录
            TalentPoolOperateRecordService.getInstance().removeTalentPoolOp(candidateIds,
                    TalentPoolOperateRecordService.getInstance().removePrePrivateTalPoo(OperateUserIds));
            //移除人才库
            DynamicObject[] reserveRecordDtArrays = TalentListFunService.removeReserveRecord(talentPoolIds, candidateIds);
            // A non-empty result counts as success: the row is dropped locally and the parent is
            // refreshed. On failure the parent shows an error but is still sent the form action.
            if (!HRArrayUtils.isEmpty(reserveRecordDtArrays)) {
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("移除成功。","ReserveReListPlugin_0","tsc-tsrbs-formplugin"));
                getModel().deleteEntryRow(KEY_ENTRY_ENTITY, entryCurrentRowIndex);
                this.getView().sendFormAction(this.getView().getParentView());
            } else {
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("移除失败，数据已不存在或已删除。","ReserveReListPlugin_1","tsc-tsrbs-formplugin"));
                this.getView().sendFormAction(this.getView().getParentView());
            }
            // This step runs whether or not the removal succeeded. Each candidate returned here is
            // saved to an allocated pool chosen by formId: "tsirm_stdrsm_onjob" gives
            // ON_JOB_TP_ALLOCATED, "tsirm_stdrsm_dimi" gives DIMI_TP_ALLOCATED, and any other
            // value keeps 0L.
            List<Long> unClassifiedCandidateIds = TalentPoolFunHelper.queryCandidateReserve(candidateIds);
            if (CollectionUtils.isEmpty(unClassifiedCandidateIds)) {
                return;
            }
            Long allocatedTPId = 0L;
            if ("tsirm_stdrsm_onjob".equals(formId)) {
                allocatedTPId = TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED;
            } else if ("tsirm_stdrsm_dimi".equals(formId)) {
                allocatedTPId = TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED;
            }
            TalentListFunService.saveCandidate2UnClassFy(unClassifiedCandidateIds, allocatedTPId);
        }else if(HRStringUtils.equals(operateKey, TRANSFER)){
            // The lists are cached as text with the brackets stripped, so [1001] is stored as
            // "1001"; they are read back in transferTalentPool after the picker closes.
            getPageCache().put(TRANSFERCANDIDATEID, candidateIds.toString().replaceAll("\\[|\\]",""));
            getPageCache().put(TRANSFERTALENTPOOLID, talentPoolIds.toString().replaceAll("\\[|\\]",""));
            //查看对应库中人选是否已转出
            DynamicObject[] reserveRecordDtArrays = TalentPoolFunHelper.queryReserveDtArrays(talentPoolIds, candidateIds);
            // When the candidate is no longer in that pool, the view is refreshed and no picker
            // opens.
            if (reserveRecordDtArrays.length == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("转库失败，数据已不存在或已删除。",
                        "TalentListFunService_8", "tsc-tsirm-formplugin"));
                this.getView().updateView();
                this.getView().invokeOperation("refresh");
                return;
            }
            // Pools that already hold the candidate are passed on so the picker can leave them
            // out.
            List<Long> reserveTalentPoolIds = TalentListFunService.getReserveByCandidateId(candidateIds);
            selectTalentPool(reserveTalentPoolIds);
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // This repeats the current-row lookup from afterDoOperation; the checks below apply to
        // every operation key, not only remove and transfer.
        IEntryOperate iEntryOperate = this.getModel();
        AbstractOperate operate =  (AbstractOperate) args.getSource();
        int entryCurrentRowIndex = iEntryOperate.getEntryCurrentRowIndex(KEY_ENTRY_ENTITY);
        DynamicObject entryRowEntity = iEntryOperate.getEntryRowEntity(KEY_ENTRY_ENTITY, entryCurrentRowIndex);
        if (entryRowEntity == null) {
            return;
        }
        long stdId = entryRowEntity.getLong("id");
        long talentId = entryRowEntity.getDynamicObject(KEY_TALENTPOOL).getLong("id");
        // There are two gates, and both cancel the operation: view permission on the candidate
        // (error notification), then operate rights on the row's pool for a fixed permission item
        // (tip notification).
        boolean hasStdRsmViewPermission = StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdId);
        if (!hasStdRsmViewPermission) {
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。",
                    "TalentPoolListBtnPlugin_0", "tsc-tsirm-formplugin"));
            return;
        }
        if (!CheckPermissionHelper.getInstance().hasOperateAuth(talentId, "47150e89000000ac")) {
            args.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("您没有该候选人的查看权限。",
                    "TalentPoolListBtnPlugin_0", "tsc-tsirm-formplugin"));
            return;
        }
        // The backend rights operation runs against tsirm_stdrsm for this candidate. A failed
        // result is shown and the operation is cancelled, while a null result lets it proceed.
        if (HRStringUtils.equals(REMOVE,operate.getOperateKey())) {
            OperationResult operationResult = OperationServiceHelper.executeOperate("removefromtalentpooldetailright", "tsirm_stdrsm",
                    new Object[]{stdId}, OperateOption.create());
            if (null != operationResult && !operationResult.isSuccess()) {
                this.getView().showOperationResult(operationResult);
                args.setCancel(true);
                return;
            }
        }

        // Transfer follows the same pattern with its own operation key, here cancelling before the
        // result is shown.
        if (HRStringUtils.equals(TRANSFER,operate.getOperateKey())) {
            OperationResult operationResult = OperationServiceHelper.executeOperate("storetotalentpooldetailright", "tsirm_stdrsm",
                    new Object[]{stdId}, OperateOption.create());
            if (null != operationResult && !operationResult.isSuccess()) {
                args.setCancel(true);
                this.getView().showOperationResult(operationResult);
            }
        }
    }

    // 转库
    private void selectTalentPool(List<Long> reserveTalentPoolIds) {
        ListShowParameter listShowParameter = new ListShowParameter();
        // Opened alone the parent has no formId; the list's own formId parameter (defaulted in its metadata) stands in,
        // so the picker gets a bill and a candidate left without a pool goes to an allocated pool rather than pool 0.
        String formId = StringUtils.defaultIfEmpty((String) this.getView().getParentView().getFormShowParameter().getCustomParam("formId"),
                (String) this.getView().getFormShowParameter().getCustomParam("formId"));

        // For any other formId, neither the bill form nor the formId parameter is set on the
        // picker.
        if ("tsirm_stdrsm_onjob".equals(formId)) {
            listShowParameter.setBillFormId("tsirm_talentpoolmgt_onjob");
            listShowParameter.setCustomParam("formId", "tsirm_talentpoolmgt_onjob");
        } else if ("tsirm_stdrsm_dimi".equals(formId)) {
            listShowParameter.setBillFormId("tsirm_talentpoolmgt_dimi");
            listShowParameter.setCustomParam("formId", "tsirm_talentpoolmgt_dimi");
        }
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setShowTitle(false);
        // The picker is a single-select modal lookup; closing it with a selection returns to
        // closedCallBack under the action id "savetalent".
        listShowParameter.setLookUp(true);
        listShowParameter.setMultiSelect(false);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCustomParam("openFormSource", "1");
        listShowParameter.setFormId("tsirm_talenttreelistf7");
        listShowParameter.setCaption(ResManager.loadKDString("转移人才库", "TALENTLIST_17",
                "tsc-tsirm-formplugin"));
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "savetalent"));
        listShowParameter.setCustomParam("pageNumber", "tsirm_stdrsm");
        listShowParameter.setCustomParam("permissionItem", "1Y+/5TTR4HPX");

        // With a null list no filter is applied, and every pool is offered.
        if (reserveTalentPoolIds != null){
            List<QFilter> qFilterList = new ArrayList<>(1);
            QFilter qFilter = new QFilter("id", "not in", reserveTalentPoolIds);
            qFilterList.add(qFilter);
            listShowParameter.getListFilterParameter().setQFilters(qFilterList);
        }

        listShowParameter.setHasRight(Boolean.TRUE);
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // Closing the picker without a selection returns nothing, so no transfer happens.
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "savetalent":
                transferTalentPool(returnData);
                break;
            default:
                break;
        }
    }

    /**
     * 转移人才库
     *
     * @param returnData 选中的人才库列表行
     */
    public void transferTalentPool(Object returnData) {
        // The return data must be a ListSelectedRowCollection whose primary keys are Long pool
        // ids; every selected row becomes a target pool.
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
        List<Long> talentPoolIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            Long talentPoolId = (Long) listSelectedRow.getPrimaryKeyValue();
            talentPoolIds.add(talentPoolId);
        }

        String candidateIdsStr = getPageCache().get(TRANSFERCANDIDATEID);
        String oldTalentPoolIdsStr = getPageCache().get(TRANSFERTALENTPOOLID);
        // Without cached ids from a prior transfer operation there is nothing to move.
        if (HRStringUtils.isEmpty(candidateIdsStr) || HRStringUtils.isEmpty(oldTalentPoolIdsStr)) {
            return;
        }
        List<Long> candidateIds = TalentListFunService.stringToLongList(candidateIdsStr);
        // Only the first cached candidate is rechecked for view permission, at callback time,
        // before the transfer is handed to the service.
        boolean hasPerm = StdRsmCommonService.getInstance().queryStdRsmViewPermission(candidateIds.get(0));
        if (!hasPerm){
            this.getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。",
                    "TalentPoolListBtnPlugin_0", "tsc-tsirm-formplugin"));
            return;
        }
        List<Long> oldTalentPoolIds = TalentListFunService.stringToLongList(oldTalentPoolIdsStr);
        TalentListFunService.transferTalentPool(candidateIds, oldTalentPoolIds, talentPoolIds,this.getView());
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // When opened without custom parameters, the grid keeps its default content.
        if (customParams.size() == 0) {
            return;
        }
        Object stdIdObj = this.getView().getFormShowParameter().getCustomParam("id");
        // The id parameter is parsed from its string form; when it is missing, null is passed to
        // the service.
        Long stdId = stdIdObj == null ? null : Long.parseLong(stdIdObj.toString());

        DynamicObject[] resDynObj = TalentListServiceHelper.getInstance().getReserveReListInfo(stdId);
        if (resDynObj.length == 0) {
            return;
        }
        // Rows are cleared and recreated to match the record count, so setResInfoEntity can fill
        // row i from record i. With no records, the existing rows are left untouched.
        this.getModel().deleteEntryData(KEY_ENTRY_ENTITY);
        this.getModel().batchCreateNewEntryRow(KEY_ENTRY_ENTITY, resDynObj.length);
        setResInfoEntity(resDynObj);
    }

    @Override
    public void afterBindData(EventObject event) {
        // With no parent, or with a parent whose datastatus is not the blacklist status, the
        // operation column stays visible.
        if(this.getView().getParentView() != null) {
            String dataStatus = (String) this.getView().getParentView().getFormShowParameter().getCustomParam("datastatus");
            if (StringUtils.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), dataStatus)) {
                this.getView().setVisible(false,"operationcolumnap");
            }
        }
    }

    private void setResInfoEntity(DynamicObject[] resDynObj) {

        for (int i = 0; i < resDynObj.length; i++) {
            // The row's id is set to the candidate id from stdrsm.id, which both operation
            // handlers read back as stdId.
            this.getModel().setValue("id", resDynObj[i].getLong("stdrsm.id"), i);
            this.getModel().setValue(KEY_RESERVETIME, resDynObj[i].get(KEY_RESERVETIME), i);
            // Both the pool reference and its name are stored; the reference's id is the pool id
            // the operations use.
            this.getModel().setValue(KEY_TALENTPOOL, resDynObj[i].get(KEY_TALENTPOOL), i);
            this.getModel().setValue(KEY_TALENTPOOLNAME, resDynObj[i].get("talentpool.name"), i);
            this.getModel().setValue(KEY_RESERVEPER, resDynObj[i].get(KEY_RESERVEPER), i);
        }
    }
}
