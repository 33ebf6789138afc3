/*
 * Shows or hides the channel advert detail toolbar using the view mode and the advert's status. In
 * edit mode every action button is hidden and only savewithnoaudit remains.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

/**
 * 渠道广告详情页面（tsirm_advertdetailex）：查看时按广告状态显示操作，已发布（S）可停用、修改，未发布可启用，
 * 待发布（A）可修改待发布广告；修改时只可保存。
 */
public class ChannelDetailViewState implements PageViewState {

    @Override
    public void changePage(IFormView view) {
        boolean viewing = view.getFormShowParameter().getStatus() == OperationStatus.VIEW;
        String status = view.getModel().getDataEntity().getString("status");
        boolean published = "S".equals(status);
        boolean waitPublish = "A".equals(status);
        view.setVisible(viewing && published, "stopadvert");
        // Any status other than S counts as not published, so status A also shows startadvert.
        view.setVisible(viewing && !published, "startadvert");
        // While viewing, edit and waitpubmodify exclude each other: status A shows waitpubmodify,
        // and every other status shows edit.
        view.setVisible(viewing && !waitPublish, "edit");
        view.setVisible(viewing && waitPublish, "waitpubmodify");
        view.setVisible(!viewing, "savewithnoaudit");
    }
}
