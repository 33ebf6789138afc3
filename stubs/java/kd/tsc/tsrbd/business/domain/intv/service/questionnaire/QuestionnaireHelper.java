// Stand-in for the base-data application's questionnaire helper: the default interview evaluation form (tsrbd_intvevlqunr rows) and its page.
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QuestionnaireHelper {

    /**
     * The default evaluation form of a recruitment category: an enabled interview evaluation form (evltype 1) of the category marked
     * "isdefault", for the scene or for every scene; null when none.
     */
    public static Long getDefaultIntEvaTable(Long orgId, Long recruitTypeId, Long recruSceneId) {
        QFilter filter = new QFilter("group", "=", recruitTypeId).and(new QFilter("enable", "=", "1"))
                .and(new QFilter("evltype", "=", "1")).and(new QFilter("isdefault", "=", true));
        for (DynamicObject form : new HRBaseServiceHelper("tsrbd_intvevlqunr").query("id", filter.toArray())) {
            if (form.getDynamicObjectCollection("recruscene").isEmpty()
                    || form.getDynamicObjectCollection("recruscene").stream().anyMatch(s -> s.getLong("id") == recruSceneId)) {
                return form.getLong("id");
            }
        }
        return null;
    }

    /** An evaluation form (its tsrbd_intvevlqunr row); null when there is none. */
    public static DynamicObject findQuestionnaireById(String questionnaireId) {
        return new HRBaseServiceHelper("tsrbd_intvevlqunr").queryOne(Long.valueOf(questionnaireId));
    }

    /** An evaluation form's dimensions (tsrbd_inspectdim rows), each with its questions (questionentry) and their options (optionsubentry). */
    public static DynamicObject[] findInspectDimOpByQuestionnaireId(String questionnaireId) {
        return new HRBaseServiceHelper("tsrbd_inspectdim").loadDynamicObjectArray(
                new QFilter("questionnaire", "=", Long.valueOf(questionnaireId)).toArray());
    }

    /** Opens an interview evaluation page (formId) on the evaluation's record, modal, calling back the class named. */
    public static void showTsirmIntvEvlPage(String evlId, String evlFormId, String sourceType, String classFullName, IFormView view,
            Object previewData, String formId) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(formId);
        showParameter.setPkId(Long.valueOf(evlId));
        showParameter.setCustomParam("evlId", evlId);
        showParameter.setCustomParam("evlFormId", evlFormId);
        showParameter.setCustomParam("sourceType", sourceType);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (classFullName != null) {
            showParameter.setCloseCallBack(new CloseCallBack(classFullName, "evlFormSubmit"));
        }
        view.showForm(showParameter);
    }
}
