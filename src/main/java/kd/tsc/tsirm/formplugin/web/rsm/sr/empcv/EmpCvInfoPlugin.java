/*
 * Shows one résumé bill and switches it between read mode and edit mode with the "edit", "save"
 * and "cancel" toolbar items. Before binding, it embeds the header form in "flex_head", takes a
 * snapshot of the attachment panel and caches the attachment uids in the page cache. Saving stamps
 * the update time, saves, refreshes the snapshot and delivers the résumé unless its public scope
 * is "C". Cancelling removes each attachment whose uid is not in the cached list. The caption is
 * set from the résumé's full name before the form opens.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr.empcv;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;
import kd.sdk.tsc.tsirm.extpoint.cv.EmpDeliveryTypeEnum;
import kd.tsc.tsirm.business.domain.pc.factory.PCServiceFactory;
import kd.tsc.tsirm.business.domain.pc.helper.RsmPubScopeHelper;
import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;

/**
 * @description  招聘简历详情
 */
public class EmpCvInfoPlugin extends HRDataBaseEdit {

    /**
     * Holds the attachment list captured at bind time and at each save. Cancel uses the uids
     * cached from it in the page cache to tell newly uploaded attachments from kept ones.
     */
    private List<Map<String,Object>> attachmentDataList = new ArrayList<>();

    private void cacheAttachmentUids() {
        // Each uid goes through String.valueOf, the same conversion the cancel branch uses, so the
        // cached and live values compare alike.
        List<String> uids = attachmentDataList.stream()
                .map(attachmentData -> String.valueOf(attachmentData.get("uid")))
                .collect(Collectors.toList());
        this.getPageCache().put("attachmentUids", SerializationUtils.toJsonString(uids));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("bar_att");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        if(args.getFormShowParameter() instanceof BillShowParameter){
            BillShowParameter formShowParameter = (BillShowParameter) args.getFormShowParameter();
            // The pk id is parsed from its string form, so either a Long or a numeric string
            // works.
            Long cvId = Long.parseLong(formShowParameter.getPkId().toString());
            DynamicObject empCv = RsmPubScopeHelper.selectEmpCvById(cvId);
            String fullName = empCv.getString("fullname");
            String concatStr = ResManager.loadKDString("%s的简历", "EmpCvInfoPlugin_0", "tsc-tsirm-formplugin");
            // The localized pattern's "%s" receives the full name, so name "X" produces a caption
            // built from "X".
            args.getFormShowParameter().setCaption(String.format(concatStr, fullName));
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // The header is shown first, then the attachment snapshot is taken from the panel as
        // bound.
        setHeadHandle();
        // 附件
        AttachmentPanel panel = (AttachmentPanel)this.getControl("attachmentpanelap");
        attachmentDataList = panel.getAttachmentData();
        cacheAttachmentUids();

        // The form starts in read mode: only "edit" is visible and the attachment panel is
        // disabled.
        getView().setVisible(false, new String[] {"cancel", "save"});
        getView().setVisible(true, new String[] {"edit"});
        getView().setEnable(false, new String[] {"attachmentpanelap"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // A "save" control click only stamps the time and saves; it neither refreshes the
        // attachment snapshot nor delivers, unlike the toolbar item.
        if("save".equals(key)){
            this.getModel().setValue("rsmupdatetime", new Date());
            this.getView().invokeOperation("save");
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if("save".equals(evt.getItemKey())){
            AttachmentPanel panel = (AttachmentPanel)this.getControl("attachmentpanelap");
            // The snapshot is refreshed before saving, so a later cancel keeps every attachment
            // present at this save.
            attachmentDataList = panel.getAttachmentData();
            cacheAttachmentUids();
            this.getModel().setValue("rsmupdatetime", new Date());
            this.getView().invokeOperation("save");
            AbstractEmpCVService empCVService = PCServiceFactory.getEmpCVService();
            // String.valueOf turns a null scope into "null", which is not "C", so delivery still
            // runs.
            String rsmPubScope = String.valueOf(this.getModel().getValue("rsmpubscope"));

            // 简历不公开时不投递
            if(!"C".equals(rsmPubScope)){
                // Delivery runs after the save call, typed as an update for the current user.
                DeliveryParam deliveryParam = new DeliveryParam(EmpDeliveryTypeEnum.DELIVTYPE_UPDATE, RequestContext.get().getCurrUserId());
                empCVService.deliveryCV(deliveryParam);
            }
            // These three calls restore read mode, as in beforeBindData.
            getView().setVisible(Boolean.FALSE, new String[] {"cancel", "save"});
            getView().setVisible(true, new String[] {"edit"});
            getView().setEnable(Boolean.FALSE, new String[] {"attachmentpanelap"});
        }else if("edit".equals(evt.getItemKey())){
            // Edit mode hides "edit", shows "cancel" and "save", and enables the attachment panel.
            getView().setVisible(Boolean.FALSE, new String[] {"edit"});
            getView().setVisible(true, new String[] {"cancel", "save"});
            getView().setEnable(true, new String[] {"attachmentpanelap"});
        }else if("cancel".equals(evt.getItemKey())){
            AttachmentPanel panel = (AttachmentPanel) this.getControl("attachmentpanelap");
            List<Map<String, Object>> newAttachmentDataList = panel.getAttachmentData();
            String cachedUids = this.getPageCache().get("attachmentUids");
            // When no uids are cached, every current attachment counts as new and is removed.
            List<String> uidList = cachedUids == null ? new ArrayList<>()
                    : SerializationUtils.fromJsonStringToList(cachedUids, String.class);
            // Only attachments uploaded since the last snapshot are left in the list. For example,
            // cached uids [u1, u2] and a panel holding u1, u2 and u3 leave only u3 to remove.
            newAttachmentDataList.removeIf(attachmentData -> uidList.contains(String.valueOf(attachmentData.get("uid"))));
            newAttachmentDataList.forEach(panel::remove);

            getView().setVisible(Boolean.FALSE, new String[] {"cancel", "save"});
            getView().setVisible(true, new String[] {"edit"});
            getView().setEnable(Boolean.FALSE, new String[] {"attachmentpanelap"});
        }
    }

    /**
     * 设置头部
     */
    private void setHeadHandle(){
        // 头部信息
        Long empCvId = (Long) this.getModel().getValue("id");
        FormShowParameter showParameter = new FormShowParameter();
        OpenStyle openStyle = showParameter.getOpenStyle();
        // The header form is placed in this form's "flex_head" container and shown in-container.
        showParameter.getOpenStyle().setTargetKey("flex_head");
        showParameter.setFormId("tsirm_empcvhead");
        showParameter.setCustomParam("empCvId", empCvId);
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.InContainer));
        this.getView().showForm(showParameter);
    }
}
