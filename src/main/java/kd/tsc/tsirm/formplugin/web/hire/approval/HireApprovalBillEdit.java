/*
 * Form plugin for the hire approval bill card. It loads or initialises the bill through
 * HireApprovalViewService, then after binding shows the header labels, one status icon and the
 * toolbar buttons that match the bill status. Loading runs between beginInit and endInit and
 * clears the changed flag, so filling the form does not count as a user edit. Save, submit and
 * submit-and-effect are cancelled unless the position and job check passes, and choosing a
 * candidate file on a new bill runs a duplicate check that can lock those buttons. Successful
 * state-changing operations reload the page in view status, while modify_ext reloads it in edit
 * status.
 */
package kd.tsc.tsirm.formplugin.web.hire.approval;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalService;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalViewService;
import kd.tsc.tsirm.common.dto.hire.HireVerifyResult;
import kd.tsc.tsrbd.common.utils.NotDataChangeUtils;

public class HireApprovalBillEdit extends HRCoreBaseBillEdit {
    private static final String KEY_RECORDFLEX = "recordflex";
    /**
     * Guards propertyChanged so the candidate check and refresh run on the first appfile change
     * only; the field is only ever set to false here.
     */
    private boolean selectChange = true;
    /**
     * Operation keys that must pass verify before they run; any other key is never cancelled by
     * this plugin.
     */
    private static final Set<String> ENTITY_BTN;
    /**
     * Maps each billstatus code, A to G, to the name of the status icon control that
     * setBillStatusVisible shows.
     */
    private static final Map<String, String> AUDIT_STATUSMAP;

    static {
        ENTITY_BTN = Sets.newHashSetWithExpectedSize(3);
        AUDIT_STATUSMAP = Maps.newHashMap();
        ENTITY_BTN.add("save");
        ENTITY_BTN.add("submit");
        ENTITY_BTN.add("submiteffect");
        AUDIT_STATUSMAP.put("C", "auditstatusc");
        AUDIT_STATUSMAP.put("B", "auditstatusb");
        AUDIT_STATUSMAP.put("A", "auditstatusa");
        AUDIT_STATUSMAP.put("E", "auditstatuse");
        AUDIT_STATUSMAP.put("D", "auditstatusd");
        AUDIT_STATUSMAP.put("G", "auditstatusg");
        AUDIT_STATUSMAP.put("F", "auditstatusf");

    }

