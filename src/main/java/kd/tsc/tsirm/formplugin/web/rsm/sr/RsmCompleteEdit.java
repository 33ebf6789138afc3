/*
 * Drives the resume completion form, where each section (personal info, contact details,
 * attachments) is unlocked, checked and saved on its own. beforeBindData picks the layout from the
 * open status and stores a "key_checkchange_cache" flag that beforeClosed later reads to decide
 * whether to ask about unsaved changes. Each section follows an edit, cancel and save cycle. Edit
 * enables its fields and, for personal and contact data, snapshots the pre-edit values in the page
 * cache. Cancel asks through showDataChangeForm, and a Yes reaches confirmCallBack to reset. Save
 * validates, updates the resume through RsmCommonHelper, re-serializes the entity into the page
 * cache and notifies the parent view.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.PreRsmService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.common.constants.rsm.sr.RsmConstants;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 编辑界面
 */
public class RsmCompleteEdit extends HRDataBaseEdit {

    /**
     * Keys of the add-row flex panels for education, work, project, work-relation and language
     * experience; all five are hidden together in view status.
     */
    private static final String KEY_ADDEDUEXPFLEX = "flexpanelap";

    private static final String KEY_ADDWORKEXPFLEX = "flexpanelap1";

    private static final String KEY_ADDPRJEXPFLEX = "flexpanelap11";

    private static final String KEY_ADDWORKRELAFLEX = "addworkrrelaflexpanelap";

    private static final String KEY_ADDLANGABLFLEX = "addlangablflexpanelap";

    /**
     * Attachment panel key: enabled and disabled by the attachment edit cycle, read in
     * afterBindData to decide on the fallback and in saveAttachment to collect the data to save.
     */
    private static final String KEY_ATTACHMENT = "attachmentpanelap";

