package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库管理。
 */
public class TalentPoolMgtHelper {

    private static final TalentPoolMgtHelper INSTANCE = new TalentPoolMgtHelper();

    public static TalentPoolMgtHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 这些人才库中已不存在（已被删除）的。
     */
    public List<Long> getNotExistsIds(List<Long> talentPoolIds) {
        Set<Long> existing = new HashSet<>();
        for (DynamicObject pool : new HRBaseServiceHelper("tsirm_talentpool").queryOriginalArray("id",
                new QFilter[] {new QFilter("id", "in", talentPoolIds)})) {
            existing.add(pool.getLong("id"));
        }
        List<Long> notExists = new ArrayList<>(talentPoolIds);
        notExists.removeAll(existing);
        return notExists;
    }
}
