/*
 * Drives the interview arrangement and evaluation tab page of a personal to-do. After data binding
 * it resolves the resume, application file, interviewer and interview task, either from a workflow
 * task id or from custom page parameters, through getResumeAndAppFile. It then checks that the
 * interviewer is the current user and has an evaluation row for that application, and switches
 * panel visibility to match. Only when that check passes does it render the application header
 * into flexpanelap and load the resume and evaluation sub-forms into their tabs. The toolbar
 * refresh item re-renders the whole view.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.appfile.form.AppFileFormHelper;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 个人待办：面试安排及评估 页面主页签
 *
 */
public class IntvTaskDetailIRFormPlugin extends HRDynamicFormBasePlugin {

    private static final Log log = LogFactory.getLog(IntvTaskDetailIRFormPlugin.class);

    /**
     * Prefix for distributed-cache keys; initAppFileHead appends an arrangement id to it to look
     * up a cached organization id.
     */
    public static final String INTERVIEWARRANGERORGID = "INTERVIEWARRANGERORGID_";
    /**
     * Key of the container that receives the application header form.
     */
    public static final String FLEXPANELAP = "flexpanelap";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // 获取主工具栏
        final Toolbar mbar = (Toolbar) this.getView().getControl("toolbarap");
        mbar.addItemClickListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Only the tblrefresh item is handled, by re-rendering the view; other items are left to
        // the base class.
        if (HRStringUtils.equals(itemKey, "tblrefresh")) {
            this.getView().updateView();
        }
    }

    @Override
    public void afterBindData(EventObject eObj) {
        // 面试页面头部信息
        Optional.of(getResumeAndAppFile()).ifPresent(resumeAndAppFile -> {
            final long[] appFileId = {0L};
            if (null != resumeAndAppFile.get("appFile")) {
                appFileId[0] = resumeAndAppFile.get("appFile").getLong("id");
            }

            DynamicObject objInterviews = resumeAndAppFile.get("inteviewer");
            long inteviewer = 0L;
            if (null != objInterviews) {
                inteviewer = objInterviews.getLong("id");
            }

            // 判断传来的面试官ID是否为当前用户
            boolean hasIntvTask = handleCurrentUserHasIntvTask(appFileId[0], inteviewer);
            if (!hasIntvTask) {
                return;
            }

            Long taskId = (Long) this.getView().getFormShowParameter().getCustomParam("taskId");
            Long intvtaskId = null;
            // Task id resolution order: the intvtask found on the workflow path, else the
            // intvTaskId page parameter, else the first evaluation of this application whose task
            // has enable == 1.
            if (!resumeAndAppFile.containsKey("intvTaskId")) {
                intvtaskId = (Long) this.getView().getFormShowParameter().getCustomParam("intvTaskId");
                if (intvtaskId == null) {
                    DynamicObject[] intvEvls = IntvEvlHelper.getInstance().getIntvEvls(new QFilter("application", "=", appFileId[0]));
                    if (intvEvls != null && intvEvls.length > 0) {
                        DynamicObject obj = Arrays.stream(intvEvls).filter(intvevl -> intvevl.getDynamicObject("intvtask").getLong("enable") == 1).findFirst().orElse(null);
                        // Example: if there are three evaluations and none of their tasks is
                        // enabled, the id is 0. If there are no evaluations at all, intvtaskId
                        // stays null.
                        intvtaskId = obj == null ? 0 : obj.getLong("intvtask.id");
                    }
                }
            }else{
                intvtaskId = resumeAndAppFile.get("intvTaskId").getLong("id");
            }
            //面试安排组织取面试安排主键对应的面试安排组织
            long userMainOrgId = 0;
            // The header's organization is the main organization of the arranger recorded on the
            // arrangement. Without a non-zero numeric key_argintv_id it stays 0.
            Object arrangeId = this.getView().getFormShowParameter().getCustomParam("key_argintv_id");
            if (arrangeId instanceof Number && Long.parseLong(arrangeId.toString()) != 0) {
                    // Precondition: an arrangement with this id must exist, because its
                    // interviewarranger is read directly on the next line.
                    DynamicObject intvDataEntiry = ArgIntvHelper.getInstance().getIntvDataEntiry(Long.parseLong(arrangeId.toString()));
                    final long arrangeIntId = intvDataEntiry.getLong("interviewarranger.id");
                    userMainOrgId = UserServiceHelper.getUserMainOrgId(arrangeIntId);
            }

            log.info("IntvTaskDetailIRFormPlugin.afterBindData userMainOrgId : {} intvtaskId : {}", userMainOrgId, intvtaskId);
            // The header is rendered before the tabs. setTablePage needs a non-null appFile,
            // because setResumeTable dereferences it.
            AppFileFormHelper.showAppFileHeaderFormForInterView(this.getView(), appFileId[0], FLEXPANELAP, userMainOrgId, intvtaskId, "intv");
            setTablePage(resumeAndAppFile.get("resume"), resumeAndAppFile.get("appFile"));
        });
    }

    /**
     * Builds a map with the keys resume and appFile, an optional inteviewer (a bos_user record)
     * and, on the workflow path only, intvTaskId. With a taskId, the historic task's business key
     * is used to find the evaluation row. Without one, resume_id, app_id and a comma-separated
     * interviewers string are read from the page parameters. Only a failure on the workflow path
     * returns an empty map; later load failures just leave null values.
     */
    public Map<String, DynamicObject> getResumeAndAppFile() {
        Map<String, DynamicObject> map = new HashMap<>(16);
        AtomicReference<Long> resumeId = new AtomicReference<>();
        AtomicReference<Long> appFileId = new AtomicReference<>();
        // Only the first interviewer in this list is read below.
        List<Long> interViewIdList = Lists.newArrayListWithCapacity(2);
        Long taskId = (Long) this.getView().getFormShowParameter().getCustomParam("taskId");
        if (null == taskId) {
            Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("resume_id"))
                    .ifPresent(resumeIdObj -> resumeId.set(resumeIdObj instanceof Long ? (Long) resumeIdObj : Long.parseLong(resumeIdObj.toString())));
            Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("app_id"))
                    .ifPresent(appFileIdObj -> appFileId.set(appFileIdObj instanceof Long ? (Long) appFileIdObj : Long.parseLong(appFileIdObj.toString())));
            Object objInterviews = this.getView().getFormShowParameter().getCustomParam("interviewers");
            if (ObjectUtils.isNotEmpty(objInterviews)){
                // Example: "11,22" becomes [11, 22]. An empty segment or a non-numeric segment
                // throws NumberFormatException, which is not caught here.
                interViewIdList = Arrays.stream(objInterviews.toString().split(",")).mapToLong(Long::parseLong).boxed().collect(Collectors.toList());
            }
        } else {
            AtomicReference<Long> businessKey = new AtomicReference<>(0L);
            // If no historic task is found, the business key stays 0, and the evaluation query
            // below runs with 0.
            Optional.ofNullable(WfUtils.getWfService().getTaskService().getHistoricTask(taskId))
                    .ifPresent(historicTask -> businessKey.set(Long.valueOf(historicTask.getBusinessKey())));
            try {
                DynamicObjectCollection selectIntvEvlList = ArgIntvHelper.selectIntvEvlByTaskId(businessKey.get(), getSelectColumnList());
                // An empty result throws here; the catch turns that, and any query error, into an
                // empty map.
                DynamicObject intvEvl = selectIntvEvlList.get(0);
                resumeId.set(intvEvl.getLong("resume"));
                appFileId.set(intvEvl.getLong("application"));
                interViewIdList.add(intvEvl.getLong("interviewer"));
                // Stored under intvTaskId so that afterBindData uses this task instead of
                // searching for one.
                map.put("intvTaskId",intvEvl.getDynamicObject("intvtask"));
            } catch (Exception e) {
                log.error(e);
                return Collections.emptyMap();
            }
        }

        log.info("IntvTaskDetailIRFormPlugin.getResumeAndAppFile resume : {} appFile : {}", resumeId.get(), appFileId.get());
        DynamicObject resume;
        try {
            // Any exception is logged and the entry is set to null, so one failed load does not
            // stop the others.
            resume = ArgIntvHelper.selectById(resumeId.get(), "tsirm_srrsm");
        } catch (Exception ex) {
            log.error("IntvTaskDetailIRFormPlugin.getResumeAndAppFile resume error", ex);
            resume = null;
        }

        DynamicObject appFile;
        try {
            appFile = ArgIntvHelper.selectById(appFileId.get(), "tsirm_appfilemdl");
        } catch (Exception ex) {
            log.error("IntvTaskDetailIRFormPlugin.getResumeAndAppFile appFile error", ex);
            appFile = null;
        }

        DynamicObject dynamicObject = null;
        try {
            // An empty interviewer list throws IndexOutOfBoundsException here. The catch absorbs
            // it, and the inteviewer key is then left out of the map.
            dynamicObject = TsrbsHelper.selectById(interViewIdList.get(0), "bos_user");
        } catch (Exception e) {
            log.error("IntvTaskDetailIRFormPlugin.getResumeAndAppFile bos_user error", e);
        }
        map.put("resume", resume);
        map.put("appFile", appFile);
        if (dynamicObject != null) {
            map.put("inteviewer", dynamicObject);
        }
        return map;
    }

    /**
     * Columns requested when looking up the evaluation row by workflow business key.
     */
    private List<String> getSelectColumnList() {
        List<String> columnList = new ArrayList<>();
        columnList.add("id");
        columnList.add("resume");
        columnList.add("application");
        columnList.add("interviewer");
        return columnList;
    }

    private void setTablePage(DynamicObject resume, DynamicObject appFile) {
        Tab tab = this.getView().getControl("tabap");
        // The evaluation tab is made active even though the resume form is loaded first.
        tab.activeTab("tab_eval");
        BaseShowParameter resumeParameter = setResumeTable(appFile);
        // The child view may not be found. When it is, its bar_per, bar_con and bar_self items are
        // hidden and the change is pushed to the client.
        Optional.ofNullable((BaseView) this.getView().getView(resumeParameter.getPageId())).ifPresent(resumeView -> {
            resumeView.setVisible(Boolean.FALSE, new String[]{"bar_per", "bar_con", "bar_self"});
            this.getView().sendFormAction(resumeView);
        });
        setTableEval(appFile);
    }

    private void setTableEval(DynamicObject appFile) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_assessmentinhir");
        // A null appFile passes a null applicationid instead of failing.
        showParameter.setCustomParam("applicationid", null == appFile ? null : appFile.getString("id"));
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("tab_eval");
        this.getView().showForm(showParameter);
    }

    /**
     * Opens the resume layout read-only in tab_resume, keyed by the application's appres record,
     * so appFile and its appres must be non-null. The returned parameter carries the page id that
     * setTablePage uses to find the child view.
     */
    private BaseShowParameter setResumeTable(DynamicObject appFile) {
        //显示员工信息，员工信息不能编辑
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tsirm_srrsm_layout");
        showParameter.setCustomParam("pagestatussign", "see");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setSendToClient(true);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("tab_resume");
        long appresId = appFile.getDynamicObject("appres").getLong("id");
        showParameter.setPkId(appresId);
        this.getView().showForm(showParameter);
        return showParameter;
    }


    /**
     * Loads the header template into flexpanelap in view mode, passing the application id under
     * both appFileId and id. The organization comes from the distributed cache under
     * INTERVIEWARRANGERORGID plus the arrangement id; for an arrangement id of 42 the key is
     * INTERVIEWARRANGERORGID_42. A non-empty value is parsed as a long and passed as useorg. The
     * child page id is then saved in the page cache.
     */
    private void initAppFileHead(Long appFileId, Long taskId) {
        FormShowParameter appFileHeadShowParameter = new FormShowParameter();
        appFileHeadShowParameter.setCustomParam("appFileId", appFileId);
        appFileHeadShowParameter.setCustomParam("id", appFileId);
        appFileHeadShowParameter.setCustomParam("page_type", "1");
        appFileHeadShowParameter.setCustomParam("fromView", "intv");
        appFileHeadShowParameter.setCustomParam("taskId", taskId);
        appFileHeadShowParameter.setFormId("tsirm_head_template");
        appFileHeadShowParameter.setStatus(OperationStatus.VIEW);
        appFileHeadShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        appFileHeadShowParameter.setSendToClient(true);
        appFileHeadShowParameter.getOpenStyle().setTargetKey(FLEXPANELAP);
        Long arrangeIntId = (Long) this.getView().getFormShowParameter().getCustomParam("key_argintv_id");
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        String userMainOrgId = (String) cache.get(INTERVIEWARRANGERORGID + arrangeIntId);
        if(HRStringUtils.isNotEmpty(userMainOrgId)){
            appFileHeadShowParameter.setCustomParam("useorg", Long.valueOf(userMainOrgId));
        }


        this.getView().showForm(appFileHeadShowParameter);
        this.getView().getPageCache().put("tsirm_intvevaltaskirappFileId", appFileHeadShowParameter.getPageId());
    }

    /**
     * Passes only when the interviewer equals the current user and at least one tsirm_intvevl row
     * links that user to the application.
     */
    private boolean handleCurrentUserHasIntvTask(long appFileId, long inteviewer) {
        if (inteviewer != RequestContext.get().getCurrUserId()) {
            log.error(String.format("current user %d and reviewer %d not equals", RequestContext.get().getCurrUserId(), inteviewer));
            // On failure, flexpanelap13 and flexpanelap12 are hidden and flexpanelap2 is shown;
            // success switches the same three panels the other way.
            this.getView().setVisible(false, "flexpanelap13", "flexpanelap12");
            this.getView().setVisible(true, "flexpanelap2");
            return false;
        }

        QFilter qFilter = new QFilter("interviewer", "=", RequestContext.get().getCurrUserId());
        qFilter.and("application", "=", appFileId);
        List<DynamicObject> dynamicObjects = TsrbsHelper.selectByFilter(new QFilter[]{qFilter}, "tsirm_intvevl");
        if (ObjectUtils.isEmpty(dynamicObjects)) {
            log.error(String.format("current user %d and reviewer %d  and appfile %d equals,but can not get info from db", RequestContext.get().getCurrUserId(), inteviewer, appFileId));
            this.getView().setVisible(false, "flexpanelap13", "flexpanelap12");
            this.getView().setVisible(true, "flexpanelap2");
            return false;
        }

        this.getView().setVisible(true, "flexpanelap13", "flexpanelap12");
        this.getView().setVisible(false, "flexpanelap2");
        return true;
    }
}
