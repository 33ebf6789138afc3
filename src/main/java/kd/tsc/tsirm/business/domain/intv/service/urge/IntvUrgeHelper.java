/*
 * Sends reminder messages for interview tasks: interviewers are asked to fill in evaluations, and
 * candidates are emailed to answer an invitation. Both public methods reload each task from
 * "tsirm_appfiletask" and act only when its taskstatus is "A". Each skipped task or evaluation
 * appends a line to the result's showMessages, and any message that goes out sets the result's
 * success flag. The result title is set up front to the failure text, so callers can show it with
 * the skip lines when nothing was sent.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 催促：给面试任务的面试官发催评价消息，给候选人发催答复消息。
 */
public class IntvUrgeHelper {

    private IntvUrgeHelper() {
    }

    /**
     * 面试进行中时给面试官发催评价消息：给了面试官任务时只催该面试官，否则催各任务下待评价的面试官；不能催促时给出提示。
     */
    public static IntvUrgeResultEntity urgeIntvevl(List<Long> appFileTaskIds, DynamicObject intvTask) {
        IntvUrgeResultEntity result = new IntvUrgeResultEntity();
        // The title is set before any check, so it is present on every returned result, whether or
        // not reminders went out.
        result.setShowTitileMessage(ResManager.loadKDString("催促评价失败", "IntvUrgeHelper_3", "tsc-tsirm-business"));
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("tsirm_appfiletask");
        if (intvTask != null) {
            // In the single-interviewer branch only the first task id is read; an empty list
            // leaves task null and falls into the "already ended" message.
            DynamicObject task = appFileTaskIds.isEmpty() ? null : taskHelper.queryOne(appFileTaskIds.get(0));
            // The reminder is skipped when the task is missing, its status is not "A", or the
            // given interviewer task has no interviewer.
            if (task == null || !"A".equals(task.getString("taskstatus")) || intvTask.getDynamicObject("interviewer") == null) {
                result.showMessages.add(ResManager.loadKDString("面试已结束，无需催促。", "IntvUrgeHelper_0", "tsc-tsirm-business"));
                return result;
            }
            // The receiver comes from the interviewer task, while the candidate name in the text
            // comes from the reloaded task.
            sendEvlUrge(intvTask.getLong("interviewer.id"), task.getString("application.name"));
            // This branch returns right after one reminder and never consults the evaluation
            // table.
            result.setUtgeCheckRes(true);
            return result;
        }
        HRBaseServiceHelper evlHelper = new HRBaseServiceHelper("tsirm_intvevl");
        // Each task is checked on its own, so one ended task does not stop reminders for the
        // others.
        for (Long taskId : appFileTaskIds) {
            DynamicObject task = taskHelper.queryOne(taskId);
            // When the task is missing, the name is empty and the skip message starts with just
            // the separator.
            String name = task == null ? "" : task.getString("application.name");
            if (task == null || !"A".equals(task.getString("taskstatus"))) {
                result.showMessages.add(String.format(ResManager.loadKDString("%s：面试已结束，无需催促。", "IntvUrgeHelper_4", "tsc-tsirm-business"), name));
                continue;
            }
            // Every evaluation row of the task is examined, so a task with two pending evaluations
            // sends two reminders.
            for (DynamicObject evl : evlHelper.query("id,interviewer,interviewstatus", new QFilter[] {new QFilter("appfiletask", "=", taskId)})) {
                // Only evaluations whose interviewstatus is "A" are urged; any other value adds a
                // skip line for that evaluation.
                if (!"A".equals(evl.getString("interviewstatus"))) {
                    result.showMessages.add(String.format(ResManager.loadKDString("%s：面试官已评价，已跳过。", "IntvUrgeHelper_5", "tsc-tsirm-business"), name));
                    continue;
                }
                sendEvlUrge(evl.getLong("interviewer.id"), name);
                // Once set, the flag stays true even if later tasks or evaluations are skipped.
                result.setUtgeCheckRes(true);
            }
        }
        return result;
    }

    /**
     * 给未答复的候选人发催答复消息（邮件）；已答复或面试已结束的跳过并给出提示。
     */
    public static IntvUrgeResultEntity urgeAppAnswer(List<Long> appFileTaskIds) {
        IntvUrgeResultEntity result = new IntvUrgeResultEntity();
        result.setShowTitileMessage(ResManager.loadKDString("催促答复失败", "IntvUrgeHelper_6", "tsc-tsirm-business"));
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("tsirm_appfiletask");
        for (Long taskId : appFileTaskIds) {
            DynamicObject task = taskHelper.queryOne(taskId);
            String name = task == null ? "" : task.getString("application.name");
            // The candidate is emailed only when the task exists and both taskstatus and
            // applicationanswer are "A"; otherwise the task is skipped.
            if (task == null || !"A".equals(task.getString("taskstatus")) || !"A".equals(task.getString("applicationanswer"))) {
                result.showMessages.add(String.format(ResManager.loadKDString("%s：已答复或面试已结束，已跳过。", "IntvUrgeHelper_7", "tsc-tsirm-business"), name));
                continue;
            }
            MessageInfo message = new MessageInfo();
            // The message is sent by email, with the single candidate address passed under the
            // "email" parameter key as a one-element list.
            message.setNotifyType("email");
            Map<String, Object> params = new HashMap<>(1);
            params.put("email", Collections.singletonList(task.getString("application.email")));
            message.setParams(params);
            message.setTitle(ResManager.loadKDString("请尽快答复面试邀请", "IntvUrgeHelper_8", "tsc-tsirm-business"));
            message.setContent(String.format(ResManager.loadKDString("%s，请尽快答复%s的面试邀请。", "IntvUrgeHelper_9", "tsc-tsirm-business"),
                    name, task.getString("argintv.interviewtitle")));
            MessageCenterServiceHelper.sendMessage(message);
            result.setUtgeCheckRes(true);
        }
        return result;
    }

    /**
     * Sends one in-system message to a single user id, naming the candidate in the text.
     */
    private static void sendEvlUrge(long interviewerId, String candidateName) {
        MessageInfo message = new MessageInfo();
        List<Long> receivers = new ArrayList<>(1);
        receivers.add(interviewerId);
        message.setUserIds(receivers);
        message.setTitle(ResManager.loadKDString("请尽快填写面试评价", "IntvUrgeHelper_1", "tsc-tsirm-business"));
        message.setContent(String.format(ResManager.loadKDString("请尽快填写%s的面试评价。", "IntvUrgeHelper_2", "tsc-tsirm-business"),
                candidateName));
        MessageCenterServiceHelper.sendMessage(message);
    }
}
