/*
 * Drives the interview evaluation list for the current user. setFilter narrows the rows using
 * parameters passed by the opening page, and filterContainerInit seeds the common filter panel's
 * defaults from the same parameters. The panel setup clears those parameters after the first
 * initialisation of a page, which it records in the page cache under the page id. packageData
 * rewrites a few column values per row from related records. Clicking the application name, or
 * double-clicking a row, loads the evaluation record and opens the evaluation form in a new main
 * tab, with the record's ids as parameters.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.intv.service.IntervEvalHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvGroupHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbd.business.domain.workaddress.service.HbssAddressDetailDataHelper;
import kd.tsc.tsrbs.common.enums.SignStatusEnum;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 *
 *　面试评价单据列表页面插件
 */
public class IntvEvlBillList extends HRDataBaseList{

    /**
     * Logger used by showForm when loading the evaluation record throws.
     */
    private static final Log log = LogFactory.getLog(IntvEvlBillList.class);
    /**
     * Field name of the portrait column, compared with the clicked hyperlink field.
     */
    private static final String COL_PORTRAIT    = "portrait";

    /**
     * Builds the custom query filters, and every filter added to the list narrows the rows
     * further. The order puts the latest interview date first and, within one date, the earliest
     * start time first.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        // 获取面向的面试时间
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Each of these three optional parameters is applied only when present; a value of another
        // type makes the cast throw ClassCastException.
        String intvDataStr = (String) customParams.get("intv_date");
        Long intvTaskId    = (Long)   customParams.get("intv_task_id");
        String intvTaskStr = (String) customParams.get("taskids");

        List<QFilter> qFilterList = new ArrayList<>();
        Object intverid = customParams.get("intverid");
        // The interviewer id arrives as a String and is parsed to a Long, so a non-numeric value
        // throws NumberFormatException.
        Optional.ofNullable(intverid).ifPresent(id -> qFilterList.add(new QFilter("interviewer.id", QCP.in, Long.valueOf((String)intverid))));

        // taskids is a comma-separated id string, e.g. "101,102" becomes [101, 102] and matches
        // evaluations of either task.
        if(StringUtils.isNotEmpty(intvTaskStr)){
            List<String> intvTaskStrList = Arrays.asList(intvTaskStr.split(","));
            List<Long> intvTaskList = intvTaskStrList.stream().map(Long::valueOf).collect(Collectors.toList());
            qFilterList.add(new QFilter("intvtask.id", QCP.in,intvTaskList));
        }
        // The date string must follow yyyy-MM-dd HH:mm:ss and is matched exactly against the
        // interview group date.
        Optional.ofNullable(intvDataStr).ifPresent(
                intvData -> qFilterList.add(new QFilter("intvgroup.intvdate", QCP.equals, IntvDateUtil.parseDateStr(intvDataStr,"yyyy-MM-dd HH:mm:ss")))
        );
        // This single-task filter is added alongside any taskids filter, so a row must satisfy
        // both.
        Optional.ofNullable(intvTaskId).ifPresent(
                intvTask -> qFilterList.add(new QFilter("intvtask.id", QCP.equals,intvTask))
        );

        // 面试官： 默认带出当前用户
        qFilterList.add(new QFilter("interviewer.id", QCP.equals, UserServiceHelper.getCurrentUserId()));

        // 不带出已取消和关闭的评价单
        Boolean homePageFlag = (Boolean) customParams.get("is_homepage");
        // From the home page only pending (A) or in-progress (B) evaluations are shown; a missing
        // flag counts as false.
        if(homePageFlag != null && homePageFlag){
            // 待处理 + 处理中
            qFilterList.add(new QFilter("handlestatus", QCP.equals, "A").or(new QFilter("handlestatus", QCP.equals, "B")));
        }
        // Statuses C and D are excluded in every case, matching the options removed from the
        // status filter panel.
        List<String> statusList = Lists.newArrayListWithCapacity(2);
        statusList.add("C");
        statusList.add("D");
        qFilterList.add(new QFilter("handlestatus", QCP.not_in, statusList));

        // 只显示有效的
        qFilterList.add(new QFilter("enable", QCP.equals, "1"));
        e.setCustomQFilters(qFilterList);
        e.setOrderBy("intvgroup.intvdate desc,intvgroup.intvstarttime asc");
    }

    @Override
    public void filterContainerInit(final FilterContainerInitArgs args) {
        // The base class builds the filter columns first, and their defaults are adjusted
        // afterwards.
        super.filterContainerInit(args);
        setCommonFilterColumn(args);
    }

    /**
     * Removes status options C and D from the handle-status filter and sets default values for the
     * status and interview date filters from the opening parameters; returns the same args it
     * received.
     */
    private FilterContainerInitArgs setCommonFilterColumn(FilterContainerInitArgs args) {
        // 获取面向的面试时间
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The first initialisation of a page stores a marker, and any later one clears the custom
        // params, so the opening parameters shape the defaults only once; after clearing, the
        // status filter defaults to A.
        String cache = this.getPageCache().get(this.getView().getPageId());
        if(StringUtils.isEmpty(cache)){
            this.getPageCache().put(this.getView().getPageId(), "1");
        }else{
            customParams.clear();
        }

        Long intvTaskId = (Long) customParams.get("intv_task_id");
        // When a single task id was passed, the panel is left as the base class built it, with no
        // options removed and no defaults set.
        if(intvTaskId != null){
            return args;
        }

        Boolean homePageFlag = (Boolean) customParams.get("is_homepage");
        // Converts the time range parameter to a List of strings through a JSON round trip,
        // whatever collection type the caller put in.
        ArrayList<String> intvTimeRange = (ArrayList<String>) JSONObject.parseObject(JSONArray.toJSONString(customParams.get("homeIntvTimeRange")),List.class);
        String intvData = (String) customParams.get("intv_date_code");
        String intvTaskStr = (String) customParams.get("taskids");

        // Unchecked cast; expected to hold the handle-status codes chosen on the home page.
        List<String> handleStatusList = (List<String>) customParams.get("handle_status");

        List<FilterColumn> commonFilterColumnList = args.getCommonFilterColumns();
        commonFilterColumnList.forEach(commonFilterColumn->{
            // Home-page calls with a status list get those statuses as defaults; otherwise the
            // default is A only when no task ids were passed, e.g. opening with taskids "101"
            // leaves the status filter without a default.
            if("handlestatus".equals(commonFilterColumn.getFieldName())){
                List<ComboItem> comboItems = ((CommonFilterColumn)commonFilterColumn).getComboItems();
                comboItems.removeIf(comboItem -> "C".equals(comboItem.getValue()) || "D".equals(comboItem.getValue()));
                if(Objects.nonNull(homePageFlag) && homePageFlag && !CollectionUtils.isEmpty(handleStatusList)){
                    commonFilterColumn.setDefaultValues(handleStatusList.toArray(new Object[handleStatusList.size()]));
                }else if(StringUtils.isEmpty(intvTaskStr)){
                    commonFilterColumn.setDefaultValue("A");
                }
            }
            // A time range takes precedence over the date code, and the code "all" sets a null
            // default so no date is preselected.
            if("intvgroup.intvdate".equals(commonFilterColumn.getFieldName())){
                if(intvTimeRange != null){
                    commonFilterColumn.setDefaultValues(intvTimeRange.toArray());
                }else if(StringUtils.isNotEmpty(intvData)){
                    commonFilterColumn.setDefaultValue(intvData.equals("all")?null:intvData);
                }
            }
        });
        return args;
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        // The event source is the column being formatted, and its field key picks the formatter;
        // other columns keep their values.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();

        switch (fieldKey){
            case "interview_address":
                // 面试地址
                setHrAddressDetail(evt);
                break;
            case "signinstatus":
                // 签到状态
                setSignInStatus(evt);
                break;
            case "intvstarttime":
                // 面试开始时间
                setIntvStartTime(evt);
                break;
            // Every row shows the same localized label for the recruitment category, whatever name
            // is stored.
            case "reccategory.name":
                evt.setFormatValue(ResManager.loadKDString("内部招聘","IntvEvlBillList_23", "tsc-tsirm-formplugin", new Object[0]));
                break;
        }
    }

