/*
 * Builds the show parameters that place the candidate detail's sub-forms in a named container of
 * the current view, in a modal dialog or in a new main tab. Embedded region pages inherit the host
 * page's id, datastatus and isSimpleStdRsm parameters. They also record their page id in the
 * host's page cache so the host can find them later. The original-resume, merge and recycle forms
 * receive only the ids or file reference they need.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tsc.tsirm.common.enums.MainPageTypeEnum;

/**
 * 候选人详情页面中各区域的子页面。
 */
public class ResumeFormHelper {

    /**
     * 在容器中加载子页面，传入简历 id、数据状态、是否简易简历与页面类型；子页面的 pageId 以“页面编码+pageid”缓存在本页面。
     */
    public static void loadPage(IFormView view, String formId, String targetKey) {
        // Copying from the host's own show parameter keeps the child on the same resume and data
        // status as the host.
        FormShowParameter parent = view.getFormShowParameter();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        // Sub-pages open in VIEW status whatever the host's own status is.
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setCustomParam("id", parent.getCustomParam("id"));
        parameter.setCustomParam("datastatus", parent.getCustomParam("datastatus"));
        parameter.setCustomParam("isSimpleStdRsm", parent.getCustomParam("isSimpleStdRsm"));
        parameter.setCustomParam("page_type", MainPageTypeEnum.STD_RSM.getType());
        // The page id is cached before showForm under formId + "pageid", e.g.
        // "tsirm_tracecollectionpageid", so later code can locate this child view. Loading the
        // same form again overwrites the entry.
        view.getPageCache().put(formId + "pageid", parameter.getPageId());
        view.showForm(parameter);
    }

    /**
     * 在容器中打开页面的参数：传入的参数、页面编码与容器标识。
     */
    public static FormShowParameter openFormInContainer(java.util.Map<String, Object> customParams, String formId, String targetKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        // The caller's map becomes the custom parameters and nothing is shown here; the caller
        // passes the result to showForm.
        parameter.setCustomParams(customParams);
        return parameter;
    }

    /**
     * 加载右下区域：候选人的跟进记录。
     */
    public static void loadRightDownPage(IFormView view) {
        loadPage(view, "tsirm_tracecollection", "rightdown");
    }

    /**
     * 在原始简历页签中显示标准简历的原始简历文件；没有原始简历时不显示。
     */
    public static void showResumeORForm(IFormView view, long stdRsmId) {
        DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // A missing record and an empty resumestoadd both return early, leaving the tab untouched.
        String resumeFile = stdRsm == null ? null : stdRsm.getString("resumestoadd");
        if (resumeFile == null || resumeFile.isEmpty()) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_originalresume");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("tabpageapor");
        parameter.setCustomParam("resumestoadd", resumeFile);
        view.showForm(parameter);
    }

    /**
     * 弹出合并候选人页面：当前简历与疑似简历，关闭时回调。
     */
    public static void showMergeCandidate(IFormView view, Object curId, Object susId, CloseCallBack callBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_mergecandidates");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("curId", curId);
        parameter.setCustomParam("susId", susId);
        // The callback lets the opener react when the merge dialog closes.
        parameter.setCloseCallBack(callBack);
        view.showForm(parameter);
    }

    /**
     * 在新页签中只读查看回收站中的标准简历（回收站简历页面）。
     */
    public static void openShowRecycleFrom(IFormView view, Long stdRsmId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_recyclestdrsm");
        // Opens in a new main tab rather than a container, and the page receives only the resume
        // id.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setCustomParam("id", stdRsmId);
        view.showForm(parameter);
    }
}
