package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

/**
 * 应聘档案查询与校验。
 */
public class AppFileHelper {

    private static final String APP_FILE = "tsirm_appfilemdl";

    public static DynamicObject queryOne(Long appFileId) {
        return new HRBaseServiceHelper(APP_FILE).queryOne(appFileId);
    }

    public static DynamicObject[] queryAppFiles(List<Long> appFileIds, String selectFields) {
        return new HRBaseServiceHelper(APP_FILE).queryOriginalArray(selectFields, new QFilter[] {new QFilter("id", "in", appFileIds)});
    }

    /**
     * 档案状态的名称。
     */
    public static String getFileStatusDesc(DynamicObject appFile) {
        String fileStatus = appFile.getString("filestatus");
        if (AppFileConstants.APP_FILE_STATUS_IN.equals(fileStatus)) {
            return ResManager.loadKDString("流程中", "AppFileHelper_0", "tsc-tsirm-business");
        }
        if (AppFileConstants.APP_FILE_STATUS_INVALID.equals(fileStatus)) {
            return ResManager.loadKDString("已失效", "AppFileHelper_1", "tsc-tsirm-business");
        }
        return fileStatus;
    }

    /**
     * 当前用户是否有应聘档案上该操作的权限，没有时在页面上提示。
     */
    public static boolean hasPerm(AppFileOperateEnum operate, IFormView view) {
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
        DynamicObject[] appFiles = queryAppFiles(appFileIds, "id,name,position.name,position.org.name,position.adminorg");
        List<Map<String, Object>> result = new ArrayList<>(appFiles.length);
        for (DynamicObject appFile : appFiles) {
            Map<String, Object> info = new HashMap<>(8);
            info.put("bizobj", appFile.getLong("id"));
            info.put("appfilename", appFile.getString("name"));
            info.put("positionname", appFile.getString("position.name"));
            info.put("companyname", appFile.getString("position.org.name"));
            info.put("adminorg", appFile.get("position.adminorg"));
            result.add(info);
        }
        return result;
    }
}
