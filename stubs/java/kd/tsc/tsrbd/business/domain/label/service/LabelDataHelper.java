// Stand-in for the base-data application's label service: opens the label (portrait) page of a record, or shows it in a container.
package kd.tsc.tsrbd.business.domain.label.service;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tsc.tsrbd.common.entity.label.AiInsightParamEntity;

public class LabelDataHelper {

    /** Shows the label page of a record in the view's container (targetKey): its labels under the object type, editable or not. */
    public static void showAppRsmDefaultLabelPage(IFormView view, AiInsightParamEntity param) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsrbd_labelportrait");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(param.getTargetKey());
        parameter.setCustomParam("objId", param.getAppRsmId());
        parameter.setCustomParam("objTypeId", param.getTypeId());
        parameter.setCustomParam("canEdit", param.isCanEditLabel());
        view.showForm(parameter);
    }

    /** The labels (tsrbd_label) of these object types ("tagobjtype") that also pass the filter. */
    public static kd.bos.dataentity.entity.DynamicObject[] getLabelsByObjType(java.util.List<Long> tagObjTypeIds, kd.bos.orm.query.QFilter filter) {
        return new kd.hr.hbp.business.servicehelper.HRBaseServiceHelper("tsrbd_label").query("id,name",
                new kd.bos.orm.query.QFilter[] {getLabelQfilter(tagObjTypeIds).and(filter)});
    }

    /** The condition on labels (tsrbd_label) of these object types ("tagobjtype"). */
    public static kd.bos.orm.query.QFilter getLabelQfilter(java.util.List<Long> tagObjTypeIds) {
        return new kd.bos.orm.query.QFilter("tagobjtype", "in", tagObjTypeIds);
    }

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
