/*
 * Collects the ids a talent-pool selector may offer: public pools limited by permitted creating
 * organizations, combined by OR with the current user's private pools.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 人才库选择列表（F7）的查询。
 */
public class TalentPoolMgtF7Helper {

    /**
     * 可选的人才库：有权限组织的公共人才库与当前用户的私有人才库。
     */
    public static List<Long> getAllTalentPoolList(Pair<Boolean, List<Long>> permOrgResult) {
        // When the permission pair reports all organizations, null is passed, so no organization
        // condition is added.
        QFilter filter = getDefaultPubFilter(permOrgResult.getLeft() ? null : permOrgResult.getRight())
                .or(TalentPoolMgtQFilterHelper.privateTalentPoolQFilter());
        return java.util.Arrays.stream(TalentPoolMgtHelper.talentPoolMgtServiceHelper.queryOriginalArray("id", new QFilter[] {filter}))
                .map(pool -> pool.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 公共人才库中创建组织在这些组织内的（组织为 null 时不限组织）。
     */
    public static QFilter getDefaultPubFilter(List<Long> orgIds) {
        QFilter filter = new QFilter("pooltype", "=", "A");
        // With a non-null list the pool's creating organization must also be one of the given ids.
        return orgIds == null ? filter : filter.and(new QFilter("createorg", "in", orgIds));
    }
}
