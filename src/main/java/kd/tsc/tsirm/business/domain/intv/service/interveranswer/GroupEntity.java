/*
 * Holds one interview group as the answer page sees it: the group id, the id of the current
 * interviewer's task in that group, and the group's date and start time. InteRverAnswerHelper
 * fills it from tasks, then later reads the task id to reload or match those tasks.
 */
package kd.tsc.tsirm.business.domain.intv.service.interveranswer;

import java.util.Date;

/**
 * 面试官答复页的一个面试小组：小组、面试官在该组的面试任务及面试时间。
 */
public class GroupEntity {

    private long groupId;
    private long intvTaskId;
    private Date intvDate;
    /**
     * Seconds from the start of the interview day, copied from the group's intvstarttime.
     */
    private long intvStartTime;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getIntvTaskId() {
        return intvTaskId;
    }

    public void setIntvTaskId(long intvTaskId) {
        this.intvTaskId = intvTaskId;
    }

    public Date getIntvDate() {
        return intvDate;
    }

    public void setIntvDate(Date intvDate) {
        this.intvDate = intvDate;
    }

    public long getIntvStartTime() {
        return intvStartTime;
    }

    public void setIntvStartTime(long intvStartTime) {
        this.intvStartTime = intvStartTime;
    }

    /**
     * 面试日期。
     */
    public Date getIntvDateTypeDate() {
        return intvDate;
    }

    /**
     * 面试开始时间（当天秒数）。
     */
    public long getIntvStartTimeTypeLong() {
        return intvStartTime;
    }
}
