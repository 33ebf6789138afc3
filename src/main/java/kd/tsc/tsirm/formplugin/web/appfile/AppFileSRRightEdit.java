/*
 * Guards the resume preview of an application file. Before the form opens it checks the current
 * user's right to the record in pkId, and cancels the open with a localized no-view-permission
 * message when the right is missing. A form opened without a pkId is not checked.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 投递档案简历预览
 */
public class AppFileSRRightEdit extends HRDataBaseEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        BillShowParameter showParameter = (BillShowParameter) args.getFormShowParameter();
        if (showParameter.getPkId() != null) {
            // 权限控制
            Long pkId = Long.valueOf(showParameter.getPkId().toString());
            showParameter.getStatus();
            // 根据实体id判断是否有权限
            boolean hasRight = AppFileRightHelper.hasRight(pkId, "tsirm", TSCRequestContext.getUserId(), "47150e89000000ac");
            if (!hasRight) {
                args.setCancel(true);
                // 获取多语提示：当前人员无查看权限
                args.setCancelMessage(AppFileResManagerHelper.getNoViewPermDesc());
            }
        }
    }

}
