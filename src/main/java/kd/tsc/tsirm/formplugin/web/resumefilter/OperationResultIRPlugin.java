/*
 * A popup showing the result of a filter operation, with an optional button for setting interview
 * times. beforeBindData hides "showinterviewbtn" unless the custom parameter
 * "filterfeedbackconclusion" is "1" and the current user is an interviewer. A click opens the
 * "tsirm_intvcalendarir" page with entrance B. When it closes under
 * "close_intvcalendar_or_filtersuccpop", only the return value "success" is forwarded to the
 * opening form, and then this popup closes.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.calendar.SetAbleInterviewTimeFormHelper;
import kd.tsc.tsirm.common.enums.intv.InterviewTimeEntranceEnum;
import kd.tsc.tsrbd.business.domain.intvfile.IntvFileHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class OperationResultIRPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册按钮点击监听
        this.addClickListeners("showinterviewbtn");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String feedbackResult = (String) parameter.getCustomParam("filterfeedbackconclusion");
        // Hiding is decided once before binding. A conclusion of "1" with a non-interviewer user
        // still hides the button, and so does a missing parameter.
        if (!HRStringUtils.equals(feedbackResult, "1") || !IntvFileHelper.getInstance().isInterviewer(TSCRequestContext.getUserId())) {// 筛选结论为通过且当前用户为面试官时才显示
            this.getView().setVisible(Boolean.FALSE, "showinterviewbtn");
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(source.getKey(), "showinterviewbtn")) {
            // The callback id here must match the one closedCallBack checks, or the result would
            // not be forwarded.
            SetAbleInterviewTimeFormHelper.openSetInterviewTimePage(getView(), "tsirm_intvcalendarir", InterviewTimeEntranceEnum.ENTRANCE_B, new CloseCallBack(this, "close_intvcalendar_or_filtersuccpop"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("close_intvcalendar_or_filtersuccpop".equals(closedCallBackEvent.getActionId())) {
            // 回传数据
            String returnData = (String) closedCallBackEvent.getReturnData();
            // Any other return value, including null, closes the popup without sending anything to
            // the parent.
            if (HRStringUtils.equals(returnData, "success")) {
                getView().returnDataToParent(returnData);
            }
            // 关闭
            getView().close();
        }
    }

}
