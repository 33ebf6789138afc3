/*
 * Shows each tab of the application file detail page by building a show parameter for the tab's
 * child form or list and opening it in the tab's container through showInContainer. Several tabs
 * first check whether related records exist (other files of the same candidate, interview or
 * filter tasks, hire approvals) and hide the tab instead of opening an empty page. For the resume
 * tab the child page id is also kept in the plugin's page cache.
 */
package kd.tsc.tsirm.business.domain.appfile.form;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileTabEnum;

/**
 * 应聘档案详情页的各页签：在页签的容器中显示对应的子页面。
 */
public class AppFileTabHelper {

    /**
     * Also used as the bizentry value that marks operation records belonging to an application
     * file.
     */
    private static final String APP_FILE = "tsirm_appfilemdl";

    /**
     * 显示投递简历页面（tsirm_srrsm_layout），其页面 id 记在插件页面缓存的 pageCacheKey 下。
     */
    public static void showAppResPage(String targetKey, String pageCacheKey, AbstractFormPlugin plugin, DynamicObject appRes,
            OperationStatus status) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tsirm_srrsm_layout");
        // The child form opens on the application resume record itself, so appRes must hold an id.
        showParameter.setPkId(appRes.getLong("id"));
        showParameter.setStatus(status);
        showInContainer(showParameter, targetKey, plugin.getView());
        // Kept under pageCacheKey so the plugin can find this embedded resume view later.
        plugin.getPageCache().put(pageCacheKey, showParameter.getPageId());
    }

    /**
     * 显示档案的笔试记录列表。
     */
    public static void showExamWrittenTab(Long appFileId, String targetKey, IFormView view, OperationStatus status) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("tsirm_examwrittenlist");
        // No list filter is set here, so the list receives only the appFileId custom parameter.
        showParameter.setBillFormId("tsirm_examwrittentpl");
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.setStatus(status);
        showInContainer(showParameter, targetKey, view);
    }

    /**
     * 显示档案的面试任务列表（tsirm_appfiletask 中 application 为该档案的）。
     */
    public static void showExaminationTab(Long appFileId, String targetKey, IFormView view, OperationStatus status) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("bos_list");
        showParameter.setBillFormId("tsirm_appfiletask");
        // Rows are restricted by this filter, and appFileId is also passed as a custom parameter.
        showParameter.getListFilterParameter().setFilter(new QFilter("application", "=", appFileId));
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.setStatus(status);
        showInContainer(showParameter, targetKey, view);
    }

    /**
     * 显示同一候选人（标准简历的 mid 相同）的其他应聘档案；没有其他档案时隐藏该页签。
     */
    public static void initOtherTab(String targetKey, DynamicObject appFile, IFormView view) {
        Long appFileId = appFile.getLong("id");
        Long mid = appFile.getLong("stdrsm.mid");
        // Example: a file with id 100 and stdrsm.mid 7 matches every other file whose standard
        // resume has mid 7 and whose id is not 100.
        QFilter otherFilter = new QFilter("stdrsm.mid", "=", mid).and(new QFilter("id", "!=", appFileId));
        // Only ids are fetched because the result just decides whether the tab is shown.
        if (new HRBaseServiceHelper(APP_FILE).queryOriginalArray("id", new QFilter[] {otherFilter}).length == 0) {
            view.setVisible(false, targetKey);
            return;
        }
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("bos_list");
        showParameter.setBillFormId("tsirm_appfile_otherlist");
        showParameter.setCustomParam("id", appFileId);
        showParameter.setCustomParam("stdrsm.mid", mid);
        showInContainer(showParameter, targetKey, view);
    }

    /**
     * 测评信息：面试评价（有面试任务时）与筛选反馈（有筛选任务时）分别显示在各自的面板中，没有的面板隐藏；两者都没有时隐藏该页签。
     */
    public static void initAssessTab(String tabKey, String interviewPanelKey, String filterPanelKey, Long appFileId,
            IFormView view, OperationStatus status) {
        // Any tsirm_appfiletask row pointing at this file counts as an interview.
        boolean hasInterview = new HRBaseServiceHelper("tsirm_appfiletask").queryOriginalArray("id",
                new QFilter[] {new QFilter("application", "=", appFileId)}).length > 0;
        boolean hasFilter = AppFileDataHelper.isExistFilterTaskByAppFileId(appFileId);
        // Both checks run before any panel is shown, so with neither kind of task the whole tab is
        // hidden and its panels are left untouched.
        if (!hasInterview && !hasFilter) {
            view.setVisible(false, tabKey);
            return;
        }
        if (hasInterview) {
            FormShowParameter interviewParameter = new FormShowParameter();
            interviewParameter.setFormId("tsirm_assessment");
            // The interview panel gets the id as a string under applicationid, while the filter
            // panel below gets the Long under appFileId.
            interviewParameter.setCustomParam("applicationid", String.valueOf(appFileId));
            interviewParameter.setStatus(status);
            showInContainer(interviewParameter, interviewPanelKey, view);
        } else {
            view.setVisible(false, interviewPanelKey);
        }
        if (hasFilter) {
            FormShowParameter filterParameter = new FormShowParameter();
            filterParameter.setFormId("tsirm_filterfeedbackpop");
            filterParameter.setCustomParam("appFileId", appFileId);
            filterParameter.setStatus(status);
            showInContainer(filterParameter, filterPanelKey, view);
        } else {
            view.setVisible(false, filterPanelKey);
        }
    }

    /**
     * 显示档案的录用审批单（卡片）；档案没有录用审批单时隐藏该页签。
     */
    public static void initHireTab(String targetKey, DynamicObject appFile, IFormView view, OperationStatus status) {
        Long appFileId = appFile.getLong("id");
        // Existence is checked on tsirm_hireapprovalsg, while the list opened below uses
        // tsirm_hireapprovalsgcard as its bill form.
        if (new HRBaseServiceHelper("tsirm_hireapprovalsg").queryOriginalArray("id",
                new QFilter[] {new QFilter("appfile", "=", appFileId)}).length == 0) {
            view.setVisible(false, targetKey);
            return;
        }
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("bos_list");
        showParameter.setBillFormId("tsirm_hireapprovalsgcard");
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.setStatus(status);
        showInContainer(showParameter, targetKey, view);
    }

    /**
     * 显示档案的操作记录（tsrbs_oprecord 中业务对象为该档案的）。
     */
    public static void initOpRecordTab(String targetKey, DynamicObject appFile, IFormView view) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("bos_list");
        showParameter.setBillFormId("tsrbs_oprecord");
        // Both conditions are needed: bizobj holds only an id, so bizentry keeps out records of
        // other entity types with the same id.
        showParameter.getListFilterParameter().setFilter(new QFilter("bizentry", "=", APP_FILE)
                .and(new QFilter("bizobj", "=", appFile.getLong("id"))));
        // Always view-only, unlike the tabs that take a status parameter.
        showParameter.setStatus(OperationStatus.VIEW);
        showInContainer(showParameter, targetKey, view);
    }

    /**
     * 选中页签。
     */
    public static void activeTab(IFormView view, AppFileTabEnum tabEnum) {
        // getControl casts to Tab, so the enum's tab key must name a tab control.
        Tab tab = view.getControl(tabEnum.getTabKey());
        tab.activeTab(tabEnum.getTabPageKey());
    }

    private static void showInContainer(FormShowParameter showParameter, String targetKey, IFormView view) {
        // Opens the child inside the control named targetKey on the given view instead of as a
        // separate window.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        view.showForm(showParameter);
    }
}
