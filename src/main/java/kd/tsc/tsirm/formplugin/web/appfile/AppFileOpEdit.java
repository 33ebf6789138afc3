/*
 * Sends the toolbar and callback events of an application file page to AppFileOperateService and
 * AppFileOpHelper. Clicks on tbmain items go to the service both before and on the click. Closed
 * and confirm callbacks first pass a permission check on the current record, and stop early when
 * the check returns false. After an operation the service handles it, then the operation's
 * localized name is stored in the page cache.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.appfile.service.operation.AppFileOperateService;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;

/**
 * 投递档案操作按钮
 */
public class AppFileOpEdit extends HRDataBaseEdit {

    @Override
    public void registerListener(EventObject object) {
        // Only the tbmain toolbar is registered, so the item click handlers see only its items.
        this.addItemClickListeners("tbmain");
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        AppFileOperateService.getInstance().handleBeforeItemClick(this, evt);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        AppFileOperateService.getInstance().handleItemClick(this, evt);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
        // 明细页面处理权限
        if (pkValue!=null && !AppFilePermissionHelper.handleCloseCallBckPermission(this, closedCallBackEvent, Collections.singletonList(pkValue))) {
            return;
        }
        AppFileOperateService.getInstance().handleOperateCloseCallBack(this, closedCallBackEvent);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        AppFileOperateService.getInstance().handleOperateAfter(this, afterDoOperationEventArgs);
        // The name is cached under KEY_OPERATE_NAME only after the service has handled the
        // operation.
        this.getPageCache().put(AppFileListConstants.KEY_OPERATE_NAME, ((FormOperate)afterDoOperationEventArgs.getSource()).getOperateName().getLocaleValue());
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
        // 明细页面处理权限
        if (pkValue!=null && !AppFilePermissionHelper.handleConfirmCallBckPermission(this, messageBoxClosedEvent, Collections.singletonList(pkValue))) {
            return;
        }
        AppFileOpHelper.handleConfirmCallBack(messageBoxClosedEvent, this);
    }
}
