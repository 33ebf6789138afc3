package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.HashMap;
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
 * 应聘档案的流程锁定：锁定记录（tsirm_appfileflowlock）的 appfile 为被锁定的档案，lockstatus 为锁定状态。
 */
public class AppFileFlowLockHelper {

    private static final String FLOW_LOCK = "tsirm_appfileflowlock";

    /**
     * 锁定状态：灰色锁定
     */
    private static final String GRAY_LOCK = "2";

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
            flowLockData.put(flowLock.getLong("appfile"), flowLock.getString("lockstatus"));
        }
        return flowLockData;
    }

    /**
     * 灰色锁定的档案 id。
     */
    public static List<Long> getGrayLockAppFileIdList() {
        List<Long> appFileIds = new ArrayList<>();
        for (DynamicObject flowLock : new HRBaseServiceHelper(FLOW_LOCK).queryOriginalArray("appfile",
                new QFilter[] {new QFilter("lockstatus", "=", GRAY_LOCK)})) {
            appFileIds.add(flowLock.getLong("appfile"));
        }
        return appFileIds;
    }

    /**
     * 弹出档案的流程锁定详情，锁定记录以参数 data 传入。
     */
    public static void showFlowLockInfoPage(Long appFileId, IFormView view) {
        DynamicObject[] flowLocks = new HRBaseServiceHelper(FLOW_LOCK).query("id,appfile,locktime,autounlocktime,locker,lockstatus",
                new QFilter[] {new QFilter("appfile", "=", appFileId)});
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_appfileflowlockinfo");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("data", SerializationUtils.toJsonString(flowLocks));
        view.showForm(showParameter);
    }
}
