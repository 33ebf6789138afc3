/*
 * Guards the "modifyposition" operation with a per-position lock held by PositionLockService.
 * Before the operation runs, it checks whether a lock token exists for the current record's
 * primary key and cancels with an error notification if one does. After the operation, if the
 * result reports failure, it releases the lock for that position so that a later attempt is not
 * rejected.
 */
package kd.tsc.tsirm.formplugin.web.position;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.position.service.PositionLockService;

/**
 * 解锁和锁定
 */
public class PositionLockEdit extends HRDataBaseEdit {

    private static final String KEY_OP_MODIFYPOSITION = "modifyposition";

    public PositionLockEdit() {
        super();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String key = operate.getOperateKey();
        if (KEY_OP_MODIFYPOSITION.equals(key)) {
            // 编辑按钮先查询是否有锁
            Long position = (Long)getModel().getDataEntity().getPkValue();
            boolean isExist = PositionLockService.getInstance().positionTokenIsExist(position);
            // A token already existing means the position is already being edited, so the edit is
            // refused.
            if(isExist) {
                String msg = ResManager.loadKDString("该招聘职位当前已在编辑中", "PositionLockEdit_0",
                    "tsc-tsirm-formplugin", new Object[0]);
                this.getView().showErrorNotification(msg);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A null result is not treated as a failure, so in that case the lock is kept.
        if (operationResult != null && !operationResult.isSuccess()) {
            if(KEY_OP_MODIFYPOSITION.equals(key)) {
                Long position = (Long)getModel().getDataEntity().getPkValue();
                PositionLockService positionLockService = new PositionLockService();
                // Releasing here stops a failed edit from leaving the position locked, which would
                // otherwise make the check in beforeDoOperation reject the next modify attempt.
                positionLockService.releaseLock(position);
            }
        }
    }
}