    /**
     * Overridden with an empty body and no super call, so the base class's pre-open handling does
     * not run for this form.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs ef) {}

    @Override
    public void beforeBindData(EventObject eo) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        int status = showParameter.getStatusValue();

        IPageCache pageCache = this.getPageCache();
        // Add-new status stores "1", so closing the form later triggers the unsaved-change prompt
        // in beforeClosed; every other status stores "0" and closes without that prompt.
        if (status == OperationStatus.ADDNEW.getValue()) {
            // 添加标识，点击关闭时做数据对比，决定是否弹窗提示
            pageCache.put("key_checkchange_cache", "1");
            RsmCommonHelper.showSimpleRsm(this.getView(), true);
            this.getView().setVisible(Boolean.TRUE, "panel_applyinfo");
        } else {
            pageCache.put("key_checkchange_cache", "0");
            RsmCommonHelper.showSimpleRsm(this.getView(), false);
            this.getView().setVisible(Boolean.FALSE, "panel_applyinfo");

            // 修改或查看状态，默认显示查看按钮，隐藏其他按钮
            if (status == OperationStatus.EDIT.getValue()) {
                // Edit status opens every section read-only with only its edit button visible, so
                // each section must be unlocked explicitly before it can change.
                setPerInfoDisEdit();
                setConInfoDisEdit();
                setAttachmentDisEdit();
            } else if (status == OperationStatus.VIEW.getValue()) {
                // 默认为查看，隐藏编辑、保存、取消按钮
                this.getView().setVisible(Boolean.FALSE, "bar_peredit", "bar_percancel",
                    "bar_persave", "bar_concancel", "bar_conedit",
                    "bar_consave", "bar_selfedit", "bar_selfsave",
                    "bar_selfcancel", KEY_ADDEDUEXPFLEX, KEY_ADDWORKEXPFLEX, KEY_ADDPRJEXPFLEX,
                    KEY_ADDWORKRELAFLEX, KEY_ADDLANGABLFLEX, "bar_jobintentionedit", "bar_jobintentioncancel",
                    "bar_jobintentionsave", "bar_attachedit", "bar_attachcancel", "bar_attachsave");
                // 禁用附件面板
                this.getView().setEnable(false, KEY_ATTACHMENT);
            }

        }

    }

    @Override
    public void afterBindData(EventObject eo) {

        // 设置履历信息折叠
        PageUtils.setFlexCollapsible(
            ImmutableList.of("panel_perinfo", "advpanel_tkofcexp",
                "advpanel_eduexp", "panel_contactinfo"),
            false, getView());
        // 重新加载经历分录
        RsmHelper.reloadExpList(getView());

        // 设置工作年限
        IDataModel model = getModel();
        // The stored value is passed on as a month count to setShowWorkYears, which fills in the
        // displayed working years.
        int workMonths = model.getDataEntity().getInt("workingyears");
        RsmCommonHelper.setShowWorkYears(workMonths, this.getView());

        // 缓存数据
        DynamicObject rsmEntity = this.getModel().getDataEntity();
        // Snapshot of the entity as bound; executeUpdateRsm and saveAttachment rewrite the same
        // cache key after each save, so the cached copy follows the last saved state.
        ResumeUtilsHelper.serialize(this.getPageCache(), RsmCommonHelper.getCacheEntityKey(rsmEntity), rsmEntity);

        // 判断投递简历创建的简历没有任何附件，默认查询主简历的附件
        AttachmentPanel attachmentPanel = (AttachmentPanel)this.getControl(KEY_ATTACHMENT);
        List<Map<String, Object>> attachments = attachmentPanel.getAttachmentData();
        // Only when the panel has no attachments are the master resume's attachments used: the
        // "stdrsm" id locates the master record, and its attachments are read from "tsirm_empcv".
        if (attachments.size() == 0) {
            // 加载主简历
            DynamicObject cvDy = StdRsmServiceHelper.getCVDy(rsmEntity.getLong("stdrsm"));
            if (cvDy != null) {
                Map<String, List<Map<String, Object>>> attachmentInfo = AttachmentServiceHelper.getAttachments(
                    "tsirm_empcv", new Object[] {cvDy.getLong("id")}, KEY_ATTACHMENT, true);
                if (!attachmentInfo.isEmpty()) {
                    // 缓存并绑定主简历附件
                    String attachmentStr = SerializationUtils.toJsonString(attachmentInfo);
                    // The fetched attachment map is also kept as JSON under a key suffixed with
                    // this page's id, so it is tied to this form instance.
                    this.getPageCache().put("TampAttCache" + this.getView().getPageId(), attachmentStr);

                    // The request named only KEY_ATTACHMENT, so the first list in the returned map
                    // is the one bound to the panel.
                    attachmentPanel.bindData(attachmentInfo.values().iterator().next());
                }
            }
        }

    }

    @Override
    public void registerListener(EventObject eo) {

        // 按钮点击事件
        this.addClickListeners(
            new String[] {"btn_addeduexp", "btn_addworkexp", "btn_addprjexp", "position", "btn_addworkrelaexp",
                "btn_addlangexp", "btn_addposorgrel"});

        // 工具栏点击事件
        this.addItemClickListeners("bar_per", "bar_con", "bar_jobintention",
            "bar_self", "bar_attachment");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            case "bar_peredit":
                setPerInfoEdit();
                break;
            case "bar_percancel":
                checkInfoChange("panel_per");
                break;
            case "bar_persave":
                savePreInfo();
                break;
            case "bar_attachedit":
                setAttachmentEdit();
                break;
            case "bar_attachcancel":
                setAttachmentDisEdit();
                break;
            case "bar_attachsave":
                saveAttachment();
                break;
            // Keys not matched here, the contact toolbar items among them, are passed to
            // handleItemClick.
            default:
                handleItemClick(key);
        }
    }

    private void handleItemClick(String key) {
        switch (key) {
            case "bar_conedit":
                setConInfoEdit();
                break;
            case "bar_concancel":
                checkInfoChange("panel_contact");
                break;
            case "bar_consave":
                saveConInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 编辑个人信息
     */
    private void setPerInfoEdit() {

        // When appFileValidCanEdit returns false the toolbar and fields stay as they are.
        if (!RsmHelper.appFileValidCanEdit(this.getView())) {
            return;
        }
        // Swaps edit for cancel/save, enables the personal fields and snapshots their current
        // values into "preinfo_data_cache" before any change is made.
        this.getView().setVisible(Boolean.FALSE, "bar_peredit");
        this.getView().setVisible(Boolean.TRUE, "bar_percancel");
        this.getView().setVisible(Boolean.TRUE, "bar_persave");

        // 设置个人信息可编辑
        this.getView().setEnable(Boolean.TRUE, RsmConstants.KEY_PREINFO_FIELDS);

        // 缓存编辑前的个人信息
        cachePreInfo();
    }

