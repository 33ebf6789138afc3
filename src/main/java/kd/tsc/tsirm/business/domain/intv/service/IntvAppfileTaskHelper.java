/*
 * Reads and saves interview tasks of tsirm_appfiletask through a shared instance. Each method
 * creates its own HRBaseServiceHelper, so nothing is kept between calls. getTraceNum counts the
 * current user's active arranged tasks within an optional creation window. queryAppTaskInfo and
 * updateTasks form a load, modify and save pair.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.sql.Timestamp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 面试任务（tsirm_appfiletask）的查询。
 */
public class IntvAppfileTaskHelper {

    private static final IntvAppfileTaskHelper INSTANCE = new IntvAppfileTaskHelper();

    /**
     * 任务状态：进行中
     */
    private static final String TASK_STATUS_ACTIVE = "A";

    public static IntvAppfileTaskHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 待跟进的面试任务数：当前用户安排的进行中任务；给了时间（yyyy-MM-dd HH:mm:ss）时限定创建时间。
     */
    public int getTraceNum(String startTime, String endTime) {
        // The count is always limited to active tasks whose arrangement names the current user as
        // arranger.
        QFilter filter = new QFilter("taskstatus", "=", TASK_STATUS_ACTIVE)
                .and(new QFilter("argintv.interviewarranger", "=", TSCRequestContext.getUserId()));
        if (HRStringUtils.isNotEmpty(startTime)) {
            // Timestamp.valueOf accepts only the yyyy-MM-dd HH:mm:ss form, with an optional
            // fraction, and throws IllegalArgumentException on anything else. An empty bound adds
            // no condition.
            filter.and(new QFilter("createtime", ">=", Timestamp.valueOf(startTime)));
        }
        if (HRStringUtils.isNotEmpty(endTime)) {
            filter.and(new QFilter("createtime", "<=", Timestamp.valueOf(endTime)));
        }
        // Only ids are loaded, and then counted. Both bounds are inclusive, so a task created
        // exactly at endTime is counted.
        return new HRBaseServiceHelper("tsirm_appfiletask").queryOriginalArray("id", new QFilter[] {filter}).length;
    }

    /**
     * 按主键查面试任务，取不到时为 null。
     */
    public DynamicObject queryAppfileTaskById(Long appfileTaskId) {
        return new HRBaseServiceHelper("tsirm_appfiletask").queryOne(appfileTaskId);
    }

    /**
     * 按主键查面试任务的指定字段，取不到时为 null。
     */
    public DynamicObject queryAppfileTaskById(Long appfileTaskId, String selectFields) {
        return new HRBaseServiceHelper("tsirm_appfiletask").queryOne(selectFields, appfileTaskId);
    }

    /**
     * 按主键取面试任务的完整数据，供修改后保存。
     */
    public DynamicObject queryAppTaskInfo(Long appfileTaskId) {
        return new HRBaseServiceHelper("tsirm_appfiletask").loadSingle(appfileTaskId);
    }

    /**
     * 保存修改后的面试任务。
     */
    public void updateTasks(DynamicObject appfileTask) {
        new HRBaseServiceHelper("tsirm_appfiletask").updateOne(appfileTask);
    }

    /**
     * 满足条件的面试任务。
     */
    public DynamicObject[] getAppfileTasks(String selectFields, QFilter filter) {
        return new HRBaseServiceHelper("tsirm_appfiletask").query(selectFields, filter.toArray());
    }
}
