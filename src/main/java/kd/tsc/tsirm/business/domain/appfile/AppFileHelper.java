/*
 * Central helper for applicant archives (tsirm_appfilemdl). It loads archives and related records
 * (status trace, stage trace, employee, recruitment process) and maps filestatus codes to display
 * text and yes/no checks. It also formats durations and gates archive operations by the current
 * user's permissions. Every method is static and stateless, and most take ids or a loaded archive
 * and run their own queries. getEndDateByStatus and calDuration work as a pair: the first finds
 * when an archive left the process, and the second turns a span into text.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

/**
 * 应聘档案查询与校验。
 */
public class AppFileHelper {

    private static final String APP_FILE = "tsirm_appfilemdl";

    /**
     * 档案状态变更记录：档案 appfile 在 operatetime 变为状态 newfilestatus
     */
    private static final String FILE_STATUS_RECORD = "tsirm_appfilestattrace";

    /**
     * Milliseconds per minute, the unit calDuration divides by first.
     */
    private static final long MINUTE = 60 * 1000L;

    public static DynamicObject queryOne(Long appFileId) {
        return new HRBaseServiceHelper(APP_FILE).queryOne(appFileId);
    }

    /**
     * 按 id 取应聘档案的这些字段（"a,b.c"），没有时为 null。
     */
    public static DynamicObject queryOne(Long appFileId, String selectFields) {
        // Selects only the given fields and returns the first row, or null when no archive has
        // that id.
        DynamicObject[] appFiles = new HRBaseServiceHelper(APP_FILE).queryOriginalArray(selectFields,
                new QFilter[] {new QFilter("id", "=", appFileId)});
        return appFiles.length == 0 ? null : appFiles[0];
    }

    /**
     * 档案的状态变更记录（整行）。
     */
    public static DynamicObject[] getAppFileStatTrackRecord(Long appFileId) {
        return new HRBaseServiceHelper(FILE_STATUS_RECORD).query("id", new QFilter[] {new QFilter("appfile", "=", appFileId)});
    }

    /**
     * 档案的阶段状态跟踪记录（tsirm_appfiletrace，整行）。
     */
    public static DynamicObject[] getAppFileTrackRecord(Long appFileId) {
        return new HRBaseServiceHelper("tsirm_appfiletrace").query("id", new QFilter[] {new QFilter("appfile", "=", appFileId)});
    }

    /**
     * selectFields is a comma-separated list. Ids that match no archive give no row, so the result
     * can be shorter than the input.
     */
    public static DynamicObject[] queryAppFiles(List<Long> appFileIds, String selectFields) {
        return new HRBaseServiceHelper(APP_FILE).queryOriginalArray(selectFields, new QFilter[] {new QFilter("id", "in", appFileIds)});
    }

    /**
     * 应聘档案对应的人员 id（档案的标准简历所属员工的人员），没有人员的档案跳过。
     */
    public static List<Long> getAppFilePid(List<Long> appFileIds) {
        List<Long> pids = new ArrayList<>(appFileIds.size());
        // Makes one employee query per archive. An archive whose stdrsm.empid finds no employee
        // adds nothing, and the result is not deduplicated.
        for (DynamicObject appFile : queryAppFiles(appFileIds, "id,stdrsm.empid")) {
            DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOne(appFile.getLong("stdrsm.empid"));
            if (employee != null) {
                pids.add(employee.getLong("person"));
            }
        }
        return pids;
    }

    /**
     * 档案状态的名称；未知的状态为其编码。
     */
    public static String getFileStatusDesc(DynamicObject appFile) {
        String fileStatus = appFile.getString("filestatus");
        // A null status is switched on "" so the switch does not throw. It then falls to default,
        // which returns null.
        switch (fileStatus == null ? "" : fileStatus) {
            case AppFileConstants.APP_FILE_STATUS_IN:
                return ResManager.loadKDString("流程中", "AppFileHelper_0", "tsc-tsirm-business");
            case AppFileConstants.APP_FILE_STATUS_INVALID:
                return ResManager.loadKDString("已失效", "AppFileHelper_1", "tsc-tsirm-business");
            case AppFileConstants.APP_FILE_STATUS_TBEMP:
                return ResManager.loadKDString("待入职", "AppFileHelper_4", "tsc-tsirm-business");
            case AppFileConstants.APP_FILE_STATUS_EMPED:
                return ResManager.loadKDString("已入职", "AppFileHelper_5", "tsc-tsirm-business");
            case AppFileConstants.APP_FILE_STATUS_ENDEMP:
                return ResManager.loadKDString("终止入职", "AppFileHelper_6", "tsc-tsirm-business");
            case AppFileConstants.APP_FILE_STATUS_OUT:
                return ResManager.loadKDString("已淘汰", "AppFileHelper_7", "tsc-tsirm-business");
            case AppFileConstants.APP_FILE_STATUS_EXPIRED:
                return ResManager.loadKDString("已过期", "AppFileHelper_8", "tsc-tsirm-business");
            default:
                return fileStatus;
        }
    }