    /**
     * The start time is read as an int and formatted with the pattern HH:mm:ss through
     * IntvDateUtil.
     */
    private void setIntvStartTime(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        int intvStartTime     = rowData.getInt("intvgroup.intvstarttime");

        String startTime = IntvDateUtil.formatTime((long) intvStartTime,"HH:mm:ss");
        e.setFormatValue(startTime);
    }

    /**
     * Looks up the task record for the same application and interview group and shows its sign-in
     * status; with no match the cell keeps its value. This runs one query per row.
     */
    private void setSignInStatus(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        QFilter qFilter = new QFilter("application.id", QCP.equals, rowData.getLong("application.id"));
        qFilter.and(new QFilter("intvgroup.id", QCP.equals, rowData.getLong("intvgroup.id")));
        List<DynamicObject> appFileTaskList = TsrbsHelper.selectByFilter("id, signinstatus", qFilter.toArray(), "tsirm_appfiletask");

        if(CollectionUtils.isEmpty(appFileTaskList))
            return;

        // When several records match, only the first is used.
        e.setFormatValue(getSignStatus(appFileTaskList.get(0).getString("signinstatus")));
    }

    /**
     * Maps a stored sign-in code to its display value: A or empty gives UN_SIGN, B gives
     * SIGN_COMPLETE, C gives UN_READY, and any other code gives null.
     */
    private String getSignStatus(String signInStatus){
        String signStatus = null;
        if(StringUtils.isEmpty(signInStatus))
            signInStatus = "A";
        switch (signInStatus){
            case "A": signStatus = SignStatusEnum.UN_SIGN.getValue();break;
            case "B": signStatus = SignStatusEnum.SIGN_COMPLETE.getValue();break;
            case "C": signStatus = SignStatusEnum.UN_READY.getValue();break;
            default: break;
        }
        return signStatus;
    }