    /**
     * 编辑联系方式
     */
    private void setConInfoEdit() {

        if (!RsmHelper.appFileValidCanEdit(this.getView())) {
            return;
        }
        // Only phone and email are unlocked in the contact section, and only those two are
        // snapshotted by cacheConInfo.
        this.getView().setVisible(Boolean.FALSE, "bar_conedit");
        this.getView().setVisible(Boolean.TRUE, "bar_concancel");
        this.getView().setVisible(Boolean.TRUE, "bar_consave");
        // 设置联系方式可编辑
        // 联系方式手机邮箱可编辑
        this.getView().setEnable(Boolean.TRUE, "phone", "email");
        // 缓存编辑前的联系方式
        cacheConInfo();
    }

    private void setAttachmentEdit() {
        // 设置附件可编辑
        if (RsmHelper.appFileValidCanEdit(this.getView())) {
            // Same guard as the other sections: the panel is enabled and cancel/save shown only
            // when appFileValidCanEdit allows it.
            this.getView().setEnable(true, KEY_ATTACHMENT);
            this.getView().setVisible(Boolean.FALSE, "bar_attachedit");
            this.getView().setVisible(Boolean.TRUE, "bar_attachcancel", "bar_attachsave");
        }
    }

    /**
     * 设置个人信息不可编辑
     */
    private void setPerInfoDisEdit() {

        // Shared by edit-status startup, cancel, confirmed reset and save, so all of them leave
        // the section in the same read-only state.
        this.getView().setVisible(Boolean.TRUE, "bar_peredit");
        this.getView().setVisible(Boolean.FALSE, "bar_percancel", "bar_persave");
        // 设置个人信息不可编辑
        this.getView().setEnable(Boolean.FALSE, RsmConstants.KEY_PREINFO_FIELDS);
    }

    /**
     * 设置联系方式不可编辑
     */
    private void setConInfoDisEdit() {

        this.getView().setVisible(Boolean.TRUE, "bar_conedit");
        this.getView().setVisible(Boolean.FALSE, "bar_concancel", "bar_consave");
        // 设置联系方式不可编辑
        this.getView().setEnable(Boolean.FALSE, "phone", "email");
    }

    /**
     * 设置附件不可编辑
     */
    private void setAttachmentDisEdit() {
        this.getView().setEnable(false, KEY_ATTACHMENT);
        this.getView().setVisible(Boolean.TRUE, "bar_attachedit");
        this.getView().setVisible(Boolean.FALSE, "bar_attachcancel", "bar_attachsave");
    }

    /**
     * 缓存个人信息
     */
    private void cachePreInfo() {

        IDataModel model = this.getModel();
        JSONObject preInfoJson = new JSONObject();
        // Each value is made JSON-friendly: a Date becomes the string from HRDateTimeUtils.format,
        // a DynamicObject is reduced to its "id", and anything else is stored as is.
        for (String field : RsmConstants.KEY_PREINFO_FIELDS) {
            Object value = model.getValue(field);
            if (value instanceof Date) {
                preInfoJson.put(field, HRDateTimeUtils.format((Date)value));
            } else if (value instanceof DynamicObject) {
                preInfoJson.put(field, ((DynamicObject)value).get("id"));
            } else {
                preInfoJson.put(field, value);
            }
        }

        // Stored as one JSON string per section; cancel and save remove it again.
        this.getView().getPageCache().put("preinfo_data_cache", preInfoJson.toJSONString());
    }

