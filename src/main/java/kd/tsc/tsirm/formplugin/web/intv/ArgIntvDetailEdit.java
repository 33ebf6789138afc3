/*
 * Drives the detail page of an arranged interview. When the page's data is created, it loads the
 * interview named by the "arg_intv_id" custom parameter, fills the header fields and the status
 * badge from the first round, and embeds one "tsirm_groupinfo" sub-form for each interview group,
 * sorted by seq. Before data binding, it shows or hides the modify, cancel and urge buttons from
 * state checks, then hides any the user lacks permission for. The modify button runs a chain of
 * permission and state checks before opening the "tsirm_argintv" edit form in a new tab. Closing
 * that form or a related one, or confirming a message whose callback id is "tsirm_intvevl",
 * refreshes the page.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.jurisdiction.IntvJurisdictionService;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.constants.intv.TssrmIntvFormConstants;
import kd.tsc.tsirm.common.util.FormShowUtils;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.common.util.IntvPermUtil;

import org.springframework.util.CollectionUtils;

/**
 * 通知面试详情和详情分录
 */
public class ArgIntvDetailEdit extends HRCoreBaseBillEdit {

    private static final Log logger = LogFactory.getLog(ArgIntvDetailEdit.class);

    /**
     * 面试状态
     */
    private final static Map<String, String> INTVRESULT_MAP = new HashMap<>(8);

    static {
        // Codes A, B and C are the interview status values. processTitle reads this map for the
        // status label, so any other code yields a null label.
        INTVRESULT_MAP.put("A", ResManager.loadKDString("未完成", "evaluationResult_0", "tsc-tsirm-formplugin"));
        INTVRESULT_MAP.put("B", ResManager.loadKDString("已完成", "evaluationResult_1", "tsc-tsirm-formplugin"));
        INTVRESULT_MAP.put("C", ResManager.loadKDString("已取消", "evaluationResult_2", "tsc-tsirm-formplugin"));
    }

