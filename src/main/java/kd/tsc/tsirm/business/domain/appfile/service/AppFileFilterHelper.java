/*
 * Looks up one resume filter task record by its primary key through the HR base service helper.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘档案的简历筛选任务。
 */
public class AppFileFilterHelper {

    /**
     * 按 id 取简历筛选任务，没有时为 null。
     */
    public static DynamicObject queryOneResumeFilterTaskByPk(Long resumeFilterTaskId) {
        return new HRBaseServiceHelper("tsirm_resumefilter").queryOne(resumeFilterTaskId);
    }
}
