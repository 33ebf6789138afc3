/*
 * Confirmation dialog whose heading, message and single visible action button come from the
 * opener's custom parameters. The publish, audit and OK buttons each return Yes to the parent and
 * close the dialog. The cancel button returns Cancel and closes it. The title bar is hidden before
 * the form opens.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public class AdvConfirmPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners("btnpub", "btncanel", "btnaudit","btnok");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        evt.getFormShowParameter().setShowTitle(false);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {

        String headStr=(String)getView().getFormShowParameter().getCustomParam("head");
        String btnStr=(String) getView().getFormShowParameter().getCustomParam("btn_content");
        String message=(String) getView().getFormShowParameter().getCustomParam("message");
        //重置为不显示
        getView().setVisible(Boolean.FALSE,new String[]{"btnaudit","btnpub","btnok"});
        if(HRStringUtils.isNotEmpty(headStr)){
            Label head = this.getControl("head");
            head.setText(headStr);
        }
        // btn_content holds a control key such as btnpub, not a caption.
        if(HRStringUtils.isNotEmpty(btnStr)){
                getView().setVisible(Boolean.TRUE,new String[]{btnStr});

        }
        if(HRStringUtils.isNotEmpty(message)){
            Label messageLabel = this.getControl("message");
            messageLabel.setText(message);
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (StringUtils.equals(source.getKey(), "btnpub") || StringUtils.equals(source.getKey(), "btnaudit") || StringUtils.equals(source.getKey(), "btnok")) {
            // The parent receives String.valueOf of the result through its close callback and
            // compares that text.
            getView().returnDataToParent(String.valueOf(MessageBoxResult.Yes));
            getView().close();
        }else if(StringUtils.equals(source.getKey(), "btncanel")){
            getView().returnDataToParent(String.valueOf(MessageBoxResult.Cancel));
            getView().close();
        }
    }
}
