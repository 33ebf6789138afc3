package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.List;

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
            similarIds.add(pair.getLong("stdrsm") == stdRsmId ? pair.getLong("similar") : pair.getLong("stdrsm"));
        }
        return similarIds;
    }
}
