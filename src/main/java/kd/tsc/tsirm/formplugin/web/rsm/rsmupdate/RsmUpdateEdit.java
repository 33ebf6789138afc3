/*
 * Drives the resume update page: it wires click, toolbar and upload listeners, starts the personal
 * info, job intention and self description sections read-only, and hands almost every action to
 * RsmUpdateService. Each of the three sections follows an edit, cancel or save cycle. Edit
 * snapshots the data entity into the page cache under the section's panel key, cancel may ask the
 * user before resetting, and save drops the snapshot. Experience entries are edited in child forms
 * whose close callback reloads the matching panel. Submit is checked before the operation runs and
 * confirmed by a message box afterwards, and every confirm callback is routed by the id string its
 * listener was created with.
 */
package kd.tsc.tsirm.formplugin.web.rsm.rsmupdate;

import java.util.Date;
import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.RsmUpdateService;
import kd.tsc.tsirm.common.constants.rsm.sr.RsmConstants;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * 简历更新编辑页面
 */
public class RsmUpdateEdit extends HRDataBaseEdit implements UploadListener {
    private static final Log LOG = LogFactory.getLog(RsmUpdateEdit.class);

    @Override
    public void registerListener(EventObject e) {
        // 按钮
        this.addClickListeners("btn_addeduexp", "btn_addworkexp", "btn_addprjexp",
                "iconopenclose", "btn_addworkrelaexp", "btn_addlangexp", "btn_uploadrsmlocal");
        // 工具栏
        this.addItemClickListeners("bar_per", "bar_self", "bar_jobintention");
        // 设置上传文件监听器
        Vector vector = (Vector) this.getControl("iconuploadresume");
        // The same handler serves both the icon and the label, so an upload through either control
        // ends in afterUpload.
        vector.addUploadListener(this);
        Label label = (Label) this.getControl("uploadresume");
        label.addUploadListener(this);
    }

    /**
     * A new page opens with all three sections read-only; only the edit toolbar items make them
     * editable later.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 初始化简历数据
        RsmUpdateService.initRsmData(this.getView());
        // 定位基础信息
        RsmUpdateService.loadAnchor(this.getView(), "anchor_preinfo");
        // 个人信息设置只读
        RsmUpdateService.editPreInfoButtonClick(this.getView(), Boolean.FALSE);
        // 求职意向设置只读
        RsmUpdateService.editJobIntentionInfoButtonClick(this.getView(), Boolean.FALSE);
        // 自我描述设置只读
        RsmUpdateService.editSelfButtonClick(this.getView(), Boolean.FALSE);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // 加载子页面
        RsmUpdateService.loadChildPage(this.getView());
    }

    @Override
    public void click(EventObject e) {
        Control control = (Control) e.getSource();
        String key = control.getKey();
        // Each add button opens the child form for one experience type; the entity name passed
        // also becomes the close callback action id that closedCallBack switches on.
        switch (key) {
            // 工作关系
            case "btn_addworkrelaexp":
                showRsmExpForm("tsirm_srrsmupdateworkrela", SrRsmKDString.workRelaExp());
                break;
            // 教育经历
            case "btn_addeduexp":
                showRsmExpForm("tsirm_srrsmupdateeduexp", SrRsmKDString.eduExp());
                break;
            // 语言能力
            case "btn_addlangexp":
                showRsmExpForm("tsirm_srrsmupdatelangabl", SrRsmKDString.langAblExp());
                break;
            // 工作经历
            case "btn_addworkexp":
                showRsmExpForm("tsirm_srrsmupdateworkexp", SrRsmKDString.workExp());
                break;
            // 项目经历
            case "btn_addprjexp":
                showRsmExpForm("tsirm_srrsmupdateprjexp", SrRsmKDString.prjExp());
                break;
            // Local upload uses a confirm listener with id btn_uploadrsmlocal, so a Yes answer in
            // confirmCallBack calls confirmUploadLocalResume.
            case "btn_uploadrsmlocal":
                handleClickUploadLocalResume();
                break;
            default:
        }

    }

    /**
     * 处理上传本地简历
     */
    private void handleClickUploadLocalResume() {
        // 回调监听
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("btn_uploadrsmlocal", this);
        // 上传本地简历数据
        RsmUpdateService.loadLocalRsmFile(this.getView(), confirmCallBackListener);
    }

