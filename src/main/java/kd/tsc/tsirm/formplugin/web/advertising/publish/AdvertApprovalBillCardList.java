/*
 * Lists advert approval bills as cards. When an "advertId" parameter is passed, only bills whose
 * entry rows reference that advert are shown, and every list is sorted newest first by creation
 * time. Clicking a row's link opens the approval detail page read-only in place of the default
 * behaviour. When that page closes, AdvertApprovalHelper handles the result and the list
 * refreshes. The "nownodeauditor" column shows a current-approver label only for bills in status D
 * or B.
 */
package kd.tsc.tsirm.formplugin.web.advertising.publish;

import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.MuliLangTextColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPermHelper;
import kd.tsc.tsirm.formplugin.web.advertising.AdvertFormHelper;
import kd.tsc.tsrbs.common.utils.TSCBaseUtils;

public class AdvertApprovalBillCardList extends HRCoreBaseBillList {

    private static AdvertPermHelper advertPermHelper = AdvertPermHelper.getInstance();

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        Object advId = this.getView().getFormShowParameter().getCustomParams().get("advertId");
        if (!Objects.isNull(advId)) {
            // The parameter may be a Long or a string; converting it through String.valueOf lets
            // both parse to the same ID.
            Long id = Long.parseLong(String.valueOf(advId));
            // Builds the property path to the advert ID held on the entryentity rows, so the
            // filter matches any bill that has such a row.
            String advertId = TSCBaseUtils.getSelPropDot("entryentity", "advertid", "id");
            QFilter filter = new QFilter(advertId, "in", id);
            setFilterEvent.addCustomQFilter(filter);
        }
        String orderByTime = "createtime desc";
        setFilterEvent.setOrderBy(orderByTime);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // Cancelling stops the platform's own link handling, so only the detail page opened below
        // appears.
        args.setCancel(true);
        ListSelectedRow currentRow = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow();
        // The list's primary key is read as a Long.
        Long primaryKeyValue = (Long) currentRow.getPrimaryKeyValue();
        AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(this.getView(), primaryKeyValue, OperationStatus.VIEW,
                new CloseCallBack(this, "editadvert"));
        // Clears the selection so the clicked row does not stay selected after the page opens.
        this.clearSelection();
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        if (evt.getSource() instanceof MuliLangTextColumnDesc) {
            String key = ((MuliLangTextColumnDesc) evt.getSource()).getKey();
            if (key.equals("nownodeauditor")) {

                String status = evt.getRowData().getString("billstatus");
                // A status of "D" or "B" with the value "X" shows the localized current-approver
                // label followed by "X"; any other status, such as "C", blanks the cell.
                if ("D".equals(status) || "B".equals(status)) {
                    evt.setFormatValue(ResManager.loadKDString("当前节点审批人：", "AdvertApprovalBillCardList_0", "tsc-tsirm-formplugin", new Object[0]) +
                            evt.getFormatValue());
                } else {
                    evt.setFormatValue(null);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey, "advertdelete")) {
            // Refreshes after a delete so the removed bills leave the list.
            this.getView().invokeOperation("refresh");
            clearSelection();
        } else if (HRStringUtils.equals(operateKey, "viewflowchart")){
            clearSelection();
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Every close callback is passed to the helper and followed by a refresh, whatever its
        // action ID, including "editadvert".
        AdvertApprovalHelper.solveApprovalCallBack(this.getView(), closedCallBackEvent);
        this.getView().invokeOperation("refresh");
    }
}
