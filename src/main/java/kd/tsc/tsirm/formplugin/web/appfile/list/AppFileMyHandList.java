/*
 * Guards list operations with the candidate hand-over permission check in AppFilePermissionHelper
 * and puts "1" in the page cache under "chanrgrange" when the page is created. Operations the
 * helper marks as my-hand operations check every selected row. "modify" checks only the focused
 * row. A failed check cancels the operation and shows an error notification.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;

public class AppFileMyHandList extends HRDataBaseList {

	@Override
	public void afterCreateNewData(EventObject evt) {
        getView().getPageCache().put("chanrgrange", "1");
	}

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The base checks run first, and an operation they cancel gets no permission check.
        super.beforeDoOperation(args);
        if (args.isCancel()) {
            return;
        }

        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (AppFilePermissionHelper.isMyHandOp(operateKey)) {
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            // With no selected rows the check is skipped and the operation goes ahead.
            if (selectedRows != null && selectedRows.size() > 0 && !AppFilePermissionHelper.inMyHandPermission(selectedRows)) {
                args.setCancel(true);
                // The operation's localized name fills the %s, so the message names the blocked
                // operation.
                String msg = String.format(ResManager.loadKDString("交付人权限发生变化，无法执行%s。", "AppFileMyHandList_0", "tsc-tsirm-formplugin"), source.getOperateName().getLocaleValue());
                getView().showErrorNotification(msg);
            }
        } else if (HRStringUtils.equals("modify", operateKey)) {
            ListSelectedRow listFocusRow = source.getListFocusRow();
            // Without a focused row, "modify" goes ahead unchecked.
            if (listFocusRow != null && !AppFilePermissionHelper.inMyHandPermission(listFocusRow)) {
                args.setCancel(true);
                getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。","AppFileMyHandList_1", "tsc-tsirm-formplugin"));
            }
        }
    }
}
