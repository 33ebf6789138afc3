/*
 * Marks a candidate as signed in by writing status B, through IntvDetailUtil, to the running task
 * found by IntvMethodHelper.task.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvDetailUtil;

/**
 * 面试签到：写入候选人的签到状态。
 */
public class SignInStatusHelper {

    /** 已签到 */
    private static final String SIGNED_IN = "B";

    /**
     * 候选人可签到（candidateFlag 不为 -1）时，把其进行中面试任务的签到状态由未签到（A）改为已签到（B）。
     */
    public void updateSignInStatus(Long appfileId, int candidateFlag) {
        DynamicObject task = IntvMethodHelper.task(appfileId);
        // Both a flag other than -1 and a running task are needed. Otherwise nothing is written
        // and no error is raised.
        if (candidateFlag != -1 && task != null) {
            IntvDetailUtil.updateSignInStatus(task, SIGNED_IN);
        }
    }
}
