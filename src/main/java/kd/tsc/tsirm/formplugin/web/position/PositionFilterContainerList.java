/*
 * Narrows the lookup options of the list's filter-panel fields and rewrites the list query's
 * filters. filterColumnSetFilter first fills filterDataMap once from the filter container's cached
 * values. It then adds restrictions by field: recruitment processes by the chosen creating
 * organization, creating organizations and work addresses by the user's permissions, and admin
 * organizations by the user's admin-org rights. setFilter reads the same map to replace the
 * related-data filter with creator or principal conditions and the work-city filter with a
 * work-address condition, then lets mainPageSetFilter apply a page-cache owner flag. Permitted
 * organization lists are cached as JSON in the page cache.
 */
package kd.tsc.tsirm.formplugin.web.position;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.filter.FilterContainer;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHomeDataHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.business.domain.workaddress.service.WorkAddressDataHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.common.service.AdminAndOrgHelper;

public class PositionFilterContainerList extends HRDataBaseList {

    /**
     * Maps a field name to its selected filter values, filled by handleFilterValues; a later entry
     * for the same field overwrites an earlier one.
     */
    private final Map<String, List<Object>> filterDataMap = new HashMap<>(16);

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // filterDataMap为空时从过滤容器缓存中加载过滤值
        FilterContainer fc = (FilterContainer) getControl("filtercontainerap");
        // Loads only while the map is empty, so values read once stay for this plugin instance; a
        // null container leaves the map empty and the lookups below fall back to defaults.
        if (fc != null && filterDataMap.isEmpty()) {
            FilterKeyValueCollections otherFilterValues = fc.getCachedFilterValues().getOtherFilterValues();
            handleFilterValues(otherFilterValues);
        }

        String fieldName = args.getFieldName();
        if ("manageinfo.recruproc.name".equals(fieldName)) {
            List<Object> orgIds = filterDataMap.get("createorg.id");
            long useOrgId;
            // No chosen creating organization, or an empty first value, passes org id 0; otherwise
            // only the first selected id is used, so ["100","200"] gives 100. The value must be a
            // numeric String.
            if (orgIds == null || orgIds.isEmpty() || "".equals(orgIds.get(0))) {
                useOrgId = 0L;
            } else {
                useOrgId = Long.parseLong((String) orgIds.get(0));
            }

            args.getQFilters().add(new QFilter("id", "in", PositionDataHelper.getAllRecProcId(useOrgId)));
        }
        //创建组织
        if ("createorg.name".equals(fieldName)) {
            ListShowParameter listParameter = (ListShowParameter) this.getView().getFormShowParameter();
            args.getQFilters().add(new QFilter("id", "in", getPermHROrgs(listParameter)));
        }

