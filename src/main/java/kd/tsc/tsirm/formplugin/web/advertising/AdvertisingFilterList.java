/*
 * List plugin for advert lists that builds the filter panel and limits the rows shown. When the
 * filter container starts, it queries advert rows: all adverts for list A, pending ones for other
 * lists, each with a data-permission filter. It turns the positions and channels of those rows
 * into enum filter columns placed after existing columns. It then trims combo items and sets
 * default values from the form's custom parameters. The same query limits F7 lookups for position
 * and channel, while org lookups are limited by permission. setFilter adds a default filter plus a
 * one-time position filter, and double-clicking a row is cancelled.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExDataHelper;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * 人力云 招聘管理 广告管理 广告页面筛选器列表
 * </p>
 */
public class AdvertisingFilterList extends HRDataBaseList {
    private static final Log logger = LogFactory.getLog(AdvertisingFilterList.class);
    /**
     * Bill form id of list A, the one list that shows all adverts and also excludes two channels
     * in the default filter.
     */
    private static final String PAGE_TSIRM_ADVERTTPLEXLISTA = "tsirm_adverttplexlista";
    private static final String PAGE_TSIRM_ADVERTTPLEXLISTB = "tsirm_adverttplexlistb";
    /**
     * Page cache key marking that the incoming position filter has already been applied once on
     * this page.
     */
    private static final String POSITION_FILTER_FIRST = "position_filter_first";

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> listColumns = args.getListColumns();
        // The list must have at least three columns. Columns at index 1 and 2 are pinned so they
        // stay visible when scrolling sideways.
        listColumns.get(1).setFixed(true);
        listColumns.get(2).setFixed(true);
    }


    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);

        // 设置默认过滤条件
        setDefaultQFilter(setFilterEvent);

        //按照传递过来的职位做展现。
        Object positionId = this.getView().getFormShowParameter().getCustomParam("positionid");
        // The position filter from the custom parameter is applied only on the first setFilter
        // call of the page. After the cache flag is set, later filter refreshes no longer force
        // it, so the user can change the position filter freely.
        if (null != positionId && null == this.getView().getPageCache().get(POSITION_FILTER_FIRST)) {
            QFilter positionQFilter = new QFilter("position.id", "=", positionId);
            setFilterEvent.getQFilters().add(positionQFilter);
            this.getView().getPageCache().put(POSITION_FILTER_FIRST, "1");
        }

    }

    @Override
    public void filterContainerInit(final FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // 列表A取全部广告，其余列表取待发布广告
        String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();

        final List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();


        // List A uses the all-advert filter; every other bill form id switches to the
        // pending-advert filter. Both are combined with data permission, so the position and
        // channel choices only contain values the user can see.
        QFilter advertFilter = AdvertTplExDataHelper.getInstance().allAdvertFilter();
        if (!PAGE_TSIRM_ADVERTTPLEXLISTA.equals(billFormId)) {
            advertFilter = AdvertTplExDataHelper.getInstance().pushAdvertFilter();
        }

        QFilter dataPermFilter = AdvertTplExDataHelper.getInstance().dataPermQFilter();
        DynamicObject[] dynamicObjects = AdvertTplExDataHelper.getInstance().getListDataFilterColumn(new QFilter[]{advertFilter, dataPermFilter});

        // Position is added first, after "recruscene.number", then channel after "status". Default
        // values and combo trimming run afterwards, so they also reach the newly inserted columns.
        addPositionFilterColumn(commonFilterColumns, dynamicObjects);
        addChannelFilterColumn(commonFilterColumns, dynamicObjects);
        changeCommonFilterItem(commonFilterColumns);


        // 方案设置的字段属性
        changeSchemeFilterColumn(args);
    }

    private void changeSchemeFilterColumn(FilterContainerInitArgs args) {
        final List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
        for (FilterColumn schemeFilterColumn : schemeFilterColumns) {
            String filterColumnFieldName = schemeFilterColumn.getFieldName();
            if ("position.positionstatus".equals(filterColumnFieldName)) {
                // Scheme filter columns for position status get the same combo trimming as the
                // common filter column.
                List<ComboItem> comboItems = ((SchemeFilterColumn) (Object) schemeFilterColumn).getComboItems();
                setRecruitPositionStatus(comboItems);
            }

        }
    }

    private void changeCommonFilterItem(List<FilterColumn> commonFilterColumns) {
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            // Every common filter column is assumed to be a CommonFilterColumn; another column
            // type would fail this cast.
            List<ComboItem> comboItems = ((CommonFilterColumn) commonFilterColumn).getComboItems();
            // 广告筛选条件默认值
            switch (fieldName) {
                case "position.createorg.name":
                    Object customParam = this.getView().getFormShowParameter().getCustomParam("createorg");
                    Long createOrgId = TSCRequestContext.getOrgId();
                    // The createorg parameter overrides the current request's org only when it is
                    // an Integer or Long. For example, Integer 100 becomes 100L through its string
                    // form; any other type keeps the request org.
                    if (!Objects.isNull(customParam)) {
                        if (customParam instanceof Integer) {
                            createOrgId = Long.valueOf(String.valueOf(customParam));
                        } else if (customParam instanceof Long) {
                            createOrgId = (Long) customParam;
                        }
                    }
                    final List<Long> userAllPermOrgIds = AdvertTplExDataHelper.getAllPermOrgIds("tsirm_position");

                    // The default org is set only if the user has permission on it for positions;
                    // otherwise the column keeps no default.
                    if (userAllPermOrgIds.contains(createOrgId)) {
                        commonFilterColumn.setDefaultValue(String.valueOf(createOrgId));
                    }
                    break;
                case "position.positionstatus":
                    // 招聘状态
                    setRecruitPositionStatus(comboItems);
                    break;

                case "position.id":
                    //按照传递过来的职位做展现。
                    Object positionId = this.getView().getFormShowParameter().getCustomParam("positionid");
                    if (!Objects.isNull(positionId)) {
                        // The default is the string form of the passed position id, matching the
                        // combo values built from the position map.
                        commonFilterColumn.setDefaultValue(String.valueOf(positionId));
                    }

                    break;

                case "recruscene.number":
                    ((CommonFilterColumn) commonFilterColumn).setMulti(false);
                    // Switched to single choice; its items are then cut down to the allowed
                    // recruitment reasons.
                    setRecruceneType(comboItems);
                    break;

                case "status":
                    //是否已发布
                    String pubStatus = (String) this.getView().getFormShowParameter().getCustomParam(fieldName);
                    if (HRStringUtils.isNotEmpty(pubStatus)) {
                        // The custom parameter holds comma-separated status values; for example
                        // "x,y" gives the two default values x and y. An empty or missing
                        // parameter leaves the column unchanged.
                        final String[] statuses = pubStatus.split(",");
                        List<Object> statusList = Lists.newArrayListWithExpectedSize(statuses.length);
                        statusList.addAll(Arrays.asList(statuses));
                        commonFilterColumn.setDefaultValues(statusList);
                    }
                    break;

                case "startdate":
                case "enddate":
                    // The start and end date columns share this branch; each reads the custom
                    // parameter named after its own field, so "enddate" reads the "enddate"
                    // parameter despite the variable's name.
                    String startDate = (String) this.getView().getFormShowParameter().getCustomParam(fieldName);
                    if (HRStringUtils.isNotEmpty(startDate)) {
                        commonFilterColumn.setDefaultValue(startDate);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void addChannelFilterColumn(List<FilterColumn> commonFilterColumns, DynamicObject[] dynamicObjects) {
        // 渠道筛选器
        Map<Long, String> channelIdMap = getChannelMap(dynamicObjects);
        CommonBaseDataFilterColumn channelFilterColumn = generateCommonBaseDataColumn(
                "channel.id", ResManager.loadKDString("发布渠道", "AdvertisingFilterList_0", "tsc-tsirm-formplugin"),
                "", "tsirm_adverttplex", channelIdMap, true);
        addFilterColumn("status", commonFilterColumns, channelFilterColumn);
    }

    private void addPositionFilterColumn(List<FilterColumn> commonFilterColumns, DynamicObject[] dynamicObjects) {

        // 关联职位字段
        Map<Long, String> positionIdMap = getPositionMap(dynamicObjects);
        CommonBaseDataFilterColumn posFilterColumn = generateCommonBaseDataColumn("position.id",
                ResManager.loadKDString("关联职位", "AdvertisingFilterList_1", "tsc-tsirm-formplugin")
                , "", "tsirm_adverttplex", positionIdMap, true);
        // Placed right after the recruitment reason column; if that column is absent,
        // addFilterColumn adds nothing.
        addFilterColumn("recruscene.number", commonFilterColumns, posFilterColumn);
    }

    @NotNull
    private Map<Long, String> getPositionMap(DynamicObject[] dynamicObjects) {
        // Rows with an empty position name are skipped. When several rows share a position id, the
        // later row's name overwrites the earlier one in the HashMap.
        return Arrays.stream(dynamicObjects)
                .filter(row -> HRStringUtils.isNotEmpty(row.getString("posname")))
                .collect(HashMap::new, (map, val) -> {
                    map.put(val.getLong("posid"), val.getString("posname"));
                }, HashMap::putAll);
    }

    @NotNull
    private Map<Long, String> getChannelMap(DynamicObject[] dynamicObjects) {
        // Same rules as the position map, keyed by channel id with the channel name as caption;
        // duplicate ids keep the last name seen.
        return Arrays.stream(dynamicObjects)
                .filter(row -> HRStringUtils.isNotEmpty(row.getString("channelname")))
                .collect(HashMap::new, (map, val) -> {
                    map.put(val.getLong("channelid"), val.getString("channelname"));
                }, HashMap::putAll);
    }

    private CommonBaseDataFilterColumn generateCommonBaseDataColumn(String filterKey, final String filterName,
                                                                    final String defaultValue, final String entityType,
                                                                    final Map<Long, String> columns, final boolean isMul) {
        CommonBaseDataFilterColumn baseDataFilterColumn = new CommonBaseDataFilterColumn();
        baseDataFilterColumn.setCaption(new LocaleString(filterName));
        baseDataFilterColumn.setFieldName(filterKey);
        // The column is not bound to an entity field. Its choices come only from the combo items
        // below, and the entity type is set from the given form id.
        baseDataFilterColumn.setEntityField(false);
        baseDataFilterColumn.setDefaultValue(defaultValue);
        baseDataFilterColumn.setMulti(isMul);
        baseDataFilterColumn.setEntityType(EntityMetadataCache.getDataEntityType(entityType));


        List<ComboItem> comboItems = Lists.newArrayListWithExpectedSize(columns.size());
        // Each map entry becomes one combo item whose value is the id as text and whose caption is
        // the name. The order follows HashMap iteration, which is unspecified.
        columns.forEach((key, val) -> {
            String str = String.valueOf(key);
            if (HRStringUtils.isNotEmpty(str)) {
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(val));
                item.setValue(str);
                comboItems.add(item);
            }
        });

        baseDataFilterColumn.setComboItems(comboItems);
        baseDataFilterColumn.setType("enum");
        return baseDataFilterColumn;
    }


    /**
     * 在指定字段之后添加筛选列
     *
     * @param preFiledName
     * @param filterColumns
     * @param addFilterColumn
     */
    public void addFilterColumn(String preFiledName, List<FilterColumn> filterColumns, FilterColumn addFilterColumn) {
        // index starts at 1 so that it always points one past the current element. For example, in
        // [a, status, b], "status" matches when index is 2, giving [a, status, new, b].
        int index = 1;

        for (FilterColumn filterColumn : filterColumns) {
            String curName = filterColumn.getFieldName();
            if (HRStringUtils.equals(preFiledName, curName)) {
                // Inserting while iterating is only possible because the loop breaks right after.
                // If no column matches, the list is left unchanged.
                filterColumns.add(index, addFilterColumn);
                break;
            }
            index++;
        }
    }


    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
        QFilter advertFilter = AdvertTplExDataHelper.getInstance().allAdvertFilter();
        if (!PAGE_TSIRM_ADVERTTPLEXLISTA.equals(billFormId)) {
            advertFilter = AdvertTplExDataHelper.getInstance().pushAdvertFilter();
        }

        QFilter dataPermFilter = AdvertTplExDataHelper.getInstance().dataPermQFilter();
        // Repeats the query from filterContainerInit, so F7 lookups for position and channel offer
        // only the ids shown in the filter combos.
        DynamicObject[] dynamicObjects = AdvertTplExDataHelper.getInstance().getListDataFilterColumn(new QFilter[]{advertFilter, dataPermFilter});

        switch (fieldName) {
            case "position.createorg.name":
            case "position.createorg.id":
                // 创建组织：如果不是超管的话，加上权限对应的组织
                boolean isSuperMan = AdvertTplExDataHelper.getAdvertOrgPerm();
                if (!isSuperMan) {
                    final List<Long> allPermOrgIds = AdvertTplExDataHelper.getAllPermOrgIds("tsirm_position");
                    // When the user is not a super administrator, the org lookup is limited to
                    // orgs the user holds position permission for.
                    args.addCustomQFilter(new QFilter("id", "in", allPermOrgIds));
                }
                break;
            case "position.adminorgs.fbasedataid.name":
            case "position.adminorg.id":
                // 无全部组织权限时只显示有权限的行政组织
                AuthorizedOrgResult authorizedOrgResult = PositionPermService.getInstance(null).getPositionHasPermAdminOrgs();
                if (!authorizedOrgResult.isHasAllOrgPerm()) {
                    // When full org permission is lacking, only the authorized admin orgs can be
                    // picked; with full permission no filter is added.
                    args.addCustomQFilter(new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs()));
                }
                break;

            case "position.name":
            case "position.id":
                args.addCustomQFilter(new QFilter("id", "in", getPositionMap(dynamicObjects).keySet()));
                break;
            case "channel.name":
            case "channel.id":
                args.addCustomQFilter(new QFilter("id", "in", getChannelMap(dynamicObjects).keySet()));
                break;

            case "recruscene.number":
                // 招聘事由：
                QFilter filterType = new QFilter("recruitmentcategory.fbasedataid", "in", 1030L).and("enable", "=", "1");
                args.addCustomQFilter(filterType);
                break;
            default:
                break;
        }

    }

    /**
     * 职位状态
     *
     * @param comboItems
     */
    private void setRecruitPositionStatus(List<ComboItem> comboItems) {
        // Keeps only the items whose value is A, C, D or G and removes the rest in place from the
        // given list.
        comboItems.removeIf(comboItem -> !HRStringUtils.equals(comboItem.getValue(), "A")
                && !HRStringUtils.equals(comboItem.getValue(), "C")
                && !HRStringUtils.equals(comboItem.getValue(), "D")
                && !HRStringUtils.equals(comboItem.getValue(), "G"));
    }

    private void setRecruceneType(List<ComboItem> comboItems) {
        // 只保留允许的招聘事由下拉项

        List<Long> recRuceneIds = comboItems.stream().map(item -> {
            // Every combo item value must parse as a long, or a NumberFormatException is thrown.
            return Long.parseLong(item.getValue());
        }).collect(Collectors.toList());
        final List<Long> idList = AdvertBusinessHelper.removeRecRuceneId(recRuceneIds);
        // Removes items whose id is not in the list returned by
        // AdvertBusinessHelper.removeRecRuceneId, so only ids that the helper keeps remain.
        comboItems.removeIf(comboItem -> !idList.contains(Long.parseLong(comboItem.getValue())));

    }

    @Override
    public void listRowDoubleClick(final ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        // The base handling runs first, then the event is cancelled so a double click does not go
        // on with its default row action.
        evt.setCancel(true);
    }

    private void setDefaultQFilter(SetFilterEvent setFilterEvent) {
        // Every list gets the default advert filter. Only list A, matched by bill form id, also
        // excludes channels 1160 and 1190.
        QFilter defaultFilter = AdvertBusinessHelper.getAdvListDefaultFilter();
        ListView listView = (ListView) this.getView();
        String entityId = listView.getBillFormId();
        if (HRStringUtils.equals(entityId, PAGE_TSIRM_ADVERTTPLEXLISTA)) {
            // 排除指定的发布渠道
            defaultFilter = defaultFilter.and(new QFilter("channel", "not in",
                    Lists.newArrayList(new Long[]{Long.valueOf(1160L), Long.valueOf(1190L)})));
        }
        setFilterEvent.addCustomQFilter(defaultFilter);
    }
}
