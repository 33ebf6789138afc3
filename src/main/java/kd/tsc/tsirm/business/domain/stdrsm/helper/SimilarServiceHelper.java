/*
 * Reads pairs of mutually suspected standard resumes from tsirm_stdrsmsimilar, where a resume may
 * sit in either column. It also groups a batch of resumes into suspect clusters. The grouping
 * calls the single-resume lookup once per id not yet grouped, so query count grows with the batch
 * size.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 疑似候选人：tsirm_stdrsmsimilar 中一行记一对互为疑似的标准简历（stdrsm、similar）。
 */
public class SimilarServiceHelper {

    private static final HRBaseServiceHelper SIMILAR_HELPER = new HRBaseServiceHelper("tsirm_stdrsmsimilar");

    /**
     * 与该标准简历互为疑似的标准简历 id。
     */
    public static List<Long> querySimilarList(Long stdRsmId) {
        QFilter filter = new QFilter("stdrsm", "=", stdRsmId).or(new QFilter("similar", "=", stdRsmId));
        List<Long> similarIds = new ArrayList<>();
        for (DynamicObject pair : SIMILAR_HELPER.queryOriginalArray("stdrsm,similar", new QFilter[] {filter})) {
            // Whichever column holds the given id, the other column is the partner: row (7, 9)
            // yields 9 for id 7 and 7 for id 9.
            similarIds.add(pair.getLong("stdrsm") == stdRsmId ? pair.getLong("similar") : pair.getLong("stdrsm"));
        }
        return similarIds;
    }

    /**
     * 这些标准简历中互为疑似的：每组以最先出现的简历为键，值为组中其余简历（可改的列表）。
     */
    public static Map<Long, List<Long>> querySimilarListEachOther(List<Long> stdRsmIds) {
        Map<Long, List<Long>> groups = new LinkedHashMap<>();
        Set<Long> grouped = new HashSet<>();
        for (Long stdRsmId : stdRsmIds) {
            // An id placed in an earlier group never starts or joins a later one.
            if (grouped.contains(stdRsmId)) {
                continue;
            }
            // For ids [1,2,3] with pairs 1-2 and 2-3, id 1 gives {1:[2]} and id 2 is skipped. For
            // id 3, its only partner 2 is already grouped, so 3 forms no group.
            List<Long> similarIds = querySimilarList(stdRsmId).stream()
                    .filter(id -> stdRsmIds.contains(id) && !grouped.contains(id)).distinct().collect(Collectors.toList());
            if (!similarIds.isEmpty()) {
                groups.put(stdRsmId, new ArrayList<>(similarIds));
                grouped.add(stdRsmId);
                grouped.addAll(similarIds);
            }
        }
        return groups;
    }
}
