/*
 * Drives the dialog for setting available interview times, relaying its buttons and client-side
 * calendar events to the shared SetAbleInterviewTimeFormHelper. On open the helper sets the title.
 * Before binding it caches the open parameters and shows either the arrange-interview button or
 * the close button, depending on permission. Clicks either send a "submit" custom event to the
 * view, open the arrange-interview form and then close, or just close. Custom events named
 * "getIntvData" and "setIntvData" render JSON data into the view or write it back into the model.
 */
package kd.tsc.tsirm.formplugin.web.intv.calendar;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.intv.service.calendar.SetAbleInterviewTimeFormHelper;
import kd.tsc.tsirm.common.util.IntvPermUtil;

/**
 * @Description: 设置可用面试时间编辑类
 */
public class SetAbleInterviewTimeEdit extends HRDataBaseEdit {
    private static final Log log = LogFactory.getLog(SetAbleInterviewTimeEdit.class);
    /**
     * One helper instance is shared by every form instance, so per-form state has to live in the
     * view or its cache rather than in the helper.
     */
    private static final SetAbleInterviewTimeFormHelper HELPER = SetAbleInterviewTimeFormHelper.getInstance();

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        HELPER.setTitle(evt);
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        addClickListeners(new String[]{ "confirmap", "arrangeintvap","closeap"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        String key = ((Control) source).getKey();
        if (HRStringUtils.equals(key, "confirmap")) {
            // Confirm does not close the dialog; it only passes "customEvtName" = "submit" to the
            // view.
            HELPER.setCustomData("customEvtName", "submit", getView());
        }else if (HRStringUtils.equals(key, "arrangeintvap")){
            handArrangeInterview(this.getView());
            // Closing happens after the arrange-interview form has been requested, so this dialog
            // is replaced by that form.
            getView().close();

        }else if (HRStringUtils.equals(key, "closeap")){
            getView().close();
        }
    }

    /**
     * 安排面试单据转换
     */
    private void handArrangeInterview(IFormView view) {
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        Object obj = customParams.get("appFileId");
        String sVal = String.valueOf(obj);
        List<Long> appFileIds = Lists.newArrayList();
        try {
            // The "appFileId" parameter is parsed as a JSON array of Long values; on IOException
            // the empty list from above is kept, so the arrange form is still opened, with no ids.
            appFileIds =  (List<Long>)HRJSONUtils.cast(sVal,List.class,new Class[]{ Long.class});
        } catch (IOException evt) {
           log.error("set interview time parse appFile param error: ",evt);
        }
        log.info("appFileId: {}",appFileIds);
            AppFileOpHelper.showFormArrangeInterview(appFileIds,this);
    }


    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Open parameters are cached before the button checks so that later events can read them.
        HELPER.saveOpenParamToCache(getView());
        // Exactly one of the two buttons is visible: with the "arrangeintvap" permission on
        // "tsirm_appfile_view" for the current org, arrange is shown and close is hidden;
        // otherwise the reverse.
        if (!IntvPermUtil.verifyHasPerm("tsirm_appfile_view","arrangeintvap",RequestContext.get().getOrgId())){
            getView().setVisible(Boolean.FALSE,new String[]{"arrangeintvap"});
            //只根据面试安排按钮权限判断，没有面试安排按钮权限时显示关闭按钮
            getView().setVisible(Boolean.TRUE,new String[]{"closeap"});
        }else {
            getView().setVisible(Boolean.TRUE,new String[]{"arrangeintvap"});
            //把隐藏关闭按钮的可见性设置为false
            getView().setVisible(Boolean.FALSE,new String[]{"closeap"});
        }


    }

    @Override
    public void customEvent(CustomEventArgs evt) {
        super.customEvent(evt);
        String eventName = evt.getEventName();
        String eventArgs = evt.getEventArgs();

        // Event names other than these two are ignored.
        switch (eventName){
            case "getIntvData":
                HELPER.renderJsonData(eventArgs, getView());
                break;
            case "setIntvData":
                HELPER.setJsonValueToObj(eventArgs, getModel().getDataEntity(true), getView());
                break;
            default:
                break;
        }
    }
}
