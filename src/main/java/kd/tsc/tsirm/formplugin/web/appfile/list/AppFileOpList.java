/*
 * Candidate flow operation list that hands its toolbar clicks and its before, after and callback
 * stages of operations to the AppFileOperateService singleton. Before an item click,
 * AppFileListHelper checks that the clicked operation exists. After an operation, the result
 * message may be suppressed and the operation name is cached. Callbacks from opened pages and
 * confirm dialogs first pass a permission check, which receives the current selection. After a
 * callback is handled, the selection is cleared and the list refreshed. reload also refreshes
 * child views through AppFileListHelper.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.Set;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.appfile.service.operation.AppFileOperateService;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;

/**
 * @Description 候选人流转操作列表视图
 */
public class AppFileOpList extends HRCoreBaseList {
    /**
     * Operation keys that open a page; for these a partly successful result has its message hidden
     * in afterDoOperation.
     */
    private static final Set<String> OPEN_PAGE_OPS = Sets.newHashSet("eliminateright",
            "changestageright", "transferposright", "archiveright");

    @Override
    public void registerListener(EventObject object) {
        // Only items of the "tbmain" toolbar are registered, so only they reach beforeItemClick
        // and itemClick.
        addItemClickListeners("tbmain");
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
        // 校验当前操作是否存在
        AppFileListHelper.validateCurrOpIsExist(this, evt);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        AppFileOperateService.getInstance().handleItemClick(this, evt);
    }

    /**
     * 执行操作前处理
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        // An operation already cancelled by an earlier handler is not passed to the service.
        if (evt.isCancel()) {
            return;
        }
        AppFileOperateService.getInstance().handleOperateBefore(this, evt);
    }

    /**
     * 操作执行后回调
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        AppFileOperateService.getInstance().handleOperateAfter(this, afterDoOperationEventArgs);
        // 打开页面类操作部分成功时，不显示操作结果信息
        if (OPEN_PAGE_OPS.contains(afterDoOperationEventArgs.getOperateKey()) && !afterDoOperationEventArgs.getOperationResult()
                .isSuccess() && !afterDoOperationEventArgs.getOperationResult().getSuccessPkIds().isEmpty()) {
            // E.g. "eliminateright" on three rows with two succeeding: isSuccess is false and the
            // success id list is non-empty, so no message is shown; with none succeeding the
            // message still appears.
            afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
        }
        // 存储操作名称
        this.getPageCache().put(AppFileListConstants.KEY_OPERATE_NAME, ((FormOperate) afterDoOperationEventArgs.getSource()).getOperateName().getLocaleValue());
        if(afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess() && "recover".equals(afterDoOperationEventArgs.getOperateKey()) || "archive".equals(afterDoOperationEventArgs.getOperateKey())){
            // 恢复操作成功后或归档后，清空选择行并刷新列表
            getSelectedRows().clear();
            getView().invokeOperation("refresh");
        }
    }

    /**
     * 操作页面回调
     *
     * @param closedCallBackEvent 关闭回调事件参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // 处理关闭回调的操作权限校验
        if (!AppFilePermissionHelper.handleCloseCallBckPermission(this, closedCallBackEvent, this.getSelectedRows())) {
            // A failed permission check ends the callback with no handling, no selection change
            // and no refresh.
            return;
        }
        AppFileOperateService.getInstance().handleOperateCloseCallBack(this, closedCallBackEvent);
        // The selection is cleared before the refresh, so the reloaded list starts with no
        // selected rows.
        getSelectedRows().clear();
        getView().invokeOperation("refresh");
    }

    /**
     * 确认对话框关闭回调处理
     *
     * @param messageBoxClosedEvent 对话框闭合事件参数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // 处理确认回调的操作权限校验
        if (!AppFilePermissionHelper.handleConfirmCallBckPermission(this, messageBoxClosedEvent, this.getSelectedRows())) {
            // A failed check skips the confirm handling and leaves the selection and list as they
            // are.
            return;
        }
        AppFileOpHelper.handleConfirmCallBack(messageBoxClosedEvent, this);
        getSelectedRows().clear();
        getView().invokeOperation("refresh");
    }

    @Override
    protected void reload() {
        // The base reload runs first, then the helper refreshes the child views tied to this list.
        super.reload();
        AppFileListHelper.refreshChildViews(this);
    }

}
