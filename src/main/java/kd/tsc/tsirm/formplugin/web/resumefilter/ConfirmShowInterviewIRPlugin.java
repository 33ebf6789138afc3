/*
 * A popup form plugin that lets the user move on to setting interview times. A click on
 * "showinterviewbtn" opens the "tsirm_intvcalendarir" page with entrance B and registers a close
 * callback. When that page closes under the action id "close_intvcalendar_or_filtersuccpop", this
 * popup closes as well.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.calendar.SetAbleInterviewTimeFormHelper;
import kd.tsc.tsirm.common.enums.intv.InterviewTimeEntranceEnum;

public class ConfirmShowInterviewIRPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click never receives events from the button.
        this.addClickListeners("showinterviewbtn");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(source.getKey(), "showinterviewbtn")) {
            // The close callback's action id must match the string tested in closedCallBack,
            // otherwise this popup stays open after the calendar closes.
            SetAbleInterviewTimeFormHelper.openSetInterviewTimePage(getView(), "tsirm_intvcalendarir", InterviewTimeEntranceEnum.ENTRANCE_B, new CloseCallBack(this, "close_intvcalendar_or_filtersuccpop"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The popup closes whatever data the calendar page returns; only the action id is checked.
        if ("close_intvcalendar_or_filtersuccpop".equals(closedCallBackEvent.getActionId())) {
            // 关闭
            getView().close();
        }
    }

}
