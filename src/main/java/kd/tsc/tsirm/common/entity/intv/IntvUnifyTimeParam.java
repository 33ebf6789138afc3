/*
 * Carries the form view and a flag across a run of unified scheduling, so getGroupDate can show
 * the over-the-day tip at most once.
 */
package kd.tsc.tsirm.common.entity.intv;

import kd.bos.form.IFormView;

/**
 * 统一安排面试时间的参数：提示所在页面，及是否已提示过时间超出当天。
 */
public class IntvUnifyTimeParam {

    private final IFormView view;

    /**
     * Set to true by getGroupDate after it shows the tip; later calls then skip the tip.
     */
    private boolean tipShown;

    public IntvUnifyTimeParam(IFormView view, boolean tipShown) {
        this.view = view;
        this.tipShown = tipShown;
    }

    public IFormView getView() {
        return view;
    }

    public boolean isTipShown() {
        return tipShown;
    }

    public void setTipShown(boolean tipShown) {
        this.tipShown = tipShown;
    }
}
