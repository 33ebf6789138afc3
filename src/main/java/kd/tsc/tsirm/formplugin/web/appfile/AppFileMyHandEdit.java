/*
 * Plugin for the edit page of application files handed over by the current user. Before data binds
 * it puts "1" in the page cache. Before each handover operation it checks the current record
 * against the handover permission again, and cancels the operation with an error when the check
 * fails.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;

/**
 * 我交接的-投递档案单据页（动态）
 */
public class AppFileMyHandEdit extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject evt) {
        this.getView().getPageCache().put("chanrgrange", "1");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // If the base class already cancelled the operation, no further check is made.
        if (args.isCancel()) {
            return;
        }
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // 我交接的
        if (AppFilePermissionHelper.isMyHandOp(operateKey)) {
            // 获取当前id
            Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
            // A null or zero id skips the check, so unsaved records never fail it. The error text
            // includes the operation's localized name.
            if (pkValue != null && pkValue != 0L
                    && !AppFilePermissionHelper.inMyHandPermission(Collections.singletonList(pkValue))) {
                args.setCancel(true);
                String msg = String.format(ResManager.loadKDString("交付人权限发生变化，无法执行%s。", "AppFileMyHandEdit_0", "tsc-tsirm-formplugin", new Object[0]),
                        source.getOperateName().getLocaleValue());
                this.getView().showErrorNotification(msg);
            }
        }
    }
}
