/*
 * Answers sign-in questions for one application file. It finds the file's running interview task
 * through task, then reads the group, or the arrangement round that holds it. task returns null
 * when the id is null or nothing is running. getCandidateFlag and getIntvMethod handle that null,
 * while the group-based getters expect a running task to exist.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试签到：应聘档案进行中的面试任务的面试方式、时间与地点。
 */
public class IntvMethodHelper {

    /**
     * 候选人有进行中的面试任务时为 1（可签到），没有时为 -1。
     */
    public int getCandidateFlag(Long appfileId) {
        DynamicObject task = task(appfileId);
        return task == null ? -1 : 1;
    }

    /**
     * 面试方式的名称（视频面试、电话面试、现场面试），取面试小组所在的面试轮次。
     */
    public String getIntvMethod(Long appfileId) {
        DynamicObject task = task(appfileId);
        if (task == null) {
            return null;
        }
        long groupId = task.getLong("intvgroup.id");
        // The method is stored on the round, so the arrangement is loaded and its rounds searched
        // for the group with the task's group id. No match returns null.
        DynamicObject argIntv = new HRBaseServiceHelper("tsirm_argintv").queryOne(task.getLong("argintv.id"));
        for (DynamicObject round : argIntv.getDynamicObjectCollection("tsirm_intvroundentry")) {
            for (DynamicObject group : round.getDynamicObjectCollection("tsirm_intvgroupentry")) {
                if (group.getLong("id") == groupId) {
                    return round.getString("interviewmethod.name");
                }
            }
        }
        return null;
    }

    /**
     * 面试开始时间：面试日期加开始秒数。
     */
    public Date getIntvTime(Long appfileId) {
        DynamicObject group = group(appfileId);
        Date day = group.getDate("intvdate");
        // intvstarttime is in seconds, so it is scaled to milliseconds: 34200 seconds adds
        // 34,200,000 ms, 9.5 hours after the date's own time value. A null date gives null.
        return day == null ? null : new Date(day.getTime() + group.getLong("intvstarttime") * 1000L);
    }

    /**
     * 现场面试的地址：面试地点的名称，没有时为面试间。
     */
    public String getAddress(Long appfileId) {
        DynamicObject group = group(appfileId);
        String address = group.getString("addressdetail.name");
        // Falls back to interviewroom when the address name is null or empty.
        return address == null || address.isEmpty() ? group.getString("interviewroom") : address;
    }

    /**
     * 视频面试的候选人视频地址。
     */
    public String getCandatevedioaddress(Long appfileId) {
        return group(appfileId).getString("candatevedioaddress");
    }

    private DynamicObject group(Long appfileId) {
        // Reads the group details from tsirm_intvgrouptpl by the task's intvgroup id.
        return new HRBaseServiceHelper("tsirm_intvgrouptpl").queryOne(task(appfileId).getLong("intvgroup.id"));
    }

    static DynamicObject task(Long appfileId) {
        if (appfileId == null) {
            return null;
        }
        // Uses the shared in-process filter with a single id, and takes the first task if several
        // are running.
        DynamicObject[] tasks = new HRBaseServiceHelper("tsirm_appfiletask").query("id,argintv,intvgroup",
                new kd.bos.orm.query.QFilter[] {IntvGroupCandidateHelper.inProcess(Collections.singletonList(appfileId))});
        return tasks.length == 0 ? null : tasks[0];
    }
}
