/*
 * Copies the interviewer and candidate video address values from the form's custom parameters into
 * the new data model, and leaves both fields unset when no custom parameters are supplied.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class VedioAddressShowEdit extends HRDataBaseEdit {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String,Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (!customParams.isEmpty()){
            this.getModel().setValue("interviewervideoaddressv",customParams.get("interviewervideoaddressv"));
            this.getModel().setValue("candidatevdeioaddressv",customParams.get("candidatevdeioaddressv"));
        }
    }
}
