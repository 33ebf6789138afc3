/*
 * Pairs one PageViewState with the form view it acts on, so a caller picks the state once and
 * applies it through changePageByState.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.form.IFormView;

/**
 * 广告页面与其展示方式：由展示方式按页面状态切换页面。
 */
public class PageAdvertContext {

    private final PageViewState state;

    private final IFormView view;

    public PageAdvertContext(PageViewState state, IFormView view) {
        this.state = state;
        this.view = view;
    }

    /**
     * 按页面状态切换页面展示。
     */
    public void changePageByState() {
        // States read the view's status and data at call time, so calling again after the data
        // changes refreshes the buttons.
        state.changePage(view);
    }
}
