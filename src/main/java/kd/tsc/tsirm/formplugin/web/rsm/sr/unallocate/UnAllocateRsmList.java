/*
 * Drives a list page of resumes that are waiting to be assigned to a position. It builds the
 * filter panel, including a non-entity, multi-select label column and an optional default
 * delivery-time value taken from the page's custom parameters. It then turns the saved-scheme and
 * common filters into resume-id conditions before the list query runs. While rows are packaged, it
 * formats working years and blacklist or portrait cells, using a blacklist id set that
 * beforePackageData fills for the current page. Toolbar, hyperlink and operation events pass the
 * selected resume ids to UnAllocateRsmHelper and related helpers for validation, position
 * assignment, dialogs and reloads.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr.unallocate;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tsirm.business.domain.rsm.sr.helper.AssignPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.unallocate.UnAllocateRsmHelper;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.common.utils.ListViewUtils;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

/**
 * 待分配简历列表页面插件
 */
public class UnAllocateRsmList extends HRCoreBaseList implements BeforeFilterF7SelectListener {

    /**
     * Appended to every label caption in the label filter drop-down, so "X" is shown as "X(AI)".
     */
    private static final String AI_LABEL_SUFFIX = "(AI)";
    private static final String KEY_DISTYIPOSITION = "distyiposition";
    private static final String CURR_PRJ_NAME = "tsc-tsirm-formplugin";

    /**
     * Static and shared by all instances; maps a DatePeriodEnum code passed in as "timeRangeType"
     * to the value set as the default of the delivery-time common filter; codes not in this map
     * get no default.
     */
    private static final Map<String, String> DATE_ENUM_MAP = Maps.newHashMap();
    /**
     * Per-page cache of the filter container's other filter values, keyed by field name;
     * handleCommonFilter reads the "label" entry from it.
     */
    private final Map<String, List<Object>> filterDataMap = Maps.newHashMap();
    /**
     * Ids on the current page that the helper reports as blacklisted; it is rebuilt in
     * beforePackageData before any row of that page reaches packageData.
     */
    private Set<Long> inBlackListIdSet;

    static {
        DATE_ENUM_MAP.put(DatePeriodEnum.TODAY.getCode(), "13");
        DATE_ENUM_MAP.put(DatePeriodEnum.THIS_WEEK.getCode(), "10");
        DATE_ENUM_MAP.put(DatePeriodEnum.THIS_MONTH.getCode(), "63");
        DATE_ENUM_MAP.put(DatePeriodEnum.PAST_THREE_MONTH.getCode(), "24");
        DATE_ENUM_MAP.put(DatePeriodEnum.PAST_ONE_YEAR.getCode(), "68");
    }

