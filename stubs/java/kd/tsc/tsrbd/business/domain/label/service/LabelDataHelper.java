// Stand-in for the base-data application's label service: opens the label (portrait) page of a record.
package kd.tsc.tsrbd.business.domain.label.service;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class LabelDataHelper {

    /** Opens the portrait page of a resume: the labels put on it under the object type. */
    public static void showAppRsmPortraitPage(IFormView view, Long rsmId, Long tagObjTypeId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsrbd_labelportrait");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("objId", rsmId);
        parameter.setCustomParam("objTypeId", tagObjTypeId);
        view.showForm(parameter);
    }
}
