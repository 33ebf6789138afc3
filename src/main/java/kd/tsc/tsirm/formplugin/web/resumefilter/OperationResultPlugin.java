/*
 * A result popup whose "nextstep" button hands the "successPkIds" custom parameter, read as a
 * JSONArray, back to the opening form and then closes.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public class OperationResultPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners("nextstep");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(source.getKey(), "nextstep")) {
            // The cast expects "successPkIds" to be a JSONArray; a null parameter is passed
            // through unchanged.
            JSONArray successPkIds = (JSONArray) getView().getFormShowParameter().getCustomParam("successPkIds");
            getView().returnDataToParent(successPkIds);
            getView().close();
        }
    }


}
