package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.form.IFormView;

/**
 * 广告页面的一种展示：按页面状态与数据状态显示按钮与控件。
 */
public interface PageViewState {

    /**
     * 按当前状态切换页面的展示。
     */
    void changePage(IFormView view);
}
