/*
 * Changes stored interview task rows in "tsirm_appfiletask" and interview arrangements in
 * "tsirm_argintv". cancelIntv sets qualifying tasks to status "B", and can then set to "C" any
 * arrangement left with no enabled task in status "A". The update methods each reload a task by id
 * and overwrite one field. Every write reloads the stored row first, so only the id and argintv.id
 * of the passed-in objects matter.
 */
package kd.tsc.tsirm.business.domain.intv.service.util;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试详情的修改：取消面试，修改答复状态、签到状态与总结果。
 */
public class IntvDetailUtil {

    private static final String ENTITY_TASK = "tsirm_appfiletask";

    private static final String ENTITY_ARGINTV = "tsirm_argintv";

    private IntvDetailUtil() {
    }

    /**
     * 取消投递任务（状态 B）；cancelArgIntv 时，其面试安排已没有进行中的任务的，安排也取消（状态 C）。
     * 给出面试安排时只取消该安排。有任务被取消时为 true。
     */
    public static Boolean cancelIntv(DynamicObject argIntv, List<DynamicObject> appFileTasks, Boolean cancelArgIntv) {
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(ENTITY_TASK);
        // Collects the arrangement ids of cancelled tasks in first-seen order, and deduplicates
        // them so each arrangement is checked once.
        Set<Long> argIntvIds = new LinkedHashSet<>();
        boolean cancelled = false;
        for (DynamicObject task : appFileTasks) {
            // When an arrangement is given, tasks belonging to other arrangements are skipped by
            // comparing their long ids.
            if (argIntv != null && argIntv.getLong("id") != task.getLong("argintv.id")) {
                continue;
            }
            // The task is reloaded so the status test uses the stored value; tasks whose status is
            // not "A" are left as they are and do not count as cancelled.
            DynamicObject stored = taskHelper.queryOne(task.getLong("id"));
            if (stored == null || !"A".equals(stored.getString("taskstatus"))) {
                continue;
            }
            stored.set("taskstatus", "B");
            taskHelper.updateOne(stored);
            argIntvIds.add(stored.getLong("argintv.id"));
            cancelled = true;
        }
        // Boolean.TRUE.equals treats a null flag as false, so arrangements are closed only on an
        // explicit true.
        if (Boolean.TRUE.equals(cancelArgIntv)) {
            HRBaseServiceHelper argIntvHelper = new HRBaseServiceHelper(ENTITY_ARGINTV);
            for (Long argIntvId : argIntvIds) {
                // An arrangement is closed only when no enabled task in status "A" remains: with
                // tasks X and Y, cancelling X while Y is still "A" leaves it open.
                QFilter inProcess = new QFilter("argintv", "=", argIntvId).and(new QFilter("taskstatus", "=", "A"))
                        .and(new QFilter("enable", "=", "1"));
                if (taskHelper.query("id", inProcess.toArray()).length == 0) {
                    DynamicObject stored = argIntvHelper.queryOne(argIntvId);
                    stored.set("interviewstatus", "C");
                    argIntvHelper.updateOne(stored);
                }
            }
        }
        return cancelled;
    }

    /**
     * 修改候选人的答复状态。
     */
    public static void updateReplyStatus(DynamicObject appFileTask, String replyStatus) {
        update(appFileTask, "applicationanswer", replyStatus);
    }

    /**
     * 修改候选人的签到状态。
     */
    public static void updateSignInStatus(DynamicObject appFileTask, String signStatus) {
        update(appFileTask, "signinstatus", signStatus);
    }

    /**
     * 修改面试总结果。
     */
    public static void updateTotalResult(DynamicObject appFileTask, String totalResult) {
        update(appFileTask, "intvevlstatus", totalResult);
    }

    /**
     * Reloads the task by id and saves only the one changed field on the stored row.
     */
    private static void update(DynamicObject appFileTask, String field, String value) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_TASK);
        DynamicObject stored = helper.queryOne(appFileTask.getLong("id"));
        stored.set(field, value);
        helper.updateOne(stored);
    }
}
