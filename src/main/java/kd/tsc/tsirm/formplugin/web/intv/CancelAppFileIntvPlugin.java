/*
 * Cancels interviews for candidate application tasks from two entry points: a list toolbar button
 * ("bar_cancelintv") acting on the selected rows, and a detail page ("cancelIntv") acting on one
 * task id passed as a form parameter. beforeDoOperation runs operate-permission, selection-size
 * and per-task data-permission checks, then the interview check, and hands the result to
 * cancelIntvHandle, which shows either a confirm box or a failure tip. The task ids are cached
 * under the page id so that confirmCallBack, which runs in a later request after the user answers,
 * can read them back. confirmCallBack re-checks before cancelling, and refreshHandle reports the
 * outcome and refreshes this view and its grandparent view.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.base.Joiner;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.intv.service.CancelIntvResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.jurisdiction.IntvJurisdictionService;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvDetailUtil;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsirm.common.constants.intv.TssrmIntvFormConstants;
import kd.tsc.tsrbs.common.utils.CacheUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * @Description: 候选人面试列表 - 取消面试
 */
public class CancelAppFileIntvPlugin extends HRCoreBaseBillEdit {

    /**
     * Adds click listening on the "toolbarap" toolbar on top of the base registration.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addItemClickListeners("toolbarap");
    }

    /**
     * Only the two cancel keys are handled here; every other operation gets just the base
     * handling. On each failed check the operation is cancelled and the method returns, so at most
     * one message is shown.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // 按钮：取消面试
        if ("bar_cancelintv".equals(operate.getOperateKey())) {
            // 校验用户操作权限
            if (!IntvOperateUtils.invokeOperate(this.getView(), "cancel_intv")) {
                // Cancelling here stops the operation before the selection is even read.
                args.setCancel(true);
                return;
            }
            // This branch assumes the hosting view is a list view; the cast fails otherwise.
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRowList = listView.getSelectedRows();

            // 取消面试人数限制
            if (CollectionUtils.isEmpty(selectedRowList)) {
                this.getView().showTipNotification(ResManager.loadKDString("每次最少操作1人",
                        "CancelAppFileIntvPlugin_2", "tsc-tsirm-formplugin"));
                args.setCancel(true);
                return;
            }
            // The bound comes from a constant and the tip names 200, so with 201 selected rows the
            // operation is cancelled.
            if (selectedRowList.size()
                    > TssrmIntvFormConstants.CancelAppFileIntv.MAX_INTV_CANCEL_PEOPLE_NUMBER.intValue()) {
                this.getView().showTipNotification(ResManager.loadKDString("每次最多操作200人",
                        "CancelAppFileIntvPlugin_0", "tsc-tsirm-formplugin"));
                args.setCancel(true);
                return;
            }

            // Each selected row's primary key is taken as a Long task id, kept in selection order.
            List<Long> appFileTaskIdList = selectedRowList.stream().map(selectedRow ->
                    (Long) selectedRow.getPrimaryKeyValue()).collect(Collectors.toList());

            // 人员权限校验
            for (Long appFileTaskId : appFileTaskIdList) {
                // The first task without interview data permission stops the loop with an OK-only
                // box, so no confirm box appears for a partly permitted selection.
                if (!IntvJurisdictionService.getInstance().isHasIntvJur(appFileTaskId, "appfiletask")) {
                    this.getView().showConfirm(
                            ResManager.loadKDString("对不起，您的“候选人面试列表”查询权限已发生变更，无法继续操作，请重新打开页面",
                            "IntvJurisdictionService_1", "tsc-tsirm-formplugin"), MessageBoxOptions.OK);
                    args.setCancel(true);
                    return;
                }
            }

            // The check result alone decides whether the confirm box or the "interview ended" tip
            // is shown.
            CancelIntvResultEntity entity = IntvCheckHelper.checkAppFileIntv(appFileTaskIdList);
            this.cancelIntvHandle(entity, operate.getOperateKey(), appFileTaskIdList);
        }
        else if ("cancelIntv".equals(operate.getOperateKey())) {
            // 校验用户操作权限
            if (!IntvOperateUtils.invokeOperate(this.getView(), "cancel_intv")) {
                args.setCancel(true);
                return;
            }
            // 从页面参数取投递任务id
            Long appFileTaskId = (Long) this.getView().getFormShowParameter().getCustomParam("key_appFileTask");

            // Same data-permission check as the list branch, but with the detail-page wording.
            if (!IntvJurisdictionService.getInstance().isHasIntvJur(appFileTaskId, "appfiletask")) {
                this.getView().showConfirm(
                        ResManager.loadKDString("对不起，您的“面试安排详情页”查询权限已发生变更，无法继续操作，请重新打开页面",
                        "IntvJurisdictionService_0", "tsc-tsirm-formplugin"), MessageBoxOptions.OK);
                args.setCancel(true);
                return;
            }

            // The single id is wrapped in a list so one check and one handler serve both entry
            // points.
            CancelIntvResultEntity entity = IntvCheckHelper.checkAppFileIntv(Collections.singletonList(appFileTaskId));
            this.cancelIntvHandle(entity, operate.getOperateKey(), Collections.singletonList(appFileTaskId));
        }
    }

    /**
     * 取消面试处理
     *
     * @param entity            取消面试校验结果数据
     * @param itemKey           操作标识
     * @param appFileTaskIdList 投递任务id列表
     */
    public void cancelIntvHandle(CancelIntvResultEntity entity, String itemKey, List<Long> appFileTaskIdList) {
        String tip;
        // The operation key becomes the callback id, which is how confirmCallBack tells the list
        // case from the detail-page case.
        if (entity.getResult()) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(itemKey, this);
            this.getView().showConfirm(ResManager.loadKDString("是否确认取消面试",
                    "CancelAppFileIntvPlugin_1", "tsc-tsirm-formplugin"),
                    MessageBoxOptions.OKCancel, confirmCallBackListener);
            // The ids are joined with "、" and cached under the page id, because the answer to the
            // confirm box arrives in a later request; for example, [101, 102] is stored as
            // "101、102". The detail-page path also writes this entry, but its callback reads the
            // id from the form parameter instead.
            String appFileTaskIdStr = Joiner.on("、").join(appFileTaskIdList);
            CacheUtils.getDistributeSessionlessCache().put(this.getView().getPageId(), appFileTaskIdStr);
        }
        else {
            tip = ResManager.loadKDString("取消失败，面试已结束",
                    "CancelIntvConfirmMessagePlugin_4", "tsc-tsirm-formplugin");
            this.getView().showTipNotification(tip);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Only a Yes answer to one of the two cancel prompts proceeds; any other answer or
        // callback id ends after the base handling.
        if (MessageBoxResult.Yes.equals(result) && ("bar_cancelintv".equals(messageBoxClosedEvent.getCallBackId())
                || "cancelIntv".equals(messageBoxClosedEvent.getCallBackId()) )) {
            // 校验用户操作权限
            if (!IntvOperateUtils.invokeOperate(this.getView(), "cancel_intv")) {
                // Permission is checked again because it may have changed while the confirm box
                // was open.
                return;
            }
            CancelIntvResultEntity entity;
            // 列表点击取消面试
            if ("bar_cancelintv".equals(messageBoxClosedEvent.getCallBackId())) {
                // 缓存取取消面试id
                Object appFileTaskIdStrObj = CacheUtils.getDistributeSessionlessCache().get(this.getView().getPageId());
                String appFileTaskIdStr = (String) appFileTaskIdStrObj;
                // If nothing is cached for this page id, the method returns without a message.
                if (StringUtils.isEmpty(appFileTaskIdStr)) {
                    return;
                }
                // Splitting reverses the join, so "101、102" becomes [101, 102]; Long.valueOf
                // throws on any non-numeric piece.
                List<Long> appFileTaskIdList = Arrays.asList(appFileTaskIdStr.split("、"))
                        .stream().map(Long::valueOf).collect(Collectors.toList());
                // The interview check is re-run because the data may have changed since the
                // confirm box opened.
                entity = IntvCheckHelper.checkAppFileIntv(appFileTaskIdList);
            } else {// 详情页点击取消面试
                Long appFileTaskId = (Long) this.getView().getFormShowParameter()
                        .getCustomParam("key_appFileTask");
                entity = IntvCheckHelper.checkAppFileIntv(Collections.singletonList(appFileTaskId));
            }

            if (!entity.getResult()) {
                String tip = ResManager.loadKDString("数据已发生变化，请刷新页面重试",
                        "CancelIntvConfirmMessagePlugin_4", "tsc-tsirm-formplugin");
                this.getView().showTipNotification(tip);
                return;
            }
            // The cancellation acts on the records returned by the fresh check, not on the raw
            // ids.
            Boolean cancelStatus = IntvDetailUtil.cancelIntv(null, entity.getDynamicObjectList(), Boolean.TRUE);
            refreshHandle(cancelStatus);
        }
    }