    @Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);
        // createorg is set to 0 before the approval data is initialised for the new bill.
        this.getModel().setValue("createorg", 0L);
        // 获取入职审批表单数据
        this.getInitApprovalDyData();
    }

    @Override
    public void afterLoadData(EventObject event) {
        super.afterLoadData(event);
        // 获取入职审批表单数据
        this.getInitApprovalDyData();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        //查看状态点编辑
        OperationStatus status = preOpenFormEventArgs.getFormShowParameter().getStatus();
        if (status.getValue() == OperationStatus.EDIT.getValue()) {
            preOpenFormEventArgs.getFormShowParameter().setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // 新增初始化部分信息
        this.initHeadInfoForNew();
        // 流程节点图标展示
        this.setBillStatusVisible();
        // 设置下方tab页签按钮可见
        this.setToolbarVisible();
        //根据是否已选择候选人设置查看链接可见
        this.setAppFileLinkVisible();
        // Outside a new bill the candidate field is locked, so an existing bill cannot switch to
        // another candidate.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (!status.equals(OperationStatus.ADDNEW)) {
            getView().setEnable(Boolean.FALSE, new String[]{"appfile"});
        }
        // 带入候选人档案打开时重置数据变更标记
        if(this.getView().getFormShowParameter().getCustomParam("appFileId") != null){
            getModel().setDataChanged(false);
        }
        // Runs last, so the record panel setting from the caller is applied after all other
        // visibility changes.
        this.showRecord();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // verify returns false when the check fails, so the negation cancels the operation; keys
        // outside ENTITY_BTN return true and always go ahead.
        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();
        // 处理提交前校验
        args.setCancel(!this.verify(key));
    }

    @SuppressWarnings("unchecked")
    private void checkAppFileAdd() {
        // Does nothing outside ADDNEW status, so the duplicate check only guards new bills.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (status.equals(OperationStatus.ADDNEW)) {
            //步骤一：校验重复人员 通过候选人档案id查询校验
            DynamicObject appFileDy = (DynamicObject) this.getModel().getValue("appfile");
            if (appFileDy == null) {
                // 步骤一：锁定按钮
                getView().setEnable(Boolean.FALSE, new String[]{"bar_submit", "bar_submiteffect", "bar_save"});
            } else {
                // The list holds only the chosen candidate's id, and a failure is detected by that
                // id appearing in getFailAppFileId.
                HireVerifyResult hireVerifyResult = HireApprovalService.verifyAddData(Collections.singletonList(appFileDy.getLong("id")));
                if (hireVerifyResult.getFailAppFileId().contains(appFileDy.getLong("id"))) {
                    // 步骤一：锁定按钮
                    getView().setEnable(Boolean.FALSE, new String[]{"bar_submit", "bar_submiteffect", "bar_save"});
                    // 步骤一：提示原因
                    List<String> failReason = (List<String>) hireVerifyResult.getFailReason().get(appFileDy.getLong("id"));
                    // Each failure reason is shown as its own tip notification.
                    for (String reason : failReason) {
                        this.getView().showTipNotification(reason);
                    }
                }
            }

        }

    }

    private void showRecord() {
        // When SHOW_WORK_FLOW_RECORD is absent the recordflex panel keeps its designed visibility;
        // true or false shows or hides it.
        Boolean showRecord = (Boolean) this.getView().getFormShowParameter().getCustomParam("SHOW_WORK_FLOW_RECORD");
        if (showRecord != null) {
            getView().setVisible(showRecord, new String[]{KEY_RECORDFLEX});
        }
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Both links are handled by click, which passes them to handleOpenAppFile.
        this.addClickListeners(new String[]{"openappfile", "editopenappfile"});
        this.addItemClickListeners(new String[]{"tbmain"});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Modify is allowed only for status A or G; any other status shows an error and reloads
        // the form in view status.
        if ("bar_modify".equals(key)) {
            //数据校验
            String auditstatus = this.getModel().getDataEntity().getString("billstatus");
            if (!"A".equals(auditstatus) && !"G".equals(auditstatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("审批状态为“待重新提交，暂存”的数据才能进行修改", "HireApprovalBillEdit_0", "tsc-tsirm-formplugin", new Object[0]));
                this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                this.getView().invokeOperation("refresh");
            }
            // On the tsirm_hireapprovalsgcard form the candidate field stays locked while
            // modifying.
            if ("tsirm_hireapprovalsgcard".equals(this.getView().getFormShowParameter().getFormId())) {
                this.getView().setEnable(false, new String[]{"appfile"});
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        //只有校验成功才进行刷新
        if (operationResult != null && operationResult.isSuccess()) {
            if ("submiteffect".equals(operateKey) || "unsubmit".equals(operateKey) || "discard".equals(operateKey) || "save".equals(operateKey)) {
                this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                this.getView().invokeOperation("refresh");
            } else if ("modify_ext".equals(operateKey)) {
                // 点击修改功能按钮时，将state设置为编辑态
                this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
                this.getView().invokeOperation("refresh");
            }
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        this.handleOpenAppFile(evt);
    }

    private void handleOpenAppFile(EventObject evt) {
        String akey = ((Control)(Control)evt.getSource()).getKey();
        if ("openappfile".equals(akey) || "editopenappfile".equals(akey)) {
            Object appFile = this.getModel().getValue("appfile");
            if (appFile == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("您还没有选择候选人。", "HireApprovalBillEdit_1", "tsc-tsirm-formplugin", new Object[0]));
            } else {
                Long openAppFileId = ((DynamicObject) appFile).getLong("id");
                BillShowParameter showParameter = new BillShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showParameter.setFormId("tsirm_appfile_view");
                showParameter.setCloseCallBack(new CloseCallBack(this, "tsirm_appfile_view"));
                showParameter.setPkId(openAppFileId);
                // 按候选人档案生成PageId
                String pageId = this.getView().getPageId() + "tsirm_appfile_view" + openAppFileId;
                showParameter.setPageId(pageId);
                showParameter.setStatus(OperationStatus.EDIT);
                this.getView().showForm(showParameter);
            }
        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // A true value turns off the unsaved-changes prompt: always in view status, and on a new
        // bill while no candidate is chosen.
        boolean checkChange = false;
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW.equals(status)) {
            checkChange = true;
        }
        if (OperationStatus.ADDNEW.equals(status) && this.getModel().getValue("appfile") == null) {
            checkChange = true;
        }
        if (checkChange) {
            event.setCheckDataChange(false);
        }

    }


    private void initHeadInfoForNew() {
        String applyTime = "";
        Date submitterTime = (Date) this.getModel().getValue("createtime");
        // The apply time shown is the bill's createtime, or the current time when createtime is
        // empty, in yyyy-MM-dd HH:mm:ss form.
        if (submitterTime != null) {
            applyTime = HRDateTimeUtils.format(submitterTime, "yyyy-MM-dd HH:mm:ss");
        } else {
            applyTime = HRDateTimeUtils.format(HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()), "yyyy-MM-dd HH:mm:ss");
        }
        Label billNoLabel = (Label) this.getControl("billnoshow");
        billNoLabel.setText((String) this.getModel().getValue("billno"));
        DynamicObject creator = this.getModel().getDataEntity().getDynamicObject("creator");
        // The creator is copied to createuser1 for display, and the next line marks that property
        // as unchanged so this copy does not make the form dirty.
        this.getModel().setValue("createuser1", creator);
        NotDataChangeUtils.setPropertyNotDataChanged(getModel(), new String[]{"createuser1"});
        Label applyTimeLabel = (Label) this.getControl("applytime");
        applyTimeLabel.setText(applyTime);
    }

    private void setBillStatusVisible() {
        // All seven icons are hidden first so at most one is shown; a new bill or an unmapped
        // status shows none, while for example status B shows only auditstatusb.
        this.getView().setVisible(Boolean.FALSE, new String[]{"auditstatusa", "auditstatusb", "auditstatusc", "auditstatusd", "auditstatuse", "auditstatusg", "auditstatusf"});
        Object auditObj = this.getModel().getValue("billstatus");
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (!OperationStatus.ADDNEW.equals(status) && auditObj != null) {
            String icon = (String) AUDIT_STATUSMAP.get(auditObj.toString());
            if (icon != null) {
                this.getView().setVisible(Boolean.TRUE, new String[]{icon});
            }

        }
    }

    private void setToolbarVisible() {
        // Every status button starts hidden and each status then reveals its own set; status F or
        // any unlisted value leaves all of them hidden.
        this.isViewOpTab(Boolean.FALSE);
        String auditstatus = this.getModel().getDataEntity().getString("billstatus");
        if ("B".equals(auditstatus)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_unsubmit", "bar_viewflowchart"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_discard"});
        } else if ("A".equals(auditstatus)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_modify", "bar_submit", "bar_submiteffect"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_discard"});
        } else if ("G".equals(auditstatus)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_modify", "bar_submit", "bar_discard", "bar_viewflowchart"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_unsubmit", "bar_submiteffect"});
        } else if ("C".equals(auditstatus)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_discard", "bar_viewflowchart"});
        } else if ("E".equals(auditstatus)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_discard", "bar_viewflowchart"});
        } else if ("D".equals(auditstatus)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_viewflowchart"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_discard"});
        }

    }

    private void setAppFileLinkVisible() {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (status.equals(OperationStatus.ADDNEW)) {
            DynamicObject appFileDy = (DynamicObject) this.getModel().getValue("appfile");
            // On a new bill the open link appears only once a candidate is chosen; other statuses
            // leave its visibility unchanged.
            this.getView().setVisible(appFileDy == null ? Boolean.FALSE : Boolean.TRUE, new String[]{"openappfile"});
        }
    }

    private void isViewOpTab(Boolean isView) {
        this.getView().setVisible(isView, new String[]{"bar_modify", "bar_submit", "bar_submiteffect", "bar_unsubmit", "bar_discard", "bar_viewflowchart"});
    }

    private void getInitApprovalDyData() {
        // Values set between beginInit and endInit, together with setDataChanged(false), keep the
        // loaded data from marking the bill as changed.
        this.getModel().beginInit();
        this.initApprovalInfo();
        this.getModel().setDataChanged(false);
        this.getModel().endInit();
    }

    private void initApprovalInfo() {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // A new bill gets default data from initHireApprovalData, while an existing bill has its
        // hire info filled by setHireInfo.
        if (status.getValue() == OperationStatus.ADDNEW.getValue()) {
            HireApprovalViewService.initHireApprovalData(this.getView(), this.getModel());
        } else {
            HireApprovalViewService.setHireInfo(this.getView(), this.getModel());
        }
    }

    private boolean verify(String key) {
        if (ENTITY_BTN.contains(key)) {
            boolean verifyPositionAndJob = HireApprovalViewService.verifyPositionAndJob(this.getView(), this.getModel());
            return verifyPositionAndJob;
        } else {
            return true;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        if ("appfile".equals(key)) {
            // Only the first entry of the change set is read.
            DynamicObject appFileDy = (DynamicObject) args.getChangeSet()[0].getNewValue();
            if (this.selectChange) {
                this.selectChange = false;
                if (appFileDy != null) {
                    Long appFileId = appFileDy.getLong("id");
                    // The chosen id, or null when the field is cleared, is kept in the page cache
                    // under appFileSelect before the form is refreshed.
                    this.getView().getPageCache().put("appFileSelect", appFileId.toString());
                    // 步骤1：校验重复人员 通过候选人档案id查询校验
                    this.checkAppFileAdd();
                } else {
                    this.getView().getPageCache().put("appFileSelect", null);
                }
                this.getView().invokeOperation("refresh");
            }
        }

    }
}
