/*
 * Confirms that the current user is the person assigned to an interview or screening task by
 * looking for a matching row in that task's entity.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 面试官、筛选人从任务打开职位时，校验任务属于当前用户。
 */
public class PositionIRPreOpenFormHelper {

    /**
     * 当前用户是否为该面试任务的面试官：面试评价（tsirm_intvevl）中有该任务、面试官为当前用户的记录。
     */
    public static boolean isCurrentUserIntvTaskExists(Long taskId) {
        return exists("tsirm_intvevl", new QFilter("intvtask", "=", taskId).and(new QFilter("interviewer", "=", TSCRequestContext.getUserId())));
    }

    /**
     * 当前用户是否为该筛选任务（tsirm_resumefilter）的筛选人。
     */
    public static boolean isCurrentUserResumeFilterExists(Long taskId) {
        return exists("tsirm_resumefilter", new QFilter("id", "=", taskId).and(new QFilter("filterhandlepeople", "=", TSCRequestContext.getUserId())));
    }

    /**
     * True when the filter matches at least one row; only ids are fetched.
     */
    private static boolean exists(String entity, QFilter filter) {
        return new HRBaseServiceHelper(entity).queryOriginalArray("id", new QFilter[] {filter}).length > 0;
    }
}