    /**
     * 缓存联系方式
     */
    private void cacheConInfo() {

        IDataModel model = this.getModel();
        JSONObject conInfoJson = new JSONObject();
        // 联系信息只缓存手机号码和邮箱
        conInfoJson.put("phone", model.getValue("phone"));
        conInfoJson.put("email", model.getValue("email"));

        // Kept until save, where the cached phone and email are compared with the current ones to
        // decide whether the resume is updated.
        this.getView().getPageCache().put("coninfo_data_cache", conInfoJson.toJSONString());
    }

    /**
     * 检测个人信息/联系方式是否发生变化
     */
    private void checkInfoChange(String key) {
        String entityName = this.getView().getEntityId();
        ConfirmCallBackListener confirmCallBackListener =
            new ConfirmCallBackListener(key, this);
        // If showDataChangeForm returns false, the section is locked and its caches dropped right
        // away; if it returns true, nothing more happens here, and the user's answer arrives in
        // confirmCallBack under the same key.
        if (!(RsmHelper.showDataChangeForm(this.getView(), null, confirmCallBackListener))) {
            if (key.equals("panel_per")) {
                setPerInfoDisEdit();
                // 清除缓存数据
                this.getPageCache().remove("preinfo_data_cache");
            } else if (key.equals("panel_contact")) {
                setConInfoDisEdit();
                // 清除缓存数据
                this.getPageCache().remove("coninfo_data_cache");
            }
            // Also drops the cache entry keyed by the form's entity id, alongside the section
            // snapshot.
            this.getPageCache().remove(entityName);
        }
    }

    /**
     * 回调个人信息/联系方式是否切换
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String entityName = this.getView().getEntityId();
        // Only a Yes answer acts; any other answer leaves the section editable and its caches in
        // place.
        if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            handleConfirmCallBack(messageBoxClosedEvent, entityName);
            this.getPageCache().remove(entityName);
        }
    }

    private void handleConfirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent, String entityName) {
        // 回调标识常量
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // The callback id is the key passed to the ConfirmCallBackListener: a section key from
        // checkInfoChange, or the close key from beforeClosed.
        switch (callBackId) {
            case "panel_per":
                RsmService.resetPreInfo(this.getView());
                setPerInfoDisEdit();
                break;
            case "panel_contact":
                RsmService.resetConInfo(this.getView());
                setConInfoDisEdit();
                break;
            // beforeClosed asks under "tsirm_srrsm".
            case "tsirm_srrsm":
                // The flag is cleared before close() because closing runs beforeClosed again; with
                // "1" still set, the prompt would show a second time.
                this.getPageCache().put("key_checkchange_cache", "0");
                this.getView().close();
                break;
            default:
                break;
        }

    }

    /**
     * 保存个人信息
     */
    private void savePreInfo() {

        // 校验数据
        if (!validPreInfoData()) {
            return;
        }
        // 设置为不可编辑
        setPerInfoDisEdit();
        // Validation runs before the section is locked, so a failed check leaves the fields
        // editable for correction.
        IFormView formView = this.getView();
        String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource");
        // A "dataSource" of "1" only refreshes the preview's basic info without updating the
        // resume; any other value, including an absent parameter, updates the resume and refreshes
        // the parent's header.
        if (!"1".equals(dataSource)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // 更新简历
            executeUpdateRsm(dataEntity);

            // 刷新投递简历信息
            RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
        } else if ("1".equals(dataSource)) {
            // 刷新预览的基本信息
            PreRsmService.refreshPreViewOfBasic(this.getView(),this.getModel());
        }

        // 清除缓存的个人信息
        IPageCache pageCache = this.getPageCache();
        pageCache.remove("preinfo_data_cache");
        pageCache.remove(formView.getEntityId());
        // 保存成功
        showSaveSuccessTips();
        // Sends the parent view's queued actions, so the success notification raised on the parent
        // takes effect.
        formView.sendFormAction(this.getView().getParentView());
    }

