package kd.tsc.tsirm.business.domain.intv.service;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试评价：候选人拒绝面试的原因、评价可否填写。
 */
public class IntervEvalHelper {

    private IntervEvalHelper() {
    }

    /**
     * 候选人拒绝面试的原因；没有时为 null。
     */
    public static String getRefuseReason(DynamicObject appFileTask) {
        DynamicObject stored = new HRBaseServiceHelper("tsirm_appfiletask").queryOne(appFileTask.getLong("id"));
        String reason = stored == null ? null : stored.getString("refusereason");
        return reason == null || reason.isEmpty() ? null : reason;
    }

    /**
     * 评价的状态：左为可评价（面试进行中且未评价），右为面试已结束（任务不在进行中）。
     */
    public static Pair<Boolean, Boolean> selectIntvStateByPk(String evlId) {
        DynamicObject evl = new HRBaseServiceHelper("tsirm_intvevl").queryOne(Long.valueOf(evlId));
        boolean ended = evl == null || !"A".equals(evl.getString("appfiletask.taskstatus"));
        boolean open = !ended && "A".equals(evl.getString("interviewstatus"));
        return Pair.of(open, ended);
    }

    /**
     * 行政区划的名称；没有时为空文本。
     */
    public static String getAdminDivisionName(String adminDivisionId) {
        DynamicObject division = new HRBaseServiceHelper("bd_admindivision").queryOne(Long.valueOf(adminDivisionId));
        return division == null ? "" : division.getString("name");
    }
}
