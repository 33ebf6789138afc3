/*
 * Drives the interview-arrangement list: it narrows and orders the query, fills computed columns
 * for each page, presets the common filter bar and opens the arrangement detail form. setFilter
 * rewrites the interview-date filter onto the group-entry date and adds an arrangement-time
 * window, an enabled-only condition and a visibility rule. beforePackageData loads the full
 * arrangement records for the current page and precomputes per-row task counts and icon codes into
 * argIntvList, numMap and iconMap. packageData then reads that shared state cell by cell,
 * consuming the icon and count lists with removeFirst, so it depends on beforePackageData having
 * run for the same page. Row clicks and title hyperlinks pass through a jurisdiction check before
 * the detail form opens in a new main tab.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.jurisdiction.IntvJurisdictionService;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.util.CollectionUtils;

/**
 * description：面试安排列表插件
 */
public class IntvArgBillList extends HRDataBaseList {

    /**
     * 打印日志
     */
    private static final Log log = LogFactory.getLog(IntvArgBillList.class);

    /**
     * 面试安排数据容器
     */
    private List<DynamicObject> argIntvList = new ArrayList<>();

    /**
     * 每行卡片数据
     */
    private Map<Long, LinkedList<Integer>> numMap = new HashMap<>(16);
    /**
     * Icon codes per arrangement id, kept index-aligned with the counts in numMap so the nth icon
     * column and the nth count column describe the same task status.
     */
    private Map<Long, LinkedList<String>> iconMap = new HashMap<>(16);

    /**
     * 初始化列表数据
     *
     * @param evt 参数
     */
    @Override
    public void setFilter(SetFilterEvent evt) {
        List<QFilter> filterList = evt.getQFilters();
        // Only the first non-null filter on the list-level "interviewdate" field is picked up; any
        // further ones stay in the original list untouched.
        Optional<QFilter> optional = filterList.stream().filter(Objects::nonNull).filter(qFilter -> "interviewdate".equals(qFilter.getProperty())).findFirst();
        List<QFilter> qFilterList = new ArrayList<>();

        if (optional.isPresent()) {
            QFilter intvDateFilter = optional.get();
            // The date filter is taken out of the standard filters and re-added as a custom
            // filter, so it is not applied twice under the wrong property.
            filterList.remove(intvDateFilter);

            // Points the filter at the date stored on the nested group entry, which is where the
            // query can find an arrangement's interview date.
            intvDateFilter.__setProperty("tsirm_intvroundentry.tsirm_intvgroupentry.intvdate");

            // The first nested filter carries the same property and is renamed as well; this step
            // expects the date filter to hold at least one nest.
            List<QFilter.QFilterNest> intvDateFilterNestList = intvDateFilter.getNests(true);
            QFilter intvDateFilterNest = intvDateFilterNestList.get(0).getFilter();
            intvDateFilterNest.__setProperty("tsirm_intvroundentry.tsirm_intvgroupentry.intvdate");

            qFilterList.add(intvDateFilter);
        }

        // 查询拉取面试安排提醒-安排时间过滤
        String startCreateTime = (String) getView().getFormShowParameter().getCustomParam("start_createtime");
        String endCreateTime = (String) getView().getFormShowParameter().getCustomParam("end_createtime");
        // Each bound is added only when its custom parameter is present, so passing just
        // start_createtime gives an open-ended "from" window; both strings must match the
        // yyyy-MM-dd HH:mm:ss pattern.
        Optional.ofNullable(startCreateTime).ifPresent(startTime -> qFilterList.add(new QFilter("arrangeantime", ">=", IntvDateUtil.parseDateTimeStr(startTime, "yyyy-MM-dd HH:mm:ss"))));
        Optional.ofNullable(endCreateTime).ifPresent(endTime -> qFilterList.add(new QFilter("arrangeantime", "<=", IntvDateUtil.parseDateTimeStr(endTime, "yyyy-MM-dd HH:mm:ss"))));

        // 增加查询过滤条件: 数据有效
        qFilterList.add(new QFilter("enable", "=", "1"));
        // 面试安排定义权限，面试安排人可以看到自己安排的面试
        QFilter qFilter = new QFilter("interviewarranger.id", "=", RequestContext.get().getCurrUserId());
        // A row is visible when the current user arranged it or when its id is in the set the
        // jurisdiction service grants.
        qFilter.or(new QFilter("id", "in", IntvJurisdictionService.getInstance().getHasIntvArgJurIds()));
        qFilterList.add(qFilter);
        // Optional.of on a non-null list always runs, so the custom filters are set on every call,
        // even when only the enable and visibility filters were built.
        Optional.of(qFilterList).ifPresent(evt::setCustomQFilters);
        // Newest arrangement time comes first.
        evt.setOrderBy("arrangeantime desc");
        super.setFilter(evt);
    }

