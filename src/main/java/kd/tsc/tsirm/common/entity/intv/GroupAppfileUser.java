/*
 * Holds the ordered candidates of one interview group; the list starts empty, and the getter
 * returns the stored list itself.
 */
package kd.tsc.tsirm.common.entity.intv;

import java.util.LinkedList;

/**
 * 一个面试分组的候选人。
 */
public class GroupAppfileUser {

    private LinkedList<AppfileUserForGroup> appfileUserForGroup = new LinkedList<>();

    /**
     * Callers add candidates directly to this returned list.
     */
    public LinkedList<AppfileUserForGroup> getAppfileUserForGroup() {
        return appfileUserForGroup;
    }

    public void setAppfileUserForGroup(LinkedList<AppfileUserForGroup> appfileUserForGroup) {
        this.appfileUserForGroup = appfileUserForGroup;
    }
}
