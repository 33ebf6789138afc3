/*
 * Reads and shows the flow-lock records of applicant archives. getGrayLockAppFileIdList lists
 * every gray-locked archive, and checkAppFileIsGrayLock intersects that list with the caller's ids
 * to build blocking messages, using AppFileHelper.queryAppFiles for names. showFlowLockInfoPage
 * serialises one archive's lock records to JSON and opens tsirm_appfileflowlockinfo as a modal
 * form. No state is held between calls.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘档案的流程锁定：锁定记录（tsirm_appfileflowlock）的 appfile 为被锁定的档案，lockstatus 为锁定状态（1 锁定，2 灰色锁定），
 * 另有锁定人 locker、锁定时间 locktime、自动解锁时间 autounlocktime。
 */
public class AppFileFlowLockHelper {

    private static final String FLOW_LOCK = "tsirm_appfileflowlock";

    /**
     * 锁定状态：灰色锁定
     */
    private static final String GRAY_LOCK = "2";

    /**
     * The same list supplies the select string and the keys of each serialised row, which keeps
     * the two in step.
     */
    private static final String[] FLOW_LOCK_FIELDS = {"id", "appfile", "locktime", "autounlocktime", "locker", "lockstatus"};

    /**
     * 这些档案中被锁定的档案的锁定状态，按档案 id 取；没有锁定的档案不在其中。
     */
    public static Map<Long, String> getFlowLockData(List<DynamicObject> appFiles) {
        List<Long> appFileIds = new ArrayList<>(appFiles.size());
        for (DynamicObject appFile : appFiles) {
            appFileIds.add(appFile.getLong("id"));
        }
        Map<Long, String> flowLockData = new HashMap<>(appFileIds.size());
        for (DynamicObject flowLock : new HRBaseServiceHelper(FLOW_LOCK).queryOriginalArray("appfile,lockstatus",
                new QFilter[] {new QFilter("appfile", "in", appFileIds)})) {
            // If an archive has several lock records, later rows overwrite earlier ones, so only
            // one status per archive survives.
            flowLockData.put(flowLock.getLong("appfile"), flowLock.getString("lockstatus"));
        }
        return flowLockData;
    }

    /**
     * 灰色锁定的档案 id。
     */
    public static List<Long> getGrayLockAppFileIdList() {
        // Gray-locked archives are read with no other condition, across all archives.
        List<Long> appFileIds = new ArrayList<>();
        for (DynamicObject flowLock : new HRBaseServiceHelper(FLOW_LOCK).queryOriginalArray("appfile",
                new QFilter[] {new QFilter("lockstatus", "=", GRAY_LOCK)})) {
            appFileIds.add(flowLock.getLong("appfile"));
        }
        return appFileIds;
    }

    /**
     * 灰色锁定档案的提示：没有时为空；一个档案时一条；多个时为标题和列出档案名的详情两条。
     */
    public static List<String> checkAppFileIsGrayLock(List<Long> appFileIds, String opName) {
        // The lock list is copied before retainAll, so only the requested ids that are gray locked
        // remain.
        List<Long> grayLockIds = new ArrayList<>(getGrayLockAppFileIdList());
        grayLockIds.retainAll(appFileIds);
        List<String> msgList = new ArrayList<>(2);
        if (grayLockIds.isEmpty()) {
            return msgList;
        }
        List<String> names = new ArrayList<>(grayLockIds.size());
        for (DynamicObject appFile : AppFileHelper.queryAppFiles(grayLockIds, "id,name")) {
            names.add(appFile.getString("name"));
        }
        // One name gives a single message. Example: names X and Y with opName "archive" give a
        // count message for 2, followed by "X、Y" as the detail line.
        if (names.size() == 1) {
            msgList.add(String.format(kd.bos.dataentity.resource.ResManager.loadKDString("%1$s已被灰色锁定，不能%2$s。",
                    "AppFileFlowLockHelper_0", "tsc-tsirm-business"), names.get(0), opName));
        } else {
            msgList.add(String.format(kd.bos.dataentity.resource.ResManager.loadKDString("%1$s个候选人已被灰色锁定，不能%2$s。",
                    "AppFileFlowLockHelper_1", "tsc-tsirm-business"), names.size(), opName));
            msgList.add(String.join("、", names));
        }
        return msgList;
    }

    /**
     * 弹出档案的流程锁定详情：参数 data 为该档案锁定记录的 JSON 文本（每条记录的字段值，引用为 id）。
     */
    public static void showFlowLockInfoPage(Long appFileId, IFormView view) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject flowLock : new HRBaseServiceHelper(FLOW_LOCK).queryOriginalArray(String.join(",", FLOW_LOCK_FIELDS),
                new QFilter[] {new QFilter("appfile", "=", appFileId)})) {
            // LinkedHashMap keeps the keys in FLOW_LOCK_FIELDS order, so the JSON lists them in
            // that order.
            Map<String, Object> row = new LinkedHashMap<>(FLOW_LOCK_FIELDS.length);
            for (String field : FLOW_LOCK_FIELDS) {
                row.put(field, flowLock.get(field));
            }
            data.add(row);
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_appfileflowlockinfo");
        // Modal, so the lock details must be closed before the calling page can be used again.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The records travel as a JSON string in custom parameter data, which the opened form has
        // to parse.
        showParameter.setCustomParam("data", SerializationUtils.toJsonString(data));
        view.showForm(showParameter);
    }
}