    /**
     * 过滤面板构建
     *
     * @param args 参数
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // 安排人员过滤展示下拉框
        args = setCommonFilterColumn(args);
        super.filterContainerInit(args);
    }

    /**
     * 封装当前页数据前触发
     *
     * @param evt
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        // 查询值容器
        DynamicObjectCollection pageDataList = evt.getPageData();
        // Collects the page's row ids, loads the matching "tsirm_argintv" records into argIntvList
        // and then builds the count and icon lists for each row before any cell is packaged.
        List<Long> idList = pageDataList.stream().map(pageData -> pageData.getLong("id")).collect(Collectors.toList());
        // 查询当前页的面试安排数据
        argIntvList = TsrbsHelper.selectByIdList(idList, "tsirm_argintv");

        // 获取面试安排中的安排状态和数量
        pageDataList.forEach(this::getIconAndNum);
    }

    /**
     * 获取每行的图标和卡片数量
     *
     * @param pageData
     */
    private void getIconAndNum(DynamicObject pageData) {
        LinkedList<Integer> numList = new LinkedList<>();
        LinkedList<String> iconList = new LinkedList<>();
        Long id = pageData.getLong("id");
        // Three count queries run per row, one per task status code A, B and C, against the task
        // entity.
        int processingNum = getAppFileTaskNumberByStatus(id, "A");
        int cancelNum = getAppFileTaskNumberByStatus(id, "B");
        int alreadyNum = getAppFileTaskNumberByStatus(id, "C");
        // Order is C, B, A with icons "1", "2", "3", and zero counts are skipped, so the lists
        // shift left. Example: A=2, B=0, C=5 gives numList [5, 2] and iconList ["1", "3"], so
        // column 1 shows icon "1" with 5, column 2 icon "3" with 2 and column 3 stays empty.
        if (0 != alreadyNum) {
            numList.add(alreadyNum);
            iconList.add("1");
        }
        if (0 != cancelNum) {
            numList.add(cancelNum);
            iconList.add("2");
        }
        if (0 != processingNum) {
            numList.add(processingNum);
            iconList.add("3");
        }
        // Entries are overwritten per id on each page load, so a row always gets fresh lists.
        numMap.put(id, numList);
        iconMap.put(id, iconList);
    }

    /**
     * 列表界面数据绑定后触发
     *
     * @param event 参数
     */
    @Override
    public void afterBindData(EventObject event) {
        Map<String, Object> customStyleMap = new HashMap<>(16);
        // The encoded style payload is passed unchanged under the "cstyles" key to the panel
        // control after each data bind.
        customStyleMap.put("cstyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiW2NvbC1pZD0naWNvbnN0YXR1cyddIC5fMkJQa0dPT1ouXzJVdmNQRFBkLl8yRmpCTkd2WSB7XG5cdHdpZHRoOjMwcHggIWltcG9ydGFudDtcbn0ifQ==");
        getView().updateControlMetadata("flexpanelap1", customStyleMap);
    }

    /**
     * 重组列表数据
     *
     * @param evt 参数
     */
    @Override
    public void packageData(PackageDataEvent evt) {
        // The column being packaged decides which computed value goes into the cell.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // 面试卡片数据、安排状态和安排状态名字段获取
        Long id = evt.getRowData().getLong("id");
        // 获取该行对应的面试安排数据
        DynamicObject argIntv = argIntvList.stream().filter(staticArgIntv -> evt.getRowData().getLong("id") == staticArgIntv.getLong("id")).findAny().orElse(null);

        LinkedList<Integer> numList = numMap.get(id);
        LinkedList<String> iconList = iconMap.get(id);
        switch (fieldKey) {
            case "statusicon1":
            case "statusicon2":
            case "statusicon3":
                // removeFirst consumes one value per icon cell, so the three icon columns must be
                // packaged in order and once each per row; a second pass over the same row would
                // pick up the next value or null.
                evt.setFormatValue(CollectionUtils.isEmpty(iconList) ? null : iconList.removeFirst());
                break;
            case "statusnum1":
            case "statusnum2":
            case "statusnum3":
                // Same consumption rule as the icons; once the list is empty the remaining count
                // columns get null.
                evt.setFormatValue(CollectionUtils.isEmpty(numList) ? null : numList.removeFirst());
                break;
            case "intvstarttime":
                evt.setFormatValue(getIntvStartTime(argIntv));
                break;
            case "intver_name":
                // When no arrangement record matched, the interviewer cell keeps its default
                // value.
                Optional.ofNullable(argIntv).ifPresent(intv -> evt.setFormatValue(setIntverHandle(intv)));
                break;
            default:
                break;
        }
    }