    /**
     * Fills filterDataMap only while it is still empty, so the cached values are read from the
     * filter container at most once per plugin instance through this event.
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        if (filterDataMap.isEmpty()) {
            handleFilterValues();
        }
    }

    /**
     * Runs once per page before the cells are formatted: every row's primary key is cast to Long
     * and the whole page is checked in one helper call, instead of one check per row.
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent ee){
        // 在黑名单中的id set
        this.inBlackListIdSet = UnAllocateRsmHelper.getBlackListSet(ee.getPageData().stream()
                .map(dyo -> (Long)dyo.getPkValue())
                .collect(Collectors.toList()));
    }

    @Override
    public void packageData(PackageDataEvent ee) {

        // Called for each cell. The first two branches are exclusive, while the portrait check is
        // separate and may apply to any cell.
        DynamicObject rowData = ee.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) ee.getSource();

        String fieldKey = columnDesc.getFieldKey();
        // 工作年限
        if ("workingyears".equals(fieldKey)) {
            int workMonths = rowData.getInt("workingyears");
            // The stored value is a month count; the helper turns it into the text shown in the
            // working-years column.
            ee.setFormatValue(ResumeAnalysisHelper.getWorkYearShow(workMonths));
            // 黑名单状态
        } else if ("blackliststatus".equals(fieldKey) && this.inBlackListIdSet.contains(rowData.getPkValue())) {
            // Cells whose row is not in the blacklist set keep their stored value; only
            // blacklisted rows get "1".
            ee.setFormatValue("1");
        }
        // 人才画像
        if ("portrait".equals(fieldKey)) {
            // Every portrait cell gets "1", whatever the row holds, so the hyperlink handled in
            // billListHyperLinkClick is present on all rows.
            ee.setFormatValue("1");
        }
    }

    private void handleFilterValues() {
        // 获取过滤控件中缓存的其他过滤值
        FilterContainer fc = getControl("filtercontainerap");
        // Only the "other" filter values are read here; a null collection leaves filterDataMap
        // empty, so the next filterColumnSetFilter call tries again.
        FilterKeyValueCollections otherFilterValues = fc.getCachedFilterValues().getOtherFilterValues();

        if (otherFilterValues != null) {
            for (FilterKeyValueCollection filterKeyValueCollection : otherFilterValues.getFilterValueCollection()) {
                List<FilterKeyValue> filterKeyValues = filterKeyValueCollection.getFilterKeyValues();
                // 处理filtervalue数据
                ListViewUtils.handleFilterKeyValue(filterKeyValues, filterDataMap);
            }
        }
    }

    @Override
    public void registerListener(EventObject ee) {
        FilterContainer fc = getControl("filtercontainerap");
        // Registers this plugin for F7 selection in the filter container so beforeF7Select can
        // narrow the label lookup; with no container, nothing is registered.
        if(fc != null){
            fc.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void customEvent(CustomEventArgs ee) {
        String eventName = ee.getEventName();
        // The "showtip" custom event opens the tip form as a modal dialog; other event names are
        // ignored.
        if ("showtip".equals(eventName)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tsirm_unallocatersmtip");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * The label column is added first, and then the default delivery-time value is applied to the
     * common filter columns.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // 添加标签过滤项，非实体字段
        addLabelFilterColumn(args);
        // 传过来的时间过滤条件
        setCommonFilterColumnsDefaultValue(args);
    }

    private void setCommonFilterColumnsDefaultValue(FilterContainerInitArgs args) {
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The "timeRangeType" custom parameter is read as a string; if it is empty, no default is
        // set.
        String deliverTimeFilterParam = TSCBaseUtils.getString((String) formShowParameter.getCustomParam("timeRangeType")) ;
        // 空的话则不默认，
        if (!HRStringUtils.isNotEmpty(deliverTimeFilterParam)) {
            return;
        }
        // 关注 投递时间 过滤项
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            // Only the column whose field name is "delivery.applytime" is changed. For example,
            // DatePeriodEnum.TODAY's code maps to "13", so that column's default becomes ["13"].
            if (commonFilterColumn.getFieldName().equals("delivery.applytime")) {
                String defaultDeliverTime = DATE_ENUM_MAP.get(deliverTimeFilterParam);
                // 因为枚举不在常用常用日期条件值内，所以不给常用日期条件设置默认值
                if (!HRStringUtils.isNotEmpty(defaultDeliverTime)){
                    continue;
                }

                commonFilterColumn.setDefaultValues(new Object[]{DATE_ENUM_MAP.get(deliverTimeFilterParam)});
            }
        }

    }

    private void addLabelFilterColumn(FilterContainerInitArgs args) {

        // The column is added to the common filter columns of the init event, so it appears next
        // to the configured common filters.
        List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();

        CommonBaseDataFilterColumn labelColumn = new CommonBaseDataFilterColumn();
        labelColumn.setCaption(new LocaleString(ResManager.loadKDString("标签", "UnAllocateRsmList_3", CURR_PRJ_NAME)));
        labelColumn.setFieldName("label");

        // Not an entity field, so the value chosen here does not become a query condition
        // directly; handleCommonFilter turns the cached "label" values into conditions.
        labelColumn.setEntityField(false);
        labelColumn.setMulti(true);
        labelColumn.setDefaultValue("");

        List<Long> tagObjTypeIds = Lists.newArrayList(LabelTagObjTypeEnum.IN_RESUME.getId());
        // Only labels with category "C" whose object type is in-resume are offered; beforeF7Select
        // applies the same restriction to the label F7 lookup.
        DynamicObject[] labels = LabelDataHelper.getLabelsByObjType(tagObjTypeIds, new QFilter("labelcategory", "=", "C"));
        List<ComboItem> combos = new ArrayList<>(labels.length);
        for (DynamicObject label : labels) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(label.getString("name") + AI_LABEL_SUFFIX));
            // The option value is the label id as a string, which is what ends up in the "label"
            // entry of filterDataMap.
            item.setValue(label.getString("id"));
            combos.add(item);
        }
        labelColumn.setComboItems(combos);
        labelColumn.setType("enum");
        commonFilterColumns.add(labelColumn);
    }

    /**
     * Order matters: existing scheme conditions are rewritten in place first, then the label
     * condition is added, and the unallocated condition is appended last, so the rewrite loop
     * never sees it. Results are sorted by delivery apply time, newest first.
     */
    @Override
    public void setFilter(SetFilterEvent ee) {
        handleSchemeFilter(ee);
        handleCommonFilter(ee);
        setQFilter(ee);
        ee.setOrderBy("delivery.applytime DESC");
    }

