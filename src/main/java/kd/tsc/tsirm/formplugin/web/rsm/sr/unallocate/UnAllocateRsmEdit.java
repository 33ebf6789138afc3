/*
 * Shows a channel resume awaiting allocation as a read-only bill page. Before opening, it looks up
 * the status of the standard resume and cancels the open if that resume is deleted. After binding,
 * it embeds a resume header form and a read-only label panel. Allocating a position and discarding
 * a resume both pass through isRsmDelete first, which refreshes the main view and closes this page
 * when the resume is gone. Results from the assign-position dialog and from the discard operation
 * notify and refresh the parent and close this view, while other closed callbacks go to
 * UnAllocateRsmHelper.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr.unallocate;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.rsm.sr.helper.AssignPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.unallocate.UnAllocateRsmHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeFormHelper;
import kd.tsc.tsirm.common.enums.MainPageTypeEnum;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.entity.label.AiInsightParamEntity;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.business.domain.stdrsm.service.StdRsmCommonService;

/**
 * @Description 待分配简历查看页面
 *
 */
public class UnAllocateRsmEdit extends HRDataBaseEdit{

    public static final String KEY_TABORIGINRSM = "taboriginrsm";

    private static final String KEY_ORIGINRESFLEX = "originresflex";

    private static final String KEY_LBLJOBSTATUS = "lbljobstatus";
    private static final String KEY_IMGSTDRSM = "imgstdrsm";
    private static final String KEY_BLACKLISTICON = "blacklisticon";

    /**分配职位*/
    private static final String KEY_ALLOCATEPOS = "allocatepos";

    /**
     * Resource project name passed to ResManager.loadKDString together with the
     * UnAllocateRsmEdit_n keys to load the caption and messages.
     */
    private static final String CURR_PRJ_NAME = "tsc-tsirm-formplugin";

    /**
     * Runs before the form opens. A deleted resume cancels the open with the data-changed tip, but
     * the caption and VIEW status below are set in every case, including when the open is
     * cancelled.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs ee) {

        BillShowParameter showParameter = (BillShowParameter)ee.getFormShowParameter();
        Object pkId = showParameter.getPkId();
        if(pkId != null) {
            // The primary key is parsed from its string form, so it may arrive as a Long or as a
            // numeric String; any other text throws NumberFormatException.
            long rsmId = Long.parseLong(pkId.toString());
            Map<Long, String> stdRsmStatusMap = UnAllocateRsmHelper.getStdRsmStatusMap(Lists.newArrayList(rsmId));
            // If the status map has no entry for this id, get returns null, the comparison is
            // false and the page opens normally.
            if(ResumeHisDataStatusEnum.DELETED.getStatus().equals(stdRsmStatusMap.get(rsmId))) {
                ee.setCancel(true);
                ee.setCancelMessage(TSCBaseKDString.dataChangedTip());
            }
        }
        showParameter.setCaption(ResManager.loadKDString("渠道简历查看",
                "UnAllocateRsmEdit_0", CURR_PRJ_NAME));
        showParameter.setStatus(OperationStatus.VIEW);
    }

    @Override
    public void registerListener(EventObject ee) {
        // Toolbar items of tbmain reach beforeItemClick and itemClick, and the two icon controls
        // reach click.
        this.addItemClickListeners(new String[]{"tbmain"});
        this.addClickListeners(KEY_IMGSTDRSM, KEY_BLACKLISTICON);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        // discardpos is guarded here and again in beforeItemClick, so both the toolbar path and
        // the form-operation path cancel when the resume has been deleted.
        if(args.getSource() instanceof FormOperate) {
            FormOperate source = (FormOperate)args.getSource();
            if("discardpos".equals(source.getOperateKey())) {
                boolean isRsmDelete = isRsmDelete();
                args.setCancel(isRsmDelete);
            }
        }
    }

    @Override
    public void afterBindData(EventObject ee) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 在flex面板中显示简历头部，并传入简历ID
        Map<String, Object> customMap = Maps.newHashMapWithExpectedSize(16);
        // 待分配简历id
        customMap.put("id", dataEntity.get("id"));
        // 标准简历id
        customMap.put("stdrsm", dataEntity.getLong("stdrsm"));
        // 应聘职位
        customMap.put("applyposition", dataEntity.get("delivery.postposition"));
        // The same delivery position value is stored under both applyposition keys in the
        // parameters for the header form.
        customMap.put("applyposition.id", dataEntity.get("delivery.postposition"));
        customMap.put("page_type", MainPageTypeEnum.UN_ALLOCATE.getType());
        // Opens tsirm_head_template inside the flex_head container, with customMap as its custom
        // parameters.
        FormShowParameter parameter = ResumeFormHelper.openFormInContainer(customMap, "tsirm_head_template", "flex_head");
        this.getView().showForm(parameter);

        // 显示待分配简历标签信息
        AiInsightParamEntity aiInsightParamEntity = new AiInsightParamEntity();
        // The label panel is keyed by this resume's own id and shown in flexpanelap5, with
        // personal labels hidden, editing disabled and the panel unfolded.
        aiInsightParamEntity.setAppRsmId(dataEntity.getLong("id"));
        aiInsightParamEntity.setTargetKey("flexpanelap5");
        aiInsightParamEntity.setTypeId(LabelTagObjTypeEnum.IN_RESUME.getId());
        aiInsightParamEntity.setShowMyLabel(false);
        aiInsightParamEntity.setCanEditLabel(false);
        aiInsightParamEntity.setFold(false);
        LabelDataHelper.showAppRsmDefaultLabelPage(this.getView(), aiInsightParamEntity);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (key.equals(KEY_IMGSTDRSM)) {
            // The stored stdrsm id is resolved to its tsirm_stdrsm record, whose mid value is what
            // opens the standard resume page; if no record is found, the click does nothing.
            long stdRsmId = this.getView().getModel().getDataEntity().getLong("stdrsm");
            HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
            DynamicObject stdRsm = helper.queryOne(stdRsmId);
            if(stdRsm != null) {
                Long mainId = stdRsm.getLong("mid");
                StdRsmCommonService.getInstance().showStandardResumePage(this, mainId);
            }
        } else if (key.equals(KEY_BLACKLISTICON)) {
            UnAllocateRsmHelper.showBlackListDetailPage(getModel().getDataEntity().getLong("id"),
                    this.getView());
        }

    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt){
        String itemKey = evt.getItemKey();
        // Both actions that change the resume's allocation are blocked by cancelling the click
        // when the resume has been deleted.
        if(KEY_ALLOCATEPOS.equals(itemKey) ||
                "discardpos".equals(itemKey)) {
            boolean isRsmDelete = isRsmDelete();
            evt.setCancel(isRsmDelete);
        }
    }

    /**
     * Validates this single resume id against the main view with the standard-resume change tip.
     * When the resume is deleted, it pushes the pending actions of the main view so its list
     * reloads, closes this page, and returns true so the caller cancels its event.
     */
    private boolean isRsmDelete() {
        boolean isRsmDelete = UnAllocateRsmHelper.validateIsRsmDelete(
                Collections.singletonList((Long) getModel().getDataEntity().getLong("id")), getView().getMainView(),
                UnAllocateRsmHelper.getStdRsmChangeTip());
        if(isRsmDelete) {
            // 重新刷新列表数据
            this.getView().sendFormAction(this.getView().getMainView());
            // 关闭简历详情
            this.getView().close();
        }
        return isRsmDelete;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if(KEY_ALLOCATEPOS.equals(evt.getItemKey())) {
            // 校验“分配职位”按钮权限
            boolean checkPermission = AssignPositionHelper.checkPermission("tsirm", "tsirm_rsm_unallocated", "2/52S4X1O0ZK");
            if (!checkPermission) {
                this.getView().showErrorNotification(ResManager.loadKDString("您没有“待分配简历”的“分配职位”操作的功能权限。",
                        "UnAllocateRsmEdit_2", CURR_PRJ_NAME));
                return;
            }
            assignPosition();
        }
    }