    /**
     * 根据面试安排中的从分组实体表中获取面试官
     *
     * @param argIntv 面试安排
     * @return 面试官集合
     */
    private String setIntverHandle(DynamicObject argIntv) {
        List<DynamicObject> intvGroupList = new ArrayList<>(0);
        List<DynamicObject> intverFileList = new ArrayList<>(0);
        // Groups from every round are gathered, not just the first, before their interviewer
        // entries are flattened.
        Optional.ofNullable(argIntv.getDynamicObjectCollection("tsirm_intvroundentry")).ifPresent(intvRoundList -> intvRoundList.forEach(intvRound -> {
            DynamicObjectCollection intvGroupCollection = intvRound.getDynamicObjectCollection("tsirm_intvgroupentry");
            intvGroupList.addAll(intvGroupCollection);
        }));
        intvGroupList.forEach(intvGroup -> {
            DynamicObjectCollection intverFileCollection = intvGroup.getDynamicObjectCollection("intver");
            intverFileList.addAll(intverFileCollection);
        });
        // Every interviewer entry needs a non-null "fbasedataid"; names are de-duplicated in
        // first-seen order. Example: round 1 with A and B, round 2 with B and C gives "A;B;C".
        List<String> intverFileNameList = intverFileList.stream().map(intverFile -> intverFile.getDynamicObject("fbasedataid").getString("name")).distinct().collect(Collectors.toList());
        return Joiner.on(";").join(intverFileNameList);
    }

    /**
     * 获取面试安排对象中的分组实体中最小顺序号的面试开始日期和开始时间
     *
     * @param argIntv 面试安排对象
     * @return 日期+时间
     */
    private String getIntvStartTime(DynamicObject argIntv) {
        // Each missing level (record, rounds, groups) logs a warning and yields null, leaving the
        // cell blank.
        if (Objects.isNull(argIntv)) {
            log.warn("interview business object is null");
            return null;
        }
        DynamicObjectCollection intvRoundList = argIntv.getDynamicObjectCollection("tsirm_intvroundentry");
        if (CollectionUtils.isEmpty(intvRoundList)) {
            log.warn("rounds business object is null");
            return null;
        }
        // 第一轮
        DynamicObject round = intvRoundList.get(0);
        DynamicObjectCollection intvGroupList = round.getDynamicObjectCollection("tsirm_intvgroupentry");
        if (CollectionUtils.isEmpty(intvGroupList)) {
            log.warn("groups business object is null");
            return null;
        }
        // The group with the smallest "seq" supplies the start; the list was checked non-empty
        // just above, so min always finds one.
        DynamicObject minIntvGroup = intvGroupList.stream().min(Comparator.comparingInt(intvGroup -> intvGroup.getInt("seq"))).orElseGet(DynamicObject::new);
        String intvDate = IntvDateUtil.getIntvDate(minIntvGroup.getDate("intvdate"));
        String startTime = IntvDateUtil.formatTime(minIntvGroup.getLong("intvstarttime"), "HH:mm");
        // Joins the formatted date and the HH:mm start with a single space.
        return intvDate.concat(" ").concat(startTime);
    }

