/*
 * Backs the recruitment position list: it shapes the query, fills per-row counts, routes clicks to
 * position and application-file forms, and guards list operations. setFilter adds, in order,
 * lookup-mode pruning, category expansion, permission filtering and a fixed sort.
 * beforePackageData loads the candidate count maps for the current page before packageData reads
 * them per cell. beforeDoOperation stores a copied position's ID in the page cache, and
 * beforeShowBill hands it to the opened bill and then removes it. Toolbar guards in
 * beforeItemClick and beforeDoOperation open confirm dialogs or advert lists, and closedCallBack
 * handles their results by refreshing the list or opening further forms.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPermHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHomeDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionModelAdapter;
import kd.tsc.tsirm.business.domain.position.service.PositionOperateService;
import kd.tsc.tsirm.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.business.license.VerifyCertTypeEnum;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;
import kd.tsc.tsirm.common.constants.position.PositionConstants;
import kd.tsc.tsirm.common.util.HrtMethodUtil;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.business.domain.common.service.ListFilterCommonHelper;
import kd.tsc.tsrbs.common.utils.ListViewUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 招聘职位-list
 *
 */
public class PositionList extends HRDataBaseList {
    /**
     * log
     */
    private static final Log log = LogFactory.getLog(PositionList.class);

    /**
     * 列表中编辑招聘职位
     */
    private static final String OP_EDIT_POSITION = "edit_donothing";

    /**
     * 列表中复制招聘职位
     */
    private static final String OP_COPY_POSITION = "copy";
    /**
     * 国家地区
     */
    private static final String COUNTRY_ID = "workcountry.id";
    /**
     * 使用组织
     */
    private static final String USE_ORG_ID = "createorg.id";
    /**
     * 管理组织
     */
    private static final String ADMIN_ORG_ID = "adminorg.id";

    /**
     * 工作城市ID
     */
    private static final String CITY_ID = "workcity.id";

    /**
     * 国家地区ID缓存
     */
    private static final String COUNTRY_ID_CACHE = "countryIdCache";

    /**
     * 招聘人数
     */
    private static final String POSITION_RECRUIT_NUM = "recruitnum";

    /**
     * 招聘人数是否限制的字段
     */
    private static final String POSITION_RECRUIT_IS_LIMIT = "isrecnumlimit";

    /**
     * 单选
     */
    private static final int LIST_SELECTED_DATA_SIZE = 1;
    /**
     * Page-cache key that marks filterContainerInit as having applied the custom-parameter
     * defaults once, so later inits of the same page skip that block.
     */
    private static final String CUSTOM_CACHE = "customCache";
    /**
     * Page-cache key holding the source position ID of a permitted copy; beforeDoOperation writes
     * it and beforeShowBill reads it and removes it, so it serves exactly one bill opening.
     */
    private static final String OP_COPY_CACHE = "opCopyCache";

    /**
     * 批量查询的大小
     */
    private static final int BATCH_SIZE = 500;

    /**
     * Candidate counts keyed by position ID for the rows of the current page, rebuilt in
     * beforePackageData and read in packageData; a row absent from the map gets null as its format
     * value.
     */
    private Map<Long, Integer> appfileNums;
    /**
     * Changed-candidate counts keyed by position ID, filled and read the same way as appfileNums
     * but for the "candidatechanged" column.
     */
    private Map<Long, Integer> changeNums;
    /**
     * 查询权限项
     */
    private static final String VIEW_RIGHT = "47150e89000000ac";

    /**
     * 任职类型：全职、兼职
     */

    private static final QFilter HOLDOFFTYPQ_FILTER = new QFilter("id", "in", Arrays.asList(
            PositionConstants.HOLD_OFFICE_TYPE_FULL_TIME,
            PositionConstants.HOLD_OFFICE_TYPE_PART_TIME));

    /**
     * 条件过滤字段的下拉数据,给和基础字段不一样的赋值进去，
     */
    private final  Map<String, List<Object>> filterDataMap = new HashMap<>(16);

    /**
     * Page-cache key that beforeBindData resets to an empty string on every bind.
     */
    public static final String KEY_LAST_LABORRELTYPE = "last_laborreltype";
    /**
     * 过滤字段与对应的处理方法名，方法返回List<QFilter>
     */
    private static final HashMap<String, String> HANDLE_FILTER = new HashMap<>(16);
    static {
        // Filter field name to handler method name; filterColumnSetFilter invokes the handler
        // reflectively on this plugin with no arguments and casts the result to List<QFilter>,
        // except "handleHoldofftyp", which it skips.
        HANDLE_FILTER.put("holdofftyp.name", "handleHoldofftyp");
        HANDLE_FILTER.put("workcity.name", "handleWorkCity");
        HANDLE_FILTER.put("poscategory.name", "handlePosCategory");
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Registers these toolbar items so their clicks reach beforeItemClick, where the
        // state-changing ones are capped at 10 selected rows.
        this.addItemClickListeners("tblrefresh", "stop_donothing", "posstart_donothing", "saveandcommitlist", "posclose_donothing");
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);

