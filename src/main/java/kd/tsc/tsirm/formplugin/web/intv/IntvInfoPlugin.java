/*
 * Drives the page that shows one candidate's interview arrangement. On creation it loads the
 * application-file task whose id arrives in the custom parameters, fills the candidate header and
 * the overall result label, and builds one card-entry row per interview evaluation. Each row's
 * buttons and sections are hidden according to task status, evaluation state, permissions and
 * whether the current user is that row's interviewer. Toolbar and card operations go through
 * beforeDoOperation, which checks function permission and then data jurisdiction before opening
 * modal child forms. Those forms carry close callbacks whose action ids are handled in
 * closedCallBack, which refreshes this view and, when data changed, the grandparent view.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.intv.service.CancelIntvResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.IntervEvalHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.jurisdiction.IntvJurisdictionService;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeHelper;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.common.util.IntvPermUtil;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.util.CollectionUtils;

/**
 * Holds no instance state, so every handler reads the task id again from the form's custom
 * parameter key_appFileTask.
 */
public class IntvInfoPlugin extends HRDynamicFormBasePlugin {

    /**
     * 修改答复状态权限项
     */
    private static final String UPDATE_REPLY = "33F86+T2GCAY";

    /**
     * 修改总结果权限项
     */
    private static final String UPDATE_TOTAL_RESULT = "33F8=CSJ9FSZ";

    /**
     * 催促评价权限项
     */
    private static final String URGE_PERMIT = "1TWAZVNH6QR=";

