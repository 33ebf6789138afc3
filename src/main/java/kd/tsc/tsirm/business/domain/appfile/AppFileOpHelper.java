package kd.tsc.tsirm.business.domain.appfile;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.appfile.service.operation.AppFileOperateService;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

/**
 * 应聘档案操作的页面交互。
 */
public class AppFileOpHelper {

    /**
     * 归档确认框确定后，对确认时的档案（页面缓存中的档案 id）执行归档操作。
     */
    public static void handleConfirmCallBack(MessageBoxClosedEvent evt, AbstractFormPlugin plugin) {
        if (evt.getResult() != MessageBoxResult.Yes || !AppFileOperateEnum.ARCHIVE.getOpRightKey().equals(evt.getCallBackId())) {
            return;
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue(AppFileOperateService.VAR_APP_FILE_IDS, plugin.getPageCache().get(AppFileOperateService.CACHE_OP_APP_FILE_IDS));
        plugin.getView().invokeOperation(AppFileOperateEnum.ARCHIVE.getOpRightKey(), option);
    }
}
