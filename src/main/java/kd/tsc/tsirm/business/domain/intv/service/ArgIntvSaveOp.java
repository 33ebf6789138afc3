/*
 * Runs in endOperationTransaction after interview arrangements are saved. For each arrangement it
 * first records the arranger if none is set. It then walks rounds and groups and builds records
 * only for groups that have no candidate task yet, so a repeated save does not duplicate them.
 * Interviewer tasks are looked up before creation, so one task per interviewer and group is shared
 * by all candidates' evaluations.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试安排的保存（save）：未记安排人的安排记下当前用户；尚无任务的面试分组生成其任务：每位候选人一条候选人任务（tsirm_appfiletask），
 * 每位面试官一条面试官任务（tsirm_intvtask），每位候选人的每位面试官一条待评价的面试评价（tsirm_intvevl），均进行中、未答复、可用。
 */
public class ArgIntvSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Three helpers are created once per call and reused for all arrangements.
        HRBaseServiceHelper appFileTasks = new HRBaseServiceHelper("tsirm_appfiletask");
        HRBaseServiceHelper intvTasks = new HRBaseServiceHelper("tsirm_intvtask");
        HRBaseServiceHelper intvEvls = new HRBaseServiceHelper("tsirm_intvevl");
        for (DynamicObject argIntv : e.getDataEntities()) {
            // The arranger is set only when empty and written back at once with its own update.
            if (argIntv.get("interviewarranger") == null) {
                argIntv.set("interviewarranger", RequestContext.get().getCurrUserId());
                new HRBaseServiceHelper("tsirm_argintv").updateOne(argIntv);
            }
            for (DynamicObject round : argIntv.getDynamicObjectCollection("tsirm_intvroundentry")) {
                for (DynamicObject group : round.getDynamicObjectCollection("tsirm_intvgroupentry")) {
                    // A group counts as done once any candidate task exists for it, so candidates
                    // or interviewers added to a processed group on a later save get no new
                    // records.
                    if (appFileTasks.queryOne("id", new QFilter("intvgroup", "=", group.getPkValue())) != null) {
                        continue;
                    }
                    // Candidate ids come from the fbasedataid_id column of the multi-select
                    // collection; interviewers are read the same way.
                    for (DynamicObject candidate : group.getDynamicObjectCollection("groupcandate")) {
                        DynamicObject appFileTask = task(appFileTasks, argIntv, group);
                        appFileTask.set("application", candidate.getLong("fbasedataid_id"));
                        appFileTask.set("taskstatus", "A");
                        appFileTask.set("applicationanswer", "A");
                        // Saved before the inner loop, whose evaluations reference this task's
                        // primary key.
                        appFileTasks.saveOne(appFileTask);
                        for (DynamicObject intver : group.getDynamicObjectCollection("intver")) {
                            // Existing interviewer task for this group and interviewer, if any: 2
                            // candidates and 3 interviewers give 2 candidate tasks, 3 interviewer
                            // tasks and 6 evaluations.
                            DynamicObject intvTask = intvTasks.queryOne("id", new QFilter[] {new QFilter("intvgroup", "=", group.getPkValue()),
                                    new QFilter("interviewer", "=", intver.getLong("fbasedataid_id"))});
                            if (intvTask == null) {
                                intvTask = task(intvTasks, argIntv, group);
                                intvTask.set("interviewer", intver.getLong("fbasedataid_id"));
                                intvTask.set("taskstatus", "A");
                                intvTask.set("interveranswer", "A");
                                intvTasks.saveOne(intvTask);
                            }
                            // The evaluation reuses the task builder for the shared fields, then
                            // links candidate task, round, interviewer task and interviewer, who
                            // is also set as evaluator.
                            DynamicObject intvEvl = task(intvEvls, argIntv, group);
                            intvEvl.set("appfiletask", appFileTask.getPkValue());
                            intvEvl.set("application", candidate.getLong("fbasedataid_id"));
                            intvEvl.set("round", round.getPkValue());
                            intvEvl.set("intvtask", intvTask.getPkValue());
                            intvEvl.set("interviewer", intver.getLong("fbasedataid_id"));
                            intvEvl.set("interviewevaluator", intver.getLong("fbasedataid_id"));
                            intvEvl.set("interviewstatus", "A");
                            intvEvl.set("handlestatus", "A");
                            intvEvls.saveOne(intvEvl);
                        }
                    }
                }
            }
        }
    }

    /** 该安排该分组下的一条新任务：可用，创建于此时。 */
    private static DynamicObject task(HRBaseServiceHelper helper, DynamicObject argIntv, DynamicObject group) {
        // Every record gets the arrangement, the group, enable 1 and the current time; callers add
        // the role-specific fields.
        DynamicObject task = helper.generateEmptyDynamicObject();
        task.set("argintv", argIntv.getPkValue());
        task.set("intvgroup", group.getPkValue());
        task.set("enable", "1");
        task.set("createtime", new Date());
        return task;
    }
}