    /**
     * @param evt ListRowClickEvent
     * @method listRowDoubleClick
     * @description 双击面试标题打开面试安排详情
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // The double-click always passes the title column key, so it opens the detail form for the
        // selected row.
        showForm("interviewtitle", getPrimaryKey());
    }

    /**
     * @param args HyperLinkClickArgs
     * @method billListHyperLinkClick
     * @description 点击面试标题打开面试安排详情
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink handling is cancelled for every column; only the title column then
        // leads to a form in showForm.
        args.setCancel(true);
        showForm(args.getFieldName(), getPrimaryKey());
    }

    /**
     * 面试/安排人员下拉列表
     *
     * @param args BeforeFilterF7SelectEvent
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        // For the arranger field, the selector starts at the current user's main organization and
        // is limited to users who arranged at least one interview; when the arranger list comes
        // back null, no id filter is set.
        if ("interviewarranger.id".equals(args.getFieldName())) {
            List<Map<String, Object>> allUserInfoList = getAllUserInfoList();
            Map<String, Object> map = new HashMap<>(16);
            map.put("initRootOrgId", UserServiceHelper.getUserMainOrgId(UserServiceHelper.getCurrentUserId()));
            args.setCustomParams(map);
            Optional.ofNullable(allUserInfoList).ifPresent(userInfoList -> {
                List<Object> idList = userInfoList.stream().map(userInfo -> userInfo.get("id")).collect(Collectors.toList());
                args.setQfilters(Collections.singletonList(new QFilter("id", "in", idList)));
            });

        }
    }

    /**
     * 设置公共过滤项下拉框中的安排人员
     *
     * @param args 参数
     */
    private FilterContainerInitArgs setCommonFilterColumn(FilterContainerInitArgs args) {
        // is_homepage为空时视为非首页打开
        Boolean isHomePage;
        // A missing is_homepage parameter counts as a non-homepage open.
        if (getView().getFormShowParameter().getCustomParam("is_homepage") == null) {
            isHomePage = Boolean.FALSE;
        } else {
            isHomePage = (Boolean) getView().getFormShowParameter().getCustomParam("is_homepage");
        }
        // 公共筛选过滤条格式二次特殊处理
        // 安排时间获取
        String createTime = (String) getView().getFormShowParameter().getCustomParam("createtime");
        List<FilterColumn> commonFilterColumnList = args.getCommonFilterColumns();
        // With no common filter columns there is nothing to preset, and the arranger lookup is
        // skipped.
        if (CollectionUtils.isEmpty(commonFilterColumnList)) {
            return args;
        }

        // 获取模块下所有安排人数据(存储userId)
        List<Long> userIdList = getAllUserIdList();
        // 数据处理
        commonFilterColumnList.forEach(commonFilterColumn -> {
            // Matching is by the column's field name, so these three preset rules apply only to
            // those fields.
            switch (commonFilterColumn.getFieldName()) {
                case "interviewarranger.name":
                    // 安排人
                    setIntvArger((CommonFilterColumn) commonFilterColumn, isHomePage, userIdList);
                    break;
                case "arrangeantime":
                    // 安排时间
                    Optional.ofNullable(createTime).ifPresent(commonFilterColumn::setDefaultValue);
                    break;
                case "interviewstatus":
                    // 安排状态
                    if (isHomePage) {
                        commonFilterColumn.setDefaultValue("A");
                    }
                    break;
                default:
                    // Inside the forEach lambda this return only moves on to the next column.
                    return;
            }
        });
        return args;
    }

    /**
     * 公共筛选下拉框设置值
     *
     * @param commonFilterColumn 筛选字段
     * @param isHomePage         判断是否为首页打开
     * @param userIdList         所有安排人ID集合
     */
    private void setIntvArger(CommonFilterColumn commonFilterColumn, Boolean isHomePage, List<Long> userIdList) {
        // 是否添加本人默认值
        Boolean isArrangerSelf = (Boolean) getView().getFormShowParameter().getCustomParam("is_arranger_self");
        // 默认值增加本人
        if (Objects.isNull(isHomePage) || Objects.nonNull(isArrangerSelf)) {
            // 环境所有安排人集合中，有本人时，使用本人userId作为默认值。该筛选值只会匹配面试实体安排人字段
            if (isSelfExists(userIdList)) {
                // The current user becomes the default arranger only when found among all
                // arrangers, since the value can only match the arrangement's arranger field.
                commonFilterColumn.setDefaultValue(String.valueOf(UserServiceHelper.getCurrentUserId()));
            }
        }
        // Choices are all distinct arrangers; their details come from a second user lookup.
        commonFilterColumn.setComboItems(getComboItemList(getAllUserInfoList(userIdList)));
    }

    /**
     * 设置安排人下拉框
     *
     * @param userInfoList 安排人信息
     */
    private List<ComboItem> getComboItemList(List<Map<String, Object>> userInfoList) {
        List<ComboItem> comboItemList = new ArrayList<>();
        Optional.ofNullable(userInfoList).ifPresent(userList -> userList.forEach(userInfo -> {
            ComboItem comboItem = new ComboItem();
            // Each choice stores the user id as a string value and shows the localized name; the
            // "name" entry must be an OrmLocaleValue.
            comboItem.setValue(String.valueOf(userInfo.get("id")));
            comboItem.setCaption(new LocaleString(((OrmLocaleValue) userInfo.get("name")).getLocaleValue()));
            comboItemList.add(comboItem);
        }));
        return comboItemList;
    }