    @Override
    public void itemClick(ItemClickEvent itemClickEvent) {
        String key = itemClickEvent.getItemKey();
        // These keys are items inside the bar_per, bar_self and bar_jobintention toolbars
        // registered above; edit and save flip a section's read-only state, while cancel goes
        // through checkInfoChange.
        switch (key) {
            // 个人信息: 编辑
            case "bar_peredit":
                handleItemClickPreEdit();
                break;
            // 个人信息: 取消
            case "bar_percancel":
                checkInfoChange("panel_perinfo");
                break;
            // 个人信息: 保存
            case "bar_persave":
                handleItemClickPreSave();
                break;
            // 求职意向：编辑
            case "bar_jobintentionedit":
                handleItemClickJobIntentionEdit();
                break;
            // 求职意向：取消
            case "bar_jobintentioncancel":
                checkInfoChange("panel_jobintention");
                break;
            // 求职意向：保存
            case "bar_jobintentionsave":
                handleItemClickJobIntentionSave();
                break;
            // 自我描述: 编辑
            case "bar_selfedit":
                handleItemClickSelfEdit();
                break;
            // 自我描述: 取消
            case "bar_selfcancel":
                checkInfoChange("panel_selfdesc");
                break;
            // 自我描述: 保存
            case "bar_selfsave":
                // Saving the self description makes it read-only again and drops the snapshot
                // taken on edit; unlike personal info, it runs no validation first.
                RsmUpdateService.editSelfButtonClick(this.getView(), Boolean.FALSE);
                RsmUpdateService.removePageCache(this.getView(), "panel_selfdesc");
                break;
            default:
        }
    }

    /**
     * 处理-自我描述: 编辑
     */
    private void handleItemClickSelfEdit() {
        RsmUpdateService.editSelfButtonClick(this.getView(), Boolean.TRUE);
        // 缓存真实实体
        IPageCache pageCache = this.getPageCache();
        // The snapshot under panel_selfdesc must be taken when editing starts, before any field
        // changes, and stays cached until save or cancel removes it.
        RsmUpdateService.cacheDataModel(pageCache, "panel_selfdesc", this.getModel().getDataEntity());
    }

    /**
     * 处理-基础信息:编辑
     */
    private void handleItemClickPreEdit() {
        RsmUpdateService.editPreInfoButtonClick(this.getView(), Boolean.TRUE);
        // 缓存真实实体
        RsmUpdateService.cacheDataModel(this.getPageCache(), "panel_perinfo", this.getModel().getDataEntity());
    }

    /**
     * 处理-基础信息: 保存
     */
    private void handleItemClickPreSave() {
        // If validation fails, the section stays editable and its snapshot stays cached, so the
        // user can still correct the fields or cancel.
        if (RsmUpdateService.validData(this.getView())) {
            // 更新页面头像、姓名、手机号等信息
            RsmUpdateService.refreshHeadPage(this.getView());
            // 移除缓存
            RsmUpdateService.removePageCache(this.getView(), "panel_perinfo");
            // 基础信息置为只读
            RsmUpdateService.editPreInfoButtonClick(this.getView(), Boolean.FALSE);
        }
    }

    /**
     * 处理-求职意向:编辑
     */
    private void handleItemClickJobIntentionEdit() {
        RsmUpdateService.editJobIntentionInfoButtonClick(this.getView(), Boolean.TRUE);
        // The snapshot is kept under panel_jobintention, the same key that cancel and save later
        // clear.
        RsmUpdateService.cacheDataModel(this.getPageCache(), "panel_jobintention", this.getModel().getDataEntity());
    }

