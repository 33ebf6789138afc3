/*
 * Loads the stage rows of a recruitment process or the reason rows of a candidate status, and
 * replaces each stored reference id with the full referenced record so callers can read its fields
 * directly. Each reference is fetched by its own queryOne call, so the number of queries grows
 * with the number of stage and status rows. The collection returned is the loaded record's own
 * entry collection, changed in place, or a new empty one when the record does not exist.
 */
package kd.tsc.tsirm.business.domain.appfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 变更阶段状态：招聘流程（tsrbd_rqmtproc）的阶段分录 entryentity（阶段 rqmtstg，其状态分录 subentryentity 的状态 jobstatus），
 * 以及候选人状态（tsrbd_jobstatus）的原因分录 entryentity（原因 reasonnumber，tsrbd_reason）。
 */
public class ChangeStageStatusHelper {

    /**
     * Both tsrbd_rqmtproc and tsrbd_jobstatus use this key for their top-level entry.
     */
    private static final String ENTRY = "entryentity";

    private static final String SUB_ENTRY = "subentryentity";

    /**
     * 招聘流程的阶段分录，按流程中的顺序；每行的阶段 rqmtstg 与状态分录中的状态 jobstatus 读为数据行。流程不存在时为空。
     */
    public static DynamicObjectCollection queryProcessEntryStage(long processId) {
        DynamicObject process = new HRBaseServiceHelper("tsrbd_rqmtproc").queryOne(processId);
        DynamicObjectCollection stages = process == null ? new DynamicObjectCollection() : process.getDynamicObjectCollection(ENTRY);
        HRBaseServiceHelper stageHelper = new HRBaseServiceHelper("tsrbd_rqmtstg");
        HRBaseServiceHelper statusHelper = new HRBaseServiceHelper("tsrbd_jobstatus");
        for (DynamicObject stage : stages) {
            // The id is read before the field is overwritten, so afterwards the field holds the
            // loaded record, or null when queryOne finds nothing for that id.
            stage.set("rqmtstg", stageHelper.queryOne(stage.getLong("rqmtstg")));
            for (DynamicObject status : stage.getDynamicObjectCollection(SUB_ENTRY)) {
                status.set("jobstatus", statusHelper.queryOne(status.getLong("jobstatus")));
            }
        }
        return stages;
    }

    /**
     * 候选人状态的变更原因分录，每行的原因 reasonnumber 读为数据行；状态不存在或没有原因时为空。
     */
    public static DynamicObjectCollection queryReasonCollection(long statusId) {
        DynamicObject status = new HRBaseServiceHelper("tsrbd_jobstatus").queryOne(statusId);
        DynamicObjectCollection reasons = status == null ? new DynamicObjectCollection() : status.getDynamicObjectCollection(ENTRY);
        HRBaseServiceHelper reasonHelper = new HRBaseServiceHelper("tsrbd_reason");
        for (DynamicObject reason : reasons) {
            // Same in-place replacement as for stages: the long id becomes the tsrbd_reason
            // record.
            reason.set("reasonnumber", reasonHelper.queryOne(reason.getLong("reasonnumber")));
        }
        return reasons;
    }
}
