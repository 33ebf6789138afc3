/*
 * Reads and updates resume screening tasks in tsirm_resumefilter through one shared helper. A task
 * counts as open while its feedback status is "1" or "2", and both verifyIfAllAreadyFeedBack and
 * getAlreadyFeedbackAndNotFeedBackList use that test. getAlreadyFeedbackAndNotFeedBackList writes
 * the feedback onto open tasks in memory only, and updateResumeFilterTask must persist them
 * afterwards. The class also supplies user, resume and existing-task lookups used when new
 * screening tasks are created.
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 简历筛选任务的查询与更新。
 */
public class ResumeFilterHelper {

    /** 简历筛选任务。 */
    public static final HRBaseServiceHelper RESUME_FILTER_TASK_HELPER = new HRBaseServiceHelper("tsirm_resumefilter");

    private static final ResumeFilterHelper INSTANCE = new ResumeFilterHelper();

    public static ResumeFilterHelper getInstance() {
        return INSTANCE;
    }

    /** 当前用户作为处理人的筛选任务。 */
    public QFilter getFilterDataQFilterForCurrentUser() {
        return new QFilter("filterhandlepeople", "=", TSCRequestContext.getUserId());
    }

    /** 所选任务是否都已反馈（状态既非未反馈也非超期未反馈）。 */
    public boolean verifyIfAllAreadyFeedBack(Object[] pkValues) {
        // Returns false at the first open task. An empty pk array, or pks that load no rows,
        // yields true.
        for (DynamicObject task : queryResumeFilterTasksByPks(pkValues)) {
            if (isOpen(task)) {
                return false;
            }
        }
        return true;
    }

    /** 按主键查筛选任务。 */
    public DynamicObject[] queryResumeFilterTasksByPks(Object[] pkValues) {
        // Loads full task objects by primary key, so the status field is available to isOpen.
        return RESUME_FILTER_TASK_HELPER.loadDynamicObjectArray(pkValues);
    }

    /**
     * 把反馈结果写到仍未反馈的任务上；item1 为这些任务，item2 为已反馈任务的失败说明。
     */
    public Tuple<List<DynamicObject>, List<String>> getAlreadyFeedbackAndNotFeedBackList(Map<String, String> feedBackMap,
            DynamicObject[] tasks) {
        List<DynamicObject> openTasks = new ArrayList<>(tasks.length);
        List<String> failures = new ArrayList<>();
        for (DynamicObject task : tasks) {
            if (isOpen(task)) {
                // Every map entry is written to an open task as field name and value, followed by
                // a feedback time of now. Nothing is saved here, so the caller must pass the
                // returned list to updateResumeFilterTask.
                feedBackMap.forEach(task::set);
                task.set("filterfeedbackcontime", new Date());
                openTasks.add(task);
            } else {
                // A closed task is left unchanged and adds one message, filled with the
                // candidate's name from appfile.name.
                failures.add(String.format(ResManager.loadKDString("%s：只有未反馈/超期未反馈的数据才能进行反馈", "ResumeFilterHelper_0",
                        "tsc-tsirm-business"), task.getString("appfile.name")));
            }
        }
        return new Tuple<>(openTasks, failures);
    }

    /** 保存筛选任务。 */
    public void updateResumeFilterTask(DynamicObject[] tasks) {
        for (DynamicObject task : tasks) {
            // Tasks are updated one call at a time, in array order.
            RESUME_FILTER_TASK_HELPER.updateOne(task);
        }
    }

    /**
     * 按反馈结论锁定档案：现有代码未定哪种结论锁定档案、以何种锁定状态、锁定多久，故此处不做处理。
     */
    public void lockRightResume(String conclusion, List<DynamicObject> tasks) {
    }

    /** 候选人的应聘简历。 */
    public DynamicObject getRsmById(long rsmId) {
        return new HRBaseServiceHelper("tsirm_srrsm").queryOne(rsmId);
    }

    /** 按 id 查筛选任务，只取这些字段。 */
    public static DynamicObject[] queryResumeFilterTasks(List<Long> ids, String[] fields) {
        // The caller's field names are appended after id as a comma-separated select list.
        return RESUME_FILTER_TASK_HELPER.query("id," + String.join(",", fields), new QFilter[] {new QFilter("id", "in", ids)});
    }

    /** 没有邮箱的被推荐人的姓名，以顿号分隔；都有邮箱时为空串。 */
    public String getPresenteeWithoutEmail(kd.bos.dataentity.entity.DynamicObjectCollection presentees) {
        List<String> names = new ArrayList<>();
        for (DynamicObject presentee : presentees) {
            DynamicObject user = presentee.getDynamicObject("fbasedataid");
            // Each entry's fbasedataid user must be set. A null or blank email adds that user's
            // name, so users A without an email and B with one give "A".
            String email = user.getString("email");
            if (email == null || email.isBlank()) {
                names.add(user.getString("name"));
            }
        }
        // Names are joined with 、, and an empty list yields an empty string.
        return String.join("、", names);
    }

    /** 按 id 查用户。 */
    public DynamicObject[] queryBosUserByQFilter(List<Long> userIds) {
        return new HRBaseServiceHelper("bos_user").query("id,name,email", new QFilter[] {new QFilter("id", "in", userIds)});
    }

    /** 已有的筛选任务：这些档案中推荐给这些人的任务 id。 */
    public List<Long> generateRepeatRecommendList(List<Long> presenteeIds, List<Long> appFileIds) {
        List<Long> taskIds = new ArrayList<>();
        // A task matches when its file is in appFileIds and its handler is in presenteeIds, so
        // every existing pairing between the two lists is found.
        for (DynamicObject task : RESUME_FILTER_TASK_HELPER.queryOriginalArray("id", new QFilter[] {
                new QFilter("appfile", "in", appFileIds), new QFilter("filterhandlepeople", "in", presenteeIds)})) {
            taskIds.add(task.getLong("id"));
        }
        return taskIds;
    }

    private static boolean isOpen(DynamicObject task) {
        String status = task.getString("filterfeedbackstatus");
        // Statuses are compared as strings, so a null or any other value counts as closed.
        return "1".equals(status) || "2".equals(status);
    }
}
