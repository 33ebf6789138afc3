/*
 * Refreshes the header of the resume preview page after edits made in a child page. The three
 * public entry points, for basic info, education and work experience, all do the same thing
 * through refreshHead. refreshHead reopens the header form inside the parent view with the edited
 * name, phone and email.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tsc.tsirm.common.enums.MainPageTypeEnum;

/**
 * 简历预览页面：预览中修改简历后刷新预览页面的简历头部。
 */
public class PreRsmService {

    /**
     * 基本信息修改后刷新预览的简历头部。
     */
    public static void refreshPreViewOfBasic(IFormView view, IDataModel model) {
        refreshHead(view, model);
    }

    /**
     * 教育经历修改后刷新预览的简历头部。
     */
    public static void refreshPreViewOfEdu(IFormView view, IDataModel model) {
        refreshHead(view, model);
    }

    /**
     * 工作经历修改后刷新预览的简历头部。
     */
    public static void refreshPreViewOfWork(IFormView view, IDataModel model) {
        refreshHead(view, model);
    }

    private static void refreshHead(IFormView view, IDataModel model) {
        // The preview is the parent of the editing view; with no parent there is nothing to
        // refresh.
        IFormView preview = view.getParentView();
        if (preview == null) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        // The parent's custom parameters are copied so the header keeps them, then the three
        // contact fields are overridden with the current model values.
        parameter.setCustomParams(new java.util.HashMap<>(preview.getFormShowParameter().getCustomParams()));
        for (String field : new String[] {"fullname", "phone", "email"}) {
            parameter.setCustomParam(field, model.getValue(field));
        }
        parameter.setCustomParam("page_type", MainPageTypeEnum.PREVIEW_RSM.getType());
        parameter.setFormId("tsirm_head_template");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("flex_head");
        preview.showForm(parameter);
        // The parent view's pending actions are sent through this view so the reloaded header
        // reaches the client.
        view.sendFormAction(preview);
    }
}
