/*
 * Locks or unlocks one channel's sub-page inside the publish page. In view mode it hides the
 * remove-channel button and disables that channel's fields.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.tsc.tsirm.common.enums.advert.ChannelFieldEnum;

/**
 * 发布页面中的渠道页面：查看时不可移除渠道，渠道字段不可编辑。
 */
public class ChannelPageViewState implements PageViewState {

    @Override
    public void changePage(IFormView view) {
        boolean edit = view.getFormShowParameter().getStatus() != OperationStatus.VIEW;
        // The custom parameter channel must be a numeric string. Long.valueOf throws
        // NumberFormatException when it is absent or not a number.
        Long channelId = Long.valueOf((String) view.getFormShowParameter().getCustomParam("channel"));
        view.setVisible(edit, "delchannel");
        // The fields to enable or disable come from ChannelFieldEnum for this channel id, so the
        // set of locked fields depends on the channel.
        view.setEnable(edit, ChannelFieldEnum.getFieldsByChannel(channelId));
    }
}
