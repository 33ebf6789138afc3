/*
 * Completes resume screening tasks by passing each task to the filter-task helper's updateOne,
 * builds the name, position and remark map for one candidate, and looks up a task id by its
 * business key. init returns one shared instance, and the instance keeps no state between calls.
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 简历筛选任务的办结。
 */
public class ResumerFilterBiz {

    private static final ResumerFilterBiz INSTANCE = new ResumerFilterBiz();

    public static ResumerFilterBiz init() {
        return INSTANCE;
    }

    /** 办结一个筛选任务：保存其反馈。 */
    public void completeTask(DynamicObject task) {
        ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.updateOne(task);
    }

    /** 办结多个筛选任务。 */
    public void completeBatchTask(List<DynamicObject> tasks) {
        // Tasks are written one at a time in list order; an exception on one task stops the rest,
        // and the earlier tasks stay written.
        tasks.forEach(this::completeTask);
    }

    /** 消息模板中一个候选人的行：姓名、职位名称，及备注（可为空）。 */
    public Map<String, Object> setCandidateMap(DynamicObject candidate, DynamicObject position, String remark) {
        Map<String, Object> candidateMap = new HashMap<>(4);
        // A null candidate or position gives an empty string, so name and position are always
        // present in the map, while remark is added only when it is non-null.
        candidateMap.put("name", candidate == null ? "" : candidate.getString("fullname"));
        candidateMap.put("position", position == null ? "" : position.getString("name"));
        if (remark != null) {
            candidateMap.put("remark", remark);
        }
        return candidateMap;
    }

    /** 由流程任务的业务键（筛选任务 id）找到筛选任务 id；没有时为 0。 */
    public Long getNodeIdByBusinesskey(Long businessKey) {
        DynamicObject task = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.queryOne(
                new QFilter[] {new QFilter("id", "=", businessKey)});
        // A key that matches no task returns 0, not null.
        return task == null ? 0L : task.getLong("id");
    }
}