    /**
     *
     * 面试小组的工作地点：显示工作地点名称
     */
    private void setHrAddressDetail(PackageDataEvent packageDataEvent) {

        // An id of 0 leaves the cell unchanged; otherwise the address detail record is loaded and
        // its name is shown.
        Long addressDetailId = (Long) packageDataEvent.getRowData().getLong("intvgroup.addressdetail_id");
        if (addressDetailId != 0) {
            DynamicObject addressDetail = HbssAddressDetailDataHelper.getInstance().loadSingle(addressDetailId);
            packageDataEvent.setFormatValue(addressDetail.getString("name"));
        }

    }

    private void setInterviewAddress(PackageDataEvent e) {
        DynamicObject[] adminDivisions = IntvGroupHelper.selectAdminDivisionByRoundId(e.getRowData().getLong("round.id"));

        if(ArrayUtils.isNotEmpty(adminDivisions)) {
            String adminDivision = null;
            if (StringUtils.isEmpty(adminDivisions[0].getString("admindivision"))) {
                adminDivision = "";
            } else {
                adminDivision = IntervEvalHelper.getAdminDivisionName(adminDivisions[0].getString("admindivision"));
            }
            String location = e.getRowData().getString("intvgroup.interviewlocation");
            if (StringUtils.isNotEmpty(adminDivision)) {
                if (StringUtils.isNotEmpty(location)) {
                    e.setFormatValue(adminDivision.concat(location));
                } else {
                    e.setFormatValue(adminDivision);
                }
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling stops the list's default hyperlink handling, so only the branches below act.
        args.setCancel(true);
        String fieldName = args.getFieldName();
        if("application_name".equals(fieldName)){
            // The primary key comes from the list's current selected row.
            showForm(fieldName, getPrimaryKey());
        } else if(COL_PORTRAIT.equals(fieldName)){

        }
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // Double-clicking a row opens the same evaluation form as clicking its application name.
        showForm("application_name", getPrimaryKey());
    }

    /**
     * 调用面试评价操作页面
     *
     * @param column 被点击的字段
     */
    private void showForm(final String column, final Long primaryKey) {
        // Only the application_name column opens a form; any other column returns without showing
        // anything.
        final FormShowParameter showParameter = new FormShowParameter();
        if("application_name".equals(column)) {
            showParameter.setFormId("tsirm_intvevaltaskir");
            // The caption is the localized pattern filled with the application name, and stays
            // unset when no record has this key.
            Optional.ofNullable(TsrbsHelper.selectById(primaryKey, "tsirm_intvevl")).ifPresent(intvEvl1 -> {
                showParameter.setCaption(String.format(ResManager.loadKDString("面试评价-%s","IntvEvlBillList_1","tsc-tsrbs-formplugin", new Object[0]),intvEvl1.getString("application.name")));
            });
            try {
                // A missing record returns silently and a thrown exception is logged; in both
                // cases no form opens. Otherwise the ids below reach tsirm_intvevaltaskir as
                // custom params.
                DynamicObject intvEvl = TsrbsHelper.selectById(primaryKey, "tsirm_intvevl");
                if (Objects.isNull(intvEvl)) {
                    return;
                }

                DynamicObject application = intvEvl.getDynamicObject("application");

                showParameter.setCustomParam("resume_id", intvEvl.get("resume"));
                showParameter.setCustomParam("app_id", application.get("id"));
                showParameter.setCustomParam("key_argintv_id", intvEvl.getLong("argintv.id"));
                showParameter.setCustomParam("interviewers", intvEvl.getLong("interviewer.id"));
                showParameter.setCustomParam("intvTaskId", intvEvl.getLong("intvtask.id"));
            } catch (Exception e) {
                log.error(e);
                return;
            }
        }else{
            return;
        }
        // The form opens as a new tab of the main page.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);

    }

    /**
     * 获取被点击的行的主键值
     *
     * @return 被点击的行的主键值
     */
    private Long getPrimaryKey() {
        // Expects the plugin's view to be a list view with a selected row, and casts that row's
        // key to Long.
        final IListView listView = (IListView) this.getView();
        final ListSelectedRow baseDataListRow = listView.getCurrentSelectedRowInfo();
        return (Long) baseDataListRow.getPrimaryKeyValue();
    }

    @Override
    public void itemClick( ItemClickEvent evt ){
        super.itemClick(evt);
        String key = evt.getOperationKey();
        // The close operation closes the page that opened this list, found by its parent page id,
        // then sends the action to it so the client applies it. With no parent page nothing
        // happens.
        if("close".equals(key)){
            // 找出原始的父页面
            IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            if(parentView != null) {
                parentView.close();
                this.getView().sendFormAction(parentView);
            }
        }
    }

}
