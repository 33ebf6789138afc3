/*
 * Fills the detail page of a single resume-filter task. After binding, getTaskId finds the task id
 * from whichever launch parameters are present. The page stops with an error when the task is
 * missing or the current user is not its handler. Otherwise initView loads the candidate's resume
 * and builds the page: a header through AppFileFormHelper, the resume layout in the appresume
 * container, the feedback list in evaluatedinfo, and either the feedback-detail form or the
 * feedback-entry form in filterfeedback. Toolbar clicks are dispatched through a map from item key
 * to handler.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.form.AppFileFormHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumerFilterBiz;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 简历筛选详情页插件
 */
public class ResumeFilterInfoIRPlugin extends AbstractFormPlugin implements TabSelectListener {

    private static final String CANDPIC = "candpic"; //候选人图片
    private static final String LBLNAME = "lblname"; //候选人姓名
    private static final String LBLNUMBER = "lblnumber"; //候选人手机号
    private static final String LBLBASICINFO = "lblbasicinfo"; //性别年龄基本信息
    private static final String LBLPOSNAME = "lblposname"; //应聘职位
    private static final String LBLPOSBUNAME = "lblposbuname"; //应聘组织
    private static final String LBLADMIN = "lbladmin"; //招聘维护可见人
    private static final String LBLCURLINKSTATUS = "lblcurlinkstatus"; //当前所处环节
    private static final String TABPAGEAP = "tabpageap"; //简历tab
    private static final String APPRESUME = "appresume"; //简历tab之 应聘简历
    private static final String EVALUATEDINFO = "evaluatedinfo"; //简历tab之 筛选反馈
    private static final String ADMINORG = "adminorg"; //行政组织
    private static final String RESUMESTOADD = "resumestoadd";
    private static final String FILTERFEEDBACK = "filterfeedback";
    private static final String FILTERHANDLEPEOPLE_ID = "filterhandlepeople_id";

    private static final String TOOLBARP = "tbmain";
    private static final String APPFILEID = "appFileId";
    private static final String RESTASKID = "resTaskId";
    private static final String PKID = "pkId";
    private static final String TASKID = "taskId"; // 任务ID
    private static final String KEY_HEAD_LAP = "head_lap";
    /**
     * Initial capacity of the handler map.
     */
    private static final Integer INITIAL_CAPACITY = 16;

    /**
     * App id for which getTaskId falls back to the id of the bound data entity.
     */
    private static final String WF_APPID = "wftask";



    /**
     * This map is static, so it is shared by every instance; each new plugin replaces the
     * "tblrefresh" entry with a lambda bound to itself, which means a click can refresh the most
     * recently created page rather than this one.
     */
    // 修复：原为 static，所有页面共用一份，最后创建的插件覆盖 tblrefresh，点刷新会刷新最新打开的页面而非本页
    private Map<String, Consumer> clickEventMap = new HashMap<>(INITIAL_CAPACITY);



    /**
     * The map is an instance field, so each plugin instance registers its own refresh handler. A
     * tblrefresh click therefore updates only the page that owns this plugin.
     */
    public ResumeFilterInfoIRPlugin() {
        clickEventMap.put("tblrefresh", evt -> this.refreshPage());
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without these registrations, itemClick would not run for tbmain items and tabSelected
        // would not run for tabap.
        this.<Toolbar>getControl(TOOLBARP).addItemClickListener(this); //工具栏添加监听器
        this.<Tab>getControl("tabap").addTabSelectListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Item keys with no entry in the map are ignored after the default handling in super.
        Consumer consumer = clickEventMap.get(evt.getItemKey());
        if (consumer == null) {
            return;
        }
        consumer.accept(evt);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        final Tab tab = getControl("tabap");
        // The feedback tab is activated before any checks, so it stays selected even if loading
        // fails below.
        tab.activeTab("evaluatedinfo"); // 切到筛选反馈

        Long resTaskId = getTaskId();

        if (resTaskId == null) {
            getView().showErrorNotification(ResManager.loadKDString("筛选任务ID不能为空！", "ResumeFilterInfoPlugin_1", "tsc-tsrbs-formplugin", new Object[0]));
            return;
        }

        DynamicObject resFiTaskObject = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.queryOne(resTaskId);
        // A task handled by another user gets the same message as a missing task, so the page does
        // not reveal whether the task exists.
        if (resFiTaskObject == null || TSCRequestContext.getUserId() != resFiTaskObject.getLong(FILTERHANDLEPEOPLE_ID)){ // 简历筛选任务数据不存在或者权限不够
            getView().showErrorNotification(ResManager.loadKDString("筛选任务数据不存在！", "ResumeFilterInfoPlugin_2", "tsc-tsrbs-formplugin", new Object[0]));
            return;
        }

        this.initView(resFiTaskObject);
    }


