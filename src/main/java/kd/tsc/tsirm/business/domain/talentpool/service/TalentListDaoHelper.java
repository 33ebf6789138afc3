/*
 * Singleton query helper for the talent list. It loads a pool, the pool's subtree by longnumber
 * prefix, the reserve rows of given pools, and a resume filtered by id and optionally by status.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才列表的数据查询：人才库、下级人才库、储备记录与候选人状态。
 */
public class TalentListDaoHelper {

    private static final TalentListDaoHelper INSTANCE = new TalentListDaoHelper();

    private static final HRBaseServiceHelper TALENT_POOL_HELPER = new HRBaseServiceHelper("tsirm_talentpool");

    public static TalentListDaoHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 按 id 取人才库，没有时为 null。
     */
    public DynamicObject getTalentPool(String talentPoolId) {
        // talentPoolId must parse as a long, and a missing pool gives null.
        return TALENT_POOL_HELPER.queryOne("id,number,name,creator,pooltype,longnumber", Long.valueOf(talentPoolId));
    }

    /**
     * 该人才库及其全部下级人才库；私有人才库的下级只取与其创建人相同的。
     */
    public DynamicObject[] getSubTalentPool(String talentPoolId, DynamicObject talentPool, long creator) {
        // Matches the pool itself plus every pool whose longnumber is the parent's longnumber
        // followed by a dot, so "001.002" matches "001.002.003" but not "001.0020".
        QFilter filter = new QFilter("id", "=", Long.valueOf(talentPoolId))
                .or(new QFilter("longnumber", "like", talentPool.getString("longnumber") + ".%"));
        List<DynamicObject> pools = new ArrayList<>();
        for (DynamicObject pool : TALENT_POOL_HELPER.query("id,pooltype,creator", new QFilter[] {filter})) {
            // The type test uses the parent pool. When it is B, every pool in the subtree, the
            // parent included, is kept only if its creator id equals creator; otherwise all pools
            // are kept.
            if (!"B".equals(talentPool.getString("pooltype")) || pool.getLong("creator.id") == creator) {
                pools.add(pool);
            }
        }
        return pools.toArray(new DynamicObject[0]);
    }

    /**
     * 这些人才库中的储备记录（人才库、候选人）。
     */
    public DynamicObject[] getStdReserve(List<Long> talentPoolIds) {
        return new HRBaseServiceHelper("tsirm_reservere").query("id,talentpool,stdrsm",
                new QFilter[] {new QFilter("talentpool", "in", talentPoolIds)});
    }

    /**
     * 该状态下的该候选人；状态为空时不论状态。
     */
    public DynamicObject[] getStdRsmStatusData(long candidateId, String status) {
        QFilter filter = new QFilter("id", "=", candidateId);
        // Only null skips the status condition; an empty string still filters on datastatus.
        if (status != null) {
            filter.and(new QFilter("datastatus", "=", status));
        }
        return new HRBaseServiceHelper("tsirm_stdrsm").query("id,datastatus", new QFilter[] {filter});
    }
}
