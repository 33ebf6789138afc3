/*
 * Shows a resume preview page made of a head template, an editable resume form and an
 * original-resume form, each embedded as a child form and driven by the custom parameters the
 * opener passes in. afterCreateNewData embeds the head. afterBindData selects the resume tab and
 * loads the other two forms, and the page id of the resume form is kept in this page's cache so
 * the exit path can find it later. Delete and exit both end by returning a map to the parent with
 * rowIndex, pagecacheid and a btnsign naming the button. Exit first writes the edited resume back
 * into the parent's page cache as a serialized resume object.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsirm.common.enums.MainPageTypeEnum;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * @description:预览简历信息
 */

public class PreviewResumeEdit extends HRDataBaseEdit {
    /**
     * Page cache key under which loadResumeTabap stores the embedded resume form's page id;
     * checkResumeDataChange and exitOperation read it back to reach that view.
     */
    private static final String KEY_CACHE_PAGE_ID = "add_resume_pageId";



    @Override
    public void registerListener(EventObject ee) {
        super.registerListener(ee);
        IFormView formView = this.getView();
        // Each control is cast to Button, so both keys must name buttons on this form for the cast
        // and the listener registration to succeed.
        Button delBtn = (Button) formView.getControl("btn_delete");
        delBtn.addClickListener(this);

        Button exitBtn = (Button) formView.getControl("btn_exit");
        exitBtn.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // Delete only asks for confirmation here and the actual removal waits for confirmCallBack
        // under the btn_delete id, while exit first goes through the unsaved-change check.
        switch (source.getKey()) {
            case "btn_delete": {
                this.getView().showConfirm(SrRsmKDString.preDelRsmTips(), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("btn_delete"));
                break;
            }
            case "btn_exit": {
               checkResumeDataChange();
                break;
            }
            default:
                break;
        }
    }

