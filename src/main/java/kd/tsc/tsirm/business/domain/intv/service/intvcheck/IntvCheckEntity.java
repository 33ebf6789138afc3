/*
 * Describes one object to test for interviewer clashes: a display name, the interviewer names, an
 * address and a time span. IntvCheckHelper.checkIntvObject reads it. It skips the check when the
 * start is null and treats a null end as equal to the start.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 待校验的面试对象：候选人、面试官、地点与时间段。
 */
public class IntvCheckEntity {

    private String objName;

    /**
     * Interviewer names, matched exactly against interviewer.name of running tasks, so these must
     * be names, not ids.
     */
    private List<String> intvers = new ArrayList<>();

    private String intvAddress;

    private Date intvStartTime;

    private Date intvEndTime;

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public List<String> getIntvers() {
        return intvers;
    }

    public void setIntvers(List<String> intvers) {
        this.intvers = intvers;
    }

    public String getIntvAddress() {
        return intvAddress;
    }

    public void setIntvAddress(String intvAddress) {
        this.intvAddress = intvAddress;
    }

    public Date getIntvStartTime() {
        return intvStartTime;
    }

    public void setIntvStartTime(Date intvStartTime) {
        this.intvStartTime = intvStartTime;
    }

    public Date getIntvEndTime() {
        return intvEndTime;
    }

    public void setIntvEndTime(Date intvEndTime) {
        this.intvEndTime = intvEndTime;
    }
}
