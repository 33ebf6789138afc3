/*
 * Runs the advert list page. The licence certificate for starting adverts is checked twice:
 * beforeItemClick only shows warning or exceed tips, and beforeDoOperation cancels the operation
 * when the result is FORBIDDEN. Toolbar items other than a few exempt keys need between 1 and 20
 * selected rows. After an operation, a success message is shown for top, untop, urgent and
 * unurgent, and the list is refreshed. Hyperlinks and row double-clicks open detail pages through
 * AdvertFormHelper. packageData blanks some cells before display. The approval page is opened with
 * the callback id "close_approval_detail", which closedCallBack matches to refresh the list and
 * show the returned message.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.ListRowClickEvent;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExDataHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.business.license.VerifyCertTypeEnum;

public class AdvertisingList extends HRDataBaseList {

    /**
     * Field key of the position number column; billListHyperLinkClick compares the clicked field
     * name with it to open the position detail page.
     */
    public static final String POSITION_NUMBER = "position_number";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listening to the main toolbar items is what makes beforeItemClick run for them,
        // including the row-count check.
        this.addItemClickListeners("tbmain");
        this.addClickListeners("advertdisable");

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only the FORBIDDEN result cancels here. An empty map, or one without "infoType", lets
        // the operation run, and warning results were already shown as tips in beforeItemClick.
        if ("startadvert".equals(operateKey)) {
            // 校验证书信息
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            // 禁止操作，报错提示并取消
            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
                String infoType = (String) verifyCert.get("infoType");
                if (VerifyCertTypeEnum.FORBIDDEN.getValue().equals(infoType)) {
                    getView().showErrorNotification((String) verifyCert.get("message"));
                    args.setCancel(true);
                }
            }
        }
    }

    /**
     * 按钮操作后提示信息并刷新
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Messages appear only for a non-null, successful result; other operation keys fall
        // through to default with no message.
        if (!HRObjectUtils.isEmpty(operationResult) && operationResult.isSuccess()) {
            switch (operateKey) {
                case "top":
                    this.getView().showSuccessNotification(ResManager.loadKDString("广告置顶成功。", "AdvertisingList_3", "tsc-tsirm-formplugin", new Object[0]));
                    break;
                case "untop":
                    this.getView().showSuccessNotification(ResManager.loadKDString("广告取消置顶成功。", "AdvertisingList_4", "tsc-tsirm-formplugin", new Object[0]));
                    break;
                case "urgent":
                    this.getView().showSuccessNotification(ResManager.loadKDString("广告急招成功。", "AdvertisingList_5", "tsc-tsirm-formplugin", new Object[0]));
                    break;
                case "unurgent":
                    this.getView().showSuccessNotification(ResManager.loadKDString("广告取消急招成功。", "AdvertisingList_6", "tsc-tsirm-formplugin", new Object[0]));
                    break;
                default:
                    break;
            }
        }
        // Called for startadvert whatever the outcome, so the helper receives failed or null
        // results as well.
        if (HRStringUtils.equals("startadvert", operateKey)) {
            // 启用广告后的提示信息
            AdvertBusinessHelper.showEnableAdvTip(getView(), operationResult);
        }
        //刷新列表
        if (!HRStringUtils.equals("refresh", operateKey)) {
            // Every other operation, successful or not, triggers a refresh. Excluding "refresh"
            // itself stops the refresh this call starts from starting another one.
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs evt) {
        super.billListHyperLinkClick(evt);
        // Cancelling the default hyperlink behaviour leaves the choice of page to the branches
        // below.
        evt.setCancel(true);
        String fieldName = evt.getFieldName();
        Long primaryKeyValue = (Long) this.getFocusRowPkId();
        // The advert is loaded before the field is checked. The "number" branch only needs the
        // primary key, but the approval and position branches read this object.
        DynamicObject advertObj = AdvertTplExDataHelper.getInstance().queryAdvert(primaryKeyValue);
        if ("number".equals(fieldName)) {
            // 打开广告「查看」页面
            AdvertFormHelper.getInstance().openAdvertDetailPage(this.getView(), primaryKeyValue);
        } else if ("advbillno".equals(fieldName)) {
            // 打开审批单据
            // 回调方法标记
            CloseCallBack closeCallBack = new CloseCallBack(this, "close_approval_detail");
            // The approval bill opens read-only, and its approval id comes from the advert row.
            // The callback id must match the one tested in closedCallBack.
            AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(this.getView(), advertObj.getLong("approvalid"), OperationStatus.VIEW, closeCallBack);
        } else if (POSITION_NUMBER.equals(fieldName)) {
            // 打开岗位详情页面
            AdvertFormHelper.getInstance().openPositionDetailPage(this.getView(), advertObj);
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String operationKey = evt.getOperationKey();

        if ("startadvert".equals(operationKey)) {
            // 校验证书信息
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            // 警告信息，不禁止业务
            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
                String infoType = (String) verifyCert.get("infoType");
                if (VerifyCertTypeEnum.WARNING.getValue().equals(infoType) || VerifyCertTypeEnum.EXCEED.getValue().equals(infoType)) {
                    this.getView().showTipNotification((String) verifyCert.get("message"));
                }
            }
        }

        // refresh, close, stopadvertall and refreshlist skip the selection limit below, so they
        // run with any number of rows, including none.
        if (notNeedControl(operationKey)) {
            return;
        }

        // 选中数据条数限制：最多20条，至少1条
        ListSelectedRowCollection selectedRows = getSelectedRows();
        // For example, 21 selected rows cancel with the "at most 20" tip, 0 rows cancel with the
        // "please select" tip, and 1 to 20 rows proceed.
        if (selectedRows.size() > 20) {
            this.getView().showTipNotification(ResManager.loadKDString("最多可以选择20条数据执行。", "AdvertisingList_0", "tsc-tsirm-formplugin", new Object[0]));
            evt.setCancel(true);
        } else if (selectedRows.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "AdvertisingList_11", "tsc-tsirm-formplugin", new Object[0]));
            evt.setCancel(true);
        }

    }

    private boolean notNeedControl(String operationKey) {
        // Returns true for exactly the four exempt keys and false for every other key.
        if (operationKey.equals("refresh") ||
                "close".equals(operationKey) ||
                operationKey.equals("stopadvertall") ||
                operationKey.equals("refreshlist"))
            return true;
        return false;
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // When the refresh time equals the publish time, the advert has not been republished, so
        // the cell is shown empty. If either date is null, the value is left as it is.
        if ("refreshtime".equals(fieldKey)) { // 重新发布日期列
            Date pubTime = evt.getRowData().getDate("pubtime");
            Date refreshTime = evt.getRowData().getDate("refreshtime");
            if ((!Objects.isNull(refreshTime)) && (!Objects.isNull(pubTime)) && refreshTime.equals(pubTime)) {
                evt.setFormatValue("");
            }
        } else if ("approvestatus".equals(fieldKey) || "advbillno".equals(fieldKey) || "approvalid".equals(fieldKey)) {
            String approvalStatus = evt.getRowData().getString("approvestatus");
            // 审批状态为Z时不显示审批相关列
            if (HRStringUtils.equals(approvalStatus, "Z")) {
                evt.setFormatValue("");
            }
        }
    }

    /**
     * 双击行打开广告详情
     *
     * @param evt
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        // Cancelling the default open means the plugin's own detail page is used instead of the
        // standard bill view.
        evt.setCancel(true);
        ListSelectedRow currentListSelectedRow = evt.getCurrentListSelectedRow();
        // The primary key is taken from the double-clicked row, not from the focused row as in the
        // hyperlink handler.
        Long primaryKeyValue = (Long) currentListSelectedRow.getPrimaryKeyValue();
        // 打开广告详情
        AdvertFormHelper.getInstance().openAdvertDetailPage(this.getView(), primaryKeyValue);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        String returnData = (String) closedCallBackEvent.getReturnData();
        // Reacts only to the approval page's callback and only when it returns a non-empty string.
        // The list is refreshed and reactivated before that string is shown as a success message.
        if (HRStringUtils.equals(actionId, "close_approval_detail") && HRStringUtils.isNotEmpty(returnData)) {
            // 审批详情页关闭后刷新并显示返回的提示信息
            getView().invokeOperation("refresh");
            getView().activate();
            getView().showSuccessNotification(returnData);
        }
    }
}
