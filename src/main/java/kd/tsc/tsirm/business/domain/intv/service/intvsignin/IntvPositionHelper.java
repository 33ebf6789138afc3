/*
 * Looks up the position name of an application file for sign-in by loading the file and reading
 * position.name.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试签到：应聘档案的应聘职位。
 */
public class IntvPositionHelper {

    /**
     * 应聘档案所应聘职位的名称。
     */
    public String selectIntvPositionById(Long appfileId) {
        return new HRBaseServiceHelper("tsirm_appfilemdl").queryOne(appfileId).getString("position.name");
    }
}
