/*
 * Handles two page interactions for applicant archives. After the archive confirmation box, it
 * runs the archive operation with the ids kept in the page cache. It also opens a new interview
 * arrangement for selected archives. The archive id list must be written to the cache under
 * CACHE_OP_APP_FILE_IDS before the confirmation box is shown.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.appfile.service.operation.AppFileOperateService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

/**
 * 应聘档案操作的页面交互。
 */
public class AppFileOpHelper {

    /**
     * 归档确认框确定后，对确认时的档案（页面缓存中的档案 id）执行归档操作。
     */
    public static void handleConfirmCallBack(MessageBoxClosedEvent evt, AbstractFormPlugin plugin) {
        // Returns unless the user clicked Yes and the callback id is the archive right key, so
        // other confirmation boxes on the page are ignored.
        if (evt.getResult() != MessageBoxResult.Yes || !AppFileOperateEnum.ARCHIVE.getOpRightKey().equals(evt.getCallBackId())) {
            return;
        }
        OperateOption option = OperateOption.create();
        // The cached value is passed as stored, under the variable name that AppFileOperateService
        // reads.
        option.setVariableValue(AppFileOperateService.VAR_APP_FILE_IDS, plugin.getPageCache().get(AppFileOperateService.CACHE_OP_APP_FILE_IDS));
        plugin.getView().invokeOperation(AppFileOperateEnum.ARCHIVE.getOpRightKey(), option);
    }

    /**
     * 为这些档案新建面试安排：带上档案、第一个档案的职位与招聘阶段，在新页签打开。
     */
    public static void showFormArrangeInterview(List<Long> appFileIds, AbstractFormPlugin plugin) {
        // Position and stage come from the first archive only, so appFileIds must not be empty
        // (get(0) throws otherwise).
        DynamicObject appFile = new HRBaseServiceHelper("tsirm_appfilemdl").queryOne(appFileIds.get(0));
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsirm_argintv");
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The whole id list goes to the new form, while position and stage describe only the first
        // archive.
        parameter.setCustomParam("appFileId", appFileIds);
        parameter.setCustomParam("position", appFile.getDynamicObject("position").getLong("id"));
        parameter.setCustomParam("recrustg", appFile.get("recrustg.id"));
        plugin.getView().showForm(parameter);
    }
}
