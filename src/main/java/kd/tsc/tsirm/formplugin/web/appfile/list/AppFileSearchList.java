/*
 * Drives the application file list page: it builds the filter panel, turns panel values and the
 * caller's custom parameters into list filters, and limits the position, stage and status pickers.
 * filterContainerInit inserts a position column and sets column defaults. When the caller passes a
 * query type, it runs one of the home-page id queries and keeps the result as a serialized filter
 * in the page cache. Panel values live in filterDataMap, and the previous values are saved as JSON
 * under lastFilterData, so a changed parent choice clears its dependents. positionId and stgId are
 * read from those values and used by the pickers, by setFilter and by the process info cached in
 * beforeBindData.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileHomePageHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFilePositionHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppProHomePageHelper;
import kd.tsc.tsirm.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.ListViewUtils;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Listens for the filter container's F7 opening so that position, stage and status choices can be
 * restricted before the picker shows.
 */
public class AppFileSearchList extends HRCoreBaseList implements BeforeFilterF7SelectListener {
    private static final Log log = LogFactory.getLog(AppFileSearchList.class);

    /**
     * 上次选择的筛选项存缓存
     */
    public static final String KEY_LASTFILTERDATA = "lastFilterData";
    /**
     * 应聘职位id
     */
    private long positionId = 0L;
    /**
     * Field name of the added position column; also used as the F7 field name, the filterDataMap
     * key and the list filter property.
     */
    private static final String KEY_POSITION_ID = "position.id";
    /**
     * 招聘阶段id
     */
    private long stgId = 0L;

    /**
     * 按查询类型查询应聘档案id
     */
    private final static Map<Integer, QueryAppFileIdsFunction> GEN_DEF_QUERY_MAP = Maps.newHashMap();
    /**
     * Keys above 100 go to the custom-process queries, which receive position ids instead of org
     * ids; generateQFilterByParams picks the map by that threshold.
     */
    private final static Map<Integer, QueryAppFileIdsFunction> GEN_DEF_PRO_QUERY_MAP;

    static {
        //常规流程默认查询
        GEN_DEF_QUERY_MAP.put(1, AppFileHomePageHelper::queryTobeFilterWaitedAppFileIdSet);
        GEN_DEF_QUERY_MAP.put(2, AppFileHomePageHelper::queryFilterSentAppFileIdSet);
        GEN_DEF_QUERY_MAP.put(3, AppFileHomePageHelper::queryFilterFinishedAppFileIdSet);
        GEN_DEF_QUERY_MAP.put(4, AppFileHomePageHelper::queryTobeArrangedAppFileIdList);
        GEN_DEF_QUERY_MAP.put(5, AppFileHomePageHelper::queryTobeInterviewedAppFileIdList);
        GEN_DEF_QUERY_MAP.put(6, AppFileHomePageHelper::queryToBeAdvancedAppFileIdList);
        GEN_DEF_QUERY_MAP.put(7, AppFileHomePageHelper::getWaitedHireIds);
        GEN_DEF_QUERY_MAP.put(8, AppFileHomePageHelper::getHireAuditingIds);
        GEN_DEF_QUERY_MAP.put(9, AppFileHomePageHelper::getHireAuditedIds);

        //自定义流程默认查询
        GEN_DEF_PRO_QUERY_MAP = Maps.newHashMap();
        GEN_DEF_PRO_QUERY_MAP.put(101, AppProHomePageHelper::queryTobeFilterWaitedAppFileIdSet);
        GEN_DEF_PRO_QUERY_MAP.put(102, AppProHomePageHelper::queryFilterFinishedAppFileIdSet);
        GEN_DEF_PRO_QUERY_MAP.put(103, AppProHomePageHelper::queryTobeArrangedAppFileIdList);
        GEN_DEF_PRO_QUERY_MAP.put(104, AppProHomePageHelper::queryTobeInterviewedAppFileIdList);
        GEN_DEF_PRO_QUERY_MAP.put(105, AppProHomePageHelper::queryToBeAdvancedAppFileIdList);
        GEN_DEF_PRO_QUERY_MAP.put(106, AppProHomePageHelper::getWaitedHireIds);
        GEN_DEF_PRO_QUERY_MAP.put(107, AppProHomePageHelper::getHireAuditingIds);
        GEN_DEF_PRO_QUERY_MAP.put(108, AppProHomePageHelper::getWaitChangeIds);
        GEN_DEF_PRO_QUERY_MAP.put(109, AppProHomePageHelper::getChangingIds);
    }

