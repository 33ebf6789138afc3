/*
 * Manages a form listing chosen application files; CommonSelectedAppFileService holds the
 * selection through the view, and this plugin opens child forms to change it. Adding goes through
 * a multi-select F7 list preset with the current ids, and viewing opens a modal that returns the
 * edited id list as a string. Both answers arrive in closedCallBack, which hands a JSON id list or
 * that string to the service and then refreshes the view. On creation the service is initialised
 * before any ids are read, and three controls take their visibility from the opener's parameters.
 */
package kd.tsc.tsirm.formplugin.web.appfile.portrait;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.appfile.portrait.CommonSelectedAppFileService;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

public class CommonSelectedAppFilePlugin extends HRDynamicFormBasePlugin {
    /**
     * Each call on this instance passes getView(), so the service works on this form's data.
     */
    private CommonSelectedAppFileService selectedAppFileService = CommonSelectedAppFileService.getInstance();

    private static final String TOTAL_LABEL_AP = "totallabelap";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        Label label = (Label) this.getControl("labelap");
        label.addClickListener(this);

        Button btnAdd = (Button) getControl("btn_add");
        btnAdd.addClickListener(this);
        addClickListeners("btn_add_after");

        Button btnDelete = (Button) getControl("deleteap");
        btnDelete.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);

        // Runs before the ids are read, so that the count and the label below reflect the
        // initialised selection.
        selectedAppFileService.initAppFileInfo(getView());

        List<Long> selectedAppFileIds = selectedAppFileService.getSelectedAppFileIds(getView());
        // A null id list counts as zero, which keeps the view link hidden.
        setViewBtnVisible(selectedAppFileIds != null ? selectedAppFileIds.size() : 0);

        updateSelectAppFileNumberLabel();
        // Each key is both a custom parameter name and a control key, as CommonPortraitUtil
        // requires.
        CommonPortraitUtil.setCommonVisible(getView(), "cardentryfixrowap1");
        CommonPortraitUtil.setCommonVisible(getView(), "cardentryfixrowap");
        CommonPortraitUtil.setCommonVisible(getView(), "deleteap");
    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);

        Control control = (Control) eventObject.getSource();
        // Both add buttons open the same F7 list, and deletion is handed to the service along with
        // the view.
        switch (control.getKey()) {
            case "labelap":
                showViewSelectedAppFilePage();
                break;
            case "btn_add_after":
            case "btn_add":
                showAddAppFileF7Page();
                break;
            case "deleteap":
                selectedAppFileService.deleteAppFiles(getView());
                break;
            default:
                break;
        }

    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        Object returnData = closedCallBackEvent.getReturnData();
        // An empty return, such as a dialog closed without data, skips both updates and the
        // refresh.
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }

        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "viewAllappFilePage")) {
            String appFileIdStr = (String) returnData;
            selectedAppFileService.updateAppFileInfo(getView(), appFileIdStr);
        }
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "addAppFilePage")) {
            // The F7 list returns selected rows; each primary key is cast to Long and the list is
            // serialised to JSON, so rows with keys 101 and 102 give "[101,102]" for the service.
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
            List<Long> appFileIds = new ArrayList<>(listSelectedRows.size());
            for (ListSelectedRow selectRow : listSelectedRows) {
                appFileIds.add((Long) selectRow.getPrimaryKeyValue());
            }
            final String appFileIdStr = SerializationUtils.toJsonString(appFileIds);
            selectedAppFileService.updateAppFileInfo(getView(), appFileIdStr);
        }

        // The refresh runs after any non-empty return, whatever the action id.
        getView().invokeOperation("refresh");

    }

    /**
     * 更新当前已选择的人员数量标签
     */
    private void updateSelectAppFileNumberLabel() {
        Label label = (Label) getView().getControl(TOTAL_LABEL_AP);
        label.setText(ResManager.loadKDString(String.format("(共%s人)", selectedAppFileService.getSelectedAppFileIds(getView()).size()), "CommonSelectedAppFilePlugin_0", "tsc-tsirm-formplugin", new Object[0]));
    }

    /**
     * 已选人数超过10人时显示查看入口
     */
    private void setViewBtnVisible(final int size) {
        // The threshold is strict: 10 selected ids keep the link hidden, and 11 show it.
        Boolean showViewBtnFlag = size > 10;
        getView().setVisible(showViewBtnFlag, "labelap");
    }

    /**
     * 查看已选人员
     */
    private void showViewSelectedAppFilePage() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tsirm_headframe_portrait");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The current ids go in as the service's string form; the modal sends its edited list back
        // under the viewAllappFilePage action.
        formShowParameter.setCustomParam("appFileIds", selectedAppFileService.getSelectedAppFileIdListStr(getView()));
        CloseCallBack closeCallBack = new CloseCallBack(this, "viewAllappFilePage");
        formShowParameter.setCloseCallBack(closeCallBack);
        getView().showForm(formShowParameter);
    }

    /**
     * 弹出添加人员F7页面
     */
    private void showAddAppFileF7Page() {
        ListShowParameter listShowParameter = GenerateFormShowParamUtils.listShowParameterF7("tsirm_appfiletpl", "tsirm_appfilelistf7", getAddAppfileCaptureMultiLanguage(), true, false, true);
        //设置选中人员的回调事件
        CloseCallBack closeCallBack = new CloseCallBack(this, "addAppFilePage");
        listShowParameter.setCloseCallBack(closeCallBack);
        //设置F7中默认勾选的候选人
        Long[] selectAppFileIds = selectedAppFileService.getSelectedAppFileIds(getView()).toArray(new Long[0]);
        listShowParameter.setSelectedRows(selectAppFileIds);
        //设置显示正在招聘中的人员
        ListFilterParameter selectF7Filter = new ListFilterParameter();
        selectF7Filter.setFilter(AppFileListHelper.getIsInProcessQFilter());
        listShowParameter.setListFilterParameter(selectF7Filter);

        //传递一些参数到F7页面
        //最多候选人最大数量
        listShowParameter.setCustomParam("maxSelectNumber", 200);
        getView().showForm(listShowParameter);
    }

    /**
     * 添加候选人页面标题（多语言）
     */
    private String getAddAppfileCaptureMultiLanguage() {
        return ResManager.loadKDString("添加候选人", "CommonSelectedAppFilePlugin_0", "tsc-tsirm-formplugin", new Object[0]);
    }

}
