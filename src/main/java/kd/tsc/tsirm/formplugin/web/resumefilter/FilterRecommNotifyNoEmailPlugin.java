/*
 * A modal confirm dialog that lists the presentees who have no email and waits for the user to
 * continue. afterCreateNewData copies the "presenteeWithoutEmailList" custom parameter into
 * "txtuserwithoutemail". Clicking "btnok" hands the string "btnok" back to the opening form before
 * closing. FilterRecommendEdit resumes its send chain only when it receives exactly that string.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 提示所选人员没有邮箱，确认后继续
 */
public class FilterRecommNotifyNoEmailPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The cast assumes "btnok" is a Button control on this form.
        Button btnContinue = (Button) getView().getControl("btnok");
        btnContinue.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        final Button button = (Button) evt.getSource();
        final String key = button.getKey();
        if ("btnok".equals(key)) {
            // Data must be returned before close, or the parent's callback receives nothing and
            // stops the send.
            this.getView().returnDataToParent("btnok");
            this.getView().close();
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String presenteeWithoutEmail = (String) formShowParameter.getCustomParam("presenteeWithoutEmailList");
        this.getModel().setValue("txtuserwithoutemail", presenteeWithoutEmail);
    }
}