    /**
     * 当前用户是否有应聘档案上该操作的权限，没有时在页面上提示。
     */
    public static boolean hasPerm(AppFileOperateEnum operate, IFormView view) {
        // Uses the user of the current RequestContext and checks the operation's right key on the
        // archive entity.
        boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "tsirm", APP_FILE, operate.getOpRightKey());
        if (!hasPerm) {
            view.showErrorNotification(String.format(ResManager.loadKDString("您没有“%s”的操作权限。", "AppFileHelper_2", "tsc-tsirm-business"),
                    AppFileOperateEnum.getOpName(operate.getOpRightKey())));
        }
        return hasPerm;
    }

    /**
     * 每个档案的候选人、职位、公司与行政组织，bizobj 为档案 id。
     */
    public static List<Map<String, Object>> getPositionByAppFileIds(List<Long> appFileIds) {
        DynamicObject[] appFiles = queryAppFiles(appFileIds, "id,name,position.name,position.createorg.name,position.adminorg");
        List<Map<String, Object>> result = new ArrayList<>(appFiles.length);
        for (DynamicObject appFile : appFiles) {
            // Capacity 8 holds the five keys without resizing.
            Map<String, Object> info = new HashMap<>(8);
            info.put("bizobj", appFile.getLong("id"));
            info.put("appfilename", appFile.getString("name"));
            info.put("positionname", appFile.getString("position.name"));
            info.put("companyname", appFile.getString("position.createorg.name"));
            // adminorg is stored as returned by get, not converted to a name.
            info.put("adminorg", appFile.get("position.adminorg"));
            result.add(info);
        }
        return result;
    }

    /**
     * 档案状态是否为流程中。
     */
    public static boolean isInProcess(String fileStatus) {
        return AppFileConstants.APP_FILE_STATUS_IN.equals(fileStatus);
    }

    /**
     * 档案是否已失效。
     */
    public static boolean isInvalid(DynamicObject appFile) {
        return AppFileConstants.APP_FILE_STATUS_INVALID.equals(appFile.getString("filestatus"));
    }

    /**
     * 档案是否已淘汰。
     */
    public static boolean isOut(DynamicObject appFile) {
        return AppFileConstants.APP_FILE_STATUS_OUT.equals(appFile.getString("filestatus"));
    }

    /**
     * 可否再次投递该档案的职位：档案已失效、已淘汰、已终止入职或已过期时可以；投递尚未成档（没有档案）时不可。
     */
    public static boolean isCanDeliveryAppFile(DynamicObject appFile) {
        // The null check comes first, so a missing archive returns false before any status is
        // read.
        return appFile != null && (isInvalid(appFile) || isOut(appFile) || isEndEmployed(appFile)
                || AppFileConstants.APP_FILE_STATUS_EXPIRED.equals(appFile.getString("filestatus")));
    }

    /**
     * 档案是否已终止入职。
     */
    public static boolean isEndEmployed(DynamicObject appFile) {
        return AppFileConstants.APP_FILE_STATUS_ENDEMP.equals(appFile.getString("filestatus"));
    }

    /**
     * 招聘流程的各阶段，按流程中的顺序，每行有阶段 id（entryentity.rqmtstg.id）与名称（entryentity.rqmtstg.name）；流程不存在时为空。
     */
    public static DynamicObjectCollection getProcStagesByProcId(Long procId) {
        DynamicObjectCollection stages = new DynamicObjectCollection();
        DynamicObject process = new HRBaseServiceHelper("tsrbd_rqmtproc").queryOne(procId);
        if (process == null) {
            return stages;
        }
        HRBaseServiceHelper stageHelper = new HRBaseServiceHelper("tsrbd_rqmtstg");
        // Stages follow the process entry order, with one stage query per entry.
        for (DynamicObject entry : (DynamicObjectCollection) process.get("entryentity")) {
            DynamicObject stage = stageHelper.queryOne(entry.getLong("rqmtstg"));
            // Each row uses the dotted keys that a query on tsrbd_rqmtproc would return, so
            // callers can read it the same way.
            DynamicObject row = new DynamicObject("tsrbd_rqmtproc#query");
            row.set("entryentity.rqmtstg.id", stage.getLong("id"));
            row.set("entryentity.rqmtstg.name", stage.getString("name"));
            stages.add(row);
        }
        return stages;
    }

    /**
     * 档案离开流程的时间：流程中的档案为 null，其他状态为最近一次变为当前状态的时间（没有记录时为 null）。
     */
    public static Date getEndDateByStatus(DynamicObject appFile) {
        String fileStatus = appFile.getString("filestatus");
        // An archive still in process has no end, so the status trace is not queried.
        if (isInProcess(fileStatus)) {
            return null;
        }
        // Only trace rows whose new status equals the current one are read. Sorting by operatetime
        // descending puts the latest first.
        DynamicObjectCollection records = QueryServiceHelper.query(FILE_STATUS_RECORD, "operatetime",
                new QFilter[] {new QFilter("appfile", "=", appFile.getLong("id")), new QFilter("newfilestatus", "=", fileStatus)},
                "operatetime desc");
        return records.isEmpty() ? null : (Date) records.get(0).get("operatetime");
    }

    /**
     * 两个时间之间的时长，如 "1d2h15min"、"5h30min"，不足一分钟的舍去。
     */
    public static String calDuration(Date startDate, Date endDate) {
        // Subtracts start from end in milliseconds, so endDate must be the later date.
        return calDuration(endDate.getTime() - startDate.getTime());
    }

    /**
     * 毫秒数表示的时长，如 "1d2h15min"、"5h30min"，不足一分钟的舍去。
     */
    public static String calDuration(Long duration) {
        // Whole minutes first. Example: 95,700,000 ms is 1595 minutes, which is 1 day with 155
        // minutes left, i.e. 2 hours 35 minutes, giving "1d2h35min".
        long minutes = duration / MINUTE;
        long days = minutes / (24 * 60);
        String hourMinute = minutes % (24 * 60) / 60 + "h" + minutes % 60 + "min";
        // The day part is dropped when zero, so 330 minutes gives "5h30min".
        return days > 0 ? days + "d" + hourMinute : hourMinute;
    }

    /**
     * 隐藏当前用户没有权限的档案操作按钮；已隐藏的按钮不再判断，新隐藏的按钮加入 hideCtrlKey。
     */
    public static void checkAppFilePermAndSetVisible(IFormView view, Set<String> hideCtrlKey) {
        long userId = RequestContext.get().getCurrUserId();
        List<String> noPermCtrlKeys = new ArrayList<>();
        for (AppFileOperateEnum operate : AppFileOperateEnum.values()) {
            // Keys already in hideCtrlKey are skipped, which saves a permission call per hidden
            // button.
            if (!hideCtrlKey.contains(operate.getCtrlKey())
                    && !PermissionServiceHelper.checkPermission(userId, "tsirm", APP_FILE, operate.getOpRightKey())) {
                noPermCtrlKeys.add(operate.getCtrlKey());
            }
        }
        if (!noPermCtrlKeys.isEmpty()) {
            // All denied buttons are hidden in one call. Adding them to hideCtrlKey lets a later
            // call skip them.
            view.setVisible(false, noPermCtrlKeys.toArray(new String[0]));
            hideCtrlKey.addAll(noPermCtrlKeys);
        }
    }

    /**
     * 在新页签中打开职位的查看页面。
     */
    public static void showPositionFormView(Long positionId, IFormView view) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tsirm_position_view");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Opens in view status with the position as the primary key, so the page shows that
        // position read-only.
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setPkId(positionId);
        view.showForm(showParameter);
    }

    /**
     * 提示当前用户没有该职位的查看权限。
     */
    public static void showErrorNotification(DynamicObject position, IFormView view) {
        view.showErrorNotification(String.format(ResManager.loadKDString("您暂无职位“%s”的查看权限，可联系职位负责人。",
                "AppFileHelper_3", "tsc-tsirm-business"), position.getString("name")));
    }
}
