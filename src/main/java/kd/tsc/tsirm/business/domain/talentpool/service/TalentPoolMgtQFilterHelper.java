/*
 * Builds the ORM query filters for talent pool management: a field-in-values filter, the current
 * user's private pools, share records for the current user, sub-pools by pool type, recruitment
 * types for a page, and one pool by id. The filters that depend on the user read the current user
 * from RequestContext each time they are called, so each filter reflects the request that built
 * it.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.common.constants.talentpool.TPMTreeDto;

/**
 * 人才库管理的查询条件。
 */
public class TalentPoolMgtQFilterHelper {

    /**
     * 字段在这些值之中。
     */
    public static QFilter getQFilter(List<?> values, String field) {
        return new QFilter(field, "in", values);
    }

    /**
     * 当前用户创建的私有人才库。
     */
    public static QFilter privateTalentPoolQFilter() {
        // Both conditions are joined with and: only type "B" pools whose creator is the current
        // user match.
        return new QFilter("pooltype", "=", "B").and(new QFilter("creator", "=", RequestContext.get().getCurrUserId()));
    }

    /**
     * 共享给当前用户的共享记录。
     */
    public static QFilter sharTalentPoolQFilter() {
        return new QFilter("sharer", "=", RequestContext.get().getCurrUserId());
    }

    /**
     * 该类型（A 公共、B 私有）的下级人才库；私有的只取当前用户创建的，公共的只取有权限组织的。
     */
    public static QFilter getSubQFilter(TPMTreeDto treeDto, String poolType) {
        // Only the exact type "B" takes the private branch. Every other value, including null,
        // builds the public filter.
        if ("B".equals(poolType)) {
            return privateTalentPoolQFilter();
        }
        // The right element of the permission result is used as the list of org ids. Its left
        // element is not used here.
        List<Long> orgIds = TalentPoolMgtPermHelper.getAllPermOrg(treeDto.getAppId(), treeDto.getPageNumber(), treeDto.getPermissionItem())
                .getRight();
        return TalentPoolMgtF7Helper.getDefaultPubFilter(orgIds);
    }

    /**
     * 页面（在职、离职人才库管理）的招聘类型：编码为页面标识后缀（onjob、dimi）的；页面标识为空时不限。
     */
    public static QFilter getRecrutypQFilter(String pageParam, boolean enable) {
        // A true enable is matched against the stored "1", and false against "0".
        QFilter filter = new QFilter("enable", "=", enable ? "1" : "0");
        // The number is the text after the last underscore. Without an underscore, lastIndexOf
        // gives -1 and the whole string is used. For example, "a_b_onjob" gives "onjob".
        return pageParam == null ? filter : filter.and(new QFilter("number", "=", pageParam.substring(pageParam.lastIndexOf('_') + 1)));
    }

    /**
     * 该 id 的人才库。
     */
    public static QFilter getQFilterByID(long id) {
        return new QFilter("id", "=", id);
    }
}
