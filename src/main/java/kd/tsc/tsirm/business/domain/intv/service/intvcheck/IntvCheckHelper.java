/*
 * Runs the checks made before an interview arrangement or its application tasks are changed. Each
 * check loads fresh data and returns an IntvCheckResultEntity through result, which pairs a
 * failure with the shared refresh-page message. checkAppFileIntv instead gathers the tasks that
 * may still be cancelled. checkIntvObject builds a clash message per object. The time checks rely
 * on IntvDateUtil to combine a group's date with its stored seconds.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.CancelIntvResultEntity;
import kd.tsc.tsirm.common.util.IntvDateUtil;

/**
 * 面试校验：面试安排的状态、任务状态、开始时间、评价状态，可取消的投递任务，面试官时间冲突。
 */
public class IntvCheckHelper {

    private static final String ENTITY_ARGINTV = "tsirm_argintv";

    private static final String ENTITY_TASK = "tsirm_appfiletask";

    private IntvCheckHelper() {
    }

    /**
     * 面试安排有效且未完成（状态 A）。
     */
    public static IntvCheckResultEntity checkIntvState(Long argIntvId) {
        DynamicObject argIntv = new HRBaseServiceHelper(ENTITY_ARGINTV).queryOne(argIntvId);
        // Passes only when the arrangement exists, is enabled and has status A. A missing
        // arrangement fails with the refresh message instead of throwing.
        boolean pass = argIntv != null && "1".equals(argIntv.getString("enable")) && "A".equals(argIntv.getString("interviewstatus"));
        return result(pass);
    }

    /**
     * 面试安排有进行中（状态 A）的有效投递任务。
     */
    public static IntvCheckResultEntity checkAppFileTaskStatus(Long argIntvId) {
        QFilter filter = new QFilter("argintv", "=", argIntvId).and(new QFilter("taskstatus", "=", "A"))
                .and(new QFilter("enable", "=", "1"));
        // Only the id column is queried, and one matching task is enough to pass.
        return result(new HRBaseServiceHelper(ENTITY_TASK).query("id", filter.toArray()).length > 0);
    }

    /**
     * 面试安排的每个分组都还没开始。
     */
    public static IntvCheckResultEntity checkIntvStartTime(Long argIntvId) {
        DynamicObject argIntv = new HRBaseServiceHelper(ENTITY_ARGINTV).queryOne(argIntvId);
        if (argIntv == null) {
            return result(false);
        }
        for (DynamicObject round : argIntv.getDynamicObjectCollection("tsirm_intvroundentry")) {
            for (DynamicObject group : round.getDynamicObjectCollection("tsirm_intvgroupentry")) {
                // Stops at the first group whose date and start time lie before now, so one
                // started group fails the whole arrangement. An arrangement with no groups passes.
                if (IntvDateUtil.intvTimeIsBeforeNow(group.getDate("intvdate"), group.getLong("intvstarttime"))) {
                    return result(false);
                }
            }
        }
        return result(true);
    }

    /**
     * 面试安排还没有已评价（状态 B、C）的面试评价。
     */
    public static IntvCheckResultEntity checkIntvevlState(Long argIntvId) {
        QFilter filter = new QFilter("appfiletask.argintv", "=", argIntvId).and(new QFilter("interviewstatus", "in", new String[] {"B", "C"}));
        // Passes only when no evaluation of the arrangement's application tasks has
        // interviewstatus B or C.
        return result(new HRBaseServiceHelper("tsirm_intvevl").query("id", filter.toArray()).length == 0);
    }

    /**
     * 该投递任务可否取消面试。
     */
    public static CancelIntvResultEntity checkAppFileIntv(Long appFileTaskId) {
        // Wraps the single id in a list so single and batch callers share the same filter and
        // rules.
        List<Long> ids = new ArrayList<>(1);
        ids.add(appFileTaskId);
        return checkAppFileIntv(ids);
    }