    private void setQFilter(SetFilterEvent ee) {
        ee.getQFilters().add(UnAllocateRsmHelper.getUnAllocatedQFilter());
    }

    private void handleSchemeFilter(SetFilterEvent ee) {

        // Each rewrite uses set(i, …), which keeps both the list size and the position of each
        // condition, so indexing by i stays valid throughout the loop.
        for (int i = 0; i < ee.getQFilters().size(); i++) {
            QFilter qFilter = ee.getQFilters().get(i);
            // 服务端查询的方案条件的标签条件，稍微做简单转换操作处理
            if ("label.name".equals(qFilter.getProperty())) {
                // The scheme's label-name condition is converted by the helper into a condition
                // that the resume list can run.
                ee.getQFilters().set(i, UnAllocateRsmHelper.getSchemaLabelQFilter(qFilter));
            } else if ("educationform.name".equals(qFilter.getProperty())) {
                // 学历形式字段取教育经历实体
                ee.getQFilters().set(i, getEduFormQFilter(qFilter));
            } else if ("lastposcat.name".equals(qFilter.getProperty()) || "lastindustrytype.name".equals(qFilter.getProperty())) {
                // 最新职位类别以及最新行业类别字段属性设置,取工作经历实体
                ee.getQFilters().set(i, getLastPosCatOrLastIndustryTypeQFilter(qFilter));
            } else if ("linkway".equals(qFilter.getProperty())) {
                // Only the filter's value is passed on; the helper builds a new condition for the
                // link-way field.
                ee.getQFilters().set(i, UnAllocateRsmHelper.handleLinkWayFilter(qFilter.getValue()));
            } else if ("postposition".equals(qFilter.getProperty())) {
                // 投递职位的字段修改
                qFilter.__setProperty("delivery.postposition");
            }
        }
    }

