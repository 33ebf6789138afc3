/*
 * Result holder for available interview time: a start point kept as text, the interviewer ids, and
 * the busy slots as maps. Both lists start empty and their getters return the stored lists, so
 * callers fill them in place; the setters replace them.
 */
package kd.tsc.tsirm.common.entity.intv.ableintvtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 面试官可安排面试时间的计算结果：起算时间，及各面试官已被占用的时段。
 */
public class AbleInterviewTimeResultEntity {

    private String indexDate;

    private List<Long> intverIds = new ArrayList<>();

    /** 已占用时段：intver、start、end（yyyy-MM-dd HH:mm:ss） */
    private List<Map<String, Object>> busyTimes = new ArrayList<>();

    public String getIndexDate() {
        return indexDate;
    }

    public void setIndexDate(String indexDate) {
        this.indexDate = indexDate;
    }

    public List<Long> getIntverIds() {
        return intverIds;
    }

    public void setIntverIds(List<Long> intverIds) {
        this.intverIds = intverIds;
    }

    public List<Map<String, Object>> getBusyTimes() {
        return busyTimes;
    }

    public void setBusyTimes(List<Map<String, Object>> busyTimes) {
        this.busyTimes = busyTimes;
    }
}