    /**
     * 这些投递任务中可取消面试的：有效、进行中、所在分组还没开始；面试已结束的跳过。
     */
    public static CancelIntvResultEntity checkAppFileIntv(List<Long> appFileTaskIds) {
        QFilter filter = new QFilter("id", "in", appFileTaskIds).and(new QFilter("taskstatus", "=", "A"))
                .and(new QFilter("enable", "=", "1"));
        List<DynamicObject> tasks = new ArrayList<>();
        for (DynamicObject task : new HRBaseServiceHelper(ENTITY_TASK).query(
                "id,intvgroup,intvgroup.intvdate,intvgroup.intvstarttime", filter.toArray())) {
            DynamicObject group = task.getDynamicObject("intvgroup");
            // A task with no group is kept as cancellable. A task whose group has already started
            // is dropped rather than reported as an error.
            if (group == null || !IntvDateUtil.intvTimeIsBeforeNow(group.getDate("intvdate"), group.getLong("intvstarttime"))) {
                tasks.add(task);
            }
        }
        return new CancelIntvResultEntity(tasks);
    }

    /**
     * 面试官的姓名。
     */
    public static List<String> getIntvers(DynamicObjectCollection intvers) {
        List<String> names = new ArrayList<>(intvers.size());
        for (DynamicObject intver : intvers) {
            // Each entry must hold fbasedataid, the linked base data row. The names keep the
            // collection's order.
            names.add(intver.getDynamicObject("fbasedataid").getString("name"));
        }
        return names;
    }

    /**
     * 逐个校验面试对象：其面试官在该时间段已有进行中的面试时不通过。
     */
    public static List<IntvCheckResultEntity> checkIntvObject(List<IntvCheckEntity> checkObjects) {
        List<IntvCheckResultEntity> results = new ArrayList<>(checkObjects.size());
        for (IntvCheckEntity checkObject : checkObjects) {
            // A null start skips the query and passes.
            String busy = checkObject.getIntvStartTime() == null ? null : busyIntver(checkObject);
            // The message fills %1$s with the object name and %2$s with the first clashing
            // interviewer found. Locale.ROOT keeps the formatting independent of the user's
            // locale.
            results.add(busy == null ? result(true) : new IntvCheckResultEntity(false, String.format(Locale.ROOT,
                    ResManager.loadKDString("%1$s的面试官%2$s在该时间段已有面试安排。", "IntvCheckHelper_0", "tsc-tsirm-business"),
                    checkObject.getObjName(), busy)));
        }
        return results;
    }

    private static String busyIntver(IntvCheckEntity checkObject) {
        Date start = checkObject.getIntvStartTime();
        // A null end makes the object a single instant, which clashes only when it falls strictly
        // inside a group's span.
        Date end = checkObject.getIntvEndTime() == null ? start : checkObject.getIntvEndTime();
        // The query is not narrowed by interviewer or date; names and times are matched in memory
        // below.
        QFilter filter = new QFilter("taskstatus", "=", "A").and(new QFilter("enable", "=", "1"));
        for (DynamicObject task : new HRBaseServiceHelper("tsirm_intvtask").query(
                "id,intvgroup,intvgroup.intvdate,intvgroup.intvstarttime,intvgroup.intvendtime,interviewer,interviewer.name",
                filter.toArray())) {
            DynamicObject group = task.getDynamicObject("intvgroup");
            DynamicObject interviewer = task.getDynamicObject("interviewer");
            // Tasks lacking a group, an interviewer or a date are skipped, as are tasks whose
            // interviewer is not named in the object.
            if (group == null || interviewer == null || group.getDate("intvdate") == null
                    || !checkObject.getIntvers().contains(interviewer.getString("name"))) {
                continue;
            }
            Date groupStart = IntvDateUtil.toDateTime(group.getDate("intvdate"), group.getLong("intvstarttime"));
            Date groupEnd = IntvDateUtil.toDateTime(group.getDate("intvdate"), group.getLong("intvendtime"));
            // Open-interval overlap, so spans that only touch do not clash. For example, with an
            // object from 10:00 to 11:00 and a group from 09:00 to 10:00, groupStart 09:00 before
            // end 11:00 is true but start 10:00 before groupEnd 10:00 is false, so there is no
            // clash.
            if (groupStart.before(end) && start.before(groupEnd)) {
                return interviewer.getString("name");
            }
        }
        return null;
    }

    private static IntvCheckResultEntity result(boolean pass) {
        // Every failed check shares one localized refresh message; a pass carries an empty string.
        return new IntvCheckResultEntity(pass, pass ? "" : ResManager.loadKDString("数据已发生变化，请刷新页面重试", "IntvCheckHelper_1",
                "tsc-tsirm-business"));
    }
}
