/*
 * Drives the candidate detail form for a standard resume, from opening checks through the
 * follow-up actions. preOpenForm validates the request, loads the resume and writes "id",
 * "datastatus" and "sourcevid" into the form's custom parameters. Later handlers read those
 * parameters back, so preOpenForm must run first. afterBindData embeds the header, detail and
 * right-hand pages and sets which buttons show. It then schedules a client callback, and
 * clientCallBack uses it to load the history, talent, apply and delivery tabs. A toolbar operation
 * is checked in beforeDoOperation, dispatched through CLICK_MAP in afterDoOperation to open a
 * lookup, and the lookup's selection is saved in closedCallBack before the affected child lists
 * refresh.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.cert.CertService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeFormHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.TalentPoolOperateRecordService;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.application.external.person.BizHRPIEmployeeService;
import kd.tsc.tsrbd.common.entity.label.AiInsightParamEntity;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;

/**
 * 候选人详情界面
 */
public class CandidateDetailPagePlugin extends HRDynamicFormBasePlugin {
    private static final String PANEL_LABEL_SHOW = "flexpanelap2";

    /**
     * 动作策略容器
     */
    private final HashMap<String, Consumer<Map<String, Object>>> CLICK_MAP = new HashMap<>(8);

    {
        // 添加跟进记录
        CLICK_MAP.put("addtracerecord", (Consumer<Map<String, Object>>) map -> addTraceRecord());

        // 储备到人才库
        CLICK_MAP.put("storetotalentpool", (Consumer<Map<String, Object>>) map -> judgeIsEjectTips("storetotalentpool"));
        // 推荐到职位
        CLICK_MAP.put("recommendtoposition", (Consumer<Map<String, Object>>) map -> judgeIsEjectTips("recommendtoposition"));

        // 刷新
        CLICK_MAP.put("baritemap", (Consumer<Map<String, Object>>) map -> refreshPage());

        // 通知
        CLICK_MAP.put("btn_sendntfc", (Consumer<Map<String, Object>>) map -> judgeIsEjectTips("btn_sendntfc"));
        // 邀约
        CLICK_MAP.put("btn_invite", (Consumer<Map<String, Object>>) map -> judgeIsEjectTips("btn_invite"));
        // 关注
        CLICK_MAP.put("attention", (Consumer<Map<String, Object>>) map -> operateAttention());
        // 邀请投递
        CLICK_MAP.put("btn_invitedelivery", (Consumer<Map<String, Object>>) map -> judgeIsEjectTips("btn_invitedelivery"));
        // 分享
        CLICK_MAP.put("btn_share", (Consumer<Map<String, Object>>) map -> judgeIsEjectTips("btn_share"));
        // 加入黑名单
        CLICK_MAP.put("btn_add_blacklist", (Consumer<Map<String, Object>>) map -> judgeIsEjectTips("btn_add_blacklist"));
        // 移除黑名单
        CLICK_MAP.put("btn_remove_blacklist", (Consumer<Map<String, Object>>) map -> judgeIsEjectTips("btn_remove_blacklist"));
    }

    /**
     * Base key of the toolbars; registerListener also listens on the same key with "1" appended,
     * giving "toolbarap" and "toolbarap1".
     */
    private static final String TOOL_TOOLBARAP = "toolbarap";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // The same parameter object is edited below, so values written here are what afterBindData
        // and the other handlers later read through getFormShowParameter().
        FormShowParameter parameter = args.getFormShowParameter();

        // 打开标准简历详情校验
        String validate = ResumeValidateHelper.stdRsmDetailOpenValidate(parameter);
        // A non-empty message from the validator means the page must not open; cancelling here
        // also skips the id parsing and database lookup below.
        if (HRStringUtils.isNotEmpty(validate)) {
            args.setCancel(true);
            args.setCancelMessage(validate);
            return;
        }

