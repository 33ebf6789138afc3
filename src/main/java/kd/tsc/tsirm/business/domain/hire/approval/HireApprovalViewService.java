/*
 * Static handlers that a hire approval form calls with its view and model. They set the candidate
 * on a new bill and show the assessment tab. They validate the post pattern and the field it
 * requires, and copy related ids when the position or job changes. They also build F7 selection
 * filters. The form decides the call order. refId is shared by the change handlers to turn an
 * empty reference into null. Two private builders hold the filter logic shared by the org-based
 * and job-range lookups.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.appfile.form.AppFileTabHelper;
import kd.tsc.tsirm.common.enums.hire.PositiontypeEnum;

/**
 * 录用审批单页面的数据与联动：候选人信息、岗位职位信息的带出、校验与选择过滤。
 */
public class HireApprovalViewService {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * Tab hidden when there is no candidate, and passed with the two panel keys to
     * AppFileTabHelper.
     */
    private static final String TAB_EVAL = "tabevalinfo";

    private static final String PANEL_INTERVIEW = "panel_interview";

    private static final String PANEL_FILTER = "panel_filterfeedback";

    /**
     * 新建单据的初始数据：候选人取本页已选的（页面缓存 appFileSelect），否则取打开参数 appFileId；再显示候选人信息。
     */
    public static void initHireApprovalData(IFormView view, IDataModel model) {
        // The page cache is checked first, so a candidate picked on this page replaces the one
        // passed when the page was opened.
        Object appFileId = view.getPageCache().get("appFileSelect");
        if (appFileId == null) {
            appFileId = view.getFormShowParameter().getCustomParam("appFileId");
        }
        if (appFileId != null) {
            // Converted through toString, so a string or a number is accepted; a non-numeric value
            // throws NumberFormatException.
            model.setValue("appfile", Long.valueOf(appFileId.toString()));
        }
        // Called even when no candidate was set, so the evaluation tab gets hidden.
        setHireInfo(view, model);
    }

    /**
     * 显示单据候选人的测评信息（面试评价、筛选反馈）；还没有候选人时隐藏该页签。
     */
    public static void setHireInfo(IFormView view, IDataModel model) {
        DynamicObject appFile = (DynamicObject) model.getValue("appfile");
        if (appFile == null) {
            view.setVisible(false, TAB_EVAL);
            return;
        }
        // The tab is built for the file's id in VIEW status.
        AppFileTabHelper.initAssessTab(TAB_EVAL, PANEL_INTERVIEW, PANEL_FILTER, appFile.getLong("id"), view, OperationStatus.VIEW);
    }

    /**
     * 保存、提交前的校验：须选了用工类型，并填了该类型对应的岗位、标准岗位或职位；不通过时提示原因并返回 false。
     */
    public static boolean verifyPositionAndJob(IFormView view, IDataModel model) {
        Object postPattern = model.getValue("postpattern");
        String field = null;
        String caption = null;
        // Codes are compared with equals; null or any value outside the three enum codes counts as
        // no post pattern chosen.
        if (PositiontypeEnum.POS.getCode().equals(postPattern)) {
            field = "position";
            caption = ResManager.loadKDString("岗位", "HireApprovalViewService_0", PROJECT);
        } else if (PositiontypeEnum.STDPOS.getCode().equals(postPattern)) {
            field = "stposition";
            caption = ResManager.loadKDString("标准岗位", "HireApprovalViewService_1", PROJECT);
        } else if (PositiontypeEnum.JOB.getCode().equals(postPattern)) {
            field = "job";
            caption = ResManager.loadKDString("职位", "HireApprovalViewService_2", PROJECT);
        }
        if (field == null) {
            view.showErrorNotification(ResManager.loadKDString("请选择用工类型。", "HireApprovalViewService_3", PROJECT));
            return false;
        }
        if (model.getValue(field) == null) {
            // The caption fills %s, e.g. position type POS with no position gives 请填写“岗位”。
            view.showErrorNotification(ResManager.loadKDString("请填写“%s”。", "HireApprovalViewService_4", PROJECT, caption));
            return false;
        }
        return true;
    }

    /**
     * 新建单据还没选用工类型时，隐藏岗位、标准岗位和职位，待选了用工类型再按类型显示。
     */
    public static void handelPositionJobInfoVisibleAndEnableForAdd(IFormView view, IDataModel model) {
        Object postPattern = model.getValue("postpattern");
        // Applies only to a new bill whose post pattern is null or empty; on edit or view,
        // visibility is left unchanged.
        if (OperationStatus.ADDNEW.equals(view.getFormShowParameter().getStatus()) && (postPattern == null || "".equals(postPattern))) {
            view.setVisible(false, "position", "stposition", "job");
        }
    }

