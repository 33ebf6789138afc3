/*
 * Opens the application file header page inside a container of the calling view in view-only mode.
 * Both public methods share one parameter builder; the interview variant adds the source page and
 * task id before showing.
 */
package kd.tsc.tsirm.business.domain.appfile.form;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 应聘档案的头部页面（tsirm_head_template，页面类型 1 为应聘档案）。
 */
public class AppFileFormHelper {

    /**
     * Sent as a string, not a number, under the page_type custom parameter.
     */
    private static final String PAGE_TYPE_APP_FILE = "1";

    /**
     * 在容器中显示档案头部，useOrgId 不为空时作为用工组织传入。
     */
    public static void showAppFileHeaderForm(IFormView view, Long appFileId, String targetKey, Long useOrgId) {
        view.showForm(buildHeaderParameter(appFileId, targetKey, useOrgId));
    }

    /**
     * 在面试官、筛选官的任务页面中显示档案头部：另传入来源页面 fromView 与其任务 id。
     */
    public static void showAppFileHeaderFormForInterView(IFormView view, Long appFileId, String targetKey, Long useOrgId,
            Object taskId, String fromView) {
        FormShowParameter showParameter = buildHeaderParameter(appFileId, targetKey, useOrgId);
        showParameter.setCustomParam("fromView", fromView);
        showParameter.setCustomParam("taskId", taskId);
        view.showForm(showParameter);
    }

    private static FormShowParameter buildHeaderParameter(Long appFileId, String targetKey, Long useOrgId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_head_template");
        showParameter.setCustomParam("appFileId", appFileId);
        // The id goes under both appFileId and id; AppFileHeaderService.initData in this document
        // reads the id key.
        showParameter.setCustomParam("id", appFileId);
        showParameter.setCustomParam("page_type", PAGE_TYPE_APP_FILE);
        // With a null useOrgId the useorg parameter is left out entirely rather than set to null.
        if (useOrgId != null) {
            showParameter.setCustomParam("useorg", useOrgId);
        }
        // The header always opens as view-only, whatever state the calling view is in.
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        return showParameter;
    }
}