    @Override
    public void registerListener(final EventObject evt) {
        super.registerListener(evt);

        // Registering this plugin on the "toolbarap" toolbar is what routes its clicks to
        // itemClick.
        final Toolbar scoreToolBar = this.getView().getControl("toolbarap");
        scoreToolBar.addItemClickListener(this);
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void itemClick(final ItemClickEvent evt) {
        super.itemClick(evt);
        final String itemKey = evt.getItemKey();
        // Dispatches on the key's position in BUTTON_LIST. Position 0 opens the modify page and
        // position 3 refreshes. Other positions, and -1 for a key not in the list, get only the
        // parent's handling.
        switch (TssrmIntvFormConstants.IntvDetail.BUTTON_LIST.indexOf(itemKey)) {
            case 0:
                jumpModifyPage();
                break;
            case 3:
                getView().invokeOperation("refresh");
                break;
        }
    }

    private void jumpModifyPage() {
        // 操作权限校验
        if (!IntvOperateUtils.invokeOperate(this.getView(), "arg_intv")) {
            return;
        }
        // 判断当前用户是否有面试管理的修改权限
        final long currUserId = RequestContext.get().getCurrUserId();
        // Checks an operation permission on the tsirm_appfiletask entity for the current user. The
        // error text shows this to be the interview management modify permission.
        final boolean hasPermission = PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_appfiletask", "4715a0df000000ac");
        if (!hasPermission) {
            this.getView().showErrorNotification(ResManager.loadKDString("无\"面试管理\"的修改权限，请联系管理员。", "UrgePlugin_1", "tsc-tsirm-formplugin"));
            return;
        }
        // The opener supplies this id as a custom parameter; init and beforeBindData read the same
        // parameter.
        final Long argIntvId = (Long) this.getView().getFormShowParameter().getCustomParam("arg_intv_id");
        final boolean hasIntvJur = IntvJurisdictionService.getInstance().isHasIntvJur(argIntvId, "argintv");
        if (!hasIntvJur) {
            // Shown as an OK-only confirm box with no callback id, so confirmCallBack does not
            // refresh for it.
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的“候选人面试列表”查询权限已发生变更，无法继续操作，请重新打开页面", "IntvJurisdictionService_1", "tsc-tsirm-formplugin"), MessageBoxOptions.OK);
            return;
        }
        // 面试记录状态/进程可用/面试状态
        final IntvCheckResultEntity stateEntity = IntvCheckHelper.checkIntvState(argIntvId);
        final IntvCheckResultEntity startTimeEntity = IntvCheckHelper.checkIntvStartTime(argIntvId);
        final IntvCheckResultEntity intvEvlStateEntity = IntvCheckHelper.checkIntvevlState(argIntvId);

        // beforeBindData uses the same state, start-time and evaluation-state checks to decide
        // whether the modify button is visible. Rechecking here catches data that changed after
        // the page was bound, and all three must pass.
        if (!stateEntity.isCheckResult() || !startTimeEntity.isCheckResult() || !intvEvlStateEntity.isCheckResult()) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据已发生变化，请刷新页面重试", "CancelIntvConfirmMessagePlugin_4", "tsc-tsirm-formplugin"));
            return;
        }


        final BillShowParameter showParameter = new BillShowParameter();
        showParameter.setPkId(argIntvId);
        showParameter.setFormId("tsirm_argintv");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.EDIT);
        // 职位ID
        final Long positionId = getPositionIdByArgIntvId(argIntvId);
        showParameter.setCustomParam("position", positionId);
        // 看板id
        final String pageId = (String) this.getView().getFormShowParameter().getCustomParam("pageId");
        showParameter.setCustomParam("pageId", pageId);
        // The callback id "tsirm_argintv" is one that closedCallBack answers with a refresh, so
        // edits show up here once the tab closes.
        showParameter.setCloseCallBack(new CloseCallBack(this, "tsirm_argintv"));
        showParameter.setCaption(ResManager.loadKDString("修改面试", "ArgIntvBaseEdit_14", "tsc-tsirm-formplugin"));
        this.getView().showForm(showParameter);
    }

    /**
     * 根据面试安排获取申请档案上的职位ID，取不到时返回0
     */
    public Long getPositionIdByArgIntvId(Long argIntvId) {
        // Only the first matching application task is used. If none exists, or its application
        // file has no position, the result is 0L.
        final QFilter qFilter = new QFilter("argintv.id", "=", argIntvId);
        final List<DynamicObject> appFileTaskList = TsrbsHelper.selectByFilter(qFilter.toArray(), "tsirm_appfiletask");
        if (!CollectionUtils.isEmpty(appFileTaskList)) {
            final DynamicObject appFile = TsrbsHelper.selectById(appFileTaskList.get(0).getLong("application.id"),  "tsirm_appfilemdl");
            if (Objects.nonNull(appFile) && appFile.getDynamicObject("position") != null) {
                return appFile.getDynamicObject("position").getLong("id");
            }
        }
        return 0L;
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Closing the template, evaluation or edit form reloads this page through the refresh
        // operation. Any other action id is ignored.
        final String actionId = event.getActionId();
        if ("tsirm_argintvtpl".equals(actionId) ||
                "tsirm_intvevl".equals(actionId) ||
                "tsirm_argintv".equals(actionId)) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only the "tsirm_intvevl" callback refreshes; the parent's confirmCallBack is not called
        // here.
        if (HRStringUtils.equals("tsirm_intvevl", messageBoxClosedEvent.getCallBackId())) {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 新建数据后初始化页面
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        init();
    }

    private void init() {
        final Long argIntvId = (Long) this.getView().getFormShowParameter().getCustomParam("arg_intv_id");
        final DynamicObject interview = TsrbsHelper.selectById(argIntvId, "tsirm_argintv");
        // Each missing piece (interview, rounds, groups, interview method) logs a warning and
        // returns early. The header then stays empty and no group sub-forms are shown.
        if (Objects.isNull(interview)) {
            logger.warn("interview business object is null,argIntvId: {}", argIntvId);
            return;
        }
        // 获取详情的第一轮
        final DynamicObjectCollection intvRounds = interview.getDynamicObjectCollection("tsirm_intvroundentry");
        if (CollectionUtils.isEmpty(intvRounds)) {
            logger.warn("rounds business object is null,argIntvId: {}", argIntvId);
            return;
        }
        // Only the first round is displayed, even when the interview has several.
        final DynamicObject round = intvRounds.get(0);
        final DynamicObjectCollection intvGroupList = round.getDynamicObjectCollection("tsirm_intvgroupentry");
        if (CollectionUtils.isEmpty(intvGroupList)) {
            logger.warn("groups business object is null,argIntvId: {}", argIntvId);
            return;
        }
        final String interviewStatus = interview.getString("interviewstatus");
        final String intvOrgFrm = interview.getString("intvorgfrm");
        final DynamicObject interviewMethod = round.getDynamicObject("interviewmethod");
        if (Objects.isNull(interviewMethod)) {
            logger.warn("round interviewMethod object is null,argIntvId:{}", argIntvId);
            return;
        }
        // Sub-forms get the interview method as the id string of the method record, not as the
        // record itself.
        final String intvMethod = interviewMethod.getString("id");
        processTitle(interview.getString("interviewtitle"), interviewStatus);
        // 按序号排序面试组
        List<DynamicObject> sortIntvGroupList =
            intvGroupList.stream().sorted(Comparator.comparingInt(intvGroup -> intvGroup.getInt("seq"))).collect(Collectors.toList());
        // Passing the seq-sorted list makes get(0) in setInterviewProperty the lowest-seq group.
        // For example, with seqs 3, 1 and 2, the date and weekday come from the seq 1 group. The
        // sub-forms are also laid out in that order.
        setInterviewProperty(interview, round, sortIntvGroupList);
        setFlexShowForm(sortIntvGroupList, interviewStatus, intvOrgFrm, intvMethod);
    }

    /**
     * Every branch can only hide a button, never show one, so this narrows what beforeBindData
     * made visible and must run after it. The permission keys differ from the control keys; for
     * example, "bar_cancelintv" governs the "bar_cancle" button.
     */
    private void setPerm() {
        final String entityId = this.getView().getEntityId();
        if (!IntvPermUtil.verifyHasPerm(entityId, "bar_list_urgeevl", RequestContext.get().getOrgId())) {
            this.getView().setVisible(Boolean.FALSE, "bar_urgeevl");
        }
        if (!IntvPermUtil.verifyHasPerm(entityId, "bar_list_urgereply", RequestContext.get().getOrgId())) {
            this.getView().setVisible(Boolean.FALSE, "bar_urgereply");
        }
        if (!IntvPermUtil.verifyHasPerm(entityId, "bar_cancelintv", RequestContext.get().getOrgId())) {
            this.getView().setVisible(Boolean.FALSE, "bar_cancle");
        }
        if (!IntvPermUtil.verifyHasPerm(entityId, "bar_modify", RequestContext.get().getOrgId())) {
            this.getView().setVisible(Boolean.FALSE, "bar_modify");
        }
    }

    /**
     * 设置列表分组
     *
     * @param intvGroupList 面试列表
     * @param interviewStatus 面试状态
     * @param intvOrgFrm    组织形式
     * @param intvMethod    面试方式
     */
    private void setFlexShowForm(final List<DynamicObject> intvGroupList,
                                 final String interviewStatus,
                                 final String intvOrgFrm,
                                 final String intvMethod) {
        // Each group gets its own sub-form in this panel, keyed by the panel key plus the index,
        // e.g. "intvinfoflex0" and "intvinfoflex1".
        final Container flexPanel = (Container) this.getControl("intvinfoflex");
        final String pageId = (String) this.getView().getFormShowParameter().getCustomParam("pageId");

        for (int i = 0; i < intvGroupList.size(); i++) {
            final FormShowParameter showParameter =
                    FormShowUtils.setFlexFormShow(flexPanel, flexPanel.getKey().concat(String.valueOf(i)), "tsirm_groupinfo");
            final Map<String, Object> paramMap = new HashMap<>(16);
            paramMap.put("interviewmethod", intvMethod);
            paramMap.put("intvorgfrm", intvOrgFrm);
            paramMap.put("interviewStatus", interviewStatus);
            paramMap.put("pageId", pageId);
            // index and groupid differ per sub-form and let each load its own group; method,
            // organization form, status and pageId are the same for all.
            paramMap.put("index", i);
            paramMap.put("groupid", intvGroupList.get(i).getLong("id"));
            showParameter.setCustomParams(paramMap);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 标题
     *
     * @param intvTitle 面试标题
     * @param interviewStatus 面试状态
     */
    public void processTitle(final String intvTitle, final String interviewStatus) {
        // The title and status label are always set. An unlisted status code leaves the label
        // null, and the default branch below skips styling.
        this.getModel().setValue("title", intvTitle);
        this.getModel().setValue("status", INTVRESULT_MAP.get(interviewStatus));
        //样式
        final String foreColor;
        final String backColor;
        final String borderColor;
        switch (interviewStatus) {
            case "A":
                foreColor = "#FFCB78";
                backColor = "#FFFBF2";
                borderColor = "1px_solid_rgba(255,203,120,1)";
                break;
            case "B":
                foreColor = "#6DD18E";
                backColor = "#F2FFF5";
                borderColor = "1px_solid_rgba(109,209,142,1)";
                break;
            case "C":
                foreColor = "#D9D9D9";
                backColor = "#FAFAFA";
                borderColor = "1px_solid_rgba(217,217,217,1)";
                break;
            default:
                return;
        }
        // "fc" receives the text color, "bc" the background color, and "s" a border map under "b"
        // that uses the same border value for the t, r, l and b sides.
        final Map<String, Object> ctrl = Maps.newHashMapWithExpectedSize(1);
        ctrl.put("fc", foreColor);
        ctrl.put("bc", backColor);
        final Map<String, Map<String, String>> borderMap = new HashMap<>(16);
        final Map<String, String> map = new HashMap<>(16);
        map.put("t", borderColor);
        map.put("r", borderColor);
        map.put("l", borderColor);
        map.put("b", borderColor);
        borderMap.put("b", map);
        ctrl.put("s", borderMap);
        // The same style goes to the status label and both parenthesis controls so the whole badge
        // shares one color scheme.
        this.getView().updateControlMetadata("status", ctrl);
        this.getView().updateControlMetadata("leftparentheses", ctrl);
        this.getView().updateControlMetadata("rightparentheses", ctrl);
    }

    /**
     * panel控件赋值
     *
     * @param interview  面试
     * @param round      轮次
     * @param groupList  面试组
     */
    private void setInterviewProperty(final DynamicObject interview,
                                      final DynamicObject round,
                                      final List<DynamicObject> groupList) {
        this.getModel().setValue("argintv", interview);
        this.getModel().setValue("intvround", round);
        this.getModel().setValue("intvgroup", groupList.get(0));
        // The date and weekday come from the first group of the seq-sorted list. The creation time
        // is stored as a "yyyy-MM-dd" string, not a date.
        this.getModel().setValue("dayofweek", IntvDateUtil.parseDayOfWeek(groupList.get(0).getDate("intvdate")));
        this.getModel().setValue("createtime", HRDateTimeUtils.format(interview.getDate("createtime"), "yyyy-MM-dd"));
        // Organization form B reports group and candidate counts; for example, 3 groups and 10
        // candidates give "共3组10人". Form A reports only "共10人". Any other value hides the
        // "pipeline1" and "grouping" controls.
        if ("B".equals(interview.getString("intvorgfrm"))) {
            final String grouping = String.format(Locale.ROOT, ResManager.loadKDString("共%s组%s人", "ArgIntvDetailEdit_0", "tsc-tsirm-formplugin"), groupList.size(), interview.getDynamicObjectCollection("intvcandate").size());
            this.getModel().setValue("grouping", grouping);
        } else if ("A".equals(interview.getString("intvorgfrm"))) {
            final String grouping = String.format(Locale.ROOT, ResManager.loadKDString("共%s人", "ArgIntvDetailEdit_1", "tsc-tsirm-formplugin"), interview.getDynamicObjectCollection("intvcandate").size());
            this.getModel().setValue("grouping", grouping);
        } else {
            this.getView().setVisible(Boolean.FALSE, "pipeline1", "grouping");
        }
    }

    /**
     * 设置按钮
     */
    @Override
    public void beforeBindData(final EventObject evt) {
        super.beforeBindData(evt);
        final Long argIntvId = (Long) this.getView().getFormShowParameter().getCustomParam("arg_intv_id");
        // 初始化能否催评和答复按钮控制
        final IntvCheckResultEntity stateEntity = IntvCheckHelper.checkIntvState(argIntvId);
        final IntvCheckResultEntity appFileTaskStatusEntity = IntvCheckHelper.checkAppFileTaskStatus(argIntvId);
        final IntvCheckResultEntity startTimeEntity = IntvCheckHelper.checkIntvStartTime(argIntvId);
        final IntvCheckResultEntity intvEvlStateEntity = IntvCheckHelper.checkIntvevlState(argIntvId);
        // If the interview state check fails, all four buttons are hidden. Otherwise modify and
        // cancel stay visible only when start time, evaluation state and application task status
        // all pass. For example, if the first two pass but the task status fails, modify and
        // cancel are hidden. The urge buttons are shown whenever the state check passes, and
        // setPerm may then hide any of them.
        if (!stateEntity.isCheckResult()) {
            this.getView().setVisible(Boolean.FALSE, "bar_urgeevl", "bar_urgereply", "bar_modify", "bar_cancle");
        } else {
            if (startTimeEntity.isCheckResult() && intvEvlStateEntity.isCheckResult()) {
                this.getView().setVisible(Boolean.TRUE, "bar_modify", "bar_cancle");
            } else {
                this.getView().setVisible(Boolean.FALSE, "bar_modify", "bar_cancle");
            }
            if (!appFileTaskStatusEntity.isCheckResult()) {
                this.getView().setVisible(Boolean.FALSE, "bar_modify", "bar_cancle");
            }
            this.getView().setVisible(Boolean.TRUE, "bar_urgeevl", "bar_urgereply");
        }
        // 设置权限
        setPerm();
    }


}