        // filterDataMap is filled lazily from the filter container's cached values only while it
        // is empty; filterColumnSetFilter does the same, so whichever event runs first populates
        // it.
        if (filterDataMap.isEmpty()) {
            handleFilterValues();
        }

        // Clears both page-cache entries on every bind so values left over from an earlier binding
        // of this page do not carry over.
        getPageCache().put(KEY_LAST_LABORRELTYPE, "");

        getPageCache().put("updateState", "0");
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Hides the merged column panel for users without advert view permission.
        if (!AdvertPermHelper.getInstance().verifyHasAdvViewPerm()) {
            getView().setVisible(false, "mergelistcolumnap");
        }

        // Publishes this list's page ID in the root view's page cache under "positionListPageId",
        // so it can be looked up from the root page.
        IFormView rootView = this.getView().getView(this.getView().getFormShowParameter().getRootPageId());
        rootView.getPageCache().put("positionListPageId", this.getView().getPageId());

        // A "deletePosition" custom parameter triggers a one-time success notice; clearing the
        // parameter afterwards keeps later binds of the same view from repeating it.
        if (Objects.nonNull(this.getView().getFormShowParameter().getCustomParam("deletePosition"))) {
            String message = ResManager.loadKDString("删除成功。", "PositionList_21", "tsc-tsirm-formplugin");
            this.getView().showSuccessNotification(message);
            this.getView().getFormShowParameter().setCustomParam("deletePosition", null);
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Pins the columns at indexes 1, 2 and 3 and leaves index 0 as it is; the list must have
        // at least four columns, otherwise get throws IndexOutOfBoundsException.
        List<IListColumn> listColumns = args.getListColumns();
        //冻结第1到第3列
        listColumns.get(3).setFixed(true);
        listColumns.get(2).setFixed(true);
        listColumns.get(1).setFixed(true);
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // In lookup (F7) mode, every filter on "enable" or "status" is collected and removed, so
        // the lookup is not limited by those default conditions; null entries in the filter list
        // are skipped.
        boolean lookUp = ((ListShowParameter)this.getView().getFormShowParameter()).isLookUp();
        if (lookUp) {
            List<QFilter> qFilters = evt.getQFilters();
            List<QFilter> enableFilters = Lists.newArrayListWithExpectedSize(qFilters.size());
            for (QFilter qFilter : qFilters) {
                if (qFilter != null) {
                    String property = qFilter.getProperty();
                    if (HRStringUtils.equals(property, "enable") || HRStringUtils.equals(property, "status")) {
                        enableFilters.add(qFilter);
                    }
                } else {
                    continue;
                }
            }
            // 引用调用界面,隐藏默认启用过滤条件
            evt.getQFilters().removeAll(enableFilters);
        }
        // Category expansion runs before the permission filter is appended, and the sort order is
        // set last, so priority, then modify time, then create time, all descending, always apply.
        this.setCategoryFilter(evt);
        setPermissionFilter(evt);
        evt.setOrderBy("positionpriority desc,modifytime desc,createtime desc");
    }

    /**
     * Adds the permission filter for normal list mode only; lookup mode gets none.
     * "tsirm_position" checks admin org, org and level permissions, while
     * "tsirm_position_delivery" checks delivery permission. For the main form, when the user has
     * not filtered on admin org (or create org), positions whose value there is 0 are OR-ed in.
     * For example, with no admin-org condition, positions whose admin org is 0 stay visible next
     * to the permitted ones.
     */
    private void setPermissionFilter(SetFilterEvent evt) {
        String billFormId = this.getBillList().getBillFormId();
        List<PositionPermEnum> positionPermEnums = null;
        boolean lookUp = ((ListShowParameter)this.getView().getFormShowParameter()).isLookUp();
        if (!lookUp) {
            if ("tsirm_position".equals(billFormId)) {
                positionPermEnums = ImmutableList.of(PositionPermEnum.ADMIN_ORG, PositionPermEnum.ORG, PositionPermEnum.SEV_LEVEL);
            } else if ("tsirm_position_delivery".equals(billFormId)) {
                positionPermEnums = ImmutableList.of(PositionPermEnum.DELIVERY);
            }

            List<QFilter> qFilters = evt.getQFilters();
            boolean isAllAdminOrg = true;
            boolean isAllCreateOrg = true;
            // Scans the existing conditions only to learn whether the user already filters by
            // admin org or create org; each flag stays true when no such condition exists.
            if (ObjectUtils.isNotEmpty(qFilters)) {
                for (QFilter qFilter : qFilters) {
                    String property = qFilter.getProperty();
                    if ("adminorgs.fbasedataid.id".equals(property)) {
                        isAllAdminOrg = false;
                        continue;
                    }
                    if ("createorg.id".equals(property)) {
                        isAllCreateOrg = false;
                    }
                }
            }

            // The OR additions below apply only to the main position form and only to a non-empty
            // permission filter.
            QFilter qFilter = PositionPermService.getInstance(positionPermEnums).getHavePermPositionQFilter();
            if (ObjectUtils.isNotEmpty(qFilter) && "tsirm_position".equals(billFormId)) {
                if (isAllAdminOrg) {
                    qFilter.or(new QFilter("adminorgs.fbasedataid", "=", 0L));
                }
                if (isAllCreateOrg) {
                    qFilter.or(new QFilter("createorg", "=", 0L));
                }
            }
            evt.getQFilters().add(qFilter);
        }
    }

