/*
 * Runs a named operation on a form view and reduces its result to a boolean, showing the first
 * error or validation message to the user when it fails.
 */
package kd.tsc.tsirm.business.domain.intv.service.util;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

/**
 * 面试操作校验：在页面上执行操作（含其操作权限），不通过时提示。
 */
public class IntvOperateUtils {

    private IntvOperateUtils() {
    }

    /**
     * 执行页面的该操作；成功时为 true，否则提示第一条错误并为 false。
     */
    public static boolean invokeOperate(IFormView view, String opKey) {
        OperationResult result = view.invokeOperation(opKey);
        if (result != null && result.isSuccess()) {
            return true;
        }
        // A null result, or a failure that carries no messages, returns false without notifying
        // the user.
        if (result != null && !result.getAllErrorOrValidateInfo().isEmpty()) {
            IOperateInfo info = result.getAllErrorOrValidateInfo().get(0);
            view.showErrorNotification(info.getMessage());
        }
        return false;
    }
}
