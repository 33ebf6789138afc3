/*
 * Shows a keyword passed in by the opening form in the "keyword" label and, when the "delete"
 * control is clicked, hands that same keyword text back to the parent view and closes itself.
 */
package kd.tsc.tsirm.formplugin.web.position;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class PositionKeyWordPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.beforeBindData(evt);
        // The text is read from the "keyword_text" custom parameter set by whoever opened this
        // form; if the opener did not pass it, the label gets null.
        String text = (String)this.getView().getFormShowParameter().getCustomParam("keyword_text");
        Label label = (Label) this.getControl("keyword");
        label.setText(text);
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners("delete");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("delete".equals(key))
        {
            // The value is read again from the show parameter rather than from the label, so the
            // parent receives exactly the string it supplied.
            String text = (String)this.getView().getFormShowParameter().getCustomParam("keyword_text");
            this.getView().returnDataToParent(text);
            this.getView().close();
        }
    }
}