    /**
     * 岗位或标准岗位变化时带出其职位；清空时清空职位。rowIndex 为表体行号，这些表头字段为 null。
     */
    public static void handlePositionChange(IFormView view, IDataModel model, Integer rowIndex, Object newValue, Object oldValue) {
        // refId gives null when the position is cleared or has no job, so the job field is cleared
        // rather than set to 0.
        model.setValue("job", refId((DynamicObject) newValue, "job"));
    }

    /**
     * 岗位变化时带出其行政组织到组织；清空时清空组织。
     */
    public static void handlePositionChangeForAdminOrg(IFormView view, IDataModel model, Object newValue, Object oldValue) {
        model.setValue("org", refId((DynamicObject) newValue, "adminorg"));
    }

    /**
     * 职位变化时带出其职位体系，并清空职级、职等（须在新职位的范围内重选）。rowIndex 为表体行号，这些表头字段为 null。
     */
    public static void handleJobChange(IFormView view, IDataModel model, Integer rowIndex, Object newValue, Object oldValue) {
        // Level and grade are cleared because F7 filters for them depend on the job's range (see
        // jobRangeFilters).
        model.setValue("jobscm", refId((DynamicObject) newValue, "jobscm"));
        model.setValue("joblevel", null);
        model.setValue("jobgrade", null);
    }

    /**
     * 职位变化时带出其职位序列、职位族和职位类。
     */
    public static void handelJobChangeForClassFamilySeq(IFormView view, IDataModel model, Object newValue, Object oldValue) {
        DynamicObject job = (DynamicObject) newValue;
        model.setValue("jobseq", refId(job, "jobseq"));
        model.setValue("jobfamily", refId(job, "jobfamily"));
        model.setValue("jobclass", refId(job, "jobclass"));
    }

    /**
     * 岗位类型的选择过滤：只取启用的。
     */
    public static List<QFilter> handlePosttypeF7Select() {
        List<QFilter> filters = new ArrayList<>();
        // enable is compared with the string "1".
        filters.add(new QFilter("enable", "=", "1"));
        return filters;
    }

    /**
     * 社保地区的选择过滤：启用的、候选人档案所属组织（createorg）的。
     */
    public static List<QFilter> handleSocAreaF7(Long appFileId) {
        return appFileOrgFilters(appFileId);
    }

    /**
     * 职位体系的选择过滤：启用的、候选人档案所属组织（createorg）的。
     */
    public static List<QFilter> handleJobScmF7(Long appFileId) {
        return appFileOrgFilters(appFileId);
    }

    /**
     * 职级的选择过滤：启用的，选了职位时在职位的最低、最高职级（joblevelseq）之间。
     */
    public static List<QFilter> handleJobLevelF7(IDataModel model) {
        return jobRangeFilters(model, "joblevel");
    }

    /**
     * 职等的选择过滤：启用的，选了职位时在职位的最低、最高职等（jobgradeseq）之间。
     */
    public static List<QFilter> handleJobGradeF7(IDataModel model) {
        return jobRangeFilters(model, "jobgrade");
    }

    /**
     * An unknown appFileId gives createorg 0, so the filter matches org 0 instead of being left
     * out.
     */
    private static List<QFilter> appFileOrgFilters(Long appFileId) {
        DynamicObject appFile = new HRBaseServiceHelper("tsirm_appfilemdl").queryOne(appFileId);
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("enable", "=", "1"));
        filters.add(new QFilter("createorg", "=", appFile == null ? 0L : appFile.getLong("createorg")));
        return filters;
    }

    private static List<QFilter> jobRangeFilters(IDataModel model, String field) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("enable", "=", "1"));
        // Without a job only the enable filter applies.
        DynamicObject job = (DynamicObject) model.getValue("job");
        if (job == null) {
            return filters;
        }
        // Field names are built from the argument: for joblevel it reads lowjoblevel and
        // highjoblevel and bounds joblevelseq, so low seq 3 and high seq 7 give 3 <= joblevelseq
        // <= 7; a missing bound is left out.
        DynamicObject low = job.getDynamicObject("low" + field);
        if (low != null) {
            filters.add(new QFilter(field + "seq", ">=", low.getInt(field + "seq")));
        }
        DynamicObject high = job.getDynamicObject("high" + field);
        if (high != null) {
            filters.add(new QFilter(field + "seq", "<=", high.getInt(field + "seq")));
        }
        return filters;
    }

    /**
     * A null row and an id of 0 both become null, so the target field is cleared instead of
     * receiving 0.
     */
    private static Long refId(DynamicObject row, String field) {
        long id = row == null ? 0L : row.getLong(field);
        return id == 0L ? null : id;
    }
}
