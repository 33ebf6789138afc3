package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.List;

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
        tasks.forEach(this::completeTask);
    }

    /** 由流程任务的业务键（筛选任务 id）找到筛选任务 id；没有时为 0。 */
    public Long getNodeIdByBusinesskey(Long businessKey) {
        DynamicObject task = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.queryOne(
                new QFilter[] {new QFilter("id", "=", businessKey)});
        return task == null ? 0L : task.getLong("id");
    }
}