    /**
     * 代评价权限项
     */
    private static final String TO_INTV = "33F8ILCQGROS";


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Of these keys, click acts only on closeevl and openevl; the other buttons are dispatched
        // by operation key in beforeDoOperation.
        this.addClickListeners(new String[]{
                "closeevl", "openevl", "agentevl", "writeevl", "operation", "viewevlinfo", "urgeevl"
        });
        // Registers for item clicks on toolbarap, the toolbar that setApplication hides when the
        // task status is not A.
        Toolbar scoreToolBar = this.getView().getControl("toolbarap");
        scoreToolBar.addItemClickListener(this);
    }

    /*
     * 打开页面-- 新建时触发
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        // interviewStatus is handed to the card builder, key_appFileTask must hold a Long task id,
        // and an intvorgfrm value of C later hides the cancel-interview button.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String interviewStatus = (String) customParams.get("interviewStatus");
        Long appFileTaskId = (Long) customParams.get("key_appFileTask");
        String intvOrgFrm = (String) customParams.get("intvorgfrm");
        DynamicObject appFileTask = TsrbsHelper.selectById(appFileTaskId, "tsirm_appfiletask");
        // With no task for the id the form stays blank: no header, no result label and no
        // evaluation cards are built.
        if (Objects.isNull(appFileTask)) {
            return;
        }
        // Evaluations are fetched by the task's interview group id and application id, so they
        // cover every interviewer of that group for this candidate.
        List<DynamicObject> intvEvlInfoList = IntvEvlHelper.getInstance()
                .selectIntvEvaluationByGroupIdAndApplicationId(appFileTask.getLong("intvgroup.id"),
                        appFileTask.getLong("application.id"));
        // Stream sorting is stable, so sorting by evaluation id and then by interviewer id yields
        // interviewer order with ties kept in evaluation-id order; e.g. (id 5, interviewer 2), (id
        // 3, interviewer 2), (id 9, interviewer 1) become 9, 3, 5.
        List<DynamicObject> sortIntvEvl = intvEvlInfoList.stream().sorted(
                Comparator.comparing(intvEvl -> intvEvl.getLong("id"))).sorted(
                Comparator.comparingLong(intvEvl -> intvEvl.getDynamicObject("interviewer").getLong("id"))).collect(
                Collectors.toList());
        // 候选人基础信息
        setApplication(appFileTask, intvOrgFrm);

        // 构建评分区域
        buildEvalPanel(sortIntvEvl, interviewStatus);
    }

    /**
     * Hides cancelIntv when the user lacks bar_cancelintv on tsirm_appfiletask in the request org;
     * setApplication may hide it again for other reasons but never shows it.
     */
    private void setPerm() {
        if (!IntvPermUtil.verifyHasPerm("tsirm_appfiletask", "bar_cancelintv", RequestContext.get().getOrgId())) {
            this.getView().setVisible(false, "cancelIntv");
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        // Runs before data is bound, so the evaluation area starts expanded with only the collapse
        // button visible, matching the toggle in click.
        super.beforeBindData(evt);
        // 隐藏展开按钮
        this.getView().setVisible(false, "openevl");
    }

    /*
     * 候选人基础信息及面试结果
     */
    private void setApplication(DynamicObject appFileTask, String intvOrgFrm) {
        // A missing application file or resume returns before the task is bound, so header fields,
        // result labels and the cancel button keep their metadata defaults.
        DynamicObject appFile = TsrbsHelper.selectById(appFileTask.getLong("application.id"), "tsirm_appfilemdl");
        if (Objects.isNull(appFile)) {
            return;
        }
        DynamicObject appres = appFile.getDynamicObject("appres");
        if (Objects.isNull(appres)) {
            return;
        }
        // Binding the task to appfiletask happens only after both lookups succeed.
        this.getModel().setValue("appfiletask", appFileTask);
        String appFileReply = appFileTask.getString("applicationanswer");
        //拒绝面试，则面试结果区域同样显示拒绝，且显示拒绝原因
        if ("C".equals(appFileReply)) {
            // The reason is wrapped in full-width brackets, e.g. a reason X shows as （X）; nothing
            // is set when the helper returns null.
            Optional.ofNullable(IntervEvalHelper.getRefuseReason(appFileTask)).ifPresent(refuseReason -> this.getModel().setValue("refusereason", "（".concat(refuseReason).concat("）")));
        }

        this.getModel().setValue("candidatepicture", appres.getString("photo"));
        this.getModel().setValue("intvcandate", appres.getString("fullname"));
        this.getModel().setValue("position", appFile.getString("position.name"));
        String evlStatus = appFileTask.getString("intvevlstatus");
        String taskStatus = appFileTask.getString("taskstatus");
        // Task status is passed alongside evaluation status because it overrides it in
        // setIntvResult.
        this.setIntvResult(evlStatus, taskStatus);
        // 面试任务关闭放弃面试
        if (!"A".equals(appFileTask.getString("taskstatus"))) {
            this.getView().setVisible(false, new String[]{"toolbarap"});
        }
        // Runs the cancel permission check only after the header fields are set, so it is skipped
        // when either early return above fires.
        setPerm();
        // The cancel-interview button stays only when the helper reports true and the page was not
        // opened with intvorgfrm C.
        CancelIntvResultEntity entity = IntvCheckHelper.checkAppFileIntv(appFileTask.getLong("id"));
        if ("C".equals(intvOrgFrm) || !entity.getResult()) {
            this.getView().setVisible(false, new String[]{"cancelIntv"});
        }
    }

    /**
     * Shows one of five result labels: task status wins (A shows processlabel, B cancellabel), and
     * only for other task statuses does evaluation status pick passlabel (A), nopasslabel (B) or
     * determinelabel (C); e.g. taskStatus C with evaluation status B shows nopasslabel. Any other
     * evaluation status returns early, so label visibility and the intvresult metadata are left as
     * they were.
     */
    public void setIntvResult(String intvEvlStatus, String taskStatus) {
        // Nothing is put into this map; it is the payload sent to updateControlMetadata for
        // intvresult after a label branch runs.
        Map<String, Object> map = new HashMap<>(16);
        if ("A".equals(taskStatus)) {
            this.getView().setVisible(true, new String[]{"processlabel"});
            this.getView().setVisible(false, new String[]{"determinelabel", "nopasslabel", "cancellabel", "passlabel"});
        } else if ("B".equals(taskStatus)) {
            this.getView().setVisible(true, new String[]{"cancellabel"});
            this.getView().setVisible(false, new String[]{"determinelabel", "nopasslabel", "passlabel", "processlabel"});
        } else if ("A".equals(intvEvlStatus)) {
            this.getView().setVisible(true, new String[]{"passlabel"});
            this.getView().setVisible(false, new String[]{"determinelabel", "processlabel", "nopasslabel", "cancellabel"});
        } else if ("B".equals(intvEvlStatus)) {
            this.getView().setVisible(true, new String[]{"nopasslabel"});
            this.getView().setVisible(false, new String[]{"passlabel", "cancellabel", "determinelabel", "processlabel"});
        } else {
            if (!"C".equals(intvEvlStatus)) {
                return;
            }
            this.getView().setVisible(true, new String[]{"determinelabel"});
            this.getView().setVisible(false, new String[]{"passlabel", "nopasslabel", "cancellabel", "processlabel"});
        }
        this.getView().updateControlMetadata("intvresult", map);


    }

    /*
     *构建评分区域
     */
    private void buildEvalPanel(List<DynamicObject> intvEvlInfoList, String interviewStatus) {
        // An empty list hides the evaluation panel and collapse button, yet the method goes on,
        // clearing the entry and creating no rows.
        if (CollectionUtils.isEmpty(intvEvlInfoList)) {
            this.getView().setVisible(false, "intvevlflex", "closeevl");
        }
        CardEntry cardEntry = this.getView().getControl("entryentity");
        // Existing rows are deleted first so that rebuilding never leaves stale or duplicate
        // cards.
        this.getModel().deleteEntryData("entryentity");
        // One setter collects field values for all rows, keyed by row index, so the rows are
        // created in a single batch after the loop.
        TableValueSetter vs = new TableValueSetter(new String[]{});
        for (int i = 0; i < intvEvlInfoList.size(); i++) {
            // The loop index doubles as the row index, so the child visibility set per row lines
            // up with the row the batch creates at that position.
            doBuildEvaluationPanel(vs, cardEntry, intvEvlInfoList.get(i), interviewStatus, i, intvEvlInfoList.size() - 1);
        }
        ((AbstractFormDataModel) this.getModel()).batchCreateNewEntryRow("entryentity", vs);
    }

    /**
     * For each evaluation, the card row's child visibility is set first and then its field values
     * are recorded into the shared setter.
     */
    private void doBuildEvaluationPanel(
            TableValueSetter vs, CardEntry cardEntry, DynamicObject evaluation,
            String interviewStatus, int rowIndex, int endIndex) {
        setChildHideByEvaluationStatus(cardEntry, evaluation, interviewStatus, rowIndex, endIndex);
        setEveryRowData(vs, evaluation, rowIndex);

    }

    /**
     * Apart from the result labels set in cardIntvEvlStatusHandle, every step here only hides, so
     * a child hidden by an earlier rule stays hidden whatever later rules decide.
     */
    private void setChildHideByEvaluationStatus
            (CardEntry cardEntry, DynamicObject evaluation, String interviewStatus, int rowIndex, int endIndex) {
        // The task referenced by the evaluation itself, not the page's task, decides the
        // task-status rule below.
        DynamicObject intvtask = evaluation.getDynamicObject("appfiletask");
        // 无催促评价权限时隐藏催促评价按钮
        if (!IntvPermUtil.verifyHasPerm("tsirm_appfiletask", "bar_list_urgeevl", RequestContext.get().getOrgId())) {
            cardEntry.setChildVisible(false, rowIndex, new String[]{"urgeevl"});
        }
        // 面试尚未开始时隐藏催促评价按钮
        DynamicObject intvGroup = evaluation.getDynamicObject("intvgroup");
        // Urge stays hidden until the group's interview date and start time lie in the past; with
        // no group this check hides nothing.
        if (Objects.nonNull(intvGroup) && !IntvDateUtil.intvTimeIsBeforeNow(intvGroup.getDate("intvdate"), intvGroup.getLong("intvstarttime"))) {
            cardEntry.setChildVisible(false, rowIndex, new String[]{"urgeevl"});
        }
        if (Objects.nonNull(intvtask)) {
            String taskStatus = intvtask.getString("taskstatus");
            // Any task status other than A removes the urge, write and agent-evaluation buttons
            // from the row.
            if (!"A".equals(taskStatus)) {
                cardEntry.setChildVisible(false, rowIndex, "urgeevl", "writeevl", "agentevl");
            }
        }
        String status = evaluation.getString("interviewstatus");
        String handleStatus = evaluation.getString("handlestatus");
        DynamicObject interviewer = evaluation.getDynamicObject("interviewer");
        String intvResult = evaluation.getString("intvevlrslt");
        // 根据当前用户是否为面试官来判断是否自己评价 还是代评价
        if ("A".equals(handleStatus)) {
            // If the current user is the row's interviewer, keyEvl is agentevl and that button is
            // hidden, leaving writeevl; otherwise writeevl is hidden, leaving agentevl. E.g.
            // interviewer pk 100 and current user 100 hide agentevl and urgeevl.
            boolean isInterviewer = interviewer.getPkValue().equals(TSCRequestContext.getUserId());
            String keyEvl = !isInterviewer ? "writeevl" : "agentevl";
            // 如果是代评价的话 应该没有催促评价 所以应该去掉催促评价按钮
            if ("agentevl".equals(keyEvl)) {
                cardEntry.setChildVisible(false, rowIndex, new String[]{"urgeevl"});
            }
            //无论是自己评价还是代评价，则不允许查看评价信息或者展示左右括号、评价文本框等信息
            cardEntry.setChildVisible(false, rowIndex, new String[]{keyEvl, "evlinfopanelap", "viewevlinfo", "evlcardentry"});

        } else {
            // Any handle status other than A hides all three action buttons, leaving only the
            // view-related children.
            cardEntry.setChildVisible(false, rowIndex,
                    new String[]{"writeevl", "agentevl", "urgeevl"});
        }
        // Interview status A repeats the interviewer-dependent hiding and hides the evaluation
        // info children as well.
        if ("A".equals(status)) {
            boolean isInterviewer = interviewer.getPkValue().equals(TSCRequestContext.getUserId());
            String keyEvl = !isInterviewer ? "writeevl" : "agentevl";
            cardEntry.setChildVisible(false, rowIndex, keyEvl, "evlinfopanelap", "viewevlinfo", "evlcardentry");
        } else if ("B".equals(status)) {
            // Status B hides the bracketed evaluator-name group, which setEveryRowData fills only
            // for status C.
            cardEntry.setChildVisible(false, rowIndex, "left_brackets,interviewevaluator,agentevlendlabel,right_brackets".split(","));
        } else if ("C".equals(interviewStatus)) {
            cardEntry.setChildVisible(false, rowIndex, new String[]{"evlinfopanelap", "cardentryflexpanelap"});
        }

        // 根据面试评价 则需要设置 结论为 通过、不通过、待定
        cardIntvEvlStatusHandle(status, handleStatus, intvResult, cardEntry, rowIndex);

        // 评价内容为空时隐藏
        if (StringUtils.isEmpty(evaluation.getString("interviewcontent"))) {
            cardEntry.setChildVisible(false, rowIndex, new String[]{"labelap6"});
        }
    }

    /**
     * Shows one of four result labels on the row: card_notevl wins when handle status or interview
     * status is A; otherwise result A gives card_pass, B card_nopass, and anything else, including
     * null, card_determine.
     */
    private void cardIntvEvlStatusHandle
            (String intverStaus, String handleStatus, String intvResult, CardEntry cardEntry, int rowIndex) {
        if ("A".equals(handleStatus) || "A".equals(intverStaus)) {
            cardEntry.setChildVisible(true, rowIndex, "card_notevl");
            cardEntry.setChildVisible(false, rowIndex, new String[]{"card_determine", "card_nopass", "card_pass"});
        } else if ("A".equals(intvResult)) {
            cardEntry.setChildVisible(true, rowIndex, "card_pass");
            cardEntry.setChildVisible(false, rowIndex, new String[]{"card_determine", "card_nopass", "card_notevl"});
        } else if ("B".equals(intvResult)) {
            cardEntry.setChildVisible(true, rowIndex, "card_nopass");
            cardEntry.setChildVisible(false, rowIndex, new String[]{"card_notevl", "card_pass", "card_determine"});
        } else {
            cardEntry.setChildVisible(true, rowIndex, new String[]{"card_determine"});
            cardEntry.setChildVisible(false, rowIndex, new String[]{"card_notevl", "card_pass", "card_nopass"});
        }


    }

    /*
     * 设置每行评价卡片数据
     */
    private void setEveryRowData(TableValueSetter vs, DynamicObject evaluation, int rowIndex) {
        DynamicObject interviewer = evaluation.getDynamicObject("interviewer");
        String status = evaluation.getString("interviewstatus");
        long evlId = evaluation.getLong("id");
        // The evaluation's round id is matched against tsirm_intvroundtpl, and only the first
        // returned record is used.
        QFilter qFilter = new QFilter("id", "=", evaluation.getLong("round.id"));
        List<DynamicObject> intvRoundList = TsrbsHelper.selectByFilter("roundid, interviewevl", qFilter.toArray(), "tsirm_intvroundtpl");
        // With no matching round template, evltableid is left unset for this row, and the
        // evaluation pages opened later receive that row's value as it stands.
        if (!CollectionUtils.isEmpty(intvRoundList)) {
            // 取面试轮次对应的评价表
            vs.set("evltableid", intvRoundList.get(0).getLong("interviewevl"), rowIndex);
        }
        // The whole evaluation, its id and pk are stored; beforeDoOperation later reads evlid and
        // evltableid back from the current row.
        vs.set("evaluation", evaluation, rowIndex);
        vs.set("evlid", evlId, rowIndex);
        vs.set("pkvalue", evaluation.getPkValue(), rowIndex);
        vs.set("interviewer", interviewer.getString("name"), rowIndex);

        // Only statuses B and C carry an evaluation time and content; the time is formatted with a
        // localisable pattern whose default is yyyy-MM-dd HH:mm.
        if ("B".equals(status) || "C".equals(status)) {
            String evaluationAt = HRDateTimeUtils.format(
                    evaluation.getDate("interviewevaluationtime"),
                    ResManager.loadKDString("yyyy-MM-dd HH:mm", "IntvEvlBaseEdit_10",
                            "tsc-tsirm-formplugin"));
            vs.set("interviewevaluationtime", evaluationAt, rowIndex);
            vs.set("interviewcontent", evaluation.get("interviewcontent"), rowIndex);

        }
        // Only status C shows who entered the evaluation, matching the bracket group that is
        // hidden for status B.
        if ("C".equals(status)) {
            vs.set("interviewevaluator",
                    evaluation.getDynamicObject("interviewevaluator").getString("name"), rowIndex);
        }

    }

    /*
     * 按操作类型分发处理
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();

        // A modal parameter carrying the task id is prepared for every operation, though only the
        // three modify branches open it.
        FormShowParameter showParameter = getShowParameter();
        // The caller's pageId is forwarded so the child form keeps the same page context.
        String pageId = (String) this.getView().getFormShowParameter().getCustomParam("pageId");
        showParameter.setCustomParam("pageId", pageId);
        // Evaluation branches act on the entry row that is current when the operation fires,
        // reading evlid and evltableid from it.
        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject intvEvl = this.getModel().getEntryRowEntity("entryentity", index);
        long currUserId = RequestContext.get().getCurrUserId();
        switch (operate.getOperateKey()) {
            case "modifysignstatus":
                // 更新签到状态
                modifySignStatus(showParameter);

                break;
            case "modifyreply":
                // 更新答复状态
                boolean b = PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_appfiletask", UPDATE_REPLY);
                if (!b) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("无\"面试管理\"的\"修改答复状态\"权限，请联系管理员。",
                                    "IntervEvalBasePlugin_6", "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }
                modifyReply(showParameter);
                break;
            case "modifytotalresult":
                // 更新总结果
                if (!PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_appfiletask", UPDATE_TOTAL_RESULT)) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("无\"面试管理\"的\"修改总结果\"权限，请联系管理员。",
                                    "IntervEvalBasePlugin_8", "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }
                modifyTotalResult(showParameter);
                break;
            case "viewevlinfo":
                // For viewing and urging, a failed check also cancels the operation in addition to
                // showing the error.
                if (!PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_appfiletask", "47150e89000000ac")) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("无\"面试管理\"的\"查看\"权限，请联系管理员。", "IntvInfoPlugin_10", "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }
                // Jurisdiction over the task is checked inside the handler before the view page
                // opens.
                viewEvlInfoHandle(intvEvl);
                break;
            case "urgeevl":
                if (!PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_appfiletask", URGE_PERMIT)) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("无\"面试管理\"的\"催促评价\"权限，请联系管理员。", "UrgePlugin_0",
                                    "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }
                urgEvlHandle(intvEvl);
                break;
            case "agentevl":
                // The agent permission check happens inside evlHandle, keyed on this form id.
                evlHandle(intvEvl, "tsirm_intvevl_agent");
                break;
            case "writeevl":
                evlHandle(intvEvl, "tsirm_intvevl");
                break;
            default:
                break;
        }

    }

    /**
     * Copies the page's key_appFileTask into the new parameter under appfiletask, which the modify
     * methods read back as a Long; the modal show type is set only when an open style object
     * exists.
     */
    private FormShowParameter getShowParameter() {
        FormShowParameter showParameter = new FormShowParameter();
        OpenStyle openStyle = showParameter.getOpenStyle();
        showParameter.setCustomParam("appfiletask", this.getView().getFormShowParameter().getCustomParam("key_appFileTask"));
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
        return showParameter;
    }

    private void modifyTotalResult(FormShowParameter showParameter) {
        // Two gates precede opening: invokeOperate with mod_total_result must return true, then
        // the user must still have jurisdiction over the task.
        if (!IntvOperateUtils.invokeOperate(this.getView(), "mod_total_result")) {
            return;
        }
        Long taskId = (Long) showParameter.getCustomParam("appfiletask");
        // Losing jurisdiction shows an OK confirm with no callback id, so closing it triggers
        // nothing in confirmCallBack.
        if (!IntvJurisdictionService.getInstance().isHasIntvJur(taskId, "appfiletask")) {
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的“面试安排详情页”查询权限已发生变更，无法继续操作，请重新打开页面",
                    "IntvJurisdictionService_0", "tsc-tsirm-formplugin"), MessageBoxOptions.OK);
            return;
        }
        showParameter.setFormId("tsirm_modifytotalresult");
        // 在界面关闭后会触发 触发业务
        showParameter.setCloseCallBack(new CloseCallBack(this, "totalResult"));
        this.getView().showForm(showParameter);
    }

    private void modifyReply(FormShowParameter showParameter) {
        // Gated on invokeOperate with mod_reply_stat before the jurisdiction check, as for the
        // total result.
        if (!IntvOperateUtils.invokeOperate(this.getView(), "mod_reply_stat")) {
            return;
        }
        Long taskId = (Long) showParameter.getCustomParam("appfiletask");
        if (!IntvJurisdictionService.getInstance().isHasIntvJur(taskId, "appfiletask")) {
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的“面试安排详情页”查询权限已发生变更，无法继续操作，请重新打开页面",
                    "IntvJurisdictionService_0", "tsc-tsirm-formplugin"), MessageBoxOptions.OK);
            return;
        }
        showParameter.setFormId("tsirm_modifyreply");
        // The reply action id matches no branch in closedCallBack, so closing this form only
        // refreshes this view.
        showParameter.setCloseCallBack(new CloseCallBack(this, "reply"));
        this.getView().showForm(showParameter);
    }

    private void modifySignStatus(FormShowParameter showParameter) {
        // Unlike the other two modify operations, no invokeOperate gate runs first; only the
        // jurisdiction check guards opening tsirm_modifysignstatus.
        Long taskId = (Long) showParameter.getCustomParam("appfiletask");
        if (!IntvJurisdictionService.getInstance().isHasIntvJur(taskId, "appfiletask")) {
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的“面试安排详情页”查询权限已发生变更，无法继续操作，请重新打开页面",
                    "IntvJurisdictionService_0", "tsc-tsirm-formplugin"), MessageBoxOptions.OK);
            return;
        }
        showParameter.setFormId("tsirm_modifysignstatus");
        // As with reply, this action id only leads to the refresh of this view in closedCallBack.
        showParameter.setCloseCallBack(new CloseCallBack(this, "signinstatus"));
        this.getView().showForm(showParameter);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Toggles the evaluation area: closeevl hides flexpanelap5 and swaps to openevl, openevl
        // reverses it; other registered keys have no effect here.
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("closeevl".equals(key)) {
            this.getView().setVisible(false, "flexpanelap5");
            this.getView().setVisible(false, "closeevl");
            this.getView().setVisible(true, "openevl");
        } else if ("openevl".equals(key)) {
            this.getView().setVisible(true, "flexpanelap5");
            this.getView().setVisible(false, "openevl");
            this.getView().setVisible(true, "closeevl");
        }
    }

    /*
     *评价跳转页面
     */
    private void evlHandle(DynamicObject intvEvl, String evlForm) {
        // 代评价
        if ("tsirm_intvevl_agent".equals(evlForm)) {
            // 校验代评价权限
            long currUserId = RequestContext.get().getCurrUserId();
            // Only the agent form needs TO_INTV; writing one's own evaluation skips this check.
            boolean b = PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_appfiletask", TO_INTV);
            if (!b) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("无\"面试管理\"的\"代评价\"权限，请联系管理员。", "IntvInfoPlugin_0",
                                "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
        }
        // The task id comes from the page parameters, not from the evaluation row, so jurisdiction
        // is checked on the page's task.
        Long appFileTaskId = (Long) getView().getFormShowParameter().getCustomParam("key_appFileTask");
        if (!IntvJurisdictionService.getInstance().isHasIntvJur(appFileTaskId, "appfiletask")) {
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的“面试安排详情页”查询权限已发生变更，无法继续操作，请重新打开页面",
                    "IntvJurisdictionService_0", "tsc-tsirm-formplugin"), MessageBoxOptions.OK);
            return;
        }
        // Both warning confirms use callback id writeevl, so closing either makes confirmCallBack
        // refresh the grandparent view.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("writeevl");
        // Left true opens the page regardless of right; left false with right true means the
        // interview has ended; left false with right false means the evaluation was already given.
        Pair<Boolean, Boolean> flag = IntervEvalHelper.selectIntvStateByPk(intvEvl.getString("evlid"));

        if (!flag.getLeft() && flag.getRight()) {
            this.getView().showConfirm(ResManager.loadKDString("该面试已结束,不能重复操作", "IntvTemplatePlugin_4",
                            "tsc-tsrbs-formplugin"),
                    MessageBoxOptions.OKCancel, confirmCallBackListener);
            return;
        }
        if (!flag.getLeft() && !flag.getRight()) {
            this.getView().showConfirm(ResManager.loadKDString("该面试评价信息已被评价,不能重复操作", "IntvTemplatePlugin_4",
                            "tsc-tsrbs-formplugin"),
                    MessageBoxOptions.OKCancel, confirmCallBackListener);
            return;
        }
        // Opens the chosen form in edit mode with this class as close-callback target, so its
        // submit comes back through closedCallBack as evlFormSubmit.
        this.showIntvEvlPage(intvEvl.getString("evlid"), intvEvl.getString("evltableid"), "edit",
                this.getClass().getName(), this.getView(), null, evlForm);


    }

    /*
     * 催促评价
     */
    private void urgEvlHandle(DynamicObject intvEvl) {
        // Gated on invokeOperate with urge_evl, then on jurisdiction over the page's task.
        if (!IntvOperateUtils.invokeOperate(this.getView(), "urge_evl")) {
            return;
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Long appFileTaskId = (Long) customParams.get("key_appFileTask");
        if (!IntvJurisdictionService.getInstance().isHasIntvJur(appFileTaskId, "appfiletask")) {
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的“面试安排详情页”查询权限已发生变更，无法继续操作，请重新打开页面",
                    "IntvJurisdictionService_0", "tsc-tsirm-formplugin"), MessageBoxOptions.OK);
            return;
        }
        // The evaluation is reloaded from tsirm_intvevl by the row's evlid, and its intvtask
        // reference goes to the urge helper with the page's single task id.
        DynamicObject intvEvlById = BaseHelper.selectById(intvEvl.getLong("evlid"), "tsirm_intvevl");
        DynamicObject intvtask = intvEvlById.getDynamicObject("intvtask");
        // 调用公共业务API
        IntvUrgeResultEntity entity = IntvUrgeHelper.urgeIntvevl(Collections.singletonList(appFileTaskId), intvtask);
        // 调用结果处理
        resultHandle(entity);
    }

    /*
     * 查看评价信息 跳转到评价查看页面
     */
    private void viewEvlInfoHandle(DynamicObject intvEvl) {
        // Unlike evlHandle, no evaluation-state check is made; after the jurisdiction check the
        // evaluation opens in view mode with the same close callback class.
        Long appFileTaskId = (Long) this.getView().getFormShowParameter().getCustomParam("key_appFileTask");
        if (!IntvJurisdictionService.getInstance().isHasIntvJur(appFileTaskId, "appfiletask")) {
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的“面试安排详情页”查询权限已发生变更，无法继续操作，请重新打开页面",
                    "IntvJurisdictionService_0", "tsc-tsirm-formplugin"), MessageBoxOptions.OK);
            return;
        }
        QuestionnaireHelper.showTsirmIntvEvlPage(intvEvl.getString("evlid"),
                intvEvl.getString("evltableid"), "view",
                this.getClass().getName(), this.getView(), null, "tsirm_intvevl");
    }

    /**
     * 处理结果
     */
    public void resultHandle(IntvUrgeResultEntity entity) {
        // Success shows one notification; on failure only the first entry of showMessages is
        // shown, so a failed result must carry at least one message.
        IFormView adminView = this.getView();
        if (entity.isUtgeCheckRes()) {
            // 成功直接提示成功
            adminView.showSuccessNotification(ResManager.loadKDString("催促成功", "UergePlugin_0", "tsc-tsirm-formplugin", new Object[0]));
            // 不成功 直接提示结果
        } else {
            adminView.showTipNotification(entity.showMessages.get(0));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // This view is refreshed after any child form closes, including the reply and sign-in
        // forms, before the action-specific handling.
        this.getView().invokeOperation("refresh");
        if ("evlFormSubmit".equals(closedCallBackEvent.getActionId())) {
            // The evaluation form returns a map; the grandparent is refreshed only when the map is
            // non-empty and its change entry is true.
            Map<String, Object> returnMap = (Map) closedCallBackEvent.getReturnData();
            if (!CollectionUtils.isEmpty(returnMap) && (Boolean) returnMap.get("change")) {
                refreshParentView();
            }
            // 修改为通过、不通过、待定
        } else if ("totalResult".equals(closedCallBackEvent.getActionId())) {
            // The total-result form returns a Boolean; null or false skips the parent refresh.
            Boolean returnFlag = (Boolean) closedCallBackEvent.getReturnData();
            if (Objects.nonNull(returnFlag) && returnFlag) {
                refreshParentView();
            }
        }
    }


    /**
     * 确认框关闭后刷新父页面
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Either callback id refreshes the grandparent view whichever button closed the box, OK or
        // Cancel.
        if ("urgeevl".equals(messageBoxClosedEvent.getCallBackId())
                || "writeevl".equals(messageBoxClosedEvent.getCallBackId())) {
            refreshParentView();
        }
    }

    private void refreshParentView() {
        // Refreshes the view two levels up, not the direct parent; sendFormAction then passes that
        // view's pending actions out through this request so the refresh reaches the client.
        IFormView argView = this.getView().getParentView().getParentView();
        argView.invokeOperation("refresh");
        this.getView().sendFormAction(argView);
    }

    /**
     * 打开评价表单页面
     *
     * @param evlId        评价实体id
     * @param evlFormId    评价表单id
     * @param sourceType   页面状态 view查看 add新增 edit 编辑
     * @param classFullName 关闭回调插件类名
     * @param view         视图
     */
    private void showIntvEvlPage(String evlId, String evlFormId, String sourceType, String classFullName,
                                 IFormView view, Object previewData, String evlForm) {
        // pageId is read from the given view's own parameters and forwarded, as beforeDoOperation
        // does for the modify forms.
        String pageId = (String) view.getFormShowParameter().getCustomParam("pageId");
        // 建立表单框
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(evlForm);
        // The evaluation id is both the bill pk and the evlId parameter, so the opened form loads
        // that record.
        showParameter.setPkId(evlId);
        showParameter.setCustomParam("evlId", evlId);
        showParameter.setCustomParam("evlFormId", evlFormId);
        showParameter.setCustomParam("sourceType", sourceType);
        showParameter.setCustomParam("previewData", previewData);
        showParameter.setCustomParam("pageId", pageId);
        // A close callback is registered only when a class name is given; evlHandle passes this
        // class's name.
        if (HRStringUtils.isNotEmpty(classFullName)) {
            showParameter.setCloseCallBack(new CloseCallBack(classFullName, "evlFormSubmit"));
        }
        // Opened modally so the evaluation must be closed before this page is used again.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

}
