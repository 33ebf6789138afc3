/*
 * Stores and reads the current user's collection links to recruitment adverts in one relation
 * entity. Every query and the delete go through collectionFilters, which always limits rows to the
 * request's current user and the collection type, so these methods never touch other users' rows
 * or other relation types. Collecting is idempotent: a second call for the same advert finds the
 * existing row and saves nothing.
 */
package kd.tsc.tsirm.business.domain.pc.helper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.common.enums.pc.UserAdvertRelTypeEnum;

/**
 * 当前用户与招聘广告的收藏关系（tsirm_useradvertrel：user、advert、type）。
 */
public class UserAdvertRelHelper {

    private static final HRBaseServiceHelper REL_HELPER = new HRBaseServiceHelper("tsirm_useradvertrel");

    /**
     * 当前用户收藏的广告 id。
     */
    public static List<Long> getCollectionAdvert() {
        // Passing null leaves out the advert condition, so this lists every advert the user has
        // collected, reading only the advert column.
        return Arrays.stream(REL_HELPER.queryOriginalArray("advert", collectionFilters(null)))
                .map(rel -> rel.getLong("advert")).collect(Collectors.toList());
    }

    /**
     * 当前用户收藏该广告；广告已下线时不收藏，返回 false。
     */
    public static boolean collectionAdvert(Long advertId) {
        // This check runs before the existence lookup, so an advert that cannot be delivered
        // returns false even when a link already exists.
        if (!AdvertBusinessHelper.isAdvertCanDelivery(advertId)) {
            return false;
        }
        if (REL_HELPER.queryOne(collectionFilters(advertId)) == null) {
            DynamicObject rel = REL_HELPER.generateEmptyDynamicObject();
            rel.set("user", RequestContext.get().getCurrUserId());
            rel.set("advert", advertId);
            rel.set("type", UserAdvertRelTypeEnum.COLLECTION.getType());
            REL_HELPER.saveOne(rel);
        }
        return true;
    }

    /**
     * 当前用户取消收藏该广告。
     */
    public static void unCollectionAdvert(Long advertId) {
        REL_HELPER.deleteByFilter(collectionFilters(advertId));
    }

    /**
     * With a null advertId the filter covers all of the user's collection rows; with an id it
     * narrows to that one advert.
     */
    private static QFilter[] collectionFilters(Long advertId) {
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId())
                .and(new QFilter("type", "=", UserAdvertRelTypeEnum.COLLECTION.getType()));
        if (advertId != null) {
            filter = filter.and(new QFilter("advert", "=", advertId));
        }
        return new QFilter[] {filter};
    }
}
