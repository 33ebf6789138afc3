/*
 * Checks numeric fields on an advert form's model, resetting a negative value to zero with a tip
 * and reporting whether the value was already valid.
 */
package kd.tsc.tsirm.business.domain.advert.service.valid;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * 广告页面字段值的校验。
 */
public class FieldValidHelper {

    private final IFormView view;

    public FieldValidHelper(IFormView view) {
        this.view = view;
    }

    /**
     * 数值字段不能小于 0：小于 0 时提示并改为 0。
     */
    public boolean validFieldNumber(String field) {
        // Zero passes because signum() is 0. For example, -3 has signum -1, so the tip is shown,
        // the field becomes 0 and the method returns false.
        if (view.getModel().getDataEntity().getBigDecimal(field).signum() >= 0) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("请填写不小于0的数值。", "FieldValidHelper_0", "tsc-tsirm-business"));
        // The reset follows the tip, and the method still returns false so the caller can stop its
        // own flow.
        view.getModel().setValue(field, 0);
        return false;
    }
}