    /**
     * 取消面试结果刷新到前台页面
     *
     * @param cancelStatus 取消布尔值
     */
    public void refreshHandle(Boolean cancelStatus) {
        String tip;
        // The success text says that candidates whose interview had already ended were skipped.
        if (cancelStatus) {
            tip = ResManager.loadKDString("取消成功，自动跳过面试已结束的候选人",
                    "CancelIntvConfirmMessagePlugin_2", "tsc-tsirm-formplugin");
            this.getView().showSuccessNotification(tip);
        }
        else {
            tip = ResManager.loadKDString("取消失败，面试已结束",
                    "CancelIntvConfirmMessagePlugin_3", "tsc-tsirm-formplugin");
            this.getView().showErrorNotification(tip);
        }
        // 刷新当前页面数据
        this.getView().invokeOperation("refresh");
        // 刷新列表数据
        IFormView parentView = this.getView().getParentView();
        // The list to refresh is the grandparent view, reached through the parent.
        IFormView argView = parentView == null ? null : parentView.getParentView();
        // A task list opened on its own may have no parent or grandparent view; argView is null then.
        if (argView == null) {
            return;
        }
        argView.invokeOperation("refresh");
        // sendFormAction pushes the grandparent's refresh to the client within this request.
        this.getView().sendFormAction(argView);
    }
}