    /**
     * 筛选字段F7按字段设置过滤条件
     *
     * @param args
     * @see kd.tsc.tsirm.business.domain.position.service.PositionDataHelper
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // Limits an F7 dropdown in the filter panel to the condition that PositionDataHelper
        // builds for that field name; fields without an entry keep the framework's default
        // dropdown.
        super.filterContainerBeforeF7Select(args);
        long currUserId = RequestContext.get().getCurrUserId();
        PermissionServiceHelper.isSuperUser(currUserId);

        String fieldName = args.getFieldName();
        // The filter map is rebuilt on every F7 open, and only the entry for the clicked field is
        // used.
        QFilter qFilter = PositionDataHelper.generatePositionListFilterMap(this.getView()).get(fieldName);
        if (qFilter != null) {
            args.setQfilters(Collections.singletonList(qFilter));
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        DynamicObjectCollection pageData = evt.getPageData();
        // Collects the primary keys of the page rows so the two count queries run once per page
        // instead of once per row in packageData.
        List<Long> positionIds = new ArrayList<Long>(pageData.size());
        for (DynamicObject pageDatum : pageData) {
            long rowId = pageDatum.getLong("id");
            positionIds.add(rowId);
        }
        appfileNums = PositionModelAdapter.getCountByPositionId(positionIds);
        changeNums = PositionModelAdapter.getChangedCountByPositionIds(positionIds);
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        DynamicObject rowData = evt.getRowData();
        AbstractColumnDesc columnDesc = ((AbstractColumnDesc) evt.getSource());
        String fieldKey = columnDesc.getFieldKey();
        // String.valueOf lets a numeric 0 or the text "0" both match, so an unlimited recruit
        // count is shown as the localized "若干" text; a null value becomes "null" and is left
        // unchanged.
        if (POSITION_RECRUIT_NUM.equals(fieldKey)
                && "0".equals(String.valueOf(rowData.get(POSITION_RECRUIT_NUM)))) {
            evt.setFormatValue(ResManager.loadKDString("若干", "PositionList_14", "tsc-tsirm-formplugin"));
        }

        // The count columns take their values from the maps that beforePackageData built, looked
        // up by the row's primary key.
        if ("candidatornum".equals(fieldKey)) {
            evt.setFormatValue(appfileNums.get(rowData.getPkValue()));
        } else
        if ("candidatechanged".equals(fieldKey)) {
            evt.setFormatValue(changeNums.get(rowData.getPkValue()));
        }
    }

    /**
     * 过滤列表视图
     *
     * @param args 参数
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        try {
            // Looks up the handler for the clicked filter field; fields without a mapping, and the
            // hold-office-type handler, add nothing, and a reflection failure is only logged,
            // leaving the filters unchanged.
            String methodName = HANDLE_FILTER.get(args.getFieldName());
            if (!HRStringUtils.isEmpty(methodName) && !"handleHoldofftyp".equals(methodName)) {
                List<QFilter> invoke = (List<QFilter>) HrtMethodUtil.invoke(this, methodName);
                args.getQFilters().addAll(invoke);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException evt) {
            log.error("PositionMethodException:", evt);
        }

        if (filterDataMap.isEmpty()) {
            handleFilterValues();
        }

        String fieldName = args.getFieldName();
        // For the admin-org filter dropdown, a non-super user without all-org permission sees only
        // the admin orgs they may view in "tsirm_position"; super users and users with all-org
        // permission get no extra condition.
        if (HRStringUtils.equals("adminorgs.fbasedataid.name", fieldName)) {
            long currUserId = RequestContext.get().getCurrUserId();
            boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
            if (!superUser) {
                AuthorizedOrgResult authorizedOrgResult = TSCBizDataPermService.getUserAdminOrgs(
                        RequestContext.get().getCurrUserId(), "tsirm", "tsirm_position", VIEW_RIGHT, "adminorg", null);
                if (!authorizedOrgResult.isHasAllOrgPerm()) {
                    QFilter idFilter = new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs());
                    args.getQFilters().add(idFilter);
                }
            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // The country value is read before the null check; if no common filter is current, the
        // method returns without clearing the city or updating the cache.
        Object countryId = args.getFilterValue(COUNTRY_ID);
        if (args.getSearchClickEvent().getCurrentCommonFilter() == null) {
            return;
        }
        List<Object> fieldName = (List<Object>) args.getSearchClickEvent().getCurrentCommonFilter().get("FieldName");
        // When country is among the current common filter fields, the city filter is cleared so a
        // city from another country does not remain selected, and the new country ID is cached, or
        // null when it was cleared.
        if (fieldName.contains(COUNTRY_ID)) {
            // 国家地区变化的时候清空工作城市
            ListFilterCommonHelper.clearCustomFilterOnSearchClick(args, CITY_ID);
            getView().getPageCache().put(COUNTRY_ID_CACHE, countryId == null ? null : countryId.toString());
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Captures the common filter columns' default values into filterDataMap before any custom
        // defaults below change them; this happens only while the map is still empty.
        setDefaultValueToFilterValueMap(args);

        IPageCache pageCache = getView().getPageCache();
        // Applies the defaults from custom parameters only on the first init of this page; later
        // inits see the cache flag and keep the user's current filter values.
        if (!pageCache.getAll().containsKey(CUSTOM_CACHE)) {
            pageCache.put(CUSTOM_CACHE, "1");

            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            String recObj = null;
            if (customParams.get(AppFileListConstants.CUSTOM_FILTER_RECRUIT_PROC_ID) != null) {
                recObj = customParams.get(AppFileListConstants.CUSTOM_FILTER_RECRUIT_PROC_ID).toString();
            }
            // A recruit-process parameter switches the status filter to "A", selects the given
            // process unless its value is "0", and preselects the organizations from
            // getOrgIdsFromParam in the create-org filter.
            if (recObj != null) {
                args.getFilterColumn("positionstatus").setDefaultValue("A");
                if (!"0".equals(recObj)) {
                    args.getFilterColumn("manageinfo.recruproc.name").setDefaultValue(recObj);
                }

                // 使用组织（业务字段为创建组织）默认带出传入的组织
                List<FilterColumn> filterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
                for (FilterColumn filterColumn : filterColumns) {
                    if ("createorg.name".equals(filterColumn.getFieldName())) {
                        filterColumn.setDefaultValues(getOrgIdsFromParam().toArray());
                    }
                }
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Stores the passed organization IDs as a JSON array under "createOrg" only when at least
        // one was given; getOrgIdsFromParam builds a new list on each call.
        if (getOrgIdsFromParam().size() > 0) {
            getPageCache().put("createOrg", JSONObject.toJSONString(getOrgIdsFromParam()));
        }
    }

    /**
     * 招聘职位列表-双击事件
     * 双击事件应该于单条记录的编辑操作一致
     * 若复选框中选中超过一行，则提示不能进行编辑代表提示不做任何事情
     *
     * @param evt ListRowClickEvent
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        int size = evt.getListSelectedRowCollection().size();
        // 招聘职位列表支持多行选中的情况下，需要对多行选中情况进行校验
        if (size > LIST_SELECTED_DATA_SIZE) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "只能对单条记录进行编辑，请重新选择", "PositionList_15", "tsc-tsirm-formplugin"));
            return;
        } else if (validateQueryRight()) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "你没有招聘职位的查询操作的功能权限", "PositionList_16", "tsc-tsirm-formplugin"));
            evt.setCancel(true);
            return;
        }
        Long positionId = (Long) evt.getCurrentListSelectedRow().getPrimaryKeyValue();
        openEditPositionFormView(this.getView(), positionId);
    }

    /**
     * 当前用户是否没有查询权限
     */
    private boolean validateQueryRight() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object billFormIdObj = customParams.get("billFormId");
        long currUserId = RequestContext.get().getCurrUserId();
        if ("tsirm_position_delivery".equals(billFormIdObj)) {
            // 获取不到 查询操作的权限
            return !PermissionServiceHelper.checkPermission(currUserId, "tsirm",
                    "tsirm_position_delivery", VIEW_RIGHT);
        }
        return !PermissionServiceHelper.checkPermission(currUserId, "tsirm",
                "tsirm_position", VIEW_RIGHT);
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        IListView iListView = (IListView) this.getView();
        String fieldName = args.getFieldName();
        // The permission check comes before any field handling, so a user without the query right
        // cannot open any of the hyperlink targets.
        if (validateQueryRight()) {
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "你没有招聘职位的查询操作的功能权限", "PositionList_16", "tsc-tsirm-formplugin"));
            return;
        }
        Long positionId = (Long) iListView.getFocusRowPkId();
        // Each handled field cancels the default hyperlink action; any other field is not
        // cancelled and keeps its default handling.
        if ("number".equals(fieldName)) {
            args.setCancel(true);
            openEditPositionFormView(this.getView(), positionId);
        } else if ("candidatornum".equals(fieldName)) {
            args.setCancel(true);
            Long candidateNum = PositionModelAdapter.getCountBySinglePositionId(positionId);
            // A count of zero or less opens nothing, though the default action is still cancelled;
            // for example, a position with no candidates simply ignores the click.
            if (candidateNum <= 0) {
                return;
            }
            long useOrgId = PositionDataHelper.getPositionUseOrgIdByPositionId(positionId);
            openAddFileFormView(this.getView(), positionId, useOrgId, null);
        } else if ("candidatechanged".equals(fieldName)) {
            args.setCancel(true);
            Long candidateChangedNum = PositionModelAdapter.getChangedCountBySinglePositionId(positionId);
            if (candidateChangedNum <= 0) {
                return;
            }
            long useOrgId = PositionDataHelper.getPositionUseOrgIdByPositionId(positionId);
            // Flag "1" marks the change-log view, which adds the invalid-status filter in
            // openAddFileFormView.
            openAddFileFormView(this.getView(), positionId, useOrgId, "1");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Result of the confirm dialog opened from beforeItemClick. "yes" runs the no-tips close
        // and refreshes whether or not it succeeded, while "closeadv" opens the advert stop list
        // for the selected positions with status "D".
        if (HRStringUtils.equals(actionId, "posoperationconfirm_callback")) {
            String result = (String) closedCallBackEvent.getReturnData();
            if (HRStringUtils.equals(result, "yes")) {
                OperationResult operationResult = this.getView().invokeOperation("posclose_notips");
                if (operationResult.isSuccess()) {
                    String message = ResManager.loadKDString("职位已关闭", "PositionViewEdit_9", "tsc-tsirm-formplugin");
                    this.getView().showSuccessNotification(message);
                }
                this.getView().invokeOperation("refresh");
            } else if (HRStringUtils.equals(result, "closeadv")) {
                ListSelectedRowCollection selectedRows = this.getBillList().getSelectedRows();
                List<Long> positionIds = selectedRows.stream().map(p -> (Long) p.getPrimaryKeyValue()).collect(Collectors.toList());
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId("tsirm_advertstoplist");
                showParameter.setFormId("tsirm_advtreelist");
                showParameter.setCustomParam("positionstatus", "D");
                showParameter.setCustomParam("position", positionIds);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(showParameter);
            }
        } else if (HRStringUtils.equals(actionId, "posstopopresult_callback")) {
            String result = (String) closedCallBackEvent.getReturnData();
            if (HRStringUtils.equals(result, "yes")) {
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId("tsirm_advertstoplist");
                showParameter.setFormId("tsirm_advtreelist");
                showParameter.setCustomParam("positionstatus", "C");
                ListSelectedRowCollection selectedRows = this.getBillList().getSelectedRows();
                List<Long> positionIds = selectedRows.stream().map(p -> (Long) p.getPrimaryKeyValue()).collect(Collectors.toList());
                showParameter.setCustomParam("position", positionIds);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(showParameter);
            }
            this.getView().invokeOperation("refresh");
        } else if ("tsirm_positiontpl".equals(actionId)) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        String operationKey = evt.getOperationKey();
        // The license check here only shows a tip for the warning and exceed results; the
        // forbidden result is handled in beforeDoOperation, which cancels the operation.
        if ("new".equals(operationKey) || "copy".equals(operationKey) || "posstart_donothing".equals(operationKey)) {
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            if (!verifyCert.isEmpty()) {
                if (verifyCert.containsKey("infoType")) {
                    String infoType = (String) verifyCert.get("infoType");
                    if (VerifyCertTypeEnum.WARNING.getValue().equals(infoType)
                            || VerifyCertTypeEnum.EXCEED.getValue().equals(infoType)) {
                        this.getView().showTipNotification((String) verifyCert.get("message"));
                    }
                }
            }
        }
        if (HRStringUtils.equals(operationKey, "stop_donothing")
                || HRStringUtils.equals(operationKey, "posstart_donothing")
                || HRStringUtils.equals(operationKey, "finish_donothing")
                || HRStringUtils.equals(operationKey, "posclose_donothing")) {
            ListSelectedRowCollection selectedRows = this.getBillList().getSelectedRows();
            // State-changing operations are capped at 10 selected rows; for example, selecting 11
            // rows cancels the click and shows a tip.
            if (selectedRows.size() > 10) {
                evt.setCancel(true);
                String message = ResManager.loadKDString(
                        "该操作最多选择10条数据", "PositionList_17", "tsc-tsirm-formplugin");
                this.getView().showTipNotification(message);
                return;
            }
        }
        // Close and end need a selection. When any selected position has published adverts, the
        // click is cancelled and a modal confirm opens, whose answer returns to closedCallBack as
        // "posoperationconfirm_callback". With no published adverts, the operation proceeds
        // directly.
        if (HRStringUtils.equals(itemKey, "tblposclose") || HRStringUtils.equals(itemKey, "tblposend")) {
            ListSelectedRowCollection selectedRows = this.getBillList().getSelectedRows();
            if (selectedRows.size() == 0) {
                evt.setCancel(true);
                String message = ResManager.loadKDString(
                        "请选择要执行的数据。", "PositionList_18", "tsc-tsirm-formplugin");
                this.getView().showTipNotification(message);
                return;
            }
            List<Long> positionIds = selectedRows.stream().map(p -> (Long) p.getPrimaryKeyValue()).collect(Collectors.toList());
            Map<Long, List<DynamicObject>> result = AdvertBizService.getInstance().getPubAdvertByPositionId(positionIds, null);
            if (result.size() > 0) {
                evt.setCancel(true);
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("tsirm_posoperationconfirm");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("positionIds", positionIds);
                showParameter.setCloseCallBack(new CloseCallBack(this, "posoperationconfirm_callback"));
                this.getView().showForm(showParameter);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Every operation from this list gets a fresh option with "operationValue" set to "true"
        // before its key is checked.
        OperateOption operateOption = OperateOption.create();
        //设置保存操作选项"operationValue"的值为"true"
        operateOption.setVariableValue("operationValue", "true");
        formOperate.setOption(operateOption);
        String operaKey = formOperate.getOperateKey();
        if ("new".equals(operaKey) || "copy".equals(operaKey) || "posstart_donothing".equals(operaKey)) {
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            if (!verifyCert.isEmpty()) {
                if (verifyCert.containsKey("infoType")) {
                    String infoType = (String) verifyCert.get("infoType");
                    // Only the forbidden license result cancels new, copy or start. The method
                    // does not return here, so the copy checks below still run.
                    if (VerifyCertTypeEnum.FORBIDDEN.getValue().equals(infoType)) {
                        this.getView().showErrorNotification((String) verifyCert.get("message"));
                        args.setCancel(true);
                    }
                }
            }
        }
        int size = args.getListSelectedData().size();
        // Copy works on a single row. With one row, the position's create org must be among the
        // orgs the user may view; only then is its ID cached for beforeShowBill.
        if (size > LIST_SELECTED_DATA_SIZE && OP_COPY_POSITION.equals(operaKey)) {
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "仅支持复制单个招聘职位", "PositionList_15", "tsc-tsirm-formplugin"));

        } else if (OP_COPY_POSITION.equals(operaKey)) {

            List<Long> orgIds = PositionHomeDataHelper.getHasPermViewOrgs(getView().getFormShowParameter());
            Long positionId = (Long) args.getListSelectedData().getPrimaryKeyValues()[0];
            DynamicObject positionDyn = PositionDataHelper.getPositionObjByPositionId(positionId);
            DynamicObject createOrg = positionDyn.getDynamicObject("createorg");
            if (!orgIds.contains(createOrg.getLong("id"))) {
                this.getView().showErrorNotification(ResManager.loadKDString(
                        "您没有“招聘职位”的数据权限", "PositionList_20", "tsc-tsirm-formplugin"));
                args.setCancel(true);
            } else {
                getView().getPageCache().put(OP_COPY_CACHE, positionId.toString());
            }
        }
    }

    /**
     * 复制时把源职位ID传给打开的单据界面
     */
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        // Passes the cached copy source as "copyId" and removes it right away, so a later new-bill
        // opening is not treated as a copy.
        IListView iListView = (IListView) this.getView();
        String opCopyCache = getView().getPageCache().get(OP_COPY_CACHE);
        if (StringUtils.isNotEmpty(opCopyCache)) {
            evt.getParameter().setCustomParam("copyId", opCopyCache);
            getView().getPageCache().remove(OP_COPY_CACHE);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        IListView iListView = (IListView) this.getView();
        // The focus row is read for every operation, but only the edit key uses it, opening the
        // same form as a double-click.
        Long positionId = (Long) iListView.getFocusRowPkId();
        if (OP_EDIT_POSITION.equals(operateKey)) {
            openEditPositionFormView(this.getView(), positionId);
        }

        // These state-changing operations refresh the list so updated statuses show at once.
        if (HRStringUtils.equals(operateKey, "posstart_donothing")
                || HRStringUtils.equals(operateKey, "posclose_donothing")
                || HRStringUtils.equals(operateKey, "posclose_notips")
                || HRStringUtils.equals(operateKey, "saveandcommitlist")
                || HRStringUtils.equals(operateKey, "finish_donothing")) {
            this.getView().invokeOperation("refresh");
        }
        // After a stop, if any successfully stopped position still has published adverts, the
        // result is shown through PositionOperateService instead of refreshing. When nothing
        // succeeded, neither happens.
        if (HRStringUtils.equals(operateKey, "stop_donothing")) {
            OperationResult operationResult = args.getOperationResult();
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            if (successPkIds.size() > 0) {
                List<Long> positionIds = successPkIds.stream().map(p -> (Long) p).collect(Collectors.toList());
                Map<Long, List<DynamicObject>> result = AdvertBizService.getInstance().getPubAdvertByPositionId(positionIds, null);
                if (result.size() > 0) {
                    PositionOperateService.getInstance().showOperationResult(operationResult, this.getView(), this);
                } else {
                    this.getView().invokeOperation("refresh");
                }
            }
        }
    }

    public BillList getBillList() {
        // The list control is looked up by its key "billlistap" on each call.
        return (BillList) this.getView().getControl("billlistap");
    }

    /**
     * 招聘职位族的过滤
     *
     * @param evt
     */
    public void setCategoryFilter(SetFilterEvent evt) {
        // Replaces each "poscategory.id" condition with an "in" condition over the child category
        // IDs of the selected categories. For example, a value list [3, 5] is parsed to 3L and 5L,
        // and the condition becomes id in getChildPosCategoryId([3, 5]). The ID list accumulates
        // across conditions, and set keeps the list size unchanged while the loop runs over it.
        List<QFilter> qFilters = evt.getQFilters();
        List<Long> posCategoryList = new ArrayList<>(10);
        for (QFilter qFilter : qFilters) {
            if (qFilter != null && "poscategory.id".equals(qFilter.getProperty())) {
                // The value may be a list or a single value, and each element's text must parse as
                // a long or parseLong throws NumberFormatException.
                if (qFilter.getValue() instanceof List) {
                    for (Object obj : ((List) qFilter.getValue())) {
                        posCategoryList.add(Long.parseLong(obj.toString()));
                    }
                } else {
                    posCategoryList.add(Long.parseLong(qFilter.getValue().toString()));
                }
                qFilters.set(qFilters.indexOf(qFilter),
                        new QFilter(qFilter.getProperty(), "in",
                                PositionDataHelper.getChildPosCategoryId(posCategoryList)));
            }
        }
    }

    /**
     * 获得参数中传入的默认过滤组织和orgIds
     *
     * @return
     */
    private List<String> getOrgIdsFromParam() {
        // Returns the default filter org first, then each entry of "orgIds", all as strings;
        // duplicates are kept, and the list is empty when neither parameter is present.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        List<String> orgIds = new ArrayList<>();
        if (customParams.get(AppFileListConstants.DEFAULT_FILTER_ORG_ID) != null) {
            orgIds.add(String.valueOf(customParams.get(AppFileListConstants.DEFAULT_FILTER_ORG_ID)));
        }
        if (customParams.get("orgIds") != null) {
            List<Object> orgIntIds = (List<Object>) customParams.get("orgIds");
            for (Object orgId :orgIntIds) {
                orgIds.add(String.valueOf(orgId));
            }
        }
        return orgIds;
    }

    /**
     * 根据职位状态查看招聘职位跳转 编辑形态
     *
     * @param iFormView      IFormView
     * @param positionId     Long
     * @param positionStatus String
     * @param postionName    String
     */
    private void showPositionFormViewByStatus(IFormView iFormView, Long positionId, String positionStatus, String postionName, DynamicObject billDyn) {
        // A draft ("B") position with no bill opens "tsirm_position" in edit status; any other
        // position opens the view form, the delivery variant when the list's billFormId custom
        // parameter is "tsirm_position_delivery".
        Boolean isDeaftAndNoBill = "B".equals(positionStatus) && (billDyn == null);
        String editFormId = "tsirm_position_delivery".equals(
                iFormView.getFormShowParameter().getCustomParam("billFormId"))
                ? "tsirm_positiondel_view" : "tsirm_position_view";
        // 草稿状态 &&无单据 进入编辑形态
        String formId = isDeaftAndNoBill ? "tsirm_position" : editFormId;
        String billFormId = this.getBillList().getBillFormId();
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId(formId);
        baseShowParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString(
                "招聘职位-%s", "PositionList_22", "tsc-tsirm-formplugin"), postionName));
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 草稿状态 &&无单据 进入编辑形态
        baseShowParameter.setStatus(isDeaftAndNoBill ? OperationStatus.EDIT : OperationStatus.VIEW);
        baseShowParameter.setCustomParam("positionid", positionId.toString());
        baseShowParameter.setPkId(positionId.toString());

        // Closing the opened form calls back with "tsirm_positiontpl", which refreshes this list
        // in closedCallBack.
        baseShowParameter.setCloseCallBack(new CloseCallBack(this, "tsirm_positiontpl"));
        // The page ID comes from the position ID, app, bill form and root page. The edit form adds
        // the suffix "new", so the edit page and the view page of the same position get different
        // IDs.
        String pageId = PageUtils.getPageId(positionId.toString(), "tsirm", billFormId,
                this.getView().getFormShowParameter().getRootPageId());
    
        //设置customParam
        baseShowParameter.setCustomParam("billFormId",billFormId);
        
        //编辑形态的pageId加new后缀
        if (HRStringUtils.equals(formId,"tsirm_position")){
            baseShowParameter.setPageId(pageId +"new");
        }else {
            baseShowParameter.setPageId(pageId);
        }
        iFormView.showForm(baseShowParameter);
    }


    private void openAddFileFormView(IFormView iFormView, Long positionId, long useOrgId, String flag) {
        // The main and F7-view position lists open one application-file list, and the delivery
        // list opens another; for any other bill form no bill form ID is set.
        String billFormId = this.getBillList().getBillFormId();
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId("bos_list");
        if ("tsirm_position".equals(billFormId)
                || "tsirm_position_f7view".equals(billFormId)) {
            showParameter.setBillFormId("tsirm_appfile_viewm");
        } else if ("tsirm_position_delivery".equals(billFormId)) {
            showParameter.setBillFormId("tsirm_appfile_viewc");
        }
        Map<String, Object> param = new HashMap<>(16);
        param.put(AppFileListConstants.DEFAULT_FILTER_POSITION_ID, positionId.toString());
        param.put(AppFileListConstants.DEFAULT_FILTER_ORG_ID, String.valueOf(useOrgId));
        // 当flag不为空的时候代表是异动日志
        if (!HRStringUtils.isEmpty(flag)) {
            param.put("statusFilter", AppFileConstants.APP_FILE_STATUS_INVALID);
        }
        param.put("positionSkip", "1");
        showParameter.setCustomParams(param);
        iFormView.showForm(showParameter);
    }

    private void openEditPositionFormView(IFormView iFormView, Long positionId) {
        // Loads the position from "tsirm_positiontpl"; when no record exists, it shows a not-found
        // message and opens nothing.
        DynamicObject positionDyObj = BusinessDataServiceHelper.loadSingle(positionId,
                "tsirm_positiontpl");
        if (positionDyObj != null) {
            String positionStatus = positionDyObj.getString("positionstatus");
            String positionName = positionDyObj.getString("name");
            DynamicObject billDyn = PositionDataHelper.getPositionBill(positionDyObj);
            showPositionFormViewByStatus(iFormView, positionId, positionStatus, positionName, billDyn);
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "您要读取的数据在系统中不存在，可能已经被删除，请刷新列表", "PositionList_1", "tsc-tsirm-formplugin"));
        }
    }

    /**
     * 设置默认值为代默认值的数据，空值为null
     *
     * @param args
     */
    private void setDefaultValueToFilterValueMap(FilterContainerInitArgs args) {
        // Records each common filter column's default values by field name, but only while the map
        // is empty, so values that handleFilterValues stored earlier are not overwritten.
        if (filterDataMap.isEmpty()) {
            for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
                filterDataMap.put(commonFilterColumn.getFilterField().getFieldName(), commonFilterColumn.getDefaultValues());
            }
        }
    }

    /**
     * 从缓存的筛选值中收集过滤字段数据
     */
    private void handleFilterValues() {
        // Reads only the "other" cached filter values of the filter container and merges each
        // collection's key/value pairs into filterDataMap through ListViewUtils; nothing happens
        // when there are none.
        FilterContainer fc = this.getControl("filtercontainerap");
        FilterKeyValueCollections otherFilterValues = fc.getCachedFilterValues().getOtherFilterValues();
        if (otherFilterValues != null) {
            for (FilterKeyValueCollection filterKeyValueCollection : otherFilterValues.getFilterValueCollection()) {
                List<FilterKeyValue> filterKeyValues = filterKeyValueCollection.getFilterKeyValues();
                ListViewUtils.handleFilterKeyValue(filterKeyValues, filterDataMap);
            }
        }
    }

}
