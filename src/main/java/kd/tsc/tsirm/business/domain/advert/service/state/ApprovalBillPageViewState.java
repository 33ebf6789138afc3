/*
 * Shows or hides the approval bill's toolbar buttons using two inputs: whether the form is opened
 * for viewing, and the billstatus of its data entity.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

/**
 * 广告审批单页面（tsirm_advertbill）：暂存（A）、待重新提交（G）的单据可修改、提交、删除，已提交（B）的可撤回；
 * 修改时可保存。
 */
public class ApprovalBillPageViewState implements PageViewState {

    @Override
    public void changePage(IFormView view) {
        boolean viewing = view.getFormShowParameter().getStatus() == OperationStatus.VIEW;
        String billStatus = view.getModel().getDataEntity().getString("billstatus");
        boolean editable = "A".equals(billStatus) || "G".equals(billStatus);
        // Edit and delete appear only when viewing an A or G bill. Submit ignores the view mode,
        // so an A bill opened for editing shows save and submit.
        view.setVisible(viewing && editable, "edit", "advertdelete");
        view.setVisible(!viewing, "save");
        view.setVisible(editable, "submit");
        view.setVisible(viewing && "B".equals(billStatus), "unsubmit");
    }
}
