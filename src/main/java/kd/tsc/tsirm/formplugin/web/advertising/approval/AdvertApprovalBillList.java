/*
 * Customizes the advert approval bill list: every query is limited to bills whose position is in
 * the current user's permitted position list, and the bill number link or a row double-click opens
 * the approval detail page. When the filter panel is built, the "F" status option is removed from
 * the common and scheme status filters and an extra option is added to the create-time filter.
 * After that, defaults are applied from a "createtime" custom parameter on the form show
 * parameter. Only the link path registers the "close_approval_detail" callback, so closedCallBack
 * refreshes the list when the detail page returns a non-empty message.
 */
package kd.tsc.tsirm.formplugin.web.advertising.approval;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsirm.formplugin.web.advertising.AdvertFormHelper;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;

/**
 * @Description 广告审批单列表插件
 */
public class AdvertApprovalBillList extends HRCoreBaseBillList {
    /**
     * Maps a DatePeriodEnum code, passed in as the "createtime" custom parameter, to the value set
     * as the create-time filter default; a code not in the map gets null and leaves that default
     * alone.
     */
    private static final Map<String, String> DATE_ENUM_MAP = Maps.newHashMap();

    static {
        DATE_ENUM_MAP.put(DatePeriodEnum.TODAY.getCode(), "13");
        DATE_ENUM_MAP.put(DatePeriodEnum.THIS_WEEK.getCode(), "10");
        DATE_ENUM_MAP.put(DatePeriodEnum.THIS_MONTH.getCode(), "63");
        DATE_ENUM_MAP.put(DatePeriodEnum.PAST_THREE_MONTH.getCode(), "24");
        DATE_ENUM_MAP.put(DatePeriodEnum.PAST_ONE_YEAR.getCode(), "68");
    }

    /**
     * Value of the extra create-time combo item, the same value that PAST_ONE_YEAR maps to above.
     */
    public static final String VALUE = "68";

    /**
     * @Description : 只显示本人有权限的职位的审批单
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // The base filter runs first and the permission filter is added on top of it, so both
        // apply to every list query.
        super.setFilter(setFilterEvent);
        List<Long> hashPermPositionIds =
            PositionPermService.getInstance(null).listHavePermPosition();
        setFilterEvent.addCustomQFilter(new QFilter("position.id", "in", hashPermPositionIds));
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // Cancels the base link handling; only the "billno" column opens a page, and clicks on any
        // other link column do nothing.
        args.setCancel(true);
        String fieldName = args.getFieldName();
        Long primaryKeyValue = (Long)this.getFocusRowPkId();
        if ("billno".equals(fieldName)) {
            // This action id must match the one checked in closedCallBack, or the list will not
            // refresh when the detail page closes.
            CloseCallBack closeCallBack = new CloseCallBack(this, "close_approval_detail");
            AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(getView(), primaryKeyValue, OperationStatus.VIEW,
                closeCallBack);
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> listColumns = args.getListColumns();
        // Pins the column at index 1, so it fails with an index error if fewer than two columns
        // are created.
        listColumns.get(1).setFixed(true);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // Combo items are changed before defaults are set, so the defaults apply to the already
        // trimmed status options.
        changeCommonFilterItem(commonFilterColumns);
        changeSchemeFilterColumn(args);
        setCommonFilterColumnsDefaultValue(commonFilterColumns);
    }

    /**
     * Sets defaults only when the "createtime" parameter is non-empty; for example, TODAY's code
     * gives a create-time default of "13", and the status filter gets "B", "G", "D" only in this
     * same case.
     */
    private void setCommonFilterColumnsDefaultValue(List<FilterColumn> commonFilterColumns) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String createTime = (String)formShowParameter.getCustomParam("createtime");
        if (HRStringUtils.isNotEmpty(createTime)) {
            for (FilterColumn filterColumn : commonFilterColumns) {
                String fieldName = filterColumn.getFieldName();
                if ("createtime".equals(fieldName)) {
                    String defaultDeliverTime = DATE_ENUM_MAP.get(createTime);
                    if (HRStringUtils.isNotEmpty(defaultDeliverTime)) {
                        filterColumn.setDefaultValues(new Object[] {DATE_ENUM_MAP.get(createTime)});
                    }
                } else if ("billstatus".equals(fieldName)) {
                    filterColumn.setDefaultValues(new Object[] {"B", "G", "D"});
                }
            }
        }
    }

    /**
     * Scheme filter columns are cast to SchemeFilterColumn to reach their status combo items.
     */
    private void changeSchemeFilterColumn(FilterContainerInitArgs args) {
        List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
        for (FilterColumn schemeFilterColumn : schemeFilterColumns) {
            String filterColumnFieldName = schemeFilterColumn.getFieldName();
            if ("billstatus".equals(filterColumnFieldName)) {
                List<ComboItem> comboItems = ((SchemeFilterColumn)schemeFilterColumn).getComboItems();
                modifyAuditStatus(comboItems);
            }
        }
    }

    /**
     * Each common column is cast to CommonFilterColumn and its combo list is read before the
     * switch, even for fields that the switch ignores.
     */
    private void changeCommonFilterItem(List<FilterColumn> commonFilterColumns) {
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            List<ComboItem> comboItems = ((CommonFilterColumn)commonFilterColumn).getComboItems();
            switch (fieldName) {
                case "billstatus":
                    modifyAuditStatus(comboItems);
                    break;
                case "createtime":
                    comboItems.add(new ComboItem(null, VALUE));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removes in place every item whose value is "F", so the caller's list is changed directly.
     */
    private void modifyAuditStatus(List<ComboItem> comboItems) {
        comboItems.removeIf(next -> HRStringUtils.equals(next.getValue(), "F"));
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        // Cancels the default double-click handling and opens the detail page without passing a
        // close callback.
        evt.setCancel(true);
        ListSelectedRow currentListSelectedRow = evt.getCurrentListSelectedRow();
        Long primaryKeyValue = (Long)currentListSelectedRow.getPrimaryKeyValue();
        AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(getView(), primaryKeyValue);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final String actionId = closedCallBackEvent.getActionId();
        String returnData = (String)closedCallBackEvent.getReturnData();
        // Refreshes only when the detail page returned a non-empty message, such as the delete or
        // submit result that AdvertApprovalDetailPlugin passes to its parent.
        if (HRStringUtils.equals(actionId, "close_approval_detail") && HRStringUtils.isNotEmpty(returnData)) {
            // Refreshes the list, then brings the list view back to the front before showing the
            // returned text as a success notice.
            getView().invokeOperation("refresh");
            getView().activate();
            getView().showSuccessNotification(returnData);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only the list's own "advertlistdelete" operation triggers a refresh here.
        if (HRStringUtils.equals(operateKey, "advertlistdelete")) {
            getView().invokeOperation("refresh");
        }
    }

}
