/*
 * Edit plugin for setting available interview times, passing data to and from the view as JSON
 * through custom events, with SetAbleInterviewTimeFormHelper doing the work. A page-cache flag
 * under "isNoDataChange" controls closing. beforeClosed cancels any close unless the flag is "yes"
 * and sends a "cancel" custom value to the view instead. Confirm, close, the
 * "closePageAgo_isChange" event and a Yes answer to the leave-without-saving prompt set the flag
 * to "yes" so that the close goes through.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intv.service.calendar.SetAbleInterviewTimeFormHelper;

import org.apache.commons.lang.RandomStringUtils;

public class SetAbleInterviewTimeIREdit extends HRDataBaseEdit {
    public final static int COUNT = 5;
    /**
     * Page-cache key for the close flag; only the exact value "yes" lets beforeClosed allow the
     * close.
     */
    private static String PAGECACHE_ISNO_DATACHANGE = "isNoDataChange";
    private static String CONFIRM_CLOSE = "setIntvTimeCloseConfirm";
    private final static SetAbleInterviewTimeFormHelper HELPER = SetAbleInterviewTimeFormHelper.getInstance();

    public SetAbleInterviewTimeIREdit() {
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The helper sets the form title from the open arguments before the form is shown.
        HELPER.setTitle(e);
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"confirmap", "cancelap", "closeap"});
    }

    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        String key = ((Control) source).getKey();
        if (HRStringUtils.equals(key, "confirmap")) {
            // Confirm sets the flag, then sends "submit" to the view as custom data without
            // closing the page here.
            this.getPageCache().put(PAGECACHE_ISNO_DATACHANGE, "yes");
            HELPER.setCustomData("customEvtName", "submit", this.getView());
        } else if (HRStringUtils.equals(key, "cancelap")) {
            // Setting "no" makes the close below get cancelled in beforeClosed, which sends a
            // cancel value instead.
            this.getPageCache().put(PAGECACHE_ISNO_DATACHANGE, "no");
            this.getView().close();
        } else if (HRStringUtils.equals(key, "closeap")) {
            this.getPageCache().put(PAGECACHE_ISNO_DATACHANGE, "yes");
            this.getView().close();
        }

    }

    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Open parameters are saved to the cache before binding so the later helper calls can read
        // them.
        HELPER.saveOpenParamToCache(this.getView());
    }

    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        HELPER.hideBtn(this.getView());
    }

    public void beforeClosed(BeforeClosedEvent e) {
        e.setSkipNoField(true);
        // The model's changed state is cleared before the flag check decides whether the close
        // proceeds.
        this.getModel().setDataChanged(false);
        // An absent or non-"yes" flag cancels the close. The 5-digit random suffix, as in
        // "cancel04817", gives each attempt a different value.
        if (!HRStringUtils.isNotEmpty(this.getPageCache().get(PAGECACHE_ISNO_DATACHANGE)) || !this.getPageCache().get(PAGECACHE_ISNO_DATACHANGE).equals("yes")) {
            e.setCancel(true);
            HELPER.setCustomData("customEvtName", "cancel" + RandomStringUtils.randomNumeric(5), this.getView());
        }

    }

    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        String eventName = e.getEventName();
        String eventArgs = e.getEventArgs();
        switch (eventName) {
            case "getIntvData":
                HELPER.renderJsonData(eventArgs, this.getView());
                break;
            case "setIntvData":
                // Writes the posted JSON into the data entity, passing true to getDataEntity.
                HELPER.setJsonValueToObj(eventArgs, this.getModel().getDataEntity(true), this.getView());
                break;
            case "closePageAgo_isChange":
                // Only the text "true" (in any letter case) opens the prompt; any other value,
                // including null, sets the flag and closes at once.
                if (Boolean.parseBoolean(eventArgs)) {
                    this.getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "SetAbleInterviewTimeEdit_1", "tsc-tsirm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CONFIRM_CLOSE, this));
                } else {
                    this.getPageCache().put(PAGECACHE_ISNO_DATACHANGE, "yes");
                    this.getView().close();
                }

        }

    }

    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Closes only on Yes for this callback id; any other answer leaves the page open and the
        // flag unchanged.
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult()) && HRStringUtils.equals(CONFIRM_CLOSE, messageBoxClosedEvent.getCallBackId())) {
            this.getPageCache().put(PAGECACHE_ISNO_DATACHANGE, "yes");
            this.getView().close();
        }

    }
}
