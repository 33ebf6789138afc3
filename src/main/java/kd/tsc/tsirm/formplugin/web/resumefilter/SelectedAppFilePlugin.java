/*
 * Runs the resume-filter panel of selected candidates. The selected application-file IDs are
 * stored through SelectedAppFileService, which every method reads or updates with the current
 * view. On creation the plugin loads the selection, shows the "view all" label only above 10
 * entries and writes the count caption. Clicks open a modal view-all page or an F7 add list, or
 * delete entries. Closed callbacks, told apart by action ID, write the returned IDs back and
 * refresh the view. Adding candidates also pushes serialized candidate rows and their count into
 * the message-template view's show parameters.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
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
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumerFilterBiz;
import kd.tsc.tsirm.business.domain.resumefilter.service.SelectedAppFileService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

/**
 * @Description：简历筛选的已选人员插件
 */
public class SelectedAppFilePlugin extends HRDynamicFormBasePlugin {
    /**
     * Set once in the constructor and used with the current view for every read and write of the
     * selection.
     */
    private SelectedAppFileService selectedAppFileService;

    public SelectedAppFilePlugin(){
        selectedAppFileService = SelectedAppFileService.getInstance();
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Registering these three controls is what routes their clicks to click(); their keys must
        // match the switch cases there.
        Label label = (Label) this.getControl("labelap");
        label.addClickListener( this );

        Button btnAdd = (Button)this.getControl("btn_add");
        btnAdd.addClickListener(this);

        Button btnDelete = (Button)this.getControl("deleteap");
        btnDelete.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Called first, so the ID reads below happen after the service has initialized the view.
        selectedAppFileService.initAppFileInfo(this.getView());
        //已选人员个数大于10人时，显示【查看全部人员】按钮
        List<Long> selectedAppFileIds = selectedAppFileService.getSelectedAppFileIds(this.getView());
        // A null list counts as zero. With 12 IDs the label shows, while with 10 or fewer it stays
        // hidden.
        setViewBtnVisible(selectedAppFileIds!=null?selectedAppFileIds.size():0);
        updateSelectAppFileNumberLabel();
    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        // Every registered control, the label included, is cast to Button here, and the switch
        // dispatches on its key.
        // The source is a Control: "labelap" is a Label.
        Control button = (Control)eventObject.getSource();

        // A key without a case is ignored.
        switch (button.getKey()){
            case "labelap":
                showViewSelectedAppFilePage();
                break;
            case "btn_add":
                showAddAppFileF7Page();
                break;
            case "deleteap":
                selectedAppFileService.deleteAppFiles(this.getView());
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // An empty return value exits early, so neither branch nor the final refresh runs.
        if(HRObjectUtils.isEmpty(returnData)){
            return;
        }

        // The view-all page sends back its remaining selection string from beforeClosed, and that
        // string replaces the stored selection.
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(),"viewAllappFilePage")) {
            String appFileIdStr = (String) returnData;
            selectedAppFileService.updateAppFileInfo(this.getView(), appFileIdStr);
        }

        if (HRStringUtils.equals(closedCallBackEvent.getActionId(),"addAppFilePage")) {
            // Each row's primary key is cast to Long, so the F7 list must use Long keys.
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection)returnData;
            List<Long> appFileIds = new ArrayList<>(listSelectedRows.size());
            for( ListSelectedRow selectRow : listSelectedRows){
                appFileIds.add( (Long)selectRow.getPrimaryKeyValue() );
            }

            //更新消息模板页面的人员过滤参数
            IFormView msgTplView = CfgMessageService.getMsgTplView( this.getView().getParentView() );
            // One map is built per queried row from its "appres" candidate and "position". The
            // list length therefore follows the query result, not the number of IDs.
            DynamicObject[] appFileInfos = AppFileDataHelper.queryAppFileNameAndPhoto(appFileIds);
            List<Map<String, Object>> dataList = new ArrayList<>(appFileInfos.length);
            for(DynamicObject appFileInfo:appFileInfos){
                DynamicObject candidate = appFileInfo.getDynamicObject("appres");
                Map<String, Object> tableDataMap = ResumerFilterBiz.init()
                        .setCandidateMap(candidate, appFileInfo.getDynamicObject("position"), null);
                dataList.add( tableDataMap );
            }