    //过滤控件各项的value值，用来清空
    private final Map<String, List<Object>> filterDataMap = new HashMap<>(16);
    //上次过滤控件各项的value值，和当前选中的值比较，来判断需要清空的项
    private Map<String, List<Object>> lastFilterDataMap = new HashMap<>(16);
    //当前点开应聘职位F7时查出的招聘阶段id排序
    private List<Long> currFilterStgIds;
    //当前点开招聘阶段F7时查出的招聘状态id排序
    private List<Long> currFilterStatusIds;

    @Override
    public void registerListener(EventObject evt) {
        // The container may be absent from the form, so the listener is added only when the
        // control is found.
        FilterContainer fc = this.getControl("filtercontainerap");
        if (fc != null) {
            fc.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        // These operations reload the list without the home-page default filter; removing the
        // cache entry stops setFilter from adding it again.
        if ("refresh".equals(operate.getOperateKey()) || "openfillresadd".equals(operate.getOperateKey())
                || "analysisresadd".equals(operate.getOperateKey())
        ) {
            this.getView().getPageCache().remove("defaultQFilter");
        }
    }

    /**
     * Handles a filter column's own list and dispatches by field name, so the stage list is
     * limited to the selected position and the status list to the selected stage.
     */
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Panel values are loaded lazily; an empty map means nothing has been read yet in this
        // plugin instance.
        if (filterDataMap.isEmpty()) {
            this.handleFilterValues();
        }
        // A position id passed by the caller is used only while none has come from the panel; a
        // missing parameter keeps zero, which means no position.
        if (0L == positionId) {
            Object objPositionId = this.getView().getFormShowParameter().getCustomParam(AppFileListConstants.DEFAULT_FILTER_POSITION_ID);
            if (null == objPositionId) {
                positionId = 0L;
            } else {
                positionId = Long.parseLong(objPositionId.toString());
            }
        }

        switch (args.getFieldName()) {
            case "recrustg.name":
                this.clearStage(args);
                break;
            case "recrustat.name":
                this.clearPosAndStageFilter(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        long sTime = System.currentTimeMillis();
        // Order matters: the position column must exist before defaults are set on it, and
        // defaults must be set before they are copied into filterDataMap.
        this.addPositionFilterColumn(args);
        this.setCommonFilterColumnsDefaultValue(args);
        this.setDefaultValueToFilterValueMap(args);

        this.setCommonStgFilterItems(args);
        long eTime = System.currentTimeMillis();
        log.info("AppFileSearchList.filterContainerInit.duration->{}", eTime - sTime);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        if (filterDataMap.isEmpty()) {
            this.handleFilterValues();
        }

        // Passes the current position and stage ids, which may still be zero, to the helper that
        // caches process info for the page.
        AppFileListHelper.putProcInfoToCache(this, positionId, stgId);
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        // Newest entry into the process first, then newest creation.
        evt.setOrderBy("enterlinktime DESC,createtime DESC");
        if (this.positionId != 0L) {
            QFilter positionQFilter = new QFilter(KEY_POSITION_ID, "=", positionId);
            evt.getQFilters().add(positionQFilter);
        }

        //移除不需要的过滤字段
        evt.getQFilters().removeIf(qFilter ->
                qFilter == null
                        || "chanrgrange".equals(qFilter.getProperty())
                        || "candidatelabel.id".equals(qFilter.getProperty())
                        || AppFileListConstants.KEY_WORKINGYEARSCOMBO.equals(qFilter.getProperty())
        );

        handleSchemeFilter(evt);
        this.handleCommonFilter(evt);
        // The home-page default filter stays for every reload until refresh or the add operations
        // drop it in beforeDoOperation.
        String defaultQFilterStr = (String) this.getView().getPageCache().get("defaultQFilter");
        if (HRStringUtils.isNotEmpty(defaultQFilterStr)) {
            QFilter defaultQFilter = QFilter.fromSerializedString(defaultQFilterStr);
            evt.getQFilters().add(defaultQFilter);
        }

        //我的负责传条件
        this.handleMyHandFilter(evt);
        //若是查看招聘流程弱锁页面
        boolean lookUp = ((ListShowParameter) getView().getFormShowParameter()).isLookUp();
        if (lookUp) {
            //查看流程，默认灰色锁定状态的应聘记录不显示
            evt.getQFilters().add(new QFilter("id", "not in", AppFileFlowLockHelper.getGrayLockAppFileIdList()));
        }
    }

    /**
     * 设置筛选条件的值
     *
     * @param args
     */
    private void setDefaultValueToFilterValueMap(FilterContainerInitArgs args) {
        long sTime = System.currentTimeMillis();
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Column defaults are copied only on the first initialization, so values already read from
        // the cached filters are not overwritten.
        if (this.filterDataMap.isEmpty()) {
            for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
                this.filterDataMap.put(commonFilterColumn.getFilterField().getFieldName(), commonFilterColumn.getDefaultValues());
            }
            this.getPositionIdAndStgId();

            // Saved as the baseline that handleFilterValues compares against to find changed
            // parent filters.
            this.getPageCache().put(KEY_LASTFILTERDATA, SerializationUtils.toJsonString(this.filterDataMap));
        }
        Integer queryType = (Integer) formShowParameter.getCustomParam(AppFileListConstants.CUSTOM_FILTER_QUERY_TYPE);
        // The home page sets the query type. A caller that sets it must also pass the process id
        // as a string and the owner flag as a boolean, because both are cast without checks.
        if (queryType != null) {

            Long recruitProcId = Long.parseLong((String) formShowParameter.getCustomParam(AppFileListConstants.CUSTOM_FILTER_RECRUIT_PROC_ID));
            String timeRangeType = (String) formShowParameter.getCustomParam(AppFileListConstants.CUSTOM_FILTER_TIME_RANG_TYPE);
            boolean isOwner = (boolean) formShowParameter.getCustomParam(AppFileListConstants.CUSTOM_FILTER_IS_OWNER);
            List<Long> orgIds = new ArrayList<>();

            // A single org id and a list of org ids are both accepted and merged; each value is
            // parsed from its string form.
            if (formShowParameter.getCustomParam("orgId") != null) {
                orgIds.add(Long.parseLong((String) formShowParameter.getCustomParam("orgId")));
            }
            if (formShowParameter.getCustomParam("orgIds") != null) {
                List<Object> orgObjIds = (List<Object>) formShowParameter.getCustomParam("orgIds");
                for (Object orgId : orgObjIds) {
                    orgIds.add(Long.parseLong(String.valueOf(orgId)));
                }
            }


            QFilter queryQFilter = generateQFilterByParams(isOwner, recruitProcId, timeRangeType, orgIds, queryType);
            // The filter is stored as a serialized string in the page cache and read back in
            // setFilter on each reload.
            getView().getPageCache().put("defaultQFilter", queryQFilter.toSerializedString());
            // Removing the type and recaching the show parameter keeps later initializations of
            // the same view from running the id query again, while the stored filter keeps
            // applying.
            formShowParameter.getCustomParams().remove(AppFileListConstants.CUSTOM_FILTER_QUERY_TYPE);
            this.getView().cacheFormShowParameter();
        }
        long eTime = System.currentTimeMillis();
        log.info("AppFileSearchList.setDefaultValueToFilterValueMap.duration->{}", eTime - sTime);
    }

    /**
     * Picks a query function by type and wraps the returned ids in an "id in" filter; an unknown
     * type gives an empty id set. For example, type 103 uses the custom map: it first collects
     * position ids for the org ids, then runs the to-be-arranged query with them. Type 10 finds
     * nothing in the general map and gives an empty set.
     */
    private static QFilter generateQFilterByParams(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> orgIds, Integer queryType) {
        Collection<Long> appFileIds;
        if (queryType > 100) {
            QueryAppFileIdsFunction queryAppFileIdsFunction = GEN_DEF_PRO_QUERY_MAP.get(queryType);
            if (queryAppFileIdsFunction != null) {
                List<Long> positionIds = AppFilePositionHelper.getPositionIdsRightRecruing("position", isOwner, orgIds);
                appFileIds = queryAppFileIdsFunction.queryAppFileIds(isOwner, recruitProcId, timeRangeType, positionIds);
            } else {
                appFileIds = Sets.newHashSet();
            }
        } else {
            QueryAppFileIdsFunction queryAppFileIdsFunction = GEN_DEF_QUERY_MAP.get(queryType);
            if (queryAppFileIdsFunction != null) {
                appFileIds = queryAppFileIdsFunction.queryAppFileIds(isOwner, recruitProcId, timeRangeType, orgIds);
            } else {
                appFileIds = Sets.newHashSet();
            }
        }
        return new QFilter("id", "in", appFileIds);
    }

    private void addPositionFilterColumn(FilterContainerInitArgs args) {
        long sTime = System.currentTimeMillis();
        // The column is added to the event's own column list, so it appears in the panel like a
        // built-in column.
        List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        CommonBaseDataFilterColumn positionColumn = new CommonBaseDataFilterColumn();
        positionColumn.setCaption(new LocaleString(ResManager.loadKDString("应聘职位", "AppFileSearchList_0",
                "tsc-tsirm-formplugin", new Object[0])));
        positionColumn.setFieldName(KEY_POSITION_ID);
        // This is not an entity field; setFilter turns the chosen id into the "position.id"
        // condition itself.
        positionColumn.setEntityField(false);
        positionColumn.setDefaultValue("");
        positionColumn.setEntityType(EntityMetadataCache.getDataEntityType("tsirm_appfile_view"));
        List<ComboItem> combos = new ArrayList<>(16);
        setPositionFilterColItems(combos);
        positionColumn.setComboItems(combos);
        positionColumn.setType("enum");

        // pos ends one past the position status column, so the new column lands right after it. If
        // that column is absent, the loop counts every column and the new one is appended. For
        // example, columns [org, position.positionstatus, stage] give pos 2.
        int pos = 0;
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            pos++;
            if ("position.positionstatus".equals(commonFilterColumn.getFieldName())) {
                break;
            }
        }
        commonFilterColumns.add(pos, positionColumn);
        long eTime = System.currentTimeMillis();
        log.info("AppFileSearchList.addPositionFilterColumn.duration->{}", eTime - sTime);
    }

