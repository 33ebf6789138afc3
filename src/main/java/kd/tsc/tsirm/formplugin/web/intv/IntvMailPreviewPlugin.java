/*
 * Shows the mail HTML passed in the "htmlContent" custom param inside the Html control "htmlap"
 * when the form is created.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class IntvMailPreviewPlugin extends HRDynamicFormBasePlugin{

    public static final String DEFAULT_HTML_CONTENT = "No content";
    public static final String HTML_AP             = "htmlap";

    @Override
    public void afterCreateNewData(final EventObject evt) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The "No content" text is used only when the key is absent from the custom params.
        Object htmlContent = customParams.getOrDefault("htmlContent", DEFAULT_HTML_CONTENT);

        Html html = this.getView().getControl(HTML_AP);
        html.setConent(htmlContent.toString());
    }
}
