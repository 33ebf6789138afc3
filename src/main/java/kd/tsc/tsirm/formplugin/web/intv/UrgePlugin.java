/*
 * Sends interview urges, either asking interviewers for evaluations or asking candidates for
 * replies, from a list of candidate interview tasks or from an arranged-interview detail form.
 * beforeDoOperation first runs IntvOperateUtils.invokeOperate for any key containing urgeevl or
 * urgereply. It then sends list keys to listHandle, and sends detail keys to barHandle after a
 * function permission check. Both handlers build a list of appfiletask ids, stop on the first id
 * outside the user's interview jurisdiction, call IntvUrgeHelper and pass its result to
 * resultHandle. resultHandle either reports success and refreshes the view or hands the failures
 * to showFailMessage.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.intv.service.jurisdiction.IntvJurisdictionService;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeHelper;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.springframework.util.CollectionUtils;

/**
 * 面试催促（催促评价、催促答复）
 */
public class UrgePlugin extends HRCoreBaseBillEdit {

    /**
     * Permission item ids passed to PermissionServiceHelper.checkPermission for the
     * tsirm_appfiletask entity. URGE_PERMIT guards urging evaluation from the detail toolbar, and
     * URGE_REPLY guards urging a reply.
     */
    private static final String URGE_PERMIT = "1TWAZVNH6QR=";
    private static final String URGE_REPLY = "1TWDZNJSE41K";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //注册监听功能按钮
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate aop = (AbstractOperate) args.getSource();
        //=========================== 操作按钮权限控制  start===========================
        if (aop.getOperateKey().contains("urgeevl")) {
            if (!IntvOperateUtils.invokeOperate(this.getView(), "urge_evl")) {
                return;
            }
        }