        Long stdRsmId = Long.parseLong(parameter.getCustomParam("id").toString());
        // 数据状态
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmByMid("tsirm_stdrsm", stdRsmId);
        String dataStatus = stdRsmDy.getString("datastatus");
        parameter.setCustomParam("datastatus", dataStatus);
        parameter.setCustomParam("id", stdRsmDy.get("id"));
        String isSimpleStdRsm = (String) args.getFormShowParameter().getCustomParam("isSimpleStdRsm");
        String fullName = stdRsmDy.getString("fullname");
        // Keeps the caption short, for example a 10-character name "ABCDEFGHIJ" becomes
        // "ABCDEFGH..."; names of 8 characters or fewer are used unchanged.
        if (fullName.length() > 8) {
            fullName = fullName.substring(0, 8) + "...";
        }
        // The blacklist caption is used only when the record is blacklisted and the page was not
        // opened in simple mode; simple mode always gets the standard resume caption.
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus) && null == isSimpleStdRsm) {
            args.getFormShowParameter().setCaption(String.format(Locale.ROOT, ResManager.loadKDString("黑名单-%s", "CandidateDetailPagePlugin_0", "tsc-tsirm-formplugin", new Object[0]), fullName));
        } else {
            args.getFormShowParameter().setCaption(String.format(Locale.ROOT, ResManager.loadKDString("标准简历-%s", "CandidateDetailPagePlugin_10", "tsc-tsirm-formplugin", new Object[0]), fullName));

        }

        // Stored so afterBindData can read it back from the custom parameters as a Long.
        Long sourceVid = stdRsmDy.getLong("sourcevid");
        parameter.setCustomParam("sourcevid", sourceVid);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The key and the int 1 are concatenated, so the second listener is registered on
        // "toolbarap1".
        addItemClickListeners(new String[]{TOOL_TOOLBARAP, TOOL_TOOLBARAP + 1});
    }

    @Override
    public void afterBindData(EventObject e) {
        IFormView view = this.getView();
        // 简历ORC查看仅供招聘项目中的候选人列表使用
        String isSimpleStdRsm = (String) this.getView().getFormShowParameter().getCustomParam("isSimpleStdRsm");
        // 标准简历Id
        long stdRsmId = (long) view.getFormShowParameter().getCustomParam("id");
        Long sourceVid = (Long) view.getFormShowParameter().getCustomParam("sourcevid");
        // 标签展示参数
        AiInsightParamEntity aiInsightParamEntity = new AiInsightParamEntity();
        aiInsightParamEntity.setAppRsmId(sourceVid);
        aiInsightParamEntity.setTargetKey(PANEL_LABEL_SHOW);
        aiInsightParamEntity.setTypeId(LabelTagObjTypeEnum.IN_STDRSM.getId());
        aiInsightParamEntity.setShowMyLabel(true);
        aiInsightParamEntity.setCanEditLabel(true);
        aiInsightParamEntity.setFold(false);

        // 加载简历头信息区域
        ResumeFormHelper.loadPage(view, "tsirm_head_template", "flex_head");
        // datastatus comes from preOpenForm; the same status and simple-mode test is repeated in
        // setVisible and loadSubPage, so all three must stay in step when the rules change.
        String dataStatus = (String) this.getView().getFormShowParameter().getCustomParam("datastatus");
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus) && isSimpleStdRsm == null) {
            aiInsightParamEntity.setCanEditLabel(false);
        }
        // Any non-null isSimpleStdRsm value puts the resume into the "tabstdrsm" container instead
        // of "tabdetail".
        if (null != isSimpleStdRsm) {
            // 加载标准简历
            ResumeFormHelper.loadPage(view, "tsirm_stdrsm_detail", "tabstdrsm");
            aiInsightParamEntity.setCanEditLabel(false);
        } else {
            // 加载标准简历详情
            ResumeFormHelper.loadPage(view, "tsirm_stdrsm_detail", "tabdetail");
        }

        // 加载右下区域页面
        ResumeFormHelper.loadRightDownPage(view);

        // 根据入口与数据状态显示按钮
        setVisible();

        // Called after setVisible, so any state it sets is applied after the visibility rules.
        setAttentionBtn(stdRsmId);

        // 加载子集页面，加载原始简历
        this.getView().addClientCallBack(this.getModel().getDataEntityType().getName(), 100);

        // Hides the recommend-to-position entry when the page was opened from the
        // "tsirm_stdrsm_dimi" form; this runs after setVisible and overrides whatever it decided
        // for that button.
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        if ("tsirm_stdrsm_dimi".equals(formId)) {
            this.getView().setVisible(false, "selectposition");
        }

    }

    /**
     * 按钮显隐，非生效记录隐藏更多操作，使用简历ORC查看仅供招聘项目中的候选人列表使用也需要隐藏tab
     */
    private void setVisible() {
        // The status and simple-mode flag were stored by preOpenForm or passed in by the caller of
        // the page.
        String dataStatus = (String) this.getView().getFormShowParameter().getCustomParam("datastatus");
        String isSimpleStdRsm = (String) this.getView().getFormShowParameter().getCustomParam("isSimpleStdRsm");
        // Three cases apply. If the flag is absent and the status is effecting, only the
        // remove-from-blacklist button is hidden. If the flag is absent and the status is anything
        // else, most actions, cards and the right-hand area are hidden. If the flag equals "1",
        // the extra tabs and all action buttons are hidden. Any other flag value changes nothing
        // here.
        if (null == isSimpleStdRsm) {
            if (ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus)) {
                this.getView().setVisible(Boolean.FALSE, "btn_remove_blacklist");
            }else {
                this.getView().setVisible(Boolean.FALSE, "tabap3", "savetalent", "selectposition", "btn_sendntfc", "btn_invite", "btn_invitedelivery", "btn_share",
                        "attention", "btn_add_blacklist", "bardelete", "flexpanelcard", "rightdown");
            }
        } else {
            if (StringUtils.equals("1", isSimpleStdRsm)) {
                this.getView().setVisible(Boolean.FALSE, "tabtalent", "tabemploy", "tabap2", "tabpageap8", "savetalent", "selectposition", "btn_sendntfc", "btn_invite", "btn_invitedelivery",
                        "btn_share", "attention", "btn_add_blacklist", "bardelete", "btn_remove_blacklist", "tabtrail", "tabpageapor");
            }
        }
    }

    /**
     * 加载子集页面以及原始简历
     *
     * @param event 本次操作的事件对象
     */
    @Override
    public void clientCallBack(ClientCallBackEvent event) {
        // 简历详情动态表单自定义事件标识
        if (this.getModel().getDataEntityType().getName().equals(event.getName())) {
            // 候选人ID
            FormShowParameter parameter = this.getView().getFormShowParameter();
            // The name check above ensures this runs only for the callback scheduled in
            // afterBindData, which is queued after the id was resolved by preOpenForm.
            long stdRsmId = (long) parameter.getCustomParam("id");
            // 子集页面加载
            loadSubPage();
            // 简历ORC
            ResumeFormHelper.showResumeORForm(this.getView(), stdRsmId);
        }
    }

    /**
     * 操作前拦截相关操作
     *
     * @param args the {@link BeforeDoOperationEventArgs}
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Without an id there is nothing to validate against, so every operation passes through
        // unchanged.
        Object stdRsmId = this.getView().getFormShowParameter().getCustomParams().get("id");
        if (stdRsmId == null) {
            return;
        }
        Long stdId = Long.parseLong(stdRsmId.toString());
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only the two actions that open a lookup are guarded here; afterDoOperation opens the
        // lookup only if this handler does not cancel.
        if ("storetotalentpool".equals(operateKey) || "recommendtoposition".equals(operateKey)) {
            // 操作权限校验
            if (this.validateParentRight(operateKey, stdId)) {
                args.setCancel(true);
                return;
            }
            // 人员离职校验
            checkLeaveError(stdId, args);
        }
    }

    /**
     * 基础操作权限校验
     *
     * @param operateKey 操作编码
     * @param stdId      标准简历id
     * @return 校验不通过时返回true
     */
    private boolean validateParentRight(String operateKey, Long stdId) {
        // 入库
        if ("storetotalentpool".equals(operateKey) || "storetotalentpoolright".equals(operateKey)) {
            // The rights check is done by running a dedicated server operation on the resume
            // record. The list-button key and the "...right" key used by the close callbacks both
            // map to the same detail-right operation.
            OperationResult operationResult = OperationServiceHelper.executeOperate("storetotalentpooldetailright",
                    "tsirm_stdrsm", new Object[]{stdId}, OperateOption.create());
            // A null result is treated as a pass; only a returned result that is not successful
            // blocks the action.
            if (null != operationResult && !operationResult.isSuccess()) {
                this.getView().showOperationResult(operationResult);
                return true;
            }
        }

        // 推荐到职位
        if ("recommendtoposition".equals(operateKey) || "recommendtopositionright".equals(operateKey)) {
            // The key sets of the two blocks do not overlap, so at most one server operation runs
            // per call.
            OperationResult operationResult = OperationServiceHelper.executeOperate("recommdtopositiondetailright",
                    "tsirm_stdrsm", new Object[]{stdId}, OperateOption.create());
            if (null != operationResult && !operationResult.isSuccess()) {
                this.getView().showOperationResult(operationResult);
                return true;
            }
        }

        // Keys other than the four listed always pass.
        return false;
    }

    /**
     * 检查离职错误
     * @param stdId
     * @param args
     * @return 是否错误
     */
    private boolean checkLeaveError(Long stdId, BeforeDoOperationEventArgs args) {
        // Looks up the resume again by id to reach the linked employee id.
        DynamicObject stdDynamic = StandardResumeDataHelper.queryOne(stdId);
        // 标准简历对应的员工id
        long empid = stdDynamic.getLong("empid");

        List<Long> empIdList = Lists.newArrayList();
        empIdList.add(empid);
        // 查询员工状态，用工关系状态ID 1020 为离职
        Map<Long, DynamicObject> result = BizHRPIEmployeeService.getEmployeeStatus(empIdList);
        // A missing status record is counted as out of work, the same as a matching
        // labour-relation status.
        DynamicObject dynamicObject = result.get(empid);
        boolean isOutWork = null == dynamicObject || (dynamicObject.getLong("labrelstatusprd_id") == Long.parseLong("1020"));

        Object formId = this.getView().getFormShowParameter().getCustomParam("formId");
        // The leave check only blocks actions when the page was opened from the
        // "tsirm_stdrsm_onjob" form; from other forms an out-of-work employee still passes.
        boolean equals = "tsirm_stdrsm_onjob".equals(formId);

        if (isOutWork && equals) {
            // 员工已离职
            String errorMessage = ResManager.loadKDString("该员工已离职，操作失败。", "TalentListFunService_15", "tsc-tsirm-business", new Object[0]);
            this.getView().showErrorNotification(errorMessage);
            // args is null when called from recommend2Position after the lookup closes; then only
            // the notification is shown and the caller stops on the true result.
            if (null != args) {
                args.setCancel(true);
            }
            return true;
        }
        return false;
    }

    /**
     * 确认框点击事件处理
     *
     * @param event 本次操作的事件对象
     */
    @Override
    public void confirmCallBack(final MessageBoxClosedEvent event) {
    }


    /**
     * 操作后成功响应
     *
     * @param args the {@link AfterDoOperationEventArgs}
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();

        // The success flag alone is not enough: a result that carries any error or validate info
        // also skips the follow-up.
        boolean success = args.getOperationResult().isSuccess();
        if (success && CollectionUtils.isEmpty(args.getOperationResult().getAllErrorOrValidateInfo())) {
            // Looks up the follow-up by operation key; keys with no entry do nothing. The
            // consumers ignore their map argument, so an empty one is passed.
            Optional.ofNullable(CLICK_MAP.get(operateKey)).ifPresent(con -> con.accept(new HashMap<>(0)));
        }
    }

    /**
     * 加载其他分页面
     */
    private void loadSubPage() {
        String dataStatus = (String) this.getView().getFormShowParameter().getCustomParam("datastatus");
        String isSimpleStdRsm = (String) this.getView().getFormShowParameter().getCustomParam("isSimpleStdRsm");
        // Only non-simple pages with the effecting status load the sub-page tabs; every other
        // combination leaves those tabs empty.
        if (null == isSimpleStdRsm) {
            if (ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(dataStatus)) {
                // Repeats the hiding done in setVisible, so the button stays hidden even when this
                // callback runs after a refresh.
                this.getView().setVisible(Boolean.FALSE, "btn_remove_blacklist");
                loadCompleteDetailPage();
            }
        }
    }

    /**
     * 加载简历详情
     */
    private void loadCompleteDetailPage() {
        // Each call embeds one child form into one tab container. The reserve, apply and delivery
        // list forms are the ones that voidupdatePageView refreshes after a lookup closes.
        IFormView view = this.getView();
        // 加载历史记录
        ResumeFormHelper.loadPage(view, "tsirm_stdrsmhis_record", "tabhis");
        // 加载人才库
        ResumeFormHelper.loadPage(view, "tsirm_reserverelist", "tabtalent");
        // 加载应聘
        ResumeFormHelper.loadPage(view, "tsirm_applyrecord_list", "tabapply");
        // 加载投递
        ResumeFormHelper.loadPage(view, "tsirm_delivery_record", "tabdevliver");
    }

    /**
     * 加载黑名单详情界面
     */
    private void loadBlacklistDetailPage() {
    }

    /**
     * @param closedCallBackEvent 关闭回调事件参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // An empty return value means the lookup was closed without a selection, so nothing is
        // saved or refreshed.
        Object returnData = closedCallBackEvent.getReturnData();
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        // The action ids are the ones set on the CloseCallBack in selectTalentPool ("savetalent")
        // and selectPositions ("selectposition").
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            // 储备人才库
            case "savetalent":
                operateReserveRecord(actionId, returnData);
                // The reserve list refreshes even when operateReserveRecord stopped early on a
                // failed check.
                voidupdatePageView("tsirm_reserverelist");
                break;
            // 推荐职位
            case "selectposition":
                // A recommendation can change both the apply records and the delivery records, so
                // both child lists are refreshed.
                recommend2Position(returnData);
                voidupdatePageView("tsirm_applyrecord_list");
                voidupdatePageView("tsirm_delivery_record");
                break;
            default:
                break;
        }
    }

    /**
     * 刷新子页面
     *
     * @param page 页面
     */
    private void voidupdatePageView(String page) {
        // The child view's page id is read from the page cache under the form id plus "pageid",
        // for example "tsirm_reserverelistpageid".
        String pageID = getPageCache().get(page + "pageid");
        this.getView().getView(pageID).invokeOperation("refresh");
        // invokeOperation only queues the refresh on the child view; sendFormAction pushes that
        // child's pending actions to the client.
        this.getView().sendFormAction(this.getView().getView(pageID));
    }

    /**
     * 推荐职位
     */
    private void recommend2Position(Object returnData) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long stdRsmId = Long.parseLong(parameter.getCustomParam("id").toString());
        // The lookup opened by selectPositions returns its selected rows; each row's primary key
        // is taken as a position id.
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
        List<Long> positionIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            // 职位Id
            Long positionId = (Long) listSelectedRow.getPrimaryKeyValue();
            positionIds.add(positionId);
        }
        List<Long> candidateIds = new ArrayList<>(1);
        candidateIds.add(stdRsmId);

        // 权限点 ----start---------
        // 推荐到职位 - 详情操作权限
        String oprationCode = "recommendtopositionright";
        // Checks run in a fixed order: operation right, data view permission, leave status, then
        // certificate. The first failure shows its own message and stops the save.
        if (validateParentRight(oprationCode, stdRsmId)) {
            return;
        }
        boolean changeWithDataPermisson = isChangeWithDataPermisson(candidateIds);
        if (!changeWithDataPermisson) {
            this.getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。", "TalentPoolListBtnPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
            return;
        }
        // 人员离职校验
        if (checkLeaveError(stdRsmId, null)) {
            return;
        }

        // 证书校验
        if (!CertService.getInstance().verifyCertByPid(stdRsmId, this.getView())) {
            return;
        }
        // 权限点 ----end---------
        TalentPoolFallMessage talentPoolFallMessage = TalentListFunService.saveAppFile(candidateIds, positionIds);
        if (talentPoolFallMessage.getFlag()) {
            this.getView().showSuccessNotification(talentPoolFallMessage.getTitleMsg());
        } else {
            // 其他异常
            if (HRStringUtils.isEmpty(talentPoolFallMessage.getErrorMsgTotal())) {
                this.getView().showErrorNotification(talentPoolFallMessage.getTitleMsg());
                return;
            }
            FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(talentPoolFallMessage.getTitleMsg(), talentPoolFallMessage.getErrorMsgTotal(), false);
            this.getView().showForm(formShowParameter);
        }
    }

    /**
     * 储备人才库关闭回调
     */
    private void operateReserveRecord(String actionId, Object returnData) {

        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long stdRsmId = Long.parseLong(parameter.getCustomParam("id").toString());

        List<Long> candidateIds = new ArrayList<>(1);
        candidateIds.add(stdRsmId);

        // The talent pool lookup returns its selected rows; their primary keys become the target
        // pool ids.
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
        List<Long> talentPoolIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            // 人才库Id
            Long talentPoolId = (Long) listSelectedRow.getPrimaryKeyValue();
            talentPoolIds.add(talentPoolId);
        }

        switch (actionId) {
            case "savetalent":
                String oprationCode = "storetotalentpoolright";
                // Uses the "...right" key so validateParentRight runs the same detail-right
                // operation as the toolbar check before the lookup opened.
                if (validateParentRight(oprationCode, stdRsmId)) {
                    return;
                }
                // 数据权限校验
                boolean changeWithDataPermisson = isChangeWithDataPermisson(candidateIds);
                if (!changeWithDataPermisson) {
                    this.getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。", "TalentPoolListBtnPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }
                List<Long> notExistsIds = TalentPoolMgtHelper.getInstance().getNotExistsIds(talentPoolIds);
                // Stops only when every selected pool was deleted, for example 2 of 2. If only
                // some are missing the save goes on, and the missing ones show up in the summary
                // message later.
                if (notExistsIds.size() == talentPoolIds.size()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("所选人才库已被删除，请联系管理员。", "TALENTLIST_22", "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }
                DynamicObject[] addReserveDtArrays = TalentListFunService.saveReserveRecord(talentPoolIds, candidateIds);//保存储备记录
                // If the service builds no reserve records there is nothing to save, and the
                // method returns without a message.
                if (HRArrayUtils.isEmpty(addReserveDtArrays)) {
                    return;
                }
                OperateOption operateOption = OperateOption.create();
                // The opening form id is passed to the save operation as a variable so the save
                // logic can tell the on-job, dimission and other entries apart.
                operateOption.setVariableValue("formId", (String) this.getView().getFormShowParameter().getCustomParam("formId"));
                OperationResult addOperationResult = SaveServiceHelper.saveOperate("save", "tsirm_reservere", addReserveDtArrays, operateOption);

                // 标记人才库储存时间
                StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);

                // candidateIds always holds one id here, so the total equals the number of
                // selected pools. With 3 pools the total is 3 and the summary branch runs; with 1
                // pool it is 1 and the single-item branch runs.
                int totalCount = talentPoolIds.size() * candidateIds.size();
                int errorCount = addOperationResult.getValidateResult().errorSize();
                if (totalCount > 1) {
                    // A clean batch gets the plain success notice. Any rejected record or missing
                    // pool instead builds a summary from the save result, and an empty summary map
                    // means nothing is shown.
                    if (errorCount <= 0 && notExistsIds.size() <= 0) {
                        TalentListFunService.showPageNotification(this.getView(), true, "savetalent");
                    } else {
                        Map<String, String> returnMap = TalentListFunService.showReserveRecordMessageTalentPool(addReserveDtArrays, addOperationResult, talentPoolIds, notExistsIds, candidateIds);
                        if (returnMap.isEmpty()) {
                            return;
                        }
                        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(returnMap.get("titleMsg"), returnMap.get("errorMsgTotal"), false);
                        this.getView().showForm(formShowParameter);
                    }
                } else {
                    boolean isDimi = false;
                    String dimiMessage = "";
                    // With exactly one rejected record, its message is compared to the localized
                    // leave message. A match shows that message instead of the generic failure
                    // notice.
                    if (errorCount == 1) {
                        String errorMessage = addOperationResult.getAllErrorOrValidateInfo().get(0).getMessage();
                        dimiMessage = ResManager.loadKDString("该员工已离职，操作失败。", "TalentListFunService_15", "tsc-tsirm-business", new Object[0]);
                        if (dimiMessage.equals(errorMessage)) {
                            isDimi = true;
                        }
                    }
                    if (isDimi) {
                        this.getView().showErrorNotification(dimiMessage);
                    } else {
                        //提示信息
                        TalentListFunService.showPageNotification(this.getView(), (errorCount <= 0), "savetalent");
                    }
                }
                // The modify time is updated after the messages, whatever the outcome of the save.
                StandardResumeDataHelper.updateModifyTime(candidateIds);//更新人才的修改时间

                // Only when no record failed validation is the candidate removed from the
                // unallocated pool of the entry form. On-job and dimission entries each map to
                // their own pool id, and any other form id leaves 0.
                if (errorCount <= 0) {
                    // 清除未分组人才库中的该人员信息
                    String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
                    Long allocatedTPId = 0L;
                    if ("tsirm_stdrsm_onjob".equals(formId)) {
                        allocatedTPId = TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED;
                    } else if ("tsirm_stdrsm_dimi".equals(formId)) {
                        allocatedTPId = TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED;
                    }
                    List<Long> unClassifiedCTalentPools = new ArrayList<>(1);
                    unClassifiedCTalentPools.add(allocatedTPId);
                    TalentListFunService.removeReserveRecord(unClassifiedCTalentPools, candidateIds);
                }
                // 储备人才操作记录
                TalentPoolOperateRecordService.getInstance().reserveOpRecord(addReserveDtArrays, addOperationResult);
                break;
            default:
                break;
        }
    }


    /**
     * 判断是否需要展示操作提示信息
     */
    private void judgeIsEjectTips(String key) {
        // Reads the same "id" custom parameter that beforeDoOperation checked, returning early if
        // it is absent.
        Object stdRsmId = this.getView().getFormShowParameter().getCustomParams().get("id");
        if (stdRsmId == null) {
            return;
        }
        Long stdId = Long.parseLong(stdRsmId.toString());
        List<Long> candidateIds = new ArrayList<>(1);
        candidateIds.add(stdId);
        switch (key) {
            case "storetotalentpool":
                ResManager.loadKDString("储备到人才库", "CandidateDetailPagePlugin_1", "tsc-tsirm-formplugin", new Object[0]);
                // The reserve action opens its lookup directly, while the recommend action must
                // first pass the button-permission and certificate checks.
                selectTalentPool();
                break;
            case "recommendtoposition":
                String btnName = ResManager.loadKDString("推荐到职位", "CandidateDetailPagePlugin_2", "tsc-tsirm-formplugin", new Object[0]);
                // The && short-circuits, so the certificate check runs only when the button
                // permission passed, and the position lookup opens only when both hold.
                if (setPromptInfo(key, candidateIds, btnName, null) && CertService.getInstance().verifyCertByPid(stdId, this.getView())) {
                    selectPositions();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 校验按钮操作权限，无权限时提示
     *
     * @param key          操作编码
     * @param candidateIds
     * @param btnName
     * @param pageNumber
     * @return 是否有权限
     */
    private boolean setPromptInfo(String key, List<Long> candidateIds, String btnName, String pageNumber) {
        // A null or empty page number falls back to "tsirm_stdrsm", which is the only value this
        // class passes in practice since the caller passes null.
        if (HRStringUtils.isEmpty(pageNumber)) {
            pageNumber = "tsirm_stdrsm";
        }
        // The returned list holds the candidate ids the user may act on for this key. An empty
        // list means none, so the single candidate here is refused.
        List<Long> checkButtonIds = CheckPermissionHelper.getInstance().getCurTalentAuth(key, candidateIds, pageNumber);
        if (checkButtonIds.size() == 0) {
            // Builds the message from two localized pieces around the quoted button name, for
            // example the prefix, then "\"推荐到职位\"", then the suffix.
            StringBuilder operaBtnStrBu = new StringBuilder();
            operaBtnStrBu.append(ResManager.loadKDString("您没有", "CandidateDetailPagePlugin_8", "tsc-tsirm-formplugin", new Object[0]));
            operaBtnStrBu.append("\"");
            operaBtnStrBu.append(btnName);
            operaBtnStrBu.append("\"");
            operaBtnStrBu.append(ResManager.loadKDString("的权限。", "CandidateDetailPagePlugin_9", "tsc-tsirm-formplugin", new Object[0]));
            this.getView().showErrorNotification(operaBtnStrBu.toString());
            return false;
        }
        return true;
    }

    /**
     * 储备人才操作
     * 选择人才库
     */
    private void selectTalentPool() {

        ListShowParameter listShowParameter = new ListShowParameter();
        String formId = (String) this.getView().getFormShowParameter().getCustomParam("formId");
        // The pool list shown depends on the entry form: on-job and dimission entries each get
        // their own pool list form. Any other entry leaves the bill form id unset.
        if ("tsirm_stdrsm_onjob".equals(formId)) {
            listShowParameter.setBillFormId("tsirm_talentpoolmgt_onjob");
            listShowParameter.setCustomParam("formId", "tsirm_talentpoolmgt_onjob");
        } else if ("tsirm_stdrsm_dimi".equals(formId)) {
            listShowParameter.setBillFormId("tsirm_talentpoolmgt_dimi");
            listShowParameter.setCustomParam("formId", "tsirm_talentpoolmgt_dimi");
        }
        listShowParameter.setFormId("tsirm_talenttreelistf7");
        listShowParameter.setCaption(ResManager.loadKDString("储备到人才库", "TALENTLIST_12", "tsc-tsirm-formplugin", new Object[0]));
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setMultiSelect(true);
        listShowParameter.setShowTitle(false);
        listShowParameter.setLookUp(true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The "savetalent" action id ties the closing of this lookup to the reserve branch of
        // closedCallBack.
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "savetalent"));
        // 沿用列表的储备到人才库权限点
        listShowParameter.setCustomParam("pageNumber", "tsirm_stdrsm");
        listShowParameter.setCustomParam("permissionItem", "1Y+/5TTR4HPX");
        listShowParameter.setHasRight(Boolean.TRUE);
        this.getView().showForm(listShowParameter);
    }


    /**
     * 推荐到职位操作
     * 选择职位
     */
    private void selectPositions() {
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");

        ListShowParameter positionListShow = new ListShowParameter();
        positionListShow.setBillFormId("tsirm_position_f7view");
        positionListShow.setFormId("tsirm_positionlistf7");
        positionListShow.getOpenStyle().setInlineStyleCss(css);
        positionListShow.setMultiSelect(true);
        positionListShow.setShowTitle(false);
        positionListShow.setLookUp(true);
        List<QFilter> qFilterList = new ArrayList<>(1);
        // Only positions whose positionstatus is "A" or "C" are offered for recommendation.
        QFilter statusFilter = new QFilter("positionstatus", "in", new String[]{"A", "C"});
        qFilterList.add(statusFilter);
        positionListShow.getListFilterParameter().setQFilters(qFilterList);
        positionListShow.getOpenStyle().setShowType(ShowType.Modal);
        // The "selectposition" action id ties the closing of this lookup to the recommend branch
        // of closedCallBack.
        positionListShow.setCloseCallBack(new CloseCallBack(this, "selectposition"));
        this.getView().showForm(positionListShow);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
    }


    private void addTraceRecord() {

    }

    /**
     * 刷新页面
     */
    private void refreshPage() {
        // Reloads the bound data and redraws the view; it does not rerun preOpenForm, so the
        // custom parameters set there stay as they were.
        this.getView().updateView();
    }

    /**
     * 关注/取消关注
     */
    private void operateAttention() {

    }

    private void setAttentionBtn(long stdRsmId) {
    }

    /**
     * @param e the {@link BeforeClosedEvent}
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
    }


    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
    }


    /**
     * 判断是否具备数据查看权限
     *
     * @param stdRsmIdList
     * @return 任一简历有查看权限时返回true
     */
    private boolean isChangeWithDataPermisson(List<Long> stdRsmIdList) {
        // The service returns one flag per resume id; an empty map leaves the result false.
        Map<Long, Boolean> longBooleanMap = StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmIdList);
        // An AtomicBoolean is used as a mutable holder because the lambda below cannot assign a
        // local variable.
        AtomicBoolean isChange = new AtomicBoolean(false);
        longBooleanMap.forEach((key, value) -> {
            if (value) {
                isChange.set(true);
            }
        });
        return isChange.get();
    }
}