        // Super users skip this restriction; other users get the admin orgs they are authorized
        // for on tsirm_position for that permission item.
        if (checkAdminOrg(fieldName) && !PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId())) {
            // 只控制了管理组织，没有去控制归属组织
            AuthorizedOrgResult authorizedOrgResult = TSCBizDataPermService.getUserAdminOrgs(
                    RequestContext.get().getCurrUserId(), "tsirm", "tsirm_position",
                    "47150e89000000ac", "adminorg", null);
            // All-org permission leaves the lookup unrestricted; returning here cannot skip the
            // work-address branch, whose field name differs.
            if (authorizedOrgResult.isHasAllOrgPerm()) {
                return;
            }

            QFilter adminOrgFilter = new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs());
            args.getQFilters().add(adminOrgFilter);
        }

        // 招聘地址，按有查看权限的创建组织过滤
        if ("workaddrs.fbasedataid.name".equals(fieldName)) {

            ListShowParameter listParameter = (ListShowParameter) this.getView().getFormShowParameter();
            // Work addresses are limited to those whose creating organization is among the orgs
            // the user can view.
            QFilter adminOrgFilter = new QFilter("createorg", "in", PositionHomeDataHelper.getHasPermViewOrgs(listParameter));
            args.getQFilters().add(adminOrgFilter);
        }
    }

    private boolean checkAdminOrg(String fieldName) {
        return HRStringUtils.equals("adminorgs.fbasedataid.name", fieldName) || HRStringUtils.equals("adminorgs.fbasedataid.number", fieldName);
    }

    /**
     * Returns the cached admin-org ids from the "adminorg" page-cache key; on a miss it fetches
     * them for the list's app and form and stores them as JSON for later calls.
     */
    private List<Long> getAdminOrgs() {
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String adminOrgStr = getPageCache().get("adminorg");
        if (HRStringUtils.isNotEmpty(adminOrgStr)) {
            return SerializationUtils.fromJsonStringToList(adminOrgStr, Long.class);
        } else {
            List<Long> currentUserAdminOrg = AdminAndOrgHelper.getCurrentUserAdminOrg(listShowParameter.getAppId(), listShowParameter.getBillFormId());
            getPageCache().put("adminorg", SerializationUtils.toJsonString(currentUserAdminOrg));
            return currentUserAdminOrg;
        }
    }

    /**
     * Returns the creating-org ids from the "createorg" page-cache key; on a miss it asks the
     * permission service for orgs the user may access on the list's entity and app. All-org
     * permission expands to the full list from OrgUnitServiceHelper.getAllOrg("24"), and the
     * result is cached as JSON.
     */
    private List<Long> getPermHROrgs(ListShowParameter listParameter) {
        String createOrgIdsStr = this.getView().getPageCache().get("createorg");
        if (HRStringUtils.isNotEmpty(createOrgIdsStr)) {
            List<Long> createOrgIds = SerializationUtils.fromJsonStringToList(createOrgIdsStr, Long.class);
            return createOrgIds;
        } else {
            String entityName = listParameter.getBillFormId();
            String appId = listParameter.getAppId();
            if (HRStringUtils.isEmpty(appId)) {
                String appNumber = listParameter.getAppId();
                if (HRStringUtils.isNotEmpty(appNumber)) {
                    AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
                    if (appInfo != null) {
                        appId = appInfo.getId();
                    }
                }
            }
            EntityMetadataCache.getDataEntityType(entityName);
            long userId = TSCRequestContext.getUserId();
            HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "24", appId, entityName, "47150e89000000ac");
            List<Long> createOrgIds = result.hasAllOrgPerm() ? OrgUnitServiceHelper.getAllOrg("24") : result.getHasPermOrgs();
            this.getView().getPageCache().put("createorg", SerializationUtils.toJsonString(createOrgIds));
            return createOrgIds;
        }
    }

    /**
     * 处理单据无矩阵过滤值
     *
     * @param otherFilterValues otherFilterValues
     */
    private void handleFilterValues(FilterKeyValueCollections otherFilterValues) {
        // Each collection holds the field name as the first value of its first entry and the
        // selected values in its second entry, e.g. [["workcity.id"],["5","7"]] puts workcity.id
        // -> ["5","7"]. For relevantdata under the schemefilter key, the values sit in the third
        // entry instead.
        if (otherFilterValues != null) {
            String filterKey = otherFilterValues.getFilterKey();
            for (FilterKeyValueCollection filterKeyValueCollection: otherFilterValues.getFilterValueCollection()) {
                List<FilterKeyValue> filterKeyValues = filterKeyValueCollection.getFilterKeyValues();
                String fieldName = (String) filterKeyValues.get(0).getValue().get(0);
                List<Object> value = filterKeyValues.get(1).getValue();
                if ("relevantdata".equals(fieldName) && "schemefilter".equals(filterKey)) {
                    value = filterKeyValues.get(2).getValue();
                }
                filterDataMap.put(fieldName, value);
            }
        }
    }

    /**
     * Runs the base filtering first, then converts the related-data and work-city filters at their
     * original positions, and finally applies the owner flag.
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);

        Long userId = TSCRequestContext.getUserId();
        List<Object> changeRanges = filterDataMap.get("relevantdata");

        //招聘所在城市，转为招聘地址
        List<Object> workCityIds = filterDataMap.get("workcity.id");

        // Captured before conversion; each conversion removes one filter and inserts its
        // replacement at the same index, so the size and positions stay stable.
        int filterSize = event.getQFilters().size();
        // The conversion runs when related-data or work-city values exist; a related-data filter
        // is converted only when related-data values exist.
        if ((changeRanges != null && !changeRanges.isEmpty()) || (workCityIds != null && !workCityIds.isEmpty())) { // 处理单据list的相关数据过滤器select中的值
            for (int tag = 0; tag < filterSize; tag++) {
                QFilter qFilter = event.getQFilters().get(tag);
                convertQFilter(qFilter, event, changeRanges, workCityIds, tag, userId);
            }
        }

        mainPageSetFilter(filterSize, event, userId);
    }

    /**
     * Replaces the related-data filter at index tag with an OR chain seeded by id is null, so the
     * or calls have a base. Value "0" adds creator = user, "1" adds position principal = user, and
     * other values add nothing; ["0","1"] gives id is null OR creator = user OR principal = user.
     * A work-city filter becomes workaddr.fbasedataid in the address ids of the chosen cities.
     */
    public void convertQFilter(QFilter qFilter, SetFilterEvent event, List<Object> changeRanges, List<Object> workCityIds, int tag, Long userId) {
        if (qFilter != null && "relevantdata".equals(qFilter.getProperty()) && changeRanges != null && !changeRanges.isEmpty()) {
            // 删除控件自动添加的无权配置属性相关过滤器
            event.getQFilters().remove(qFilter);
            QFilter qFilterTemp = new QFilter("id", "is null", "");

            for (Object object : changeRanges) {
                if ("0".equals(object)) {
                    qFilterTemp.or("creator", "=", userId);
                } else if ("1".equals(object)) {
                qFilterTemp.or("manageinfo.posprin.fbasedataid", "=", userId);
                }
            }
            event.getQFilters().add(tag, qFilterTemp);
        } else if (qFilter != null && "workcity.id".equals(qFilter.getProperty())) {
            //招聘所在城市，转为招聘地址
            List<Long> workCityList = workCityIds.stream().map(num -> Long.parseLong(num.toString())).collect(Collectors.toList());
            List<Long> allWorkAddressPkId = WorkAddressDataHelper.getAllWorkAddressPkId(workCityList);
            // 删除控件自动添加的无权配置属性相关过滤器
            event.getQFilters().remove(qFilter);
            event.getQFilters().add(tag, new QFilter("workaddr.fbasedataid", "in", allWorkAddressPkId));
        }
    }


    /**
     * When the page cache holds "true" under the owner flag, each related-data filter within the
     * first filterSize positions is replaced in place by principal = user. Filters already
     * converted by convertQFilter have property id and are not matched here.
     */
    public void mainPageSetFilter(int filterSize, SetFilterEvent event, Long userId) {
        if (getView().getPageCache().get(AppFileListConstants.CUSTOM_FILTER_IS_OWNER) != null) {
            String isOwner = getView().getPageCache().get(AppFileListConstants.CUSTOM_FILTER_IS_OWNER);
            if ("true".equals(isOwner)) {
                for (int i = 0; i < filterSize; i++) {
                    QFilter qFilter = event.getQFilters().get(i);
                    if (qFilter != null && "relevantdata".equals(qFilter.getProperty())) {
                        // 删除控件自动添加的无权配置属性相关过滤器
                        event.getQFilters().remove(qFilter);
                        QFilter qFilterRelevant = new QFilter("manageinfo.posprin.fbasedataid","=",userId);
                        event.getQFilters().add(i, qFilterRelevant);
                    }
                }
            }
        }
    }
}