            // Rows are serialized with fastjson and stored on the template view together with
            // their count. The parameter is then cached so the change stays with that view.
            String tableDataStr = JSON.toJSONString(dataList);
            msgTplView.getFormShowParameter().setCustomParam("filterrsmlist", tableDataStr );
            msgTplView.getFormShowParameter().setCustomParam("filterrsmcount", dataList.size());
            msgTplView.cacheFormShowParameter();

            // The ID list is serialized to a JSON string and passed to the same update call as the
            // view-all branch.
            String appFileIdStr = SerializationUtils.toJsonString(appFileIds);
            selectedAppFileService.updateAppFileInfo(this.getView(), appFileIdStr);
        }

        // The refresh runs for either action ID and for any other callback with non-empty data.
        this.getView().invokeOperation("refresh");
    }

    private void updateSelectAppFileNumberLabel() {
        Label label = this.getView().getControl("selectlabel");
        // Reads the selection again rather than taking a count. With 3 IDs the text becomes
        // "已选候选人(共3人)".
        label.setText("已选候选人(共"+selectedAppFileService.getSelectedAppFileIds(this.getView()).size()+"人)");
    }

    public void setViewBtnVisible(int size) {
        //超过10条显示“查看全部候选人”按钮
        Boolean showViewBtnFlag = size>10;
        this.getView().setVisible(showViewBtnFlag, new String[]{"labelap"});
    }

    private void showViewSelectedAppFilePage() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tsirm_viewallappfile");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The current selection goes to the view-all page as "appFileIds". The
        // "viewAllappFilePage" action ID ties its return to closedCallBack.
        formShowParameter.setCustomParam("appFileIds", selectedAppFileService.getSelectedAppFileIdListStr(this.getView()));
        CloseCallBack closeCallBack = new CloseCallBack(this, "viewAllappFilePage");
        formShowParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(formShowParameter);
    }

    private void showAddAppFileF7Page() {
        ListShowParameter listShowParameter = GenerateFormShowParamUtils.listShowParameterF7("tsirm_appfile_view",
                "tsirm_appfilelistf7", getAddAppfileCaptureMultiLanguage(), true,false,true);

        //设置返回时所执行的回调方法
        CloseCallBack closeCallBack = new CloseCallBack(this, "addAppFilePage");
        listShowParameter.setCloseCallBack(closeCallBack);

        //设置选中行
        Long[] selectAppFileIds = selectedAppFileService.getSelectedAppFileIds(this.getView()).toArray(new Long[0]);
        // The current IDs are preselected so existing candidates appear checked in the F7 list.
        listShowParameter.setSelectedRows(selectAppFileIds);

        //消息推送添加人员时使用推送消息的过滤条件，其他情况只显示流程中的申请件
        String formId = this.getView().getParentView().getFormShowParameter().getFormId();
        ListFilterParameter selectF7Filter = new ListFilterParameter();
        if(formId.equals("tsirm_messagepush")){
            selectF7Filter.setFilter(AppFileListHelper.getPushMessageQFilter());
        }else {
            selectF7Filter.setFilter(AppFileListHelper.getIsInProcessQFilter());
        }
        listShowParameter.setListFilterParameter(selectF7Filter);
        listShowParameter.setCustomParam("maxSelectNumber",200);//设置最大可选个数
        this.getView().showForm(listShowParameter);
    }

    private String getAddAppfileCaptureMultiLanguage(){
        // Loads the F7 caption by resource key, with the Chinese text as the default.
        return ResManager.loadKDString("添加候选人", "SelectedAppFilePlugin_0", "tsc-tsirm-formplugin", new Object[0]);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Only delegates; this plugin reacts to no field changes.
        super.propertyChanged(args);
    }
}