    /**
     * If no view is found under the cached page id, nothing happens. Otherwise
     * RsmHelper.showDataChangeForm decides whether to prompt: when it returns false the page exits
     * at once, and when it prompts, the exit waits for the btn_exit callback below.
     */
    private void checkResumeDataChange(){
        String rsmViewPageId = this.getPageCache().get(KEY_CACHE_PAGE_ID);
        IFormView rsmView = this.getView().getView(rsmViewPageId);
        if(null!=rsmView){
            ConfirmCallBackListener confirmCallBackListener= new ConfirmCallBackListener("btn_exit",this);
            if (!RsmHelper.showDataChangeForm(rsmView,this.getView(), confirmCallBackListener)) {
                exitOperation();
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes result acts; any other result leaves the page open and nothing is returned.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
            switch (callBackId){
                case "btn_exit": {
                    exitOperation();
                    break;
                }
                case "btn_delete": {
                    deleteResume();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Removal is left to the parent: this form returns the row index, cache key and stored resume
     * reference with btnsign btn_delete, then closes. Each of the three custom params must be
     * present, because toString is called on the map value.
     */
    private void deleteResume(){
        IFormView view = this.getView();
        FormShowParameter showParameter = view.getFormShowParameter();
        String pageCacheId = showParameter.getCustomParams().get("pagecacheid").toString();
        String rowIndex = showParameter.getCustomParams().get("rowIndex").toString();
        String resumeStoAdd = showParameter.getCustomParams().get("resumestoadd").toString();
        Map<String,Object> returnData = new HashMap<>(4);
        returnData.put("resumestoadd",resumeStoAdd);
        returnData.put("rowIndex",rowIndex);
        returnData.put("pagecacheid",pageCacheId);
        returnData.put("btnsign","btn_delete");
        view.returnDataToParent(returnData);
        view.close();
    }

    @Override
    public void afterBindData(EventObject ee) {
        IFormView view = this.getView();
        Map<String, Object> requestData = view.getFormShowParameter().getCustomParams();
        // Without custom params none of the tabs are loaded, since both loaders read their keys
        // from those params.
        if (requestData == null || requestData.size() == 0) {
            return;
        }
        //默认选中简历表单
        Tab tab = this.getView().getControl("tabap");
        // The resume tab is activated before the loaders run; the resume loader also caches the
        // child page id that the exit path depends on.
        tab.activeTab("tab_resume");

        //加载简历Tab页签
        this.loadResumeTabap();
        //加载原始简历Tab页签
        this.loadOriginalResumeTabap();
    }

    @Override
    public void afterCreateNewData(EventObject ee) {
        Map<String, Object> requestData = this.getView().getFormShowParameter().getCustomParams();
        //加载子表单信息
        FormShowParameter parameter = new FormShowParameter();
        //把参数传入子表单
        parameter.setCustomParams(requestData);
        // The head template receives all of this form's custom params plus page_type set to the
        // preview type, and is shown inside the flex_head container.
        parameter.setCustomParam("page_type", MainPageTypeEnum.PREVIEW_RSM.getType());
        parameter.setFormId("tsirm_head_template");
        OpenStyle openStyle = parameter.getOpenStyle();
        openStyle.setShowType(ShowType.InContainer);
        openStyle.setTargetKey("flex_head");
        this.getView().showForm(parameter);
    }

    //---------------------------------------------------加载简历信息------------------------------------------------------------------------------------------------------------
    /**
     * 展示简历信息
     */
    private void loadResumeTabap() {
        IFormView formView = this.getView();
        String pageCacheId = formView.getFormShowParameter().getCustomParams().get("pagecacheid").toString();
        // The resume itself is not passed in; it is read from the parent's page cache under the
        // key held in pagecacheid, so the parent must store it there before opening this page.
        String resumeStr = formView.getParentView().getPageCache().get(pageCacheId);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tstpm_srrsm");
        Map<String, Object> returnData = new HashMap<String, Object>(2);
        returnData.put("resume", resumeStr);
        returnData.put("dataSource", "1");
        showParameter.setCustomParams(returnData);
        // Status defaults to EDIT; when a view param is present, its integer value picks the
        // status instead and the delete button is hidden.
        showParameter.setStatus(OperationStatus.EDIT);
        Integer viewStatus = (Integer) formView.getFormShowParameter().getCustomParam("view");
        if (!HRObjectUtils.isEmpty(viewStatus)) {
            showParameter.setStatus(OperationStatus.forValue(viewStatus));
            this.getView().setVisible(false, "btn_delete");
        }
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("tab_resume");
        formView.showForm(showParameter);
        // Stored after showForm, using the page id assigned to the parameter, so later getView
        // lookups find the embedded resume form.
        this.getPageCache().put(KEY_CACHE_PAGE_ID, showParameter.getPageId());
    }

    /**
     * 展示原始简历信息
     */
    private void loadOriginalResumeTabap() {
        IFormView formView = this.getView();
        // Only the resumestoadd param is forwarded to the original-resume form, which is embedded
        // in tab_originalres.
        String resumeStoAdd = formView.getFormShowParameter().getCustomParams().get("resumestoadd").toString();
        FormShowParameter showOriginalParameter = new FormShowParameter();
        showOriginalParameter.setFormId("tsirm_originalresume");
        showOriginalParameter.setCustomParam("resumestoadd", resumeStoAdd);
        showOriginalParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showOriginalParameter.getOpenStyle().setTargetKey("tab_originalres");
        formView.showForm(showOriginalParameter);
    }

    /**
     * 操作退出
     */
    private void exitOperation(){
        // The resume child view is reset through RsmService, and the change is pushed to the
        // client with sendFormAction before any branch closes the page.
        IFormView resView = this.getView().getView(this.getPageCache().get(KEY_CACHE_PAGE_ID));
        RsmService.resetRsmInfo(resView);

        this.getView().sendFormAction(resView);
        Object rowIndex = this.getView().getFormShowParameter().getCustomParams().get("rowIndex");
        // Without rowIndex there is no parent row to update, so the page closes without writing
        // back or returning data.
        if (HRObjectUtils.isEmpty(rowIndex)) {
            this.getView().close();
            return;
        }
        IDataModel model = resView.getModel();
        // The preview's photo is copied onto the child's resume entity so that it is included in
        // the write-back below.
        DynamicObject dataEntity = model.getDataEntity(true);
        //赋值头像图片
        dataEntity.set("photo", this.getModel().getDataEntity().get("photo"));

        IPageCache childPageCache = resView.getPageCache();
        //回写父页面
        IFormView parentView = this.getView().getParentView();
        // With no parent view there is no cache to write to, so the page just closes.
        if (parentView == null) {
            this.getView().close();
            return;
        }
        IPageCache parentPageCache = this.getView().getParentView().getPageCache();
        String pageCacheId = this.getView().getFormShowParameter().getCustomParams().get("pagecacheid").toString();
        String resume = parentPageCache.get(pageCacheId);
        // An empty cached resume skips the write-back, but the return map is still sent.
        if (HRStringUtils.isNotEmpty(resume)) {
            // The cached value is a Base64-serialized AppResumeBo. Its main object is replaced by
            // the child's entity and its three experience entries by the lists kept in the child's
            // page cache, then it is reserialized under the same key.
            AppResumeBo resumeBo = (AppResumeBo) SerializationUtils.deSerializeFromBase64(resume);
            resumeBo.setRsm(dataEntity);

            List<DynamicObject> eduExpList = ResumeUtilsHelper.deserializeDynamicObject(childPageCache, "tsirm_srrsmeduexp");
            List<DynamicObject> workExpList = ResumeUtilsHelper.deserializeDynamicObject(childPageCache, "tsirm_srrsmworkexp");
            List<DynamicObject> prjExpList = ResumeUtilsHelper.deserializeDynamicObject(childPageCache, "tsirm_srrsmprjexp");
            resumeBo.setEntry("tsirm_srrsmeduexp", eduExpList);
            resumeBo.setEntry("tsirm_srrsmworkexp", workExpList);
            resumeBo.setEntry("tsirm_srrsmprjexp", prjExpList);
            String resumeStr = SerializationUtils.serializeToBase64(resumeBo);
            parentPageCache.put(pageCacheId, resumeStr);
        }

        // The parent tells delete and exit apart by btnsign; unlike delete, exit sends no
        // resumestoadd.
        Map<String, Object> returnData = new HashMap<String, Object>(4);
        returnData.put("rowIndex", rowIndex);
        returnData.put("pagecacheid", pageCacheId);
        returnData.put("btnsign", "btn_exit");
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }
}
