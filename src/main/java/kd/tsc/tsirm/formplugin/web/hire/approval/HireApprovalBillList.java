/*
 * List plugin for hire approval bills. It sorts rows by createtime descending and, when the list
 * is opened with a timeRangeType custom parameter, presets the submit time, status and submitter
 * filter defaults and restricts the first query to the current user's submissions. Discard and
 * dochg are refused above 200 and 1000 selected rows, and a successful discard, effectlist or
 * dochg refreshes the list. Row click and double click events are cancelled.
 */
package kd.tsc.tsirm.formplugin.web.hire.approval;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.hire.approval.common.HireCommonKDStringHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class HireApprovalBillList extends HRDataBaseList {
    /**
     * Maps a timeRangeType value to the default value code for the submittime filter; a value not
     * in the map yields null.
     */
    private static final HashMap<String, String> DATE_ENUM_MAP = new HashMap<>(16);

    static {
        DATE_ENUM_MAP.put("today", "13");
        DATE_ENUM_MAP.put("this_week", "10");
        DATE_ENUM_MAP.put("this_month", "63");
        DATE_ENUM_MAP.put("past_three_month", "24");
        DATE_ENUM_MAP.put("past_one_year", "68");
    }

    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
    }

    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        event.setOrderBy("createtime desc");
        // The initPage cache flag applies the custom parameter filter on the first setFilter call
        // of the page only, so later filter changes are left as the user sets them.
        if (this.getView().getPageCache().get("initPage") == null) {
            this.getView().getPageCache().put("initPage", "1");
            this.setCustomParamFilter(event);
        }

    }

    private void setCustomParamFilter(SetFilterEvent event) {
        Object dataObj = this.getView().getFormShowParameter().getCustomParam("timeRangeType");
        if (dataObj != null) {
            long userId = TSCRequestContext.getUserId();
            // The added filter uses the submitor property, so it survives the removal below, which
            // drops any filter whose first property is submitor.id and leaves the current user's
            // id as the only submitter condition.
            QFilter qFilter = new QFilter("submitor", "=", userId);
            event.getQFilters().add(qFilter);
            event.getQFilters().removeIf(qFilter1 -> {
                return "submitor.id".equals(qFilter1.getProperties()[0]);
            });
        }

    }

    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        Object dataObj = this.getView().getFormShowParameter().getCustomParam("timeRangeType");
        if (dataObj != null) {
            List<FilterColumn> filterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
            for (FilterColumn filterColumn : filterColumns) {
                if ("submittime".equals(filterColumn.getFieldName())) {
                    filterColumn.setDefaultValue((String) DATE_ENUM_MAP.get(dataObj));
                } else if ("billstatus".equals(filterColumn.getFieldName())) {
                    // The status filter defaults to G, B and D together.
                    filterColumn.setDefaultValues(new Object[]{"G", "B", "D"});
                }

                if ("submitor.name".equals(filterColumn.getFieldName())) {
                    filterColumn.setDefaultValue("103");
                }
            }
        }

    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // limit is shared by both branches; any other operation key runs with no row limit. For
        // example discarding 201 rows is cancelled with a tip, while 200 rows go ahead.
        int limit;
        if (operateKey.equals("discard")) {
            limit = 200;
            List selectedRows = args.getListSelectedData();
            if (selectedRows != null && selectedRows.size() > limit) {
                this.getView().showTipNotification(HireCommonKDStringHelper.getRowLimit(limit));
                args.setCancel(true);
            }
        } else if (operateKey.equals("dochg")) {
            limit = 1000;
            List selectedRows = args.getListSelectedData();
            if (selectedRows != null && selectedRows.size() > limit) {
                this.getView().showTipNotification(HireCommonKDStringHelper.getRowLimit(limit));
                args.setCancel(true);
            }
        }

    }

    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only these three operations refresh the list afterwards, and the refresh runs whatever
        // the operation result was.
        if ("discard".equals(operateKey) || "effectlist".equals(operateKey) || "dochg".equals(operateKey)) {
            this.getView().invokeOperation("refresh");
        }

    }

    public void listRowClick(ListRowClickEvent evt) {
        // Cancelling both row events keeps a click or double click from taking its default action
        // on the row.
        evt.setCancel(true);
    }

    public void listRowDoubleClick(ListRowClickEvent evt) {
        evt.setCancel(true);
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                if (rows.isEmpty()) {
                    return rows;
                }

                return rows;
            }
        });
    }

    public void packageData(PackageDataEvent event) {
        super.packageData(event);
    }
}
