package kd.tsc.tsirm.business.domain.intv.service.calendar;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tsc.tsirm.common.enums.intv.InterviewTimeEntranceEnum;

/**
 * 设置可面试时间页面的打开。
 */
public class SetAbleInterviewTimeFormHelper {

    /** 以弹窗打开设置可面试时间页面，并带上入口。 */
    public static void openSetInterviewTimePage(IFormView view, String formId, InterviewTimeEntranceEnum entrance,
            CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("entrance", entrance.getCode());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