    /**
     * 获取所有用户
     *
     * @return 所有安排人信息集合
     */
    private List<Map<String, Object>> getAllUserInfoList() {
        // Re-reads every arrangement's arranger before loading user details, so each call queries
        // the full arrangement set again.
        return UserServiceHelper.get(getAllUserIdList());
    }

    /**
     * 获取所有用户
     *
     * @return 所有安排人信息集合
     */
    private List<Map<String, Object>> getAllUserInfoList(List<Long> userIdList) {
        return UserServiceHelper.get(userIdList);
    }

    /**
     * 判断面试安排环境中是否有本人
     *
     * @return Boolean
     */
    private Boolean isSelfExists(List<Long> userIdList) {
        if (CollectionUtils.isEmpty(userIdList)) {
            return Boolean.FALSE;
        }
        // Counts matches against the current user id; any match gives TRUE.
        long count = userIdList.stream().filter(userId -> UserServiceHelper.getCurrentUserId() == userId).count();
        return count == 0 ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * 获取面试安排中所有安排人ID
     *
     * @return 去重后的安排人ID集合
     */
    private List<Long> getAllUserIdList() {
        List<Long> userIdList = new ArrayList<>();
        // Reads the arranger of every arrangement record, not just the current page.
        DynamicObject[] allIntvs = ArgIntvHelper.selectAllColumn("interviewarranger");
        if (ArrayUtils.isEmpty(allIntvs)) {
            // No arrangement records gives an empty list.
            return Collections.emptyList();
        }
        for (int i = 0; i < allIntvs.length; i++) {
            DynamicObject intv = allIntvs[i].getDynamicObject("interviewarranger");
            Optional.ofNullable(intv).ifPresent(intvObj -> userIdList.add(intvObj.getLong("id")));
        }
        // Arrangements exist but none has an arranger gives null; otherwise ids are de-duplicated
        // in first-seen order.
        return CollectionUtils.isEmpty(userIdList) ? null : userIdList.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 按状态统计面试安排下的任务数量
     *
     * @param id 面试安排Id
     * @return 指定状态的任务数量
     */
    private int getAppFileTaskNumberByStatus(Long id, String taskStatus) {
        // 过滤有效数据
        QFilter qFilter = new QFilter("argintv", "=", id);
        // Counts only enabled tasks of this arrangement with the given status.
        qFilter.and(new QFilter("taskstatus", "=", taskStatus)).and(new QFilter("enable", "=", "1"));
        return TsrbsHelper.count(qFilter.toArray(), "tsirm_appfiletask");
    }

    /**
     * 拉取选中表格主键
     * 获取表格工具类
     *
     * @return 当前行主键
     */
    private Long getPrimaryKey() {
        IListView listView = (IListView) this.getView();
        ListSelectedRow baseDataListRow = listView.getCurrentSelectedRowInfo();
        // Reads the primary key of the list's currently selected row and casts it to Long.
        return (Long) baseDataListRow.getPrimaryKeyValue();
    }

    /**
     * 打开表单
     *
     * @param column 触发打开的字段标识
     */
    private void showForm(String column, Long primaryKey) {
        // Access is checked again at open time; without it the user gets a confirmation box with
        // only an OK button and no form opens.
        if (!IntvJurisdictionService.getInstance().isHasIntvJur(primaryKey, "argintv")) {
            getView().showConfirm(ResManager.loadKDString("\u5bf9\u4e0d\u8d77\uff0c\u60a8\u7684\u201c\u5019\u9009\u4eba\u9762\u8bd5\u5217\u8868\u201d\u67e5\u8be2\u6743\u9650\u5df2\u53d1\u751f\u53d8\u66f4\uff0c\u65e0\u6cd5\u7ee7\u7eed\u64cd\u4f5c\uff0c\u8bf7\u91cd\u65b0\u6253\u5f00\u9875\u9762", "IntvJurisdictionService_1",
                    "tsc-tsirm-formplugin", new Object[0]), MessageBoxOptions.OK);
        } else {
            FormShowParameter showParameter = new FormShowParameter();
            // The open style of a fresh parameter is switched to a new main tab, and the
            // arrangement id is handed to the detail form as "arg_intv_id".
            OpenStyle openStyle = showParameter.getOpenStyle();
            showParameter.setCustomParam("arg_intv_id", primaryKey);
            if ("interviewtitle".equals(column)) {
                showParameter.setFormId("tsirm_argintvdetail");
                Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.MainNewTabPage));
                getView().showForm(showParameter);
            }
        }
    }
}
