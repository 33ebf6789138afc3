/*
 * Orders candidate experience records newest first, using start date, then end date, then creation
 * time, with undated records placed last.
 */
package kd.tsc.tsirm.common.util.talentpool;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 候选人经历的排序。
 */
public class CandidateSortUtil {

    /**
     * 经历按开始日期、结束日期、创建时间从近到远排序，没有日期的排在后面。
     */
    public static List<DynamicObject> sortExperience(DynamicObject[] experiences, String startKey, String endKey, String createKey) {
        // Each key compares ascending with nulls first. Reversing the whole comparator below gives
        // descending order with nulls last. For example, starts 2020, null and 2022 sort as 2022,
        // 2020, null, and equal starts fall back to end date and then creation time.
        Comparator<DynamicObject> order = Comparator.comparing((DynamicObject dy) -> dy.getDate(startKey), Comparator.nullsFirst(Comparator.<Date>naturalOrder()))
                .thenComparing(dy -> dy.getDate(endKey), Comparator.nullsFirst(Comparator.<Date>naturalOrder()))
                .thenComparing(dy -> dy.getDate(createKey), Comparator.nullsFirst(Comparator.<Date>naturalOrder()));
        // Builds a new list and leaves the input array's order untouched; an empty array gives an
        // empty list.
        return Arrays.stream(experiences).sorted(order.reversed()).collect(Collectors.toList());
    }
}