    /**
     * 职位F7权限策略
     */
    private QFilter setPositionFilter() {
        // With "my charge" on, only DELIVERY applies; otherwise ADMIN_ORG, ORG and SEV_LEVEL are
        // combined.
        List<PositionPermEnum> positionPermEnums = null;
        if (!getIsMyCharge()) {
            positionPermEnums = ImmutableList.of(PositionPermEnum.ADMIN_ORG, PositionPermEnum.ORG, PositionPermEnum.SEV_LEVEL);
        } else if (getIsMyCharge()) {
            positionPermEnums = ImmutableList.of(PositionPermEnum.DELIVERY);
        }
        QFilter positionQFilter = PositionPermService.getInstance(positionPermEnums).getHavePermPositionQFilter();
        //权限过滤之后，再限定职位状态
        QFilter rootQFilter = new QFilter("positionstatus", "in", new String[]{"A", "C", "D", "G"});
        // When the permission service returns no filter, only the status condition limits the
        // positions.
        if (positionQFilter == null) {
            positionQFilter = rootQFilter;
        } else {
            positionQFilter.and(rootQFilter);
        }
        return positionQFilter;
    }

    private void setPositionFilterColItems(List<ComboItem> combos) {
        long sTime = System.currentTimeMillis();
        // beforeF7Select uses the same filter, so the combo items and the picker offer the same
        // positions.
        QFilter positionQFilter = setPositionFilter();
        if (ObjectUtils.isNotEmpty(positionQFilter)) {
            log.info("AppFileSearchList.setPositionFilterColItems.positionQFilter -> {}", positionQFilter.toString());
        }
        log.info("AppFileSearchList.setPositionFilterColItems.before.query.position->{}", System.currentTimeMillis());
        DynamicObject[] positions = AppFilePositionHelper.queryPositions(positionQFilter);
        log.info("AppFileSearchList.setPositionFilterColItems.end.query.position->{}", System.currentTimeMillis());
        if (ObjectUtils.isNotEmpty(positions)) {
            log.info("AppFileSearchList.setPositionFilterColItems.positions.length->{}", positions.length);
        }
        String posNumber;
        String fullPosName;
        for (DynamicObject position : positions) {
            ComboItem item = new ComboItem();
            posNumber = position.getString("number");
            fullPosName = "";
            // The caption drops the first five characters of the position number and joins the
            // rest with the name. For example, number "ABCDE0012" and name "Sales" give
            // "0012-Sales". An empty number gives an empty caption. The value is the id as a
            // string, which is what getPositionIdAndStgId parses.
            if (!HRStringUtils.isEmpty(posNumber)) {
                fullPosName = posNumber.substring(5) + "-" + position.getString("name");
            }
            item.setCaption(new LocaleString(fullPosName));
            item.setValue(position.getString("id"));
            combos.add(item);
        }
        long eTime = System.currentTimeMillis();
        log.info("AppFileSearchList.setPositionFilterColItems.duration->{}", eTime - sTime);
    }

