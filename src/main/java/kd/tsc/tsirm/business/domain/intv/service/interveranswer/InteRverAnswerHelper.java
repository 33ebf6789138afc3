/*
 * Lets an interviewer answer the interview tasks (tsirm_intvtask) they hold in an arrangement:
 * accept, refuse or hand a task to someone else. getIntvGroupsByIntvId turns the user's tasks into
 * GroupEntity items. The check methods then test each item against a freshly loaded task array,
 * matched by task id, before agree, refuse or transfer write interveranswer back. The answer codes
 * used here are A for a new task awaiting a reply, B accepted, C refused and D transferred; a
 * transferred task is also disabled.
 */
package kd.tsc.tsirm.business.domain.intv.service.interveranswer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 面试官答复：我在面试安排中的小组、接受、拒绝与转交（改面试任务 tsirm_intvtask 的 interveranswer）。
 */
public class InteRverAnswerHelper {

    private static final String INTV_TASK = "tsirm_intvtask";

    private InteRverAnswerHelper() {
    }

    /**
     * 面试安排的全部面试任务。
     */
    public static DynamicObject[] getAllIntvevlInfos(Long argIntvId) {
        // Loads every task of the arrangement whatever its enable or answer state, so callers also
        // see tasks already transferred.
        return helper().loadDynamicObjectArray(new QFilter("argintv", "=", argIntvId).toArray());
    }

    /**
     * 其中属于该小组的面试任务。
     */
    public static DynamicObject[] getIntvevlInfosByGroupId(DynamicObject[] intvTasks, long groupId) {
        // Filters in memory without a new query, comparing groupId to each task's intvgroup.id.
        return Arrays.stream(intvTasks).filter(task -> task.getLong("intvgroup.id") == groupId).toArray(DynamicObject[]::new);
    }

    /**
     * 我在该面试安排中各小组（启用的面试任务，及我已转交的面试任务），每组一项。
     */
    public static List<GroupEntity> getIntvGroupsByIntvId(Long argIntvId, long userId) {
        // Keeps the user's enabled tasks plus those marked D. Transfer disables a task, so without
        // the D branch a transferred group would vanish from the page.
        QFilter filter = new QFilter("argintv", "=", argIntvId).and(new QFilter("interviewer", "=", userId))
                .and(new QFilter("enable", "=", "1").or(new QFilter("interveranswer", "=", "D")));
        List<GroupEntity> groups = new ArrayList<>();
        for (DynamicObject task : helper().loadDynamicObjectArray(filter.toArray())) {
            // Each task gives its own GroupEntity, so two tasks on the same group give two
            // entries.
            DynamicObject group = task.getDynamicObject("intvgroup");
            GroupEntity entity = new GroupEntity();
            entity.setGroupId(group.getLong("id"));
            entity.setIntvTaskId(task.getLong("id"));
            entity.setIntvDate(group.getDate("intvdate"));
            entity.setIntvStartTime(group.getLong("intvstarttime"));
            groups.add(entity);
        }
        return groups;
    }

    /**
     * 小组的面试任务仍在且启用，或已由我转交时为 true（否则页面数据已变化）。
     */
    public static Boolean checkAnswerState(GroupEntity group, DynamicObject[] intvTasks) {
        DynamicObject task = findTask(group, intvTasks);
        // A task missing from intvTasks, for example one deleted since the page loaded, counts as
        // changed data and returns false.
        return task != null && ("1".equals(task.getString("enable")) || "D".equals(task.getString("interveranswer")));
    }

    /**
     * 尚未接受、未转交时可接受。
     */
    public static Boolean checkRverAnswerAgreeState(GroupEntity group, DynamicObject[] intvTasks) {
        DynamicObject task = findTask(group, intvTasks);
        // A task already at B cannot be accepted again, and one at D is locked. Tasks at A or C
        // may move to B.
        return task != null && !"B".equals(task.getString("interveranswer")) && !"D".equals(task.getString("interveranswer"));
    }

    /**
     * 尚未拒绝、未转交时可拒绝。
     */
    public static boolean checkRverAnswerRefuseState(GroupEntity group, DynamicObject[] intvTasks) {
        DynamicObject task = findTask(group, intvTasks);
        // A task already at C cannot be refused again, and one at D is locked. Tasks at A or B may
        // move to C.
        return task != null && !"C".equals(task.getString("interveranswer")) && !"D".equals(task.getString("interveranswer"));
    }

    /**
     * 接受：面试任务答复为 B。
     */
    public static void rverAnswerAgree(List<GroupEntity> groups) {
        answer(groups, "B");
    }

