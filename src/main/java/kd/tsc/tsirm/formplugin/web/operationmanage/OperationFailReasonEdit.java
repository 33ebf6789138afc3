/*
 * Prefills the textarea field of a new record from the textarea show parameter when the caller
 * supplies one; otherwise the field keeps its default.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class OperationFailReasonEdit extends HRDataBaseEdit {

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object textarea = formShowParameter.getCustomParam("textarea");
        if (!Objects.isNull(textarea)) {
            this.getModel().setValue("textarea", textarea);
        }
    }
}