    /**
     * Runs the original education-form condition against the education-experience entity, gathers
     * the distinct "rsm" values, and returns "id in" that set, so the list matches resumes that
     * have a matching education record.
     */
    private QFilter getEduFormQFilter(QFilter qFilter) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_srrsmeduexp");
        DynamicObjectCollection eduExpColl = helper.queryOriginalCollection("rsm", qFilter.toArray());
        return new QFilter("id", "in", eduExpColl.stream().map(dyo -> dyo.getLong("rsm")).collect(Collectors.toSet()));
    }

    private QFilter getLastPosCatOrLastIndustryTypeQFilter(QFilter qFilter) {
        // Removes the first four characters of the property, so "lastposcat.name" becomes
        // "poscat.name" and "lastindustrytype.name" becomes "industrytype.name". This changes the
        // caller's QFilter object before it is run against the work-experience entity.
        qFilter.__setProperty(qFilter.getProperty().substring(4));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_srrsmworkexp");
        DynamicObjectCollection workExpColl = helper.queryOriginalCollection("rsm", qFilter.toArray());
        // The work-experience matches become an "id in" condition on resumes, in the same way as
        // getEduFormQFilter.
        return new QFilter("id", "in", workExpColl.stream().map(dyo -> dyo.getLong("rsm")).collect(Collectors.toSet()));
    }

    private void handleCommonFilter(SetFilterEvent ee) {
        List<Object> rsmLabels = filterDataMap.get("label");

        // Skipped when there is no label entry, when the list is empty, or when its first value is
        // an empty string, such as the "" default set on the label column.
        if (rsmLabels != null && !rsmLabels.isEmpty() && !rsmLabels.get(0).toString().isEmpty()) {
            UnAllocateRsmHelper.setCommonLabelQFilter(ee, rsmLabels);
        }
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent f7SelectEvent) {
        String fieldName = f7SelectEvent.getFieldName();
        // Uses a prefix match, so any filter field whose name starts with "label" gets the
        // in-resume, category-"C" restriction.
        if (fieldName.startsWith("label")) {
            f7SelectEvent.getQfilters().add(LabelDataHelper.getLabelQfilter(Lists.newArrayList(LabelTagObjTypeEnum.IN_RESUME.getId()))
                    .and(new QFilter("labelcategory", "=", "C")));
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // Reached for the assign-position item key or the discard-position operation key; the
        // click is cancelled when the helper's check on the selected ids returns true, and the
        // helper is given the view and the data-changed tip.
        if(KEY_DISTYIPOSITION.equals(evt.getItemKey())||"discardpos".equals(evt.getOperationKey())){
            evt.setCancel(UnAllocateRsmHelper.validateIsRsmDelete(getSelectedRowsID(),this.getView(), TSCBaseKDString.dataChangedTip()));

        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if (KEY_DISTYIPOSITION.equals(evt.getItemKey())) {
            // The function permission for assigning positions on the unallocated resume entity is
            // checked before anything else; without it, an error notification is shown and the
            // helper is not called.
            boolean checkPermission = AssignPositionHelper.checkPermission("tsirm",
                    "tsirm_rsm_unallocated", "2/52S4X1O0ZK");
            if (!checkPermission) {
                this.getView().showErrorNotification(ResManager.loadKDString("您没有“待分配简历”的“分配职位”操作的功能权限。", "UnAllocateRsmEdit_2", CURR_PRJ_NAME));
                return;
            }
            UnAllocateRsmHelper.assignPosition(getSelectedRowsID(), this);
        }
    }

    /**
     * Both checks are independent. Each one cancels the default hyperlink behaviour and reads the
     * row's primary key from the BillList using the clicked row index.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 点击字段为黑名单状态字段,则进行显示黑名单弹窗
        if ("blackliststatus".equals(args.getFieldName())) {
            showBlackListInfoPage(args);
        }

        // 点击字段为人才画像字段
        if ("portrait".equals(args.getFieldName())) {
            args.setCancel(true);
            Long rsmId = (Long) ((BillList) args.getHyperLinkClickEvent().getSource()).getCurrentListAllRowCollection().get(args.getRowIndex()).getPrimaryKeyValue();
            LabelDataHelper.showAppRsmPortraitPage(this.getView(), rsmId, LabelTagObjTypeEnum.IN_RESUME.getId());
        }
    }

    /**
     * 显示黑名单信息详情页面
     *
     * @param args 超链接事件
     */
    private void showBlackListInfoPage(HyperLinkClickArgs args) {
        // The default hyperlink action is cancelled so that only the blacklist detail page opens.
        args.setCancel(true);
        Long rsmId = (Long) ((BillList) args.getHyperLinkClickEvent().getSource()).getCurrentListAllRowCollection().get(args.getRowIndex()).getPrimaryKeyValue();
        UnAllocateRsmHelper.showBlackListDetailPage(rsmId, this.getView());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        UnAllocateRsmHelper.handleClosedCallback(this,closedCallBackEvent);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Discard position is validated here as well as in beforeItemClick, for operations whose
        // source is a FormOperate.
        if(args.getSource() instanceof FormOperate) {
            FormOperate source = (FormOperate) args.getSource();
            if("discardpos".equals(source.getOperateKey())){
                args.setCancel(UnAllocateRsmHelper.validateIsRsmDelete(getSelectedRowsID(),this.getView(), TSCBaseKDString.dataChangedTip()));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Counted from the selection after the operation has run, and used only in the
        // allocation-rule message.
        Integer count = getSelectedRowsID().size();
        if("execallocrule".equals(operateKey)){
            // 执行分配规则之后，进行showconfirm分配任务正在后台执行中，共+count+份简历，预计需要+@{秒数}+秒左右。
            String message = String.format(ResManager.loadKDString( "分配任务正在后台执行中，共%s份简历，预计需要%s秒左右",
                    "UnAllocateRsmList_1", CURR_PRJ_NAME ), count, Integer.valueOf(30));
            // The message shows the selected resume count and a fixed estimate of 30 seconds,
            // whatever the count is.
            this.getView().showConfirm(message, MessageBoxOptions.OK);
        } else if ("discardpos".equals(operateKey)){
            // 刷新列表
            this.clearSelection();
            // Clears the selection before reloading, so rows that were discarded do not stay
            // selected.
            this.reload();
        }else if("savetalent".equals(afterDoOperationEventArgs.getOperateKey())){
            List<Long> selectPkIds = ListViewUtils.getSelectPkIds(this);
            // The bill form id of the list view is passed to the helper as the page number.
            String pageNumber = ((ListView)this.getView()).getBillFormId();
            UnAllocateRsmHelper.validateTalentRight(this,selectPkIds,pageNumber,"savetalent");
        }
    }

    /**
     * 获取选中行的id
     *
     * @return 待分配列表选中行的id
     */
    private List<Long> getSelectedRowsID() {
        final IListView listView = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        List<Long> selectedIdList = new ArrayList<>(primaryKeyValues.length);
        // Every primary key is cast to Long; a key of any other type throws ClassCastException.
        // With no selection, the list is empty.
        Arrays.stream(primaryKeyValues).forEach(obj -> selectedIdList.add((Long) obj));
        return selectedIdList;
    }
}
