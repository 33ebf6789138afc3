/*
 * Host view of a position's management data: on bind it hides every action button and then opens
 * the tsirm_positionmanageview child page in view status. Editing is driven by operations:
 * "managemodify_donothing" takes a lock named for the position id and switches the child to edit
 * status. "managesave_donothing" checks the lock and required fields, then saves the child and
 * returns it to view status. The cancel button also returns it to view status and releases the
 * lock. The page cache carries the edit flag and the locked id, so pageRelease can free a lock the
 * user never released by saving or cancelling.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.lock.service.LockService;
import kd.tsc.tsirm.business.domain.position.service.PositionManageService;
import kd.tsc.tsirm.business.domain.position.service.PositionManageServiceHelper;
import kd.tsc.tsirm.common.constants.position.PositionManageConstants;

public class PositionManageViewEdit extends HRDataBaseEdit implements ItemClickListener {

    /**
     * Keys for the edit, save and cancel buttons of the position and process panels. Only the
     * position set has click handling in this class.
     */
    private static final String MANAGEMODIFY_FLEX = "managemodifyflex";
    private static final String KEY_POSITIONEDIT = "positionedit";
    private static final String KEY_POSITIONSAVE = "positionsave";
    private static final String KEY_POSITIONCANCLE = "positioncancle";

    private static final String KEY_PROCESSEDIT = "processedit";
    private static final String KEY_PROCESSSAVE = "processsave";
    private static final String KEY_PROCESSCANCLE = "processcancle";
    /**
     * 面板、控件、字段标识
     */
    private static final String PANEL_POSITIONMANAGE = "positionpanel";
    private static final String PANEL_PROCESSMANAGE = "processpanel";
    private static final String ITEM_POSITIONITEM = "positionitem";
    private static final String ITEM_PROCESSITEM = "processitem";
    /**
     * One lock service per page instance, scoped to "positionmanage". Lock calls pass the position
     * id together with a key such as "positionedit".
     */
    private LockService lockService = new LockService("positionmanage");

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Initialization changes button visibility and opens the child page; the dirty flag is
        // cleared after it so those steps do not leave the page marked as modified.
        positionManageInit(); // 页面初始化设置
        // 数据变更标识
        this.getModel().setDataChanged(false);

    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        addItemClickListeners(new String[] {ITEM_POSITIONITEM, ITEM_PROCESSITEM});
        // Click listeners are added for edit, save and cancel, but only cancel is handled in
        // click. Edit and save arrive through afterDoOperation.
        addClickListeners(new String[] {KEY_POSITIONEDIT,KEY_POSITIONSAVE,KEY_POSITIONCANCLE});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // No item-specific handling; only the base class behaviour runs.
        super.itemClick(evt);

    }

    /**
     * 控件的点击事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        
        if (KEY_POSITIONCANCLE.equals(key)) {
            positionCancleClick(); 
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The two "_donothing" operation keys act only as triggers; all the work happens in the
        // handlers below.
        switch (operateKey) {
            case "managemodify_donothing":
                positionEditClick();
                break;
            case "managesave_donothing":
                positionSaveClick();
                break;
            default:
                break;
        }
        
    }

    @Override
    public void pageRelease(EventObject evt) {
        // 释放锁
        if (HRStringUtils.equals("true", getPageCache().get(KEY_POSITIONEDIT))) {
            String positionIdString = getPageCache().get("positioneditid");
            lockService.releaseLock(Long.valueOf(positionIdString), KEY_POSITIONEDIT);
            
        }
        if (HRStringUtils.equals("true", getPageCache().get(KEY_PROCESSEDIT))) {
            String positionIdString = getPageCache().get("processeditid");
            lockService.releaseLock(Long.valueOf(positionIdString), KEY_PROCESSEDIT);
        }
    }
    
    /**
     * Clears the dirty flag, refreshes the view and returns to the first tab.
     */
    private void refreshPage() {
        getModel().setDataChanged(false);
        getView().updateView();
        Tab tab = (Tab)getView().getControl("tabap");
        tab.activeTab("tabpageap1");
    }
    
    /**
     * detail: 编辑招聘岗位管理
     * 
     */
    private void positionEditClick() {
        // If the lock is not granted, the page shows a tip and returns, leaving buttons, status
        // and cache unchanged.
        boolean lock = lockService.getLock((Long)getModel().getValue("id"), KEY_POSITIONEDIT);
        if (!lock) {
            String message = ResManager.loadKDString("该招聘职位管理已在编辑中。", "PositionManageViewEdit_1", "tsc-tsirm-formplugin", new Object[0]);
            getView().showTipNotification(message);
            return; 
        }
        // 岗位编辑
        getPageCache().put(KEY_POSITIONEDIT, "true");
        // The id is cached as a string so pageRelease can release the same lock later, even after
        // the model changes.
        getPageCache().put("positioneditid", getModel().getValue("id").toString());
        //隐藏编辑按钮，显示保存、取消按钮
        getView().setVisible(Boolean.FALSE, new String[] {KEY_POSITIONEDIT});
        getView().setVisible(Boolean.TRUE, new String[] {KEY_POSITIONSAVE});
        getView().setVisible(Boolean.TRUE, new String[] {KEY_POSITIONCANCLE});
        // 将招聘岗位管理设置为可编辑页面
        IFormView childView = viewStatusChange("tsirm_positionmanageview", OperationStatus.EDIT);
        if (childView != null) {
            childView.invokeOperation("refresh");
        }
    }
    
    /**
     * detail: 保存招聘岗位管理
     * 
     */
    private void positionSaveClick() {
        // The lock is requested again before saving; if it is not granted, nothing is validated or
        // saved.
        boolean lock = lockService.getLock((Long)getModel().getValue("id"), KEY_POSITIONEDIT);
        if (!lock) {
            String message = ResManager.loadKDString("该招聘职位管理已在编辑中。", "PositionManageViewEdit_1", "tsc-tsirm-formplugin", new Object[0]);
            getView().showTipNotification(message);
            return; 
        }
        String pageId = getPageCache().get("tsirm_positionmanageview");
        // The child view's page id is looked up in the page cache under its form id.
        IFormView childView = getView().getView(pageId);
        if (checkMustInput(childView)) {
            OperationResult result = childView.invokeOperation("save");
            if (result.isSuccess()) {
                //隐藏保存、取消按钮，显示编辑按钮
                getView().setVisible(Boolean.TRUE, new String[] {KEY_POSITIONEDIT});
                getView().setVisible(Boolean.FALSE, new String[] {KEY_POSITIONSAVE});
                getView().setVisible(Boolean.FALSE, new String[] {KEY_POSITIONCANCLE});
                viewStatusChange("tsirm_positionmanageview", OperationStatus.VIEW);
                refreshPage();
                // A saved edit ends here, so its lock is released and the flag cleared.
                lockService.releaseLock((Long)getModel().getValue("id"), KEY_POSITIONEDIT);
                getPageCache().put(KEY_POSITIONEDIT, "false");
            } else {
                // On failure every error or validation message is shown as its own tip. The
                // buttons, edit status and lock stay as they were.
                List<IOperateInfo> allErrorOrValidateInfo = result.getAllErrorOrValidateInfo();
                for (IOperateInfo operateInfo : allErrorOrValidateInfo) {
                    String message = operateInfo.getMessage();
                    getView().showTipNotification(message);
                }
            }
        }
    }

    /**
     * Returns false and shows a tip only when the child record's security level equals
     * SECLEVEL_PRIVATE and its authorizer collection is empty. Example: a private record with no
     * authorizers blocks the save, while a non-private one passes whatever its authorizers.
     */
    private Boolean checkMustInput(IFormView childView) {
        //不可为空的字段的校验：私密需求-授权人
        DynamicObject dataEntity = childView.getModel().getDataEntity();
        Long seclevel = HistoryEntityUtils.getDynamicObjectFieldId(dataEntity, "seclevel");
        if (PositionManageConstants.SECLEVEL_PRIVATE.equals(seclevel)) {
            // 当前私密等级为私密，需要授权人不为空
            DynamicObjectCollection authorizer = dataEntity.getDynamicObjectCollection("authorizer");
            if (authorizer.size() == 0) {
                getView().showTipNotification(ResManager.loadKDString("请填写授权人", "PositionManageViewEdit_0",
                    "tsc-tsirm-formplugin", new Object[0]));
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }
    
    /**
     * Discards the edit without saving. The buttons and child status are restored, then the lock
     * and the page-cache flag are cleared so pageRelease does not release them a second time.
     */
    private void positionCancleClick() {
        getView().setVisible(Boolean.TRUE, new String[] {KEY_POSITIONEDIT});
        getView().setVisible(Boolean.FALSE, new String[] {KEY_POSITIONSAVE});
        getView().setVisible(Boolean.FALSE, new String[] {KEY_POSITIONCANCLE});
        // 将招聘岗位管理设置为查看页面
        viewStatusChange("tsirm_positionmanageview", OperationStatus.VIEW);
        lockService.releaseLock((Long)getModel().getValue("id"), KEY_POSITIONEDIT);
        getPageCache().put(KEY_POSITIONEDIT, "false");
        
    }

    /**
     * Returns null, changing nothing, when no child view is found for the cached page id.
     * Otherwise the new status is applied, the child is updated and refreshed, and sendFormAction
     * pushes the child's changes to the client.
     */
    private IFormView viewStatusChange(String pageNumber, OperationStatus operationStatus) {
        String pageId = getPageCache().get(pageNumber);
        IFormView childView = getView().getView(pageId);
        if (childView == null) {
            return null;
        }
        childView.setStatus(operationStatus);
        //刷新界面
        childView.updateView();
        childView.invokeOperation("refresh");
        getView().sendFormAction(childView);
        return childView;
    }

    /**
     * 招聘岗位管理初始化设置
     */
    private void positionManageInit() {
        // 初始化隐藏招聘岗位管理按钮
        getView().setVisible(Boolean.FALSE, new String[] {KEY_POSITIONSAVE, KEY_PROCESSSAVE, KEY_PROCESSCANCLE,
            KEY_POSITIONCANCLE, KEY_POSITIONEDIT, KEY_PROCESSEDIT, MANAGEMODIFY_FLEX});
        // 招聘岗位Id
        Long positionId = (Long)getModel().getValue("id");
        // 招聘岗位状态
        String positionstaus = (String)getModel().getValue("positionstatus");
        // These custom parameters carry the position status and the create org id (as a string) to
        // the child page.
        HashMap<String, Object> customParams = Maps.newHashMapWithExpectedSize(16);
        // 存入招聘岗位状态
        customParams.put("positionstatus", positionstaus);
        Long orgId = HistoryEntityUtils.getDynamicObjectFieldId(getModel().getDataEntity(), "createorg");
        customParams.put("createorg", String.valueOf(orgId));
        if (positionId != null) {
            DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(positionId);
            // The manage info id stays null when the position has no manage record, and that null
            // is passed on to the child page.
            Long manageInfoId = manageInfo == null ? null : Long.valueOf(manageInfo.getLong("id"));
            // 招聘岗位状态为D或G时不显示编辑按钮
            if (!"D".equals(positionstaus) && !"G".equals(positionstaus)) {
                getView().setVisible(true, new String[] {KEY_POSITIONEDIT, KEY_PROCESSEDIT, MANAGEMODIFY_FLEX});
            }
            PositionManageService.getInstance().openPositionManagePage("tsirm_positionmanageview",
                PANEL_POSITIONMANAGE, getView(),
                BillOperationStatus.VIEW, OperationStatus.VIEW, manageInfoId, customParams);
        }

    }
}
