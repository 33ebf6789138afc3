/*
 * Drives the list of candidate interview tasks. It shows or hides toolbar buttons by permission,
 * limits rows to tasks the current user arranged or whose application they have jurisdiction over,
 * and narrows them further by optional creation-time bounds passed in by the opening page. It also
 * prepares the quick-filter columns (task status, arranger and an optional creation-time column)
 * from the same custom parameters. When a hyperlink cell is clicked, it checks the permission
 * again and opens either the candidate's application view or the interview detail in a new main
 * tab.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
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
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.jurisdiction.IntvJurisdictionService;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.common.util.IntvPermUtil;
import kd.tsc.tsrbs.common.enums.DateEnum;
import kd.tsc.tsrbs.common.enums.InterviewEnum;
import kd.tsc.tsrbs.common.enums.QueryDateEnum;
import kd.tsc.tsrbs.common.utils.ComboItemUtils;
import kd.tsc.tsrbs.common.utils.EnumUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class AppFileTaskBillList extends HRDataBaseList {
    @Override
    public void packageData(PackageDataEvent evt) {
        // The platform calls this once per cell, so the column's field key decides which
        // formatting applies; only the two keys below are changed and all other cells keep the
        // value the platform built.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        if ("intvevlstatus".equals(fieldKey)) {
            String intvEvlStatus = evt.getRowData().getString("intvevlstatus");
            // A null or empty evaluation status is shown as "-" so the cell is never blank.
            evt.setFormatValue(StringUtils.isEmpty(intvEvlStatus) ? "-" : intvEvlStatus);
        }
        if ("intvstarttime".equals(fieldKey)) {
            // The start time is read as an int from the related interview group, widened to long,
            // and rendered with the HH:mm:ss pattern by IntvDateUtil.
            int intvStartTime = evt.getRowData().getInt("intvgroup.intvstarttime");
            String startTime = IntvDateUtil.formatTime((long) intvStartTime, "HH:mm:ss");
            evt.setFormatValue(startTime);
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        //查看是否有权限催评价
        if (!IntvPermUtil.verifyHasPerm(getView().getEntityId(), "bar_list_urgeevl", RequestContext.get().getOrgId())) {
            getView().setVisible(false, new String[]{"bar_list_urgeevl"});
        }
        //查看是否有权限催回复
        if (!IntvPermUtil.verifyHasPerm(getView().getEntityId(), "bar_list_urgereply", RequestContext.get().getOrgId())) {
            getView().setVisible(false, new String[]{"bar_list_urgereply"});
        }
        //查看是否有权限取消面试
        if (!IntvPermUtil.verifyHasPerm(getView().getEntityId(), "bar_cancelintv", RequestContext.get().getOrgId())) {
            getView().setVisible(false, new String[]{"bar_cancelintv"});
        }
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        String startCreateTime = (String) this.getView().getFormShowParameter().getCustomParam("start_createtime");
        String endCreateTime = (String) this.getView().getFormShowParameter().getCustomParam("end_createtime");
        List<QFilter> qFilterList = new ArrayList<>();
        //传递的筛选参数不为空时, 参数作用到列表中
        Optional.ofNullable(startCreateTime).ifPresent(startTime -> {
            QFilter qFilterMax = new QFilter("argintv.createtime", ">=", IntvDateUtil.parseDateTimeStr(startTime, "yyyy-MM-dd HH:mm:ss"));
            qFilterList.add(qFilterMax);
        });
        Optional.ofNullable(endCreateTime).ifPresent(endTime -> {
            QFilter qFilterMin = new QFilter("argintv.createtime", "<=", IntvDateUtil.parseDateTimeStr(endTime, "yyyy-MM-dd HH:mm:ss"));
            qFilterList.add(qFilterMin);
        });
        QFilter qFilter = new QFilter("enable", "=", "1");
        qFilterList.add(qFilter);

        // 加只看到自己管理的候选人
        qFilter = new QFilter("argintv.interviewarranger.id", "=", RequestContext.get().getCurrUserId());
        // The OR sits inside this single QFilter, so the list keeps a row when the user is the
        // arranger or the application is in the jurisdiction set, and this whole condition is
        // ANDed with the enable and time filters.
        qFilter.or(new QFilter("application.id", "in", IntvJurisdictionService.getInstance().getHasAppFileJurIds()));
        qFilterList.add(qFilter);

        evt.setCustomQFilters(qFilterList);

        // Rows are sorted newest first by interview date, then by start time within a day, then by
        // interview creation time as the final tie-breaker.
        String orderBy = "intvgroup.intvdate desc,intvgroup.intvstarttime desc," +
                "argintv.createtime desc";
        evt.setOrderBy(orderBy);

        // The base class runs after the custom filters and ordering are set, so it receives the
        // already-adjusted event.
        super.setFilter(evt);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The columns are changed before the base class initialises the container, so it renders
        // the modified defaults and items.
        args = setCommonFilterColumn(args);
        super.filterContainerInit(args);
    }

    /**
     * 获取面试安排人
     *
     * @return 面试安排人ID LIST
     */
    private List<Long> getAllUserIdList() {
        List<Long> userIdList = new ArrayList<>();
        // Every interview row is read just to collect arrangers, so this cost grows with the
        // number of interviews each time the filter panel opens.
        DynamicObject[] allIntvs = ArgIntvHelper.selectAllColumn("interviewarranger");
        if (ArrayUtils.isEmpty(allIntvs)) {
            return Collections.emptyList();
        }
        for (DynamicObject allIntv : allIntvs) {
            DynamicObject intv = allIntv.getDynamicObject("interviewarranger");
            Optional.ofNullable(intv).ifPresent(intvObj -> userIdList.add(intvObj.getLong("id")));
        }

        // Ids stay in the order they were first seen, with duplicates removed; the result is an
        // empty list when no rows exist and null when rows exist but none has an arranger, and
        // isSelfExists treats both cases as false.
        return CollectionUtils.isEmpty(userIdList) ? null : userIdList.stream().distinct().collect(Collectors.toList());
    }

    private Boolean isSelfExists(List<Long> userIdList) {
        if (CollectionUtils.isEmpty(userIdList)) {
            return false;
        }
        // The current user id is compared with each entry, for example list [5, 7] and current
        // user 7 give count 1, so the method returns true.
        long count = userIdList.stream().filter(userId -> UserServiceHelper.getCurrentUserId() == userId).count();
        return count == 0 ? false : true;
    }

    private List<Map<String, Object>> getAllUserInfoList(List<Long> userIdList) {
        return UserServiceHelper.get(userIdList);
    }

    private List<ComboItem> getComboItemList(List<Map<String, Object>> userInfoList) {
        List<ComboItem> comboItemList = new ArrayList<>();
        // A null user list produces an empty item list instead of throwing.
        Optional.ofNullable(userInfoList).ifPresent(userList -> {
            userList.forEach(userInfo -> {
                ComboItem comboItem = new ComboItem();
                comboItem.setValue(String.valueOf(userInfo.get("id")));
                // Each item's value is the user id as a string, which is the same form the default
                // value is set in, and the caption is the localised name value.
                comboItem.setCaption(new LocaleString(((OrmLocaleValue) userInfo.get("name")).getLocaleValue()));
                comboItemList.add(comboItem);
            });
        });

        return comboItemList;
    }

    private void setIntvArger(CommonFilterColumn commonFilterColumn, List<Long> userIdList) {
        // The arranger filter preselects the current user only when that user has arranged at
        // least one interview; otherwise no default is set and all arrangers are simply listed as
        // options.
        if (isSelfExists(userIdList)) {
            commonFilterColumn.setDefaultValue(String.valueOf(UserServiceHelper.getCurrentUserId()));
        }
        commonFilterColumn.setComboItems(getComboItemList(getAllUserInfoList(userIdList)));
    }

    /**
     * 设置commonFilterColumn
     **/
    private FilterContainerInitArgs setCommonFilterColumn(FilterContainerInitArgs args) {
        //获取customParams
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String creatTimeCode = (String) customParams.get("createtime");
        String taskStatus = (String) customParams.get("task_status");
        //获取到filterColumn集合
        List<FilterColumn> commonFilterColumnList = args.getCommonFilterColumns();
        commonFilterColumnList.forEach(commonFilterColumn -> {
            if ("taskstatus".equals(commonFilterColumn.getFieldName())) {
                // The task_status parameter is used as the default as given, so when it is absent
                // the default is null.
                commonFilterColumn.setDefaultValue(taskStatus);
            } else if ("argintv.interviewarranger.name".equals(commonFilterColumn.getFieldName())) {
                List<Long> userIdList = getAllUserIdList();
                setIntvArger((CommonFilterColumn) commonFilterColumn, userIdList);
            }
        });
        //添加面试创建时间
        if (StringUtils.isNotEmpty(creatTimeCode)) {
            CommonFilterColumn intvDateColumn = new CommonFilterColumn("argintv.createtime");
            intvDateColumn.setCaption(new LocaleString(InterviewEnum.INTERVIEW_CREATE_TIME.getValue()));
            intvDateColumn.setCustom(true);
            intvDateColumn.setDefaultValue(creatTimeCode);
            List<ComboItem> comboItemList = ComboItemUtils.setComboItem(QueryDateEnum.values());
            intvDateColumn.setComboItems(StringUtils.isEmpty(creatTimeCode) ? comboItemList
                    : ComboItemUtils.setComboItem(EnumUtils.getEnumByCode(creatTimeCode, DateEnum.class), comboItemList));
            args.addFilterColumn(intvDateColumn);
        }

        return args;
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default link handling is cancelled so that only showForm decides what opens.
        args.setCancel(true);
        showForm(args.getFieldName(), getPrimaryKey());
    }


    /**
     * 获取PrimaryKey
     **/
    private Long getPrimaryKey() {
        IListView listView = (IListView) getView();
        ListSelectedRow baseDataListRow = listView.getCurrentSelectedRowInfo();
        // The key is taken from the list's currently selected row and cast to Long, so the list's
        // primary key must be a Long.
        return (Long) baseDataListRow.getPrimaryKeyValue();
    }

    /**
     * 根据column字段和primaryKey显示指定form
     *
     * @param column
     * @param primaryKey
     **/
    private void showForm(String column, Long primaryKey) {
        // Permission is checked again at click time because rights can change after the list was
        // loaded; if they have, the user gets a message and nothing opens.
        if (!IntvJurisdictionService.getInstance().isHasIntvJur(primaryKey, "appfiletask")) {
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的“候选人面试列表”查询权限已发生变更，无法继续操作，请重新打开页面", "IntvJurisdictionService_1", "tsc-tsirm-formplugin"), MessageBoxOptions.OK);
            return;
        }

        FormShowParameter showParameter;
        if ("application_name".equals(column)) {
            showParameter = new BillShowParameter();
            showParameter.setFormId("tsirm_appfile_viewm");
            // The caption and pkId are filled only when the task row is found; if it is not found,
            // the view still opens, just without a record key.
            Optional.ofNullable(TsrbsHelper.selectById(primaryKey, "tsirm_appfiletask")).ifPresent(appFileTask -> {
                showParameter.setCaption(String.format(Locale.ROOT
                        , ResManager.loadKDString("候选人-%s", "AppFileEdit_7", "tsc-tsirm-formplugin")
                        , appFileTask.getString("application.name")));
                ((BillShowParameter) showParameter).setPkId(appFileTask.getLong("application.id"));
                // The candidate view opens in EDIT status on the application record rather than on
                // the task itself.
                showParameter.setStatus(OperationStatus.EDIT);
            });

        } else if ("argintv_interviewtitle".equals(column)) {
            showParameter = new FormShowParameter();
            showParameter.setFormId("tsirm_argintvdetail");
            Optional.ofNullable(TsrbsHelper.selectById(primaryKey, "tsirm_appfiletask")).ifPresent(appFileTask -> {
                // The detail form gets the interview arrangement id through the arg_intv_id custom
                // parameter rather than a bill primary key.
                showParameter.setCustomParam("arg_intv_id", appFileTask.getLong("argintv.id"));
            });
        } else {
            // Clicks on any other linked column do nothing, because the default handling was
            // already cancelled.
            return;
        }
        // The list's pageId is passed so the opened form can refer back to this list page.
        showParameter.setCustomParam("pageId", this.getView().getPageId());
        OpenStyle openStyle = showParameter.getOpenStyle();
        // The new-tab style is set only when the parameter already has an OpenStyle; otherwise the
        // platform's default display is used.
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.MainNewTabPage));
        this.getView().showForm(showParameter);
    }
}
