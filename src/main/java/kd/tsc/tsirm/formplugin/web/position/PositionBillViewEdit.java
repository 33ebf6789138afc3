/*
 * Drives the position approval bill form. On new data it fills the model from a position snapshot
 * named by the "positionsnap" custom parameter, and on every load it forces status to "A". After
 * binding it switches between editable inputs and read-only text summaries according to the
 * operation status. It then fills the attachment panel from the snapshot, or from the position
 * passed by the parent view when there is no snapshot. The attachment list is also stored in the
 * page cache under "TampAttCache" plus the page id, so the cached copy matches what the panel
 * shows.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadListener;
import kd.bos.id.ID;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;

/**
 * @Description: 职位审批-编辑页面
 */
public class PositionBillViewEdit extends HRDataBaseEdit implements UploadListener {

    @Override
    public void registerListener(EventObject evt) {

        super.registerListener(evt);

        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        // Registering here lets the plugin receive the attachment panel's upload events.
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        Long positionSnapId = (Long) this.getView().getFormShowParameter().getCustomParam("positionsnap");
        // Without a snapshot id the new bill keeps the framework's default values.
        if (positionSnapId == null) {
            return;
        }
        DynamicObject positionSnapDyn = PositionDataHelper.getPositionSnapDynById(positionSnapId);
        // The field names of this form's entity are collected first. Only snapshot properties with
        // a matching name are copied; for example, a property present only on the snapshot is
        // skipped.
        DataEntityPropertyCollection properties = positionSnapDyn.getDataEntityType().getProperties();
        IDataModel model = this.getModel();
        MainEntityType dataEntityType = model.getDataEntityType();
        Collection<IDataEntityProperty> values = dataEntityType.getFields().values();
        List<String> keyList = Lists.newArrayListWithCapacity(values.size());
        for (IDataEntityProperty property : values) {
            String propertyName = property.getName();
            keyList.add(propertyName);
        }
        properties.forEach(entityProperty -> {
            String key = entityProperty.getName();
            if (keyList.contains(key)) {
                // Values go through the model's setValue one field at a time, not by replacing the
                // data entity.
                this.getModel().setValue(key, positionSnapDyn.get(key));
            }
        });
    }

    @Override
    public void afterLoadData(EventObject eventObject) {

        // Every load overwrites status with "A" in the model, whatever value was stored.
        this.getModel().setValue("status", "A");
    }

    @Override
    public void afterBindData(EventObject eventObject) {

        super.afterBindData(eventObject);
        // 设置页签状态
        tabStatusHandle();
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        List<Map<String, Object>> attachments;
        Long positionSnapId = (Long) this.getView().getFormShowParameter().getCustomParam("positionsnap");
        if (positionSnapId == null) { // 无职位快照时取职位的附件
            // The position id comes from the parent view's custom parameters, so this page relies
            // on being opened from a parent that passes "positionid".
            Long positionId = (Long) this.getView().getParentView().getFormShowParameter().getCustomParam("positionid");
            attachments = AttachmentServiceHelper.getAttachments("tsirm_positiontpl",
                    positionId, "attachmentpanelap");
            attachments.forEach(attachment -> {
                // Each attachment copied from the position gets a freshly generated attPkId and an
                // encrypted uid, giving the bill's entries their own identities. Snapshot
                // attachments below are bound as stored.
                attachment.put("attPkId", ID.genLongId());
                attachment.put("uid", PositionBillService.getInstance().encryId(String.valueOf(attachment.get("uid"))));
            });
        } else {
            attachments = AttachmentServiceHelper.getAttachments("tsirm_positionsnaptpl",
                    positionSnapId, "attachmentpanelap");
        }
        // The cache is written before binding, so it holds the same list the panel displays.
        setAttPageCache(attachments);
        attachmentPanel.bindData(attachments);
    }

    /**
     * Merges the list into the JSON map cached for this page. Only the "attachmentpanelap" entry
     * is replaced and any other keys are kept; when nothing is cached yet, it starts from an empty
     * map.
     */
    private void setAttPageCache(List<Map<String, Object>> tempAtts) {
        IPageCache cache = (IPageCache) this.getView().getService(IPageCache.class);
        String cacheJsonString = cache.get("TampAttCache" + this.getView().getPageId());
        Map<String, Object> attachmentInfo = new HashMap<>(11);
        if (!StringUtils.isEmpty(cacheJsonString)) {
            attachmentInfo = (Map<String, Object>) SerializationUtils.fromJsonString(cacheJsonString, Map.class);
        }
        attachmentInfo.put("attachmentpanelap", tempAtts);
        cacheJsonString = SerializationUtils.toJsonString(attachmentInfo);
        cache.put("TampAttCache" + this.getView().getPageId(), cacheJsonString);
    }

    /**
     * <p>
     * 设置页签状态
     * </p>
     */
    private void tabStatusHandle() {
        // Any status other than EDIT or ADDNEW, such as viewing, gets the read-only layout, where
        // input panels are hidden and text fields are shown.
        if (!OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus()) && !OperationStatus.ADDNEW.equals(this.getView()
                .getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap132", "flexpanelap14",
                    "ageflex", "flexpanelap13111");
            this.getView().setVisible(Boolean.TRUE, "flexpanelap24", "edu_text", "age_text",
                    "workexp_text");
            // 下面是页签文字显示处理
            BigDecimal recruitnum = (BigDecimal) this.getModel().getValue("recruitnum");
            boolean isLimit = (boolean) this.getModel().getValue("isrecnumlimit");
            // longValue drops any fraction of the recruit number before the helper formats it
            // together with its limit flag.
            this.getModel().setValue("recruitnum_text", PositionDataHelper.recruitnumTras(recruitnum.longValue(), isLimit));
            // 学历
            DynamicObject eduDyn = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("education");
            boolean eduLimit = (boolean) this.getModel().getValue("isedulimit");
            this.getModel().setValue("edu_text", PositionDataHelper.eduTras(eduDyn, eduLimit));
            // 年龄
            long ageDown = this.getModel().getDataEntity().getLong("agedown");
            long ageUp = this.getModel().getDataEntity().getLong("ageup");
            boolean ageLimit = (boolean) this.getModel().getValue("isagelimit");
            this.getModel().setValue("age_text", PositionDataHelper.ageTras(ageDown, ageUp, ageLimit));
            // 工作经验
            long workExpDown = this.getModel().getDataEntity().getLong("workexpdown");
            long workExpUp = this.getModel().getDataEntity().getLong("workexpup");
            boolean workexpLimit = (boolean) this.getModel().getValue("isworkexplimit");
            this.getModel().setValue("workexp_text", PositionDataHelper.workexpTras(workExpDown, workExpUp,
                    workexpLimit));
        } else {
            // Editable modes reverse the visibility, showing the input panels and hiding the text
            // summaries.
            this.getView().setVisible(Boolean.TRUE, "flexpanelap132", "flexpanelap14",
                    "ageflex", "flexpanelap13111");
            this.getView().setVisible(Boolean.FALSE, "flexpanelap24", "edu_text", "age_text",
                    "workexp_text");
        }

    }


}
