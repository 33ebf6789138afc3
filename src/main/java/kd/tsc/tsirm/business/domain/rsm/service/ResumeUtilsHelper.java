/*
 * Wraps the base service's resume helper, so this module copies resume business objects through
 * its copyResumeBoIR.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

/**
 * 简历业务对象的处理。
 */
public class ResumeUtilsHelper {

    /**
     * 简历业务对象的副本：修改副本（投递、经历）不影响原对象。
     */
    public static AppResumeBo copyResumeBo(AppResumeBo resumeBo) {
        return kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper.copyResumeBoIR(resumeBo);
    }
}