    /**
     * 处理-求职意向: 保存
     */
    private void handleItemClickJobIntentionSave() {
        // As with the self description, saving job intention calls no validData.
        RsmUpdateService.editJobIntentionInfoButtonClick(this.getView(), Boolean.FALSE);
        RsmUpdateService.removePageCache(this.getView(), "panel_jobintention");
    }

    /**
     * The listener id cache_resume_url routes a Yes answer in confirmCallBack to
     * confirmUploadResume.
     */
    @Override
    public void afterUpload(UploadEvent uploadEvent) {
        // 回调监听
        ConfirmCallBackListener confirmCallBackListener =
                new ConfirmCallBackListener("cache_resume_url", this);
        // 处理解析简历
        RsmUpdateService.handleAfterUpload(uploadEvent, this.getView(), confirmCallBackListener);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only submit is checked. When the objtype custom parameter equals stdrsmdeliver, the
        // deliver status is checked; otherwise the update status is checked. validData is not
        // called after a failed status check, because it runs only while the operation is not yet
        // cancelled.
        if (args.getSource() instanceof FormOperate) {
            FormOperate operate = (FormOperate) args.getSource();
            String opKey = operate.getOperateKey();
            if ("submit".equals(opKey)) {
                FormShowParameter parameter = this.getView().getFormShowParameter();
                String objType = (String) parameter.getCustomParam("objtype");
                if ("stdrsmdeliver".equals(objType)) {
                    args.setCancel(!RsmUpdateService.checkDeliverStatus(this.getView()));
                } else {
                    args.setCancel(!RsmUpdateService.checkUpdateStatus(this.getView()));
                }
                if (!args.isCancel()) {
                    // 数据校验
                    args.setCancel(!RsmUpdateService.validData(this.getView()));
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String opKey = afterDoOperationEventArgs.getOperateKey();
        // The service's submitData runs only after the user answers Yes to this box; the listener
        // id submit routes that answer to handleConfirmCallBackSubmit.
        if ("submit".equals(opKey)) {
            // 回调监听
            ConfirmCallBackListener confirmCallBackListener =
                    new ConfirmCallBackListener("submit", this);
            // 弹出确认框
            this.getView().showConfirm(SrRsmKDString.confirmSubmit(), MessageBoxOptions.OKCancel, confirmCallBackListener);
        }
    }

    /**
     * 校验信息是否变更（公共方法）
     *
     * @param formKey 校验表单key
     */
    private void checkInfoChange(String formKey) {
        // The listener id is the panel key itself, so a Yes answer in confirmCallBack resets that
        // same section.
        ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(formKey, this);
        // When showDataChangeForm returns false, the section closes here at once: its snapshot is
        // dropped and it becomes read-only. When it returns true, the outcome is left to
        // confirmCallBack.
        if (!RsmHelper.showDataChangeForm(this.getView(), null, formKey, callBackListener)) {
            RsmUpdateService.removePageCache(this.getView(), formKey);
            // Any other key only loses its cached snapshot; itemClick passes only these three.
            if ("panel_perinfo".equals(formKey)) {
                // 基础信息置为只读
                RsmUpdateService.editPreInfoButtonClick(this.getView(), Boolean.FALSE);
            } else if ("panel_jobintention".equals(formKey)) {
                RsmUpdateService.editJobIntentionInfoButtonClick(this.getView(), Boolean.FALSE);
            } else if ("panel_selfdesc".equals(formKey)) {
                // 自我描述置为只读
                RsmUpdateService.editSelfButtonClick(this.getView(), Boolean.FALSE);
            }

        }
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes result acts on a callback id; any other result, and any id not listed, leaves
        // the page unchanged.
        if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            switch (callBackId) {
                //重置基础信息
                case "panel_perinfo":
                    RsmUpdateService.resetPreInfo(this.getView());
                    break;
                //重置求职意向
                case "panel_jobintention":
                    RsmUpdateService.resetJobIntentionInfo(this.getView());
                    break;
                //重置自我描述
                case "panel_selfdesc":
                    RsmUpdateService.resetSelfDesc(this.getView());
                    break;
                case "submit":
                    handleConfirmCallBackSubmit();
                    break;
                case "cache_resume_url":
                    // 确认使用上传解析的简历
                    RsmUpdateService.confirmUploadResume(this.getView());
                    break;
                case "btn_uploadrsmlocal":
                    // 确认上传本地简历
                    RsmUpdateService.confirmUploadLocalResume(this.getView());
                    break;
                default:
            }
        }

    }

    private void handleConfirmCallBackSubmit() {
        // 提交业务流程
        RsmUpdateService.submitData(this.getView());
        // 刷新父页面
        IFormView parentView = this.getView().getParentView();
        // The parent is asked to refresh, and sendFormAction passes the parent view's pending
        // actions out, so the refresh reaches the parent page.
        parentView.invokeOperation("refresh");
        this.getView().sendFormAction(parentView);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propName = propertyChangedArgs.getProperty().getName();
        String displayName = propertyChangedArgs.getProperty().getDisplayName().getLocaleValue();
        String entityName = this.getView().getEntityId();

        // Fields in NOT_CHECK_FIELD are not tracked. selfevaluation is recorded under the self
        // description key and every other field under the personal info key, each suffixed with
        // the entity id. For an entity id E, changing selfevaluation caches its display name under
        // panel_selfdescE.
        if (!RsmConstants.NOT_CHECK_FIELD.contains(propName)) {
            String cacheKey;
            if ("selfevaluation".equals(propName)) {
                cacheKey = "panel_selfdesc" + entityName;
            } else {
                cacheKey = "panel_perinfo" + entityName;
            }
            // 缓存变化
            ResumeUtilsHelper.cacheChangeDisplayName(displayName, this.getView().getPageCache(), cacheKey);
        }
        // Only the first entry of the change set is read, so its new value drives the follow-up; a
        // birthday change updates the age through the service.
        switch (propName) {
            case "partwt":
                RsmHelper.handlerPartwtChange((Date) propertyChangedArgs.getChangeSet()[0].getNewValue(), this.getView());
                break;
            // 出生日期联动修改年龄
            case "birthday":
                RsmUpdateService.handlerBirthdayChange((Date) propertyChangedArgs.getChangeSet()[0].getNewValue(), this.getView());
                break;
            default:
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // A child form closed without returning data changes nothing, so no panel is reloaded.
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        // The action id is the entity name given to the CloseCallBack when the child form was
        // opened, and each id maps to the flex panel that lists those entries.
        switch (actionId) {
            // 工作关系
            case "tsirm_srrsmupdateworkrela":
                RsmUpdateService.reloadRsmExpView(actionId, "flexpanelcontent_workrela", this.getView());
                break;
            // 教育经历
            case "tsirm_srrsmupdateeduexp":
                RsmUpdateService.reloadRsmExpView(actionId, "flexpanelcontent_eduexp", this.getView());
                break;
            // 语言能力
            case "tsirm_srrsmupdatelangabl":
                RsmUpdateService.reloadRsmExpView(actionId, "flexpanelcontent_langexp", this.getView());
                break;
            // 工作经历
            case "tsirm_srrsmupdateworkexp":
                RsmUpdateService.reloadRsmExpView(actionId, "flexpanelcontent_workexp", this.getView());
                break;
            // 项目经历
            case "tsirm_srrsmupdateprjexp":
                RsmUpdateService.reloadRsmExpView(actionId, "flexpanelcontent_prjexp", this.getView());
                break;
            // 岗位组织关系
            case "tsirm_srrsmposorgrel":
                RsmUpdateService.reloadRsmExpView(actionId, "flexpanelcontent_posorgre", this.getView());
                break;
            default:
        }
    }

    /**
     * 打开简历经历关联页面
     *
     * @param entityName 表名
     * @param title      标题
     */
    private void showRsmExpForm(String entityName, String title) {
        // The entity name is both the form to open and the callback action id, which ties each
        // child form to its panel in closedCallBack.
        CloseCallBack closeCallBack = new CloseCallBack(this, entityName);
        RsmUpdateService.showBaseForm(entityName, null, title, closeCallBack, this.getView());
    }
}