        if (aop.getOperateKey().contains("urgereply")) {
            if (!IntvOperateUtils.invokeOperate(this.getView(), "urge_reply")) {
                return;
            }
        }
        //=========================== 操作按钮权限控制  end===========================
        if ("bar_list_urgeevl".equals(aop.getOperateKey()) || "bar_list_urgereply".equals(aop.getOperateKey())) {
            //面试名单列表操作的催促处理
            listHandle(aop.getOperateKey());
        } else if ("bar_urgeevl".equals(aop.getOperateKey()) || ("bar_urgereply".equals(aop.getOperateKey()))) {
            //面试汇总详情操作的处理
            if ("bar_urgeevl".equals(aop.getOperateKey())) {
                //校验是否有催促评价权限
                long userId = RequestContext.get().getCurrUserId();
                boolean businessResult = PermissionServiceHelper.checkPermission(userId, "tsirm", "tsirm_appfiletask", URGE_PERMIT);
                if (!businessResult) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("无\"面试管理\"的\"催促评价\"权限，请联系管理员。", "UrgePlugin_0", "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }
            } else {
                //校验是否有催促答复权限
                long userId = RequestContext.get().getCurrUserId();
                boolean businessResult = PermissionServiceHelper.checkPermission(userId, "tsirm", "tsirm_appfiletask", URGE_REPLY);
                if (!businessResult) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("无\"面试管理\"的\"催促答复\"权限，请联系管理员。", "UrgePlugin_1", "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }
            }
            barHandle(aop.getOperateKey());
        }
    }

    /**
     * Urges every candidate task linked to the arranged interview held in the argintv field of the
     * current form. When no tasks are found, nothing happens and nothing is shown.
     */
    private void barHandle(String itemKey) {
        DynamicObject argIntv = (DynamicObject)this.getModel().getDataEntity().
                getDynamicObject("argintv");

        Long argId = argIntv.getLong("id");
        // 查询安排面试关联的候选人列表
        QFilter qFilter = new QFilter("argintv.id", "=", argId);
        List<DynamicObject> appFileTaskList = TsrbsHelper.selectByFilter(qFilter.toArray(), "tsirm_appfiletask");
        if (CollectionUtils.isEmpty(appFileTaskList)) {
            return;
        }
        List<Long> appFileTaskIdList = appFileTaskList.stream().map(appFile -> appFile.getLong("id")).collect(Collectors.toList());

        //检校候选人面试数据是否在数据权限内
        for (Long appFileTaskId : appFileTaskIdList) {
            if (!IntvJurisdictionService.getInstance().isHasIntvJur(appFileTaskId, "appfiletask")) {
                this.getView().showConfirm(ResManager.loadKDString(
                        "对不起，您的“候选人面试列表”查询权限已发生变更，无法继续操作，请重新打开页面",
                                "IntvJurisdictionService_1", "tsc-tsirm-formplugin"),
                        MessageBoxOptions.OK);
                return ;
            }
        }
        IntvUrgeResultEntity entity;
        if ("bar_urgeevl".equals(itemKey)) {
            // 面试评价催促
            entity = IntvUrgeHelper.urgeIntvevl(appFileTaskIdList, null);
        } else {
            // 回复催促
            entity = IntvUrgeHelper.urgeAppAnswer(appFileTaskIdList);
        }

        resultHandle(entity, itemKey);
    }

    /**
     * Urges the rows selected in the list, and the view must be a ListView because it is cast
     * directly. Between 1 and 200 rows are accepted; for example, 201 selected rows show the
     * at-most-200 tip and send nothing.
     */
    public void listHandle(String itemKey) {
        ListView listView = (ListView) getView();
        ListSelectedRowCollection selectedRowList = listView.getSelectedRows();
        if (CollectionUtils.isEmpty(selectedRowList)){
            this.getView().showTipNotification(ResManager.loadKDString("每次最少催促1人",
                    "CancelAppFileIntvPlugin_2", "tsc-tsirm-formplugin"));
            return;
        }
        if (selectedRowList.size() > 200){
            this.getView().showTipNotification(ResManager.loadKDString("每次最多催促200人",
                    "CancelAppFileIntvPlugin_0", "tsc-tsirm-formplugin"));
            return;
        }

        // The primary keys of the selected rows are used as appfiletask ids and must be Long
        // values for the cast to succeed.
        List<Long> appFileTaskIdList = selectedRowList.stream()
                .map(selectedRow -> (Long) selectedRow.getPrimaryKeyValue())
                .collect(Collectors.toList());

        //检校候选人面试数据是否在数据权限内
        for (Long appFileTaskId : appFileTaskIdList) {
            if (!IntvJurisdictionService.getInstance().isHasIntvJur(appFileTaskId, "appfiletask")) {
                this.getView().showConfirm(ResManager.loadKDString(
                        "对不起，您的“候选人面试列表”查询权限已发生变更，无法继续操作，请重新打开页面",
                                "IntvJurisdictionService_1", "tsc-tsirm-formplugin"),
                        MessageBoxOptions.OK);
                return ;
            }
        }
        IntvUrgeResultEntity entity;
        if ("bar_list_urgeevl".equals(itemKey)) {
            // 面试评价催促
            entity = IntvUrgeHelper.urgeIntvevl(appFileTaskIdList, null);
        } else {
            // 回复催促
            entity = IntvUrgeHelper.urgeAppAnswer(appFileTaskIdList);
        }
        resultHandle(entity, itemKey);
    }

    /**
     * Shows the outcome of an urge call when the check result is true. An empty showMessages list
     * gives a plain success message, while a non-empty one means some targets were skipped as
     * already urged or done. That message names interviewers for evaluation keys and candidates
     * for reply keys, and the view is refreshed in both cases.
     */
    public void resultHandle(IntvUrgeResultEntity entity, String itemKey) {
        if (entity.isUtgeCheckRes()) {
            if (0 == entity.showMessages.size()) {
                this.getView().showSuccessNotification(ResManager.loadKDString("催促成功", "UergePlugin_0", "tsc-tsirm-formplugin", new Object[0]));
            } else {
                if ("bar_list_urgeevl".equals(itemKey) || ("bar_urgeevl".equals(itemKey))){
                    this.getView().showSuccessNotification(ResManager.loadKDString("催促成功，自动跳过已催促或已评价的面试官", "UergePlugin_1", "tsc-tsirm-formplugin", new Object[0]));
                } else {
                    this.getView().showSuccessNotification(ResManager.loadKDString("催促成功，自动跳过已催促或已答复的候选人", "UergePlugin_3", "tsc-tsirm-formplugin", new Object[0]));
                }
            }
            this.getView().invokeOperation("refresh");
        } else {
            //动态表单并打开公共结果页面
            showFailMessage(entity.getShowTitileMessage(), entity.showMessages);
        }
    }

    /**
     * 操作执行失败结果界面提示
     * @param showTitleMessage
     * @param messageList
     */
    private void showFailMessage(String showTitleMessage, List<String> messageList) {

        // Exactly one message is shown as a tip. A null, empty or multi-message list opens the
        // standard operation result form with the title; for example, three messages give a result
        // form listing all three.
        if (!CollectionUtils.isEmpty(messageList) && messageList.size()==1) {
            this.getView().showTipNotification(messageList.get(0));
        } else {
            FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(showTitleMessage,
                    messageList, false);
            this.getView().showForm(formShowParameter);
        }
    }

}
