/*
 * Builds the query filters and reads the rows behind the advert management list of entity
 * tsirm_advertdetailex. The scope filters (all adverts, adverts waiting to publish) and the
 * position data-permission filter are returned separately, so a caller can combine them and pass
 * the array to getListDataFilterColumn. That method flattens each row's position and channel into
 * plain keys. The two organisation checks share the private getPermOrgs lookup, which asks the
 * permission service about the current request's user in app tsirm. The class keeps no mutable
 * state.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 广告管理列表的数据：列表的广告范围、数据权限、筛选项与有权限的组织。
 */
public class AdvertTplExDataHelper {

    private static final String ADVERT = "tsirm_advertdetailex";

    /**
     * Permission item passed to every organisation lookup in getPermOrgs; it is used nowhere else.
     */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    /**
     * 广告状态：待发布
     */
    private static final String STATUS_WAIT_PUBLISH = "A";

    /**
     * Created eagerly. The class has only constants, so every caller sharing this one instance
     * shares no data.
     */
    private static final AdvertTplExDataHelper INSTANCE = new AdvertTplExDataHelper();

    public static AdvertTplExDataHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 全部广告：发布到任一渠道的广告。
     */
    public QFilter allAdvertFilter() {
        // The filter matches adverts that have any channel and excludes those with none.
        return new QFilter("channel", "is not null", null);
    }

    /**
     * 待发布的广告。
     */
    public QFilter pushAdvertFilter() {
        return new QFilter("status", "=", STATUS_WAIT_PUBLISH);
    }

    /**
     * 数据权限：当前用户可查看的职位的广告。
     */
    public QFilter dataPermQFilter() {
        // The permitted position list is fetched each time the filter is built, so the filter
        // reflects the user's permissions at that moment.
        return new QFilter("position", "in", PositionPermService.getInstance(null).listHavePermPosition());
    }

    /**
     * 符合条件的广告的职位与渠道，每条广告一行：posid、posname、channelid、channelname。
     */
    public DynamicObject[] getListDataFilterColumn(QFilter[] filters) {
        // A single query reads the dotted reference paths and returns one flat row per matching
        // advert.
        DynamicObject[] rows = new HRBaseServiceHelper(ADVERT).queryOriginalArray("position.id,position.name,channel.id,channel.name", filters);
        for (DynamicObject row : rows) {
            // The four values are copied under flat keys so list code can read posid and the rest
            // without dotted names. The dotted keys stay in the row as well.
            row.set("posid", row.get("position.id"));
            row.set("posname", row.get("position.name"));
            row.set("channelid", row.get("channel.id"));
            row.set("channelname", row.get("channel.name"));
        }
        return rows;
    }

    /**
     * 广告的整行数据；没有时为 null。
     */
    public DynamicObject queryAdvert(Long advertId) {
        return new HRBaseServiceHelper(ADVERT).queryOne(advertId);
    }

    /**
     * 当前用户有该实体查看权限的组织 id；有全部组织的权限时为所有组织。
     */
    public static List<Long> getAllPermOrgIds(String entityNumber) {
        HasPermOrgResult permOrgs = getPermOrgs(entityNumber);
        // Without all-organisation permission, the service's own list of organisations is returned
        // unchanged.
        if (!permOrgs.hasAllOrgPerm()) {
            return permOrgs.getHasPermOrgs();
        }
        List<Long> orgIds = new ArrayList<>();
        // All-organisation permission comes with no explicit list, so every bos_org id is read.
        // The empty filter array means no condition is applied.
        for (DynamicObject org : new HRBaseServiceHelper("bos_org").queryOriginalArray("id", new QFilter[0])) {
            orgIds.add(org.getLong("id"));
        }
        return orgIds;
    }

    /**
     * 当前用户是否不受组织限制：超级管理员，或在全部组织都有职位的查看权限。
     */
    public static boolean getAdvertOrgPerm() {
        // A super user short-circuits the organisation lookup. The lookup always checks
        // tsirm_position, whatever advert entity the caller works on.
        return PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId()) || getPermOrgs("tsirm_position").hasAllOrgPerm();
    }

    private static HasPermOrgResult getPermOrgs(String entityNumber) {
        // The user id comes from TSCRequestContext, so the answer always concerns the user of the
        // current request.
        return PermissionServiceHelper.getAllPermOrgs(TSCRequestContext.getUserId(), "15", "tsirm", entityNumber, PERM_ITEM_VIEW);
    }
}