    /**
     * 保存前校验数据是否合法
     */
    private boolean validPreInfoData() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 必录项校验
        IFormView view = this.getView();
        // The checks are chained: the administrative-division check runs only when the must-input
        // check returned an empty message, so at most one message is shown.
        String tips = RsmCommonHelper.checkMustInput(dataEntity, view);
        // 校验行政区域
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.checkAdminDivision(dataEntity, view);
        }
        // 保存校验不通过，弹出异常信息
        if (HRStringUtils.isNotEmpty(tips)) {
            // Messages go to the parent view, and the parent's actions are sent right away because
            // this form is shown inside it.
            this.getView().getParentView().showTipNotification(tips);
            this.getView().sendFormAction(this.getView().getParentView());
            return false;
        }

        return true;
    }

    /**
     * 校验联系方式
     */
    public boolean validConInfoData() {

        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 必录项校验
        IFormView view = this.getView();
        // Phone and email presence is checked first; their format check through validPhoneEmail
        // runs only if that returns no message.
        String tips = RsmCommonHelper.checkPhoneEmail(dataEntity, view, "phone", "email");
        // 校验手机邮箱
        if (HRStringUtils.isEmpty(tips)) {
            tips = RsmCommonHelper.validPhoneEmail(dataEntity, view);
        }
        // 校验不通过，弹出提示
        if (HRStringUtils.isNotEmpty(tips)) {
            this.getView().getParentView().showTipNotification(tips);
            this.getView().sendFormAction(this.getView().getParentView());
            return false;
        }

        return true;
    }

    /**
     * 保存联系方式
     */
    private void saveConInfo() {

        // 校验数据
        if (!validConInfoData()) {
            return;
        }

        setConInfoDisEdit();
        IFormView formView = this.getView();
        IPageCache pageCache = formView.getPageCache();
        String dataSource = (String) formView.getFormShowParameter().getCustomParam("dataSource");
        if (!"1".equals(dataSource)) {
            // Without a snapshot in the cache, no update happens, yet the section is still locked
            // and the success tip still shown.
            String cacheConInfoStr = pageCache.get("coninfo_data_cache");
            if (HRStringUtils.isNotEmpty(cacheConInfoStr)) {
                JSONObject conInfoJson = JSON.parseObject(cacheConInfoStr);
                String cachePhone = conInfoJson.getString("phone");
                String cacheEmail = conInfoJson.getString("email");
                DynamicObject dataEntity = this.getModel().getDataEntity();
                String phone = dataEntity.getString("phone");
                String email = dataEntity.getString("email");
                // An update runs if either value differs. For example, an unchanged phone with a
                // changed email still updates the resume and copies both values to the parent.
                if (!Objects.equals(cachePhone, phone) || !Objects.equals(cacheEmail, email)) {
                    // 联系方式有变化，更新简历
                    executeUpdateRsm(dataEntity);

                    // 刷新投递简历信息及父页面的手机号和邮箱
                    IFormView parentView = formView.getParentView();
                    RsmService.refreshAppFileHeader(dataEntity, formView.getParentView(), this.getView());
                    // The parent form also shows phone and email, so both are copied onto its
                    // model to keep it in step.
                    parentView.getModel().setValue("phone", phone);
                    parentView.getModel().setValue("email", email);
                }
            }
        }

        // 清除缓存，保存成功
        pageCache.remove("coninfo_data_cache");
        // Cleared on every save path, whether or not an update ran.
        pageCache.remove(formView.getEntityId());
        showSaveSuccessTips();
        formView.sendFormAction(this.getView().getParentView());
    }

    /**
     * 保存附件
     */
    private void saveAttachment() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 创建bo
        AppResumeBo resumeBo = RsmCommonHelper.getUpdateResumeBo(dataEntity, null, null);
        // 获取控件值
        AttachmentPanel panel = (AttachmentPanel)this.getControl(KEY_ATTACHMENT);
        List<Map<String, Object>> attachmentData = panel.getAttachmentData();
        // Each attachment map is stamped with the current time. Its url is then trimmed to the
        // part after the path parameter: split takes a regular expression, so "/?" is an optional
        // slash, and "x?path=/f/a.pdf" yields "/f/a.pdf" as element 1.
        for (Map<String, Object> map : attachmentData) {
            // 记录修改时间
            map.put("lastModified", System.currentTimeMillis());
            // 对url特殊处理
            String url = (String)map.get("url");
            if (ObjectUtils.isNotEmpty(url)) {
                String[] split = url.split("/?path=");
                if (ObjectUtils.isNotEmpty(split) && split.length >= 2) {
                    map.put("url", split[1]);
                }
            }
        }

        resumeBo.setAttachmentData(attachmentData);
        // 开始更新
        RsmCommonHelper.updateRsmInfo(dataEntity, resumeBo, Boolean.TRUE, Boolean.TRUE, this.getPageCache());

        // 更新简历/完善后-》缓存
        DynamicObject rsmEntity = this.getModel().getDataEntity();
        // Re-cached after the update, so later comparisons start from the saved state.
        ResumeUtilsHelper.serialize(this.getPageCache(), RsmCommonHelper.getCacheEntityKey(rsmEntity), rsmEntity);

        // 设置附件默认不可编辑
        setAttachmentDisEdit();
    }

    /**
     * 操作成功后提示
     */
    private void showSaveSuccessTips() {
        this.getView().getParentView().showSuccessNotification(SrRsmKDString.saveSuccess());
    }

    /**
     * 判断完善简历时是否修改了数据，如果有修改，则弹出提示
     *
     * @param ec
     *            关闭事件
     */
    @Override
    public void beforeClosed(BeforeClosedEvent ec) {
        // The platform's own change check is switched off. The custom prompt runs only when the
        // flag is "1", and a true result from showDataChangeForm cancels this close; a Yes then
        // closes the form through confirmCallBack.
        ec.setCheckDataChange(false);
        if ("1".equals(this.getPageCache().get("key_checkchange_cache"))) {

            ConfirmCallBackListener confirmCallBackListener =
                new ConfirmCallBackListener("tsirm_srrsm", this);
            ec.setCancel(RsmHelper.showDataChangeForm(this.getView(), null, confirmCallBackListener));
        }

    }

    /**
     * 更新简历并刷新缓存
     */
    private void executeUpdateRsm(DynamicObject dataEntity) {

        // 创建bo
        AppResumeBo resumeBo = RsmCommonHelper.getUpdateResumeBo(dataEntity, null, null);

        // Compared before updateRsmInfo runs, so it reflects the edits against the cached snapshot
        // and not the already-updated entity.
        boolean isDiffUpdateStdRsm = RsmCommonHelper.dataIsChanged(this.getPageCache(), dataEntity);
        // 开始更新
        RsmCommonHelper.updateRsmInfo(dataEntity, resumeBo, Boolean.TRUE, isDiffUpdateStdRsm, this.getPageCache());

        // 更新简历/完善后-》缓存
        DynamicObject rsmEntity = this.getModel().getDataEntity();
        // The snapshot is rewritten after every update, so the next call to dataIsChanged compares
        // against this saved state.
        ResumeUtilsHelper.serialize(this.getPageCache(), RsmCommonHelper.getCacheEntityKey(rsmEntity), rsmEntity);
    }

}