    private void setCommonFilterColumnsDefaultValue(FilterContainerInitArgs args) {
        long sTime = System.currentTimeMillis();
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String positionIdStr = TSCBaseUtils.getString((String) formShowParameter.getCustomParam(AppFileListConstants.DEFAULT_FILTER_POSITION_ID));
        String positionSkip = (String) formShowParameter.getCustomParam("positionSkip");
        String statusFilter = (String) formShowParameter.getCustomParam("statusFilter");
        String changeStatus = (String) formShowParameter.getCustomParam("changeStatus");
        List<String> orgIds = new ArrayList<>();

        if (formShowParameter.getCustomParam("orgId") != null) {
            orgIds.add(formShowParameter.getCustomParam("orgId"));
        }
        if (formShowParameter.getCustomParam("orgIds") != null) {
            List<Object> orgIntIds = (List<Object>) formShowParameter.getCustomParam("orgIds");
            for (Object orgId : orgIntIds) {
                orgIds.add(String.valueOf(orgId));
            }
        }

        String stgIdStr = TSCBaseUtils.getString((String) formShowParameter.getCustomParam(AppFileListConstants.DEFAULT_FILTER_RECRUSTG_ID));
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            switch (commonFilterColumn.getFieldName()) {
                // The org column starts cleared. Caller org ids do not become a default; they only
                // decide whether filestatus gets one.
                case "createorg.name":
                    commonFilterColumn.setDefaultValue("");
                    break;
                case KEY_POSITION_ID:
                    commonFilterColumn.setDefaultValue(positionIdStr);
                    break;
                case "recrustg.name":
                    commonFilterColumn.setDefaultValue(stgIdStr);
                    break;
                case "filestatus":
                    // Later checks override earlier ones: changeStatus beats statusFilter, which
                    // beats positionSkip. positionSkip beats the in-process default, which is set
                    // only when the caller gave no position, org or stage. For example, passing
                    // both positionSkip and statusFilter leaves statusFilter.
                    if (HRStringUtils.isEmpty(positionIdStr) && orgIds.isEmpty() && HRStringUtils.isEmpty(stgIdStr)) {
                        commonFilterColumn.setDefaultValue(AppFileConstants.APP_FILE_STATUS_IN);
                    }
                    if (positionSkip != null) {
                        commonFilterColumn.setDefaultValue("");
                    }
                    if (statusFilter != null) {
                        commonFilterColumn.setDefaultValue(statusFilter);
                    }
                    if (changeStatus != null) {
                        commonFilterColumn.setDefaultValue(changeStatus);
                    }
                    break;
                default:
                    // Columns with no default get an explicit empty one.
                    if (commonFilterColumn.getDefaultValues() == null || commonFilterColumn.getDefaultValues().isEmpty()) {
                        commonFilterColumn.setDefaultValue("");
                    }
                    break;
            }
        }
        long eTime = System.currentTimeMillis();
        log.info("AppFileSearchList.setCommonFilterColumnsDefaultValue.duration->{}", eTime - sTime);
    }

    /**
     * 我的负责
     */
    private void handleMyHandFilter(SetFilterEvent evt) {
        // The user id is a Long formatted with %d under Locale.ROOT, so the subquery text holds
        // only ASCII digits for the id.
        if (this.getIsMyCharge()) {
            Long userId = TSCRequestContext.getUserId();
            String myHandFilterSql = String.format(Locale.ROOT, "select fid from t_tsirm_posprin where fbasedataid = %d", userId);
            evt.getQFilters().add(QFilter.sqlExpress("position.manageinfo", "in", myHandFilterSql));
        }
    }

    /**
     * 处理标签视图高级控件的过滤条件
     *
     * @param evt
     */
    private static void handleSchemeFilter(SetFilterEvent evt) {
        // Only the first candidate label name filter is replaced, by the scheme filter that
        // AppFileListHelper builds; the loop stops after it.
        for (int i = 0; i < evt.getQFilters().size(); i++) {
            QFilter qFilter = evt.getQFilters().get(i);
            if ("candidatelabel.name".equals(qFilter.getProperty())) {
                QFilter newCandidateSchameQfilter = AppFileListHelper.getLabelSchemaFilter(qFilter);
                evt.getQFilters().set(i, newCandidateSchameQfilter);
                // 跳出循环
                break;
            }
        }
    }

    /**
     * 处理筛选项里的通用筛选，和列表的结构耦合
     *
     * @param evt
     */
    private void handleCommonFilter(SetFilterEvent evt) {
        //我的负责
        List<Object> changeRanges = this.filterDataMap.get("chanrgrange");
        // A charge range of "1" limits the list to positions where the current user is a
        // principal; any other value adds nothing.
        if (changeRanges != null && !changeRanges.isEmpty()) {
            if ("1".equals(changeRanges.get(0))) {
                Long userId = TSCRequestContext.getUserId();
                QFilter chargeQFilter = new QFilter("position.manageinfo.posprin.fbasedataid", "=", userId);
                evt.getQFilters().add(chargeQFilter);
            }
        }
        //人才标签qfilter
        List<Object> candidateLabels = this.filterDataMap.get("candidatelabel.id");
        if (candidateLabels != null && !candidateLabels.isEmpty()) {
            // Labels apply only when the first value is non-empty. Empty entries are dropped
            // before joining, so ["12", "", "34"] becomes "12,34".
            if (!candidateLabels.get(0).toString().isEmpty()) {
                String labelIdStr = candidateLabels
                        .stream().map(Object::toString)
                        .filter(HRStringUtils::isNotEmpty)
                        .collect(Collectors.joining(","));
                AppFileListHelper.setCommonLabelQFilter(evt, labelIdStr);
            }
        }
        //过滤控件工作年限
        List<Object> workingYear = this.filterDataMap.get("workingyearscombo");
        if (workingYear != null && !workingYear.isEmpty()) {
            // Only the first working-year value is used.
            if (!workingYear.get(0).toString().isEmpty()) {
                String value = workingYear.get(0).toString();
                AppFileListHelper.setWorkingYearsQFilter(evt, value);
            }
        }
    }

    /**
     * F7选择，传入F7过滤
     */
    public void beforeF7Select(BeforeFilterF7SelectEvent f7SelectEvent) {
        // The position picker opens a dedicated view, filtered the same way as the combo items;
        // hasclose is passed to that view as a custom parameter.
        if (KEY_POSITION_ID.equals(f7SelectEvent.getFieldName())) {
            f7SelectEvent.setBillFormId("tsirm_position_f7view");
            f7SelectEvent.getQfilters().add(this.setPositionFilter());
            f7SelectEvent.addCustomParam("hasclose", true);

        } else if ("recrustg.id".equals(f7SelectEvent.getFieldName())) {
            // Stage choices are limited to the selected position's stages, and the ids are kept
            // for combo ordering. Without a position, "1 != 1" matches no row, so the picker is
            // empty.
            if (this.positionId != 0L) {
                this.currFilterStgIds = AppFilePositionHelper.queryPosProcStageIdList(this.positionId);
                f7SelectEvent.getQfilters().add(new QFilter("id", "in", this.currFilterStgIds));
            } else {
                f7SelectEvent.getQfilters().add(new QFilter("1", "!=", 1));
            }
        } else if ("recrustat.id".equals(f7SelectEvent.getFieldName())) {
            // Status choices need both a position and a stage; the status ids are looked up from
            // the stage alone.
            if (this.positionId != 0L && this.stgId != 0L) {
                this.currFilterStatusIds = AppFilePositionHelper.queryPosProcStageStatusIdListNew(this.stgId);
                f7SelectEvent.getQfilters().add(new QFilter("id", "in", this.currFilterStatusIds));
            } else {
                f7SelectEvent.getQfilters().add(new QFilter("1", "!=", 1));
            }
        }
    }

    /**
     * When "my charge" is on, adds the principal condition to the given position filter in place;
     * nothing is returned.
     */
    private void positionChargeFilter(QFilter positionQfilter) {
        Long currUserId = TSCRequestContext.getUserId();
        if (this.getIsMyCharge()) {
            positionQfilter.and(new QFilter("manageinfo.posprin.fbasedataid", "=", currUserId));
        }
    }

    /**
     * 我的负责勾选状态
     */
    private boolean getIsMyCharge() {
        // A "1" in the page cache wins. Otherwise the first charge-range value in filterDataMap
        // decides, and a missing, empty or "" first value counts as off.
        Object attribute = this.getPageCache().get("chanrgrange");
        if ("1".equals(attribute)) {
            return true;
        } else {
            List<Object> changeRanges = this.filterDataMap.get("chanrgrange");
            return isNotEmptyList(changeRanges) && "1".equals(changeRanges.get(0));
        }
    }

    /**
     * 选择职位重置
     */
    private void clearStage(SetFilterEvent args) {
        // With a position selected, the first stage of its process becomes the stage when none is
        // set yet, so the status list can be limited right away.
        if (this.positionId != 0L) {
            this.currFilterStgIds = AppFilePositionHelper.queryPosProcStageIdList(this.positionId);
            if (this.currFilterStgIds != null && this.currFilterStgIds.size() > 0 && this.stgId == 0L) {
                this.stgId = this.currFilterStgIds.get(0);
            }

            args.getQFilters().add(new QFilter("id", "in", this.currFilterStgIds));
            args.setOrderBy("createtime");
        } else {
            args.getQFilters().add(new QFilter("1", "!=", 1));
        }

    }

    /**
     * 选择招聘阶段重置
     */
    private void clearPosAndStageFilter(SetFilterEvent args) {
        // Like the stage list, the status list gets an always-false filter unless both a position
        // and a stage are known.
        if (this.positionId != 0L && this.stgId != 0L) {
            this.currFilterStatusIds = AppFilePositionHelper.queryPosProcStageStatusIdListNew(this.stgId);
            args.getQFilters().add(new QFilter("id", "in", this.currFilterStatusIds));
            args.setOrderBy("createtime");
        } else {
            args.getQFilters().add(new QFilter("1", "!=", 1));
        }
    }

    private void handleFilterValues() {
        FilterContainer fc = this.getControl("filtercontainerap");
        // Reads the panel values cached by the container. If none are cached, filterDataMap stays
        // empty and the next caller tries again.
        FilterKeyValueCollections otherFilterValues = fc.getCachedFilterValues().getOtherFilterValues();
        if (otherFilterValues == null) {
            return;
        }
        String lastFilterDataJsonStr = this.getPageCache().get(KEY_LASTFILTERDATA);
        if (HRStringUtils.isNotEmpty(lastFilterDataJsonStr)) {
            this.lastFilterDataMap = (Map) SerializationUtils.fromJsonString(lastFilterDataJsonStr, Map.class);
        }
        // When the cached values cover as many columns as the saved map, they are parsed into
        // filterDataMap; otherwise the last saved values are reused as they are.
        if (this.lastFilterDataMap.size() == otherFilterValues.getFilterValueCollection().size()) {
            for (FilterKeyValueCollection filterKeyValueCollection : otherFilterValues.getFilterValueCollection()) {
                List<FilterKeyValue> filterKeyValues = filterKeyValueCollection.getFilterKeyValues();
                ListViewUtils.handleFilterKeyValue(filterKeyValues, this.filterDataMap);
            }
        } else {
            this.filterDataMap.putAll(this.lastFilterDataMap);
        }
        // Clearing runs before the ids are read, so a dependent value cleared here is not picked
        // up as positionId or stgId.
        this.clearFilterData();
        this.getPositionIdAndStgId();
        // The current values become the baseline for the next comparison.
        this.getPageCache().put(KEY_LASTFILTERDATA, SerializationUtils.toJsonString(this.filterDataMap));
    }

    /**
     * 招聘阶段&招聘状态下拉项排序
     *
     * @param args
     */
    private void setCommonStgFilterItems(FilterContainerInitArgs args) {
        long sTime = System.currentTimeMillis();
        if (this.currFilterStgIds != null && !this.currFilterStgIds.isEmpty()) {
            // Both the stage and status columns are looked up at index 4. The field name prefix
            // check skips sorting when a different column sits there.
            FilterColumn stgFilterColumn = args.getCommonFilterColumns().get(4);
            if (stgFilterColumn instanceof CommonBaseDataFilterColumn && stgFilterColumn.getFieldName().startsWith("recrustg")) {
                CommonBaseDataFilterColumn filterCol = (CommonBaseDataFilterColumn) stgFilterColumn;
                this.filterComboItemSort(filterCol.getComboItems(), this.currFilterStgIds);
            }
            // Status ordering runs only when stage ids are also known.
            if (this.currFilterStatusIds != null && !this.currFilterStatusIds.isEmpty()) {
                FilterColumn statFilterColumn = args.getCommonFilterColumns().get(4);
                if (statFilterColumn instanceof CommonBaseDataFilterColumn && statFilterColumn.getFieldName().startsWith("recrustat")) {
                    CommonBaseDataFilterColumn filterCol = (CommonBaseDataFilterColumn) statFilterColumn;
                    this.filterComboItemSort(filterCol.getComboItems(), this.currFilterStatusIds);
                }
            }
        }
        long eTime = System.currentTimeMillis();
        log.info("AppFileSearchList.setCommonStgFilterItems.duration->{}", eTime - sTime);
    }

    /**
     * 按sortValues的顺序调整下拉项位置
     *
     * @param items
     * @param sortValues
     */
    private void filterComboItemSort(List<ComboItem> items, List<Long> sortValues) {
        // Swaps each sorted id's item into index i; an item already at index i or earlier is left
        // alone. For example, ids [30, 10] on items [10, 20, 30]: i=0 swaps 0 and 2, giving [30,
        // 20, 10], and i=1 swaps 1 and 2, giving [30, 10, 20].
        for (int i = 0; i < sortValues.size(); ++i) {
            for (int j = i + 1; j < items.size(); ++j) {
                if (sortValues.get(i).toString().equals(items.get(j).getValue())) {
                    Collections.swap(items, i, j);
                }
            }
        }

    }

    /**
     * 拿到应聘职位和招聘阶段id
     */
    private void getPositionIdAndStgId() {
        String value;
        // Only the first value of each column counts, and an empty string leaves the current id
        // unchanged. Values are cast to String, so the map must hold string ids.
        List<Object> posObjects = this.filterDataMap.get(KEY_POSITION_ID);
        if (posObjects != null && !posObjects.isEmpty()) {
            value = (String) posObjects.get(0);
            if (HRStringUtils.isNotEmpty(value)) {
                this.positionId = Long.parseLong(value);
            }
        }

        List<Object> stgObjects = this.filterDataMap.get("recrustg.id");
        if (stgObjects != null && !stgObjects.isEmpty()) {
            value = (String) stgObjects.get(0);
            if (HRStringUtils.isNotEmpty(value)) {
                this.stgId = Long.parseLong(value);
            }
        }

    }

    /**
     * 前端过滤控件，依赖处理
     */
    private void clearFilterData() {
        // Nothing is cleared on the first load, when no earlier values are saved.
        if (this.lastFilterDataMap != null && !this.lastFilterDataMap.isEmpty()) {
            // A dependent filter is cleared in place when its parent changed: a new charge range,
            // create org or admin org clears the position. The checks run in sequence, so a
            // cleared position then differs from its saved value and clears the stage as well,
            // unless both were empty.
            if (!HRObjectUtils.equals(this.lastFilterDataMap.get("chanrgrange"), this.filterDataMap.get("chanrgrange"))
                    || !HRObjectUtils.equals(this.lastFilterDataMap.get("createorg.id"), this.filterDataMap.get("createorg.id"))
                    || !HRObjectUtils.equals(this.lastFilterDataMap.get("adminorg.id"), this.filterDataMap.get("adminorg.id"))) {
                List<Object> positionFilters = this.filterDataMap.get(KEY_POSITION_ID);
                clearList(positionFilters);
            }

            // A new position clears the stage.
            if (!HRObjectUtils.equals(this.lastFilterDataMap.get(KEY_POSITION_ID), this.filterDataMap.get(KEY_POSITION_ID))) {
                List<Object> stgFilters = this.filterDataMap.get("recrustg.id");
                clearList(stgFilters);
            }

            // A new stage clears the status.
            if (!HRObjectUtils.equals(this.lastFilterDataMap.get("recrustg.id"), this.filterDataMap.get("recrustg.id"))) {
                List<Object> stsFilters = this.filterDataMap.get("recrustat.id");
                clearList(stsFilters);
            }

        }
    }

    private static void clearList(List<Object> list) {
        if (list != null) {
            list.clear();
        }
    }

    /**
     * A list whose first element is "" counts as empty.
     */
    private static boolean isNotEmptyList(List<Object> list) {
        return list != null && !list.isEmpty() && !"".equals(list.get(0));
    }

    /**
     * The last parameter holds org ids for the general queries and position ids for the
     * custom-process ones.
     */
    interface QueryAppFileIdsFunction {
        Collection<Long> queryAppFileIds(boolean isOwner, Long recruitProcId, String timeRangeType, List<Long> ids);
    }
}
