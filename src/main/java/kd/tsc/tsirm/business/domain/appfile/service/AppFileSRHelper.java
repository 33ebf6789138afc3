/*
 * Opens the suspected-resume form as a modal dialog for the standard resume behind an application
 * file. The resume's id is passed as the custom parameter id.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;

/**
 * 应聘档案的疑似简历。
 */
public class AppFileSRHelper {

    /**
     * 弹出应聘档案所属标准简历的疑似简历页面。
     */
    public static void showSimilarPage(Long appFileId, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_suspectedresume");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The application file is loaded only to read its standard resume id through the stdrsm
        // reference.
        showParameter.setCustomParam("id", AppFileDataHelper.queryAppFileById(appFileId).getLong("stdrsm.id"));
        view.showForm(showParameter);
    }
}
