/*
 * Fills the entryentity grid with delivery records for the resume id passed in the show parameter
 * and opens the details of a delivery from the viewresume link. The grid starts with the main
 * resume's records only. Toggling ismerge rebuilds it through entryDataInit, with or without the
 * ids from StdRsmServiceHelper.getMidStdRsmIds. A link click passes a resume permission check and
 * a status check before the clicked row is read.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.list;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsrbd.common.utils.PageUtils;

/**
 * 投递记录 列表插件
 */
public class DeliveryRecordListPlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener {
    private static final String KEY_ENTRY_ENTITY = "entryentity";
    private static final String KEY_VIEW_RESUME = "viewresume";
    private static final String KEY_DELIVERY = "rdelivery";
    public static final String KEY_IS_MERGE = "ismerge";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering the grid listener here lets hyperLinkClick receive viewresume link clicks.
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRY_ENTITY);
        entryGrid.addHyperClickListener(this);
    }


    /**
     * 数据变更的监听事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // 是否合并简历
        if(KEY_IS_MERGE.equals(e.getProperty().getName())) {
            Boolean merge = (Boolean)this.getModel().getValue(KEY_IS_MERGE);
            Long stdRsmId = (Long)this.getView().getFormShowParameter().getCustomParam("id");
            // true rebuilds the grid from the main id plus the merged ids, false from the main id
            // alone; each toggle replaces all rows.
            if(merge) {
                DynamicObject[] midStdRsmIds = StdRsmServiceHelper.getMidStdRsmIds(stdRsmId);
                List<Long> stdRsmIds = Arrays.stream(midStdRsmIds).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                this.entryDataInit(stdRsmId, stdRsmIds);
            } else {
                this.entryDataInit(stdRsmId, null);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Long stdRsmId = (Long)this.getView().getFormShowParameter().getCustomParam("id");
        // The form always opens unmerged; the merged list appears only after ismerge is turned on.
        this.entryDataInit(Long.valueOf(stdRsmId.toString()), null);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        IFormView view = getView();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String dataStatus = (String) parameter.getCustomParam("datastatus");
        Long stdRsmId = (Long)parameter.getCustomParam("id");

        //校验权限
        boolean hasStdRsmViewPermission = StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmId);
        // On failure the notice is shown on the parent view and sendFormAction delivers it there;
        // the resume status is not checked and nothing opens.
        if (!hasStdRsmViewPermission) {
            getView().getParentView().showErrorNotification(ResManager.loadKDString(
                    "您没有该候选人的查看权限。",
                    "TalentPoolListBtnPlugin_0",
                    "tsc-tsirm-formplugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
            return;
        }

        String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);
        // 校验简历状态
        if (HRStringUtils.isNotEmpty(validate)) {
            PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view.getParentView(), validate);
            return;
        }
        String fieldName = evt.getFieldName();
        // Only the viewresume link is handled; other link fields do nothing after the checks.
        if (HRStringUtils.equals(KEY_VIEW_RESUME, fieldName)) {
            int rowIndex = evt.getRowIndex();
            // 获得实体编辑器
            IEntryOperate entryOperate = this.getModel();
            // 获得行实体
            DynamicObject entity = (DynamicObject) entryOperate.getEntryRowEntity(KEY_ENTRY_ENTITY, rowIndex);
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("tsirm_rdeliverydetails");
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The row's rdelivery reference supplies the delivery id that the details form
            // receives as its id parameter and that keys its page id.
            DynamicObject rdelivery = entity.getDynamicObject(KEY_DELIVERY);
            formShowParameter.setCustomParam("id", rdelivery.getLong("id"));
            String msg = ResManager.loadKDString(
                    "简历",
                    "DeliveryRecordListPlugin_0",
                    "tsc-tsrbs-formplugin", new Object[0]);
            // The caption is the row's name followed by the localized resume suffix.
            formShowParameter.setCaption(entity.getString("name") + msg);
            formShowParameter.setPageId(PageUtils.getPageId(rdelivery.getString("id"),
                    getView().getFormShowParameter().getAppId(), "tsirm_rdeliverydetails",
                    getView().getFormShowParameter().getRootPageId()));
            this.getView().showForm(formShowParameter);
        }
    }

    private void entryDataInit(Long mainStdRsmId,  List<Long> mergeIds){
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // Existing rows are deleted before the batch insert, so a rebuild replaces rather than
        // appends.
        model.deleteEntryData(KEY_ENTRY_ENTITY);
        // Batch creation runs between beginInit and endInit, and updateView then refreshes the
        // client grid.
        model.beginInit();
        TableValueSetter tableValueSetter = StdRsmBusiAppHelper.getMainStdRsmDeliveryRecordList(mainStdRsmId, mergeIds);
        model.batchCreateNewEntryRow(KEY_ENTRY_ENTITY, tableValueSetter);
        model.endInit();
        this.getView().updateView(KEY_ENTRY_ENTITY);
        // The grid is disabled after every rebuild, so the records stay read-only whichever way
        // ismerge is set.
        this.getView().setEnable(false, KEY_ENTRY_ENTITY);
    }
}