    /**
     * Tries the sources in order. First the "id" custom param from the list, then the
     * BillShowParameter pkId (null counts as 0), then the taskId param mapped through
     * getNodeIdByBusinesskey, and for the wftask app the bound entity's id. For example, an id
     * param of "1001" returns 1001 at once. A result of 0 is treated as absent and returned as
     * null.
     */
    public Long getTaskId() {
        // 列表和卡片的取值不一样
        Object id = getView().getFormShowParameter().getCustomParam("id"); // 从列表获取任务ID
        Long taskId = null;
        if (id != null) {
            taskId = Long.valueOf(String.valueOf(id));
        }

        if (taskId != null) {
            return taskId;
        }

        FormShowParameter formShowParameter = getView().getFormShowParameter();
        if (formShowParameter instanceof BillShowParameter) {
            String pkId = Optional.ofNullable(((BillShowParameter) getView().getFormShowParameter()).getPkId()).map(String::valueOf).orElse("0");
            taskId = Long.valueOf(pkId);
        } else {
            taskId = 0L;
        }

        if (taskId.longValue() != 0) {
            return taskId;
        }

        Long freeTaskId = (Long) getView().getFormShowParameter().getCustomParam(TASKID);
        if (freeTaskId != null) {
            taskId = ResumerFilterBiz.init().getNodeIdByBusinesskey(freeTaskId);
        }

        // 根据应用ID来取简历筛选数据
        String appId = getView().getFormShowParameter().getAppId();
        if (WF_APPID.equals(appId) && taskId.longValue() == 0 ) {
            taskId = this.getModel().getDataEntity().getLong("id");
        }

        return taskId.longValue() == 0 ? null : taskId;
    }


    public void initView(DynamicObject resFiTaskObject) {
        // A missing resume or application file throws KDBizException, which stops the rest of the
        // page setup.
        long resumeObjectId = resFiTaskObject.getLong("candidate");
        DynamicObject resumeObject = ResumeFilterHelper.getInstance().getRsmById(resumeObjectId);

        if (resumeObject == null) {
            throw new KDBizException("Candidate data is null");
        }

        DynamicObject appfileObject = resFiTaskObject.getDynamicObject("appfile");
        if (appfileObject == null) {
            throw new KDBizException("AppFile data is null");
        }

        // The recommender can be null, in which case initHead returns without drawing the header.
        DynamicObject referencesObject = resFiTaskObject.getDynamicObject("filterrecommender");

        // 左
        this.initHead(appfileObject.getLong("id"), referencesObject, resFiTaskObject.getPkValue());

        // 右侧
        this.initTab(resumeObject, appfileObject.getLong("id"));

        //反馈状态为3时打开反馈详情页，否则打开反馈页
        int filterfeedbackstatus = resFiTaskObject.getInt("filterfeedbackstatus");
        // The embedded feedback form receives the task id as a string under resTaskId.
        initFormShowParameter(resFiTaskObject.getString("id"), RESTASKID, FILTERFEEDBACK, filterfeedbackstatus == Integer.parseInt("3") ? "tsirm_rsmflfeedbackinfoir" : "tsirm_rsmflfeedbackir");
    }


    public void initHead(long appFileId, DynamicObject referencesObject, Object pkValue) {
        if (referencesObject == null) {
            return;
        }

        // The org id is read from the shared distributed cache, keyed by the recommender id. A
        // missing or empty value leaves orgId null; a non-numeric value makes parseLong throw.
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        String org = (String)cache.get("RESSCR_REFERENCES_ID:" + referencesObject.getLong("id"));
        Long orgId = null;
        if (HRStringUtils.isNotEmpty(org)){
            orgId = Long.parseLong(org);
        }
        AppFileFormHelper.showAppFileHeaderFormForInterView(getView(), appFileId, KEY_HEAD_LAP, orgId, pkValue, "resumeFilter"); // 左侧头部
    }

    private void refreshPage() {
        // Re-renders this view only; it does not reload the task or rebuild the embedded forms.
        getView().updateView();
    }

    public void initTab(DynamicObject resumeObject, long appFileId) {
        resumeObject.getString(RESUMESTOADD);
        // Hides the tabpageap control before the embedded forms are shown.
        getView().setVisible(false, TABPAGEAP); // tab页
        this.initAppPage(resumeObject); // 应聘简历
        // The feedback list is keyed by the application-file id, not by the task id.
        this.initFormShowParameter(appFileId, APPFILEID, EVALUATEDINFO, "tsirm_rsmflfeedbacklistir"); // 筛选反馈
    }

    public void initAppPage(DynamicObject resumeObject) {
        // Opens the candidate's resume layout read-only inside the appresume container, with the
        // candidate id as its primary key.
        BaseShowParameter appResShowParameter = new BaseShowParameter();
        appResShowParameter.setPkId(resumeObject.getLong("id")); // 候选人id
        appResShowParameter.setFormId("tsirm_srrsm_layout");
        appResShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        appResShowParameter.getOpenStyle().setTargetKey(APPRESUME);
        appResShowParameter.setStatus(OperationStatus.VIEW);
        appResShowParameter.setCustomParam("pagestatussign", "see"); // 设置页面查看动态
        this.getView().showForm(appResShowParameter);
    }


    /**
     * Shared opener for embedded forms: it passes exactly one custom parameter, name with value,
     * and shows the form inside the container named by targetKey.
     */
    public void initFormShowParameter(Object value, String name, String targetKey, String formId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCustomParam(name, value);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        getView().showForm(showParameter);
    }


    /**
     * The tab listener is registered, but selecting a tab triggers no extra loading.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
    }
}
