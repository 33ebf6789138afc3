/*
 * A feedback form for a single resume-filter task whose id arrives in the "resTaskId" custom
 * parameter. preOpenForm cancels opening when the id is missing or the task does not exist.
 * afterBindData shows the filter remark from the linked "resscr" record and stores the id in the
 * "restaskid" field. Submit goes through clickEventMap to submitData, which re-reads the task by
 * the stored id. If the task is already at status "3", it shows a modal popup. Otherwise it writes
 * the conclusion, opinion and time, completes the task, updates the application file, logs the
 * operation, runs lockRightResume and refreshes the parent.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.operate.service.AppfileOpRecordService;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumerFilterBiz;
import kd.tsc.tsirm.common.enums.resumefilter.ResumeFilterConclusionEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 筛选反馈IR编辑
 */
public class ResumeFilterFeedbackIREdit extends AbstractFormPlugin {
    /**
     * RES_TASK_ID names the custom parameter and RESTASKID names the model field; the two differ
     * only in letter case.
     */
    private static final String RES_TASK_ID = "resTaskId";
    private static final String SUBMIT = "submit";

    private static final String FILTERREMARKTITLE = "filterremarktitle";
    private static final String FILTERREMARK = "filterremark";
    private static final String REMARKCONCLUSION = "remarkconclusionradio";
    private static final String FILTEROPINION = "filteropinion";
    private static final String RESTASKID = "restaskid";


    /**
     * Maps a button key to the action it runs; only SUBMIT is registered, in the constructor.
     */
    private Map<String, Consumer> clickEventMap = new HashMap<>(16);

    public ResumeFilterFeedbackIREdit() {
        super();
        clickEventMap.put(SUBMIT, evt -> submitData());
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        Object resTaskId = evt.getFormShowParameter().getCustomParam(RES_TASK_ID);
        // Opening is cancelled with a message before the later handlers query a task that is
        // missing.
        if (resTaskId == null || !ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.isExists(resTaskId)) {
            //未获取到筛选任务
            evt.setCancel(true);
            evt.setCancelMessage(ResManager.loadKDString("未获取到筛选任务", "ResumeFilterBillEdit_13", "tsc-tsrbs-formplugin", new Object[0]));
        }
    }


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Registering SUBMIT makes its clicks reach click(), where the key is looked up in
        // clickEventMap.
        this.addClickListeners(SUBMIT);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Button) evt.getSource()).getKey();
        // The button key selects the handler; the submit handler ignores the event argument.
        Consumer consumer = clickEventMap.get(key);
        consumer.accept(evt);
    }

    private void submitData() {
        // 筛选结论
        String remarkConclusion = (String) this.getModel().getValue(REMARKCONCLUSION);
        //筛选结论是否有效
        boolean hasType = ResumeFilterConclusionEnum.checkType(remarkConclusion);
        //筛选结论已填写且有效
        if (remarkConclusion != null && hasType) {
            // The task is re-read at submit time so a feedback given meanwhile is detected below.
            // 修复：afterBindData 把任务ID记在字段 restaskid，这里原先读 resTaskId（参数名），取到 null 后每次提交都空指针
            DynamicObject resFiTaskObject = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.queryOne(this.getModel().getValue(RESTASKID));
            // 筛选任务已反馈，提示用户
            if ("3".equals(resFiTaskObject.getString("filterfeedbackstatus"))) {
                // Status "3" marks a task that already has feedback. The modal warns the user and
                // nothing is written, so the earlier feedback stays as it is.
                showTips("tsirm_rsmflconfirmpopir");
                return;
            }

            // 筛选反馈 设置筛选反馈的值
            resFiTaskObject.set("filterfeedbackstatus", "3");
            resFiTaskObject.set("filterfeedbackconclusion", remarkConclusion);
            resFiTaskObject.set("filteropinion", this.getModel().getValue(FILTEROPINION));
            // The current local time is converted through the system zone into a java.util.Date.
            resFiTaskObject.set("filterfeedbackcontime", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));

            // 办结任务
            ResumerFilterBiz.init().completeTask(resFiTaskObject);

            //更新应聘档案的筛选反馈信息
            Long appFileId = resFiTaskObject.getDynamicObject("appfile").getLong("id");
            // The application file is found through the task's "appfile" reference and updated
            // after the task change.
            AppFileDataHelper.updateAppFileFilterFeedBackData(Collections.singletonList(appFileId));

            //记录筛选反馈操作记录
            AppfileOpRecordService.getInstance().addResumeFilterFeedback(Collections.singletonList(resFiTaskObject));

            //提示“提交成功”
            this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("提交成功", "FilterFeedbackEdit_0", "tsc-tsrbs-formplugin", new Object[0]));

            // 筛选提人
            ResumeFilterHelper.getInstance().lockRightResume(remarkConclusion, Collections.singletonList(resFiTaskObject));

            // The parent refresh runs after all writes, so it can show the new status.
            refreshParentPage();
        } else {
            IFormView parentView;
            if ((parentView = this.getView().getParentView()) != null) {
                //请反馈筛选结论
                parentView.showTipNotification(ResManager.loadKDString("请反馈筛选结论", "ResumeFilterBillEdit_12", "tsc-tsrbs-formplugin", new Object[0]));
                // The tip is shown on the parent and pushed to it with sendFormAction; with no
                // parent, nothing is shown.
                this.getView().sendFormAction(parentView);
            }

        }
    }

    private void showTips(String formId) {
        //反馈有最终状态，不允许修改，给出提示弹窗
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        // The text goes in the "message" custom parameter, the key that
        // ResumeFilterConfirmIRPlugin reads into its label.
        showParameter.setCustomParam("message", ResManager.loadKDString("你已经操作过这份简历，请勿重复操作。",
                "FilterFeedbackEdit_1", "tsc-tsrbs-formplugin", new Object[0]));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        Object resTaskId = this.getView().getFormShowParameter().getCustomParam(RES_TASK_ID);
        DynamicObject resFiTaskObject = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.queryOne(resTaskId);
        //已反馈则不再初始化页面
        if (resFiTaskObject.getInt("filterfeedbackstatus") == Integer.parseInt("3")) {
            this.getModel().setValue(RESTASKID, resTaskId);
            return;
        }
        //筛选备注
        DynamicObject filterRecommendObject = resFiTaskObject.getDynamicObject("resscr");
        // With no linked record or an empty remark, both the title and the remark label are
        // hidden.
        if (filterRecommendObject == null || StringUtils.isEmpty(filterRecommendObject.getString("txtfilterremarks"))) {
            this.getView().setVisible(false, FILTERREMARKTITLE);
            this.getView().setVisible(false, FILTERREMARK);
        } else {
            Label remarkLab = this.getControl(FILTERREMARK);
            remarkLab.setText(filterRecommendObject.getString("txtfilterremarks"));
        }

        //记录筛选任务ID
        this.getModel().setValue(RESTASKID, resTaskId);
    }

    private void refreshParentPage() {
        IFormView parentView;
        if ((parentView = this.getView().getParentView()) != null) {
            parentView.invokeOperation("refresh");
            this.getView().sendFormAction(parentView);
        }
    }
}
