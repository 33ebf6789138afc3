/*
 * Intercepts clicks on the bill-number column of a position list so they open the matching
 * position approval bill, and blanks the status cell on rows that have no bill number. A click
 * looks up the position by the focused row's primary key, then queries the approval bill by that
 * position's bill number. An empty result is reported as missing query permission. Otherwise one
 * of two bill forms is opened, chosen by the page's "billFormId" custom parameter.
 */
package kd.tsc.tsirm.formplugin.web.position;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.position.service.PositionBillDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;

public class PositionBillList extends HRDataBaseList {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        if (HRStringUtils.equals(fieldName, "billno")) {
            // Cancelling suppresses the framework's default hyperlink action, so only the bill
            // page opened below appears.
            args.setCancel(true);
            Long focusRowPkId = (Long) this.getFocusRowPkId();
            DynamicObject[] positionObjs = PositionDataHelper.getPositionObjByPositionIds(
                    Collections.singletonList(focusRowPkId));
            // A null lookup opens nothing and shows no tip; when a result is returned, only its
            // first element is used.
            if (positionObjs != null) {
                String billNo = positionObjs[0].getString("billno");
                DynamicObject[] positionDys = PositionBillDataHelper.getPositionBillByBillNo("tsirm_positionbill",
                        Collections.singletonList(billNo));
                // An empty bill query is treated as the user lacking query rights on the bill
                // entity, so a tip is shown and nothing opens.
                if (positionDys.length < 1) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("您没有“职位审批单据”的查询权限，请联系管理员",
                                    "PositionBillList_0", "tsc-tsirm-formplugin"));
                    return;
                }
                // Only a "billFormId" parameter equal to "tsirm_position_delivery" selects
                // "tsirm_positionbill_del"; an absent or any other value falls back to
                // "tsirm_positionbill".
                String billFormId = "tsirm_position_delivery".equals(this.getView().getFormShowParameter()
                        .getCustomParam("billFormId")) ? "tsirm_positionbill_del" : "tsirm_positionbill";
                PositionBillService.getInstance().openPositionBillPage(billFormId, positionDys[0], this.getView());
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        DynamicObject rowData = evt.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // Only the status column is touched, and only on rows whose bill number is empty; every
        // other cell keeps the framework's formatting.
        if (HRStringUtils.equals(fieldKey, "status")) {
            String billno = rowData.getString("billno");
            if (HRStringUtils.isEmpty(billno)) {
                evt.setFormatValue("");
            }
        }
    }
}
