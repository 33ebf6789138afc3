/*
 * Shows or hides the publish page's channel selection bar and publish button, based on the view
 * mode and whether a positionid custom parameter was given.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 发布广告页面（tsirm_advertpublish）：编辑时可选择渠道；为职位发布时可发布，嵌在审批单中时由审批单操作，不显示发布。
 */
public class PublishPageViewState implements PageViewState {

    @Override
    public void changePage(IFormView view) {
        boolean edit = view.getFormShowParameter().getStatus() != OperationStatus.VIEW;
        // An empty positionid makes forPosition false, which hides publish even in edit mode.
        boolean forPosition = HRStringUtils.isNotEmpty((String) view.getFormShowParameter().getCustomParam("positionid"));
        view.setVisible(edit, "selectchannelbar");
        view.setVisible(edit && forPosition, "publish");
    }
}