    /**
     * 拒绝：面试任务答复为 C。
     */
    public static void rverAnswerRefuse(List<GroupEntity> groups) {
        answer(groups, "C");
    }

    /**
     * 各小组的面试任务。
     */
    public static DynamicObject[] getIntvTasks(List<GroupEntity> groups) {
        // Reloads the tasks by the ids kept in each GroupEntity. An id whose task is gone simply
        // drops out of the result.
        List<Long> ids = groups.stream().map(GroupEntity::getIntvTaskId).collect(Collectors.toList());
        return helper().loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
    }

    /**
     * 小组的面试任务。
     */
    public static DynamicObject getIntvTask(GroupEntity group) {
        return helper().loadSingle(group.getIntvTaskId());
    }

    /**
     * 可否把小组的面试任务转交给 transferId：任务启用且未转交，且对方不是本人、不是该组面试官。
     */
    public static IntvCheckResultEntity checkRverAnswerTransferState(GroupEntity group, Long transferId) {
        DynamicObject task = getIntvTask(group);
        // Re-reads the task from storage rather than using the page copy. A task disabled or
        // transferred in the meantime is rejected with the refresh message.
        if (task == null || !"1".equals(task.getString("enable")) || "D".equals(task.getString("interveranswer"))) {
            return new IntvCheckResultEntity(false, ResManager.loadKDString("数据已发生变化，请刷新页面重试", "InteRverAnswerHelper_0", "tsc-tsirm-business"));
        }
        // Rejects a target who already holds an enabled task in this group. A target whose task
        // there is disabled does not block the transfer.
        QFilter filter = new QFilter("intvgroup", "=", group.getGroupId()).and(new QFilter("interviewer", "=", transferId)).and(new QFilter("enable", "=", "1"));
        if (helper().loadDynamicObjectArray(filter.toArray()).length > 0) {
            return new IntvCheckResultEntity(false, ResManager.loadKDString("转交人已是该面试组的面试官", "InteRverAnswerHelper_1", "tsc-tsirm-business"));
        }
        return new IntvCheckResultEntity(true, "");
    }

    /**
     * 转交：原任务答复为 D、停用并记转交人，转交人得一条待答复的新任务；无可转交的任务时返回 false。
     */
    public static boolean rverAnswerTransfer(List<GroupEntity> groups, DynamicObjectCollection intvTasks, DynamicObject transferDO, DynamicObject transferObjHr) {
        // groups is only tested for emptiness. Every task in intvTasks is transferred, so the
        // caller must pass exactly the tasks meant to move.
        if (groups.isEmpty()) {
            return false;
        }
        for (DynamicObject task : intvTasks) {
            DynamicObject newTask = helper().generateEmptyDynamicObject();
            for (String key : new String[]{"argintv", "intvgroup", "taskstatus", "createtime"}) {
                // Reference fields are copied by primary key and plain values as they are, so the
                // new task points at the same arrangement and group.
                newTask.set(key, task.get(key) instanceof DynamicObject ? ((DynamicObject) task.get(key)).getPkValue() : task.get(key));
            }
            newTask.set("interviewer", transferDO.getPkValue());
            newTask.set("enable", "1");
            newTask.set("interveranswer", "A");
            // The old task is marked D, disabled and stamped with the current user as
            // passedperson. It is updated before the new task is saved, each by its own call.
            task.set("interveranswer", "D");
            task.set("enable", "0");
            task.set("passedperson", TSCRequestContext.getUserId());
            helper().updateOne(task);
            helper().saveOne(newTask);
        }
        return true;
    }

    /**
     * Reloads the tasks and overwrites interveranswer one update at a time, without checking the
     * prior state; the check methods are meant to run first.
     */
    private static void answer(List<GroupEntity> groups, String answer) {
        for (DynamicObject task : getIntvTasks(groups)) {
            task.set("interveranswer", answer);
            helper().updateOne(task);
        }
    }

    private static DynamicObject findTask(GroupEntity group, DynamicObject[] intvTasks) {
        // Linear search by task id. Returns null when the group's task is not among intvTasks.
        return Arrays.stream(intvTasks).filter(task -> task.getLong("id") == group.getIntvTaskId()).findFirst().orElse(null);
    }

    private static HRBaseServiceHelper helper() {
        // Creates a new helper for tsirm_intvtask on every call; nothing is carried between calls.
        return new HRBaseServiceHelper(INTV_TASK);
    }
}
