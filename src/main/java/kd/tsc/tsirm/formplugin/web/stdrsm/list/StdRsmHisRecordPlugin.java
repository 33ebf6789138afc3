/*
 * Shows a resume's version history as rows in the "entry" grid and acts on hyperlinks in those
 * rows. The caller must pass the resume id ("id") and its data status ("datastatus") as custom
 * parameters; they are read both when the grid is filled and on every click. registerListener
 * hooks the grid so clicks reach hyperLinkClick. A click checks view permission and resume status
 * first, then either opens that version's detail in a new tab or opens a modal comparing versions.
 * After a successful operation, a new version label is announced and the grid is rebuilt from
 * history.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.list;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.helper.HistoryServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsrbd.common.utils.PageUtils;

/**
 * @description:简历版本历史
 **/
public class StdRsmHisRecordPlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener {

    /**
     * Several methods write the literal "entry" directly, so this constant and those literals must
     * stay equal.
     */
    private static final String KEY_ENTRY_ENTITY = "entry";

    @Override
    public void registerListener(EventObject eventObject) {
        EntryGrid entryGrid = this.getView().getControl(KEY_ENTRY_ENTITY);
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        entryInitData();
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        //数据状态
        String dataStatus = (String) this.getView().getFormShowParameter().getCustomParam("datastatus");
        //简历ID
        Long stdRsmIdMain = (Long) this.getView().getFormShowParameter().getCustomParam("id");
        //是否具有候选人的查看权限
        boolean hasStdRsmViewPermission = StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmIdMain);
        // Permission is checked for the resume given in the form parameters, before the clicked
        // field is looked at; on failure the error appears on the parent view and is pushed to it
        // with sendFormAction.
        if (!hasStdRsmViewPermission) {
            this.getView().getParentView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。", "TalentPoolListBtnPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
            getView().sendFormAction(this.getView().getParentView());
            return;
        }
        //校验简历是否已在回收站；校验简历是否已被其他流程占用——校验简历是否维护申请字段
        String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmIdMain, dataStatus);
        // A non-empty message means the resume failed a status check, such as being in the recycle
        // bin or being occupied by another process; the error is shown and the page is closed.
        if (HRStringUtils.isNotEmpty(validate)) {
            PageUtils.showErrorNotificationAndClosePage(this.getView().getMainView(), this.getView(), this.getView().getParentView(), validate);
            return;
        }
        //超链接字段名
        String fieldName = evt.getFieldName();
        //版本
        if ("version".equals(fieldName)) {
            IEntryOperate entryOperate = this.getModel();
            //点击超链接所在的行
            int index = evt.getRowIndex();
            // The row comes from the clicked row index carried by the event.
            DynamicObject dy = entryOperate.getEntryRowEntity(KEY_ENTRY_ENTITY, index);
            long vid = dy.getLong("vid");
            final FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("tsirm_stdrsm_detail");
            parameter.setCaption(getCaption(dy));
            //同时打开多个简历详情时的页面标识 formId+pageId可唯一确定一个 FormPlage 实例 此处拼接行号
            parameter.setPageId(getView().getPageId() + index);
            parameter.setCustomParam("vid", vid);
            parameter.setCustomParam("id", dy.getLong("stdrsm"));
            // The literal "version" is passed as the parameter value itself.
            parameter.setCustomParam("version", "version");
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            getView().showForm(parameter);
        }
        //操作
        if("operate".equals(fieldName)){
            //界面校验,防止简历版本之间校验
            IEntryOperate entryOperate = this.getModel();
            // This branch uses the grid's current row index, not the event's row index as the
            // "version" branch does.
            int rowIndex = entryOperate.getEntryCurrentRowIndex("entry");
            DynamicObject rowEntity = entryOperate.getEntryRowEntity("entry", rowIndex);
            long stdRsmId = rowEntity.getLong("stdrsm");
            long vid = rowEntity.getLong("vid");
            String message = ResumeValidateHelper.setShowVersion(this.getView(),stdRsmId,vid);
            if (HRStringUtils.isEmpty(message)) {
                //打开简历版本比较界面
                int entryRowCount = entryOperate.getEntryRowCount("entry");
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("tsirm_version_compare");
                parameter.setCustomParam("stdRsmId", stdRsmId);
                parameter.setCustomParam("vid", vid);
                parameter.setCustomParam("total_version", entryRowCount);
                // Row count minus row index makes the first row the highest number: with 5 rows,
                // index 0 gives 5 and index 4 gives 1.
                parameter.setCustomParam("selectedVersion", entryRowCount - rowIndex);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setStatus(OperationStatus.ADDNEW);
                this.getView().showForm(parameter);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Any successful operation on this form leads here, not only version creation.
        if (args.getOperationResult().isSuccess()) {
            //界面是表格形式,创建后，刷新表格即可
            IEntryOperate entryOperate = this.getModel();
            int rowCount = entryOperate.getEntryRowCount("entry");
            // The count is read before the reload, so adding one gives the new version's label: 3
            // existing rows announce "V4".
            rowCount++;
            this.getView().showSuccessNotification(String.format(Locale.ROOT, ResManager.loadKDString("%s 版本生成成功", "VersionComparePlugin_0", "tsc-tsirm-formplugin", new Object[0]), "V" + rowCount));
            entryInitData();
        }
    }

    /**
     * 初始化默认数据
     */
    private void entryInitData() {
        FormShowParameter showParameter = getView().getFormShowParameter();
        Long stdRsmId = (Long) showParameter.getCustomParam("id");
        DynamicObject[] hisDys = HistoryServiceHelper.getStdRsmHisDys(stdRsmId);
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing rows are removed first so that rebuilding, such as after an operation, does not
        // duplicate history rows.
        model.deleteEntryData("entry");
        // The rows are built from the history objects between beginInit and endInit, so they are
        // loaded as initialization.
        model.beginInit();
        TableValueSetter tableValueSetter = StdRsmBusiAppHelper.getStdRsmHisEntryData(hisDys);
        model.batchCreateNewEntryRow("entry", tableValueSetter);
        model.endInit();
        // The grid control is refreshed explicitly so the client shows the rebuilt rows.
        getView().updateView(KEY_ENTRY_ENTITY);
    }

    /**
     * 获取标题
     */
    private String getCaption(DynamicObject dy) {
        // The caption joins "查看", the full name, "简历" and the version string, for example "查看" +
        // name + "简历" + "V2"; it uses resource project "tsirm_formplugin".
        String name = dy.getString("fullname");
        String version = dy.getString("version");
        String projectFormPlugin = "tsirm_formplugin";
        return ResManager.loadKDString("查看", "StdRsmHisRecordPlugin_1", projectFormPlugin, new Object[0]) + name + ResManager.loadKDString("简历", "StdRsmHisRecordPlugin_2", projectFormPlugin, new Object[0]) + version;
    }



}
