/*
 * Fills the entryentity grid with apply records for the resume whose id comes in the show
 * parameter, and opens a position or application-file page from a grid link. afterCreateNewData
 * and the ismerge change handler both go through entryDataInit. It rebuilds the grid from
 * StdRsmBusiAppHelper using the main id and, when merging, the ids that
 * StdRsmServiceHelper.getMidStdRsmIds returns. A link click first checks view permission on the
 * resume, then its status, and only then reads the clicked row and opens the target in a new main
 * tab.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.list;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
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
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.PositionMService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsrbd.common.utils.PageUtils;

public class ApplyRecordPlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here lets hyperLinkClick receive clicks on the link fields of the grid rows.
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Object stdRsmIdObj = this.getView().getFormShowParameter().getCustomParam("id");
        // The id is parsed from its string form, so a Long or a numeric String parameter both
        // work; a missing id leaves stdRsmId null and it is passed on unchanged.
        Long stdRsmId = stdRsmIdObj == null ? null :  Long.parseLong(stdRsmIdObj.toString());
        // 父页面入参
        Object parentPageId = this.getView().getFormShowParameter().getCustomParam("parent");
        // With a non-empty parent parameter the grid loads merged records at once and the merge
        // switch and file link are hidden, so the list cannot be toggled back. Without it the grid
        // starts with the main resume only.
        if(!HRObjectUtils.isEmpty(parentPageId)){
            DynamicObject[] midStdRsmIds = StdRsmServiceHelper.getMidStdRsmIds(stdRsmId);
            List<Long> stdRsmIds = Arrays.stream(midStdRsmIds).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            this.entryDataInit(stdRsmId, stdRsmIds);
            //隐藏是否合并
            this.getView().setVisible(false, "ismerge");
            this.getView().setVisible(false, "checkappfile");
        }else {
            this.entryDataInit(stdRsmId, null);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // 是否合并简历
        if("ismerge".equals(e.getProperty().getName())) {
            Boolean merge = (Boolean)this.getModel().getValue("ismerge");
            Long stdRsmId = (Long)this.getView().getFormShowParameter().getCustomParam("id");
            // Each toggle rebuilds the grid: true loads the main id plus the merged ids, false
            // passes null for the main resume alone.
            if(merge) {
                DynamicObject[] midStdRsmIds = StdRsmServiceHelper.getMidStdRsmIds(stdRsmId);
                List<Long> stdRsmIds = Arrays.stream(midStdRsmIds).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                this.entryDataInit(stdRsmId, stdRsmIds);
            } else {
                this.entryDataInit(stdRsmId, null);
            }
        }
    }

    private void entryDataInit(Long mainStdRsmId,  List<Long> mergeIds){
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // Old rows are deleted first, so every rebuild replaces the grid instead of appending to
        // it when the switch is toggled repeatedly.
        model.deleteEntryData("entryentity");
        // Rows are created in one batch between beginInit and endInit; the explicit updateView
        // afterwards sends the rebuilt entry to the client grid.
        model.beginInit();
        TableValueSetter tableValueSetter = StdRsmBusiAppHelper.getMainStdRsmApplyRecordList(mainStdRsmId, mergeIds);
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        IFormView view = getView();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String dataStatus = (String) parameter.getCustomParam("datastatus");
        Long stdRsmId = (Long)this.getView().getFormShowParameter().getCustomParam("id");
        //校验权限
        boolean hasStdRsmViewPermission = StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmId);
        if (!hasStdRsmViewPermission) {
            getView().getParentView().showErrorNotification(ResManager.loadKDString(
                    "您没有该候选人的查看权限。",
                    "TalentPoolListBtnPlugin_0",
                    "tsc-tsirm-formplugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
            return;
        }

        // A non-empty message from the status check means the resume cannot be shown in its
        // current data status; PageUtils shows it and closes this page.
        String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);
        // 校验简历状态
        if (HRStringUtils.isNotEmpty(validate)) {
            PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view.getParentView(), validate);
            return;
        }

        String fieldName = evt.getFieldName();
        int rowIndex = evt.getRowIndex();
        IEntryOperate entryOperate = this.getModel();
        DynamicObject rowEntity = (DynamicObject) entryOperate.getEntryRowEntity("entryentity", rowIndex);
        // positionid is read for every click, checkappfile clicks included, before the field name
        // is dispatched.
        Long positionId = rowEntity.getLong("positionid");

        // The two checks are independent; a link field matching neither name does nothing once the
        // validations have passed.
        if(HRStringUtils.equals("applyposition", fieldName)) {
            openPositionPageByPermissions(positionId);
        }
        if(HRStringUtils.equals("checkappfile", fieldName)) {
            Long appFileId = rowEntity.getLong("appfileid");
            openAppFilePageByPermissions(appFileId);
        }
    }

    private void openAppFilePageByPermissions(Long appFileId){
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("tsirm_appfile_viewm");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setPkId(appFileId);
        billShowParameter.setStatus(OperationStatus.EDIT);
        // The page id is built by PageUtils.getPageId from the record id, app id, form id and root
        // page id; the form opens in EDIT status.
        billShowParameter.setPageId(PageUtils.getPageId(appFileId.toString(),
                getView().getFormShowParameter().getAppId(), "tsirm_appfile_viewm",
                getView().getFormShowParameter().getRootPageId()));
        getView().showForm(billShowParameter);
    }

    private void openPositionPageByPermissions(Long positionId){
        // Without position permission nothing opens. If there is no parent view the method returns
        // silently; otherwise the notice goes to the parent view, as in hyperLinkClick.
        boolean haveAuthority = PositionMService.hasPositionPerm(positionId);
        if(!haveAuthority){
            IFormView parentView = this.getView().getParentView();
            if (null == parentView){
                return;
            }
            parentView.showErrorNotification(ResManager.loadKDString(
                    "您暂无该职位的查看权限，可联系职位负责人",
                    "ApplyRecordPlugin_2",
                    "tsc-tsrbs-formplugin", new Object[0]));
            this.getView().sendFormAction(parentView);
            return;
        }

        // With permission the position opens in VIEW status in a new main tab, with its page id
        // built the same way as for application files.
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("tsirm_position_view");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setPkId(positionId);
        baseShowParameter.setPageId(PageUtils.getPageId(positionId.toString(),
                getView().getFormShowParameter().getAppId(), "tsirm_position_view",
                getView().getFormShowParameter().getRootPageId()));
        baseShowParameter.setStatus(OperationStatus.VIEW);
        getView().showForm(baseShowParameter);
    }
}