    private void assignPosition() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        Long rsmID = (Long) dataEntity.getLong("id");
        // The helper takes a list of resume ids, so the current id is wrapped in a one-element
        // list.
        List<Long> rsmIDList = Collections.singletonList(rsmID);
        // 指定分配职位
        UnAllocateRsmHelper.assignPosition(rsmIDList, this);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // A Boolean true returned from the assignment dialog means success: the parent, if any,
        // gets a success message and a refresh, and this page closes. Any result for this action
        // ends here and never reaches the generic handler.
        if("tsirm_assignposition".equals(actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null && (Boolean) returnData) {
                IFormView parentView = this.getView().getParentView();
                if (parentView != null) {
                    parentView.showSuccessNotification(
                            ResManager.loadKDString("分配职位成功。", "UnAllocateRsmEdit_1", "tsc-tsirm-business"));
                    parentView.invokeOperation("refresh");
                }
                this.getView().close();
            }
            return;
        }
        UnAllocateRsmHelper.handleClosedCallback(this, closedCallBackEvent);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // The talent-pool right is checked after the savetalent operation, using the current
        // resume id and this form's entity id as the page number.
        if("savetalent".equals(afterDoOperationEventArgs.getOperateKey())) {

            // 校验入人才库权限
            List<Long> selectPkIds = Lists.newArrayList((Long)this.getView().getModel().getDataEntity().getLong("id"));
            String pageNumber = this.getView().getEntityId();
            UnAllocateRsmHelper.validateTalentRight(this, selectPkIds, pageNumber, "savetalent");
        } else if ("discardpos".equals(afterDoOperationEventArgs.getOperateKey())
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            IFormView parentView = this.getView().getParentView();
            if (parentView instanceof ListView) {
                ((ListView)parentView).refresh();
                Donothing operate = (Donothing)afterDoOperationEventArgs.getSource();
                parentView.showSuccessNotification(operate.getSuccessMsg().getLocaleValue());
                this.getView().sendFormAction(parentView);
            }
            this.getView().close();
        }
    }

}
