/*
 * Builds a personal-center page whose tabs are filled with embedded forms after data binding.
 * afterBindData first switches to the tab named by the "activetab" custom parameter, if there is
 * one. It then shows three child forms into containers: a favorites panel chosen by whether the
 * current user has collected any adverts, an apply list that receives this form's own custom
 * parameters, and the user's CV record opened read-only. Three private builders create the show
 * parameters, and each opens InContainer and copies a non-empty parameter map into custom
 * parameters. A "refresh" operation reloads the whole view.
 */
package kd.tsc.tsirm.formplugin.web.pc;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.business.domain.pc.helper.UserAdvertRelHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 个人中心表单插件
 */
public class PersonalCenterFormPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // An absent or empty "activetab" leaves the tab control on its default tab; the child
        // forms below are shown either way.
        String activeTab = (String) getView().getFormShowParameter().getCustomParam("activetab");
        Tab tab = this.getControl("tabap");
        if(!HRStringUtils.isEmpty(activeTab)){
            tab.activeTab(activeTab);
        }
        // 展示tab
        // 收藏职位
        showFavoriteAdvertTab();
        // 投递反馈
        showApplyTab();
        // 我的简历
        showResume();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only the "refresh" operation key triggers a view reload; every other operation just runs
        // the base handling.
        if (HRStringUtils.equals(operateKey,"refresh")) {
            this.getView().updateView();
        }
    }

    private void showResume(){
        // 加载我的简历tab
        Long empCVId = EmpCVHelper.getEmpCVId(RequestContext.get().getCurrUserId());
        BaseShowParameter formShowParameter = createBaseFormShowParameter("tsirm_empcv","resume",empCVId ,null);
        this.getView().showForm(formShowParameter);
    }


    private void showApplyTab(){
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tsirm_apply_list");
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.getOpenStyle().setTargetKey("flexpanelap");
        // Passing this form's custom parameters through, including "activetab", gives the apply
        // list the same context the personal center was opened with.
        fsp.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
        this.getView().showForm(fsp);
    }


    private void showFavoriteAdvertTab(){
        List<Long> collectionAdvert = UserAdvertRelHelper.getCollectionAdvert();
        // A null or empty collection list shows the empty-favorites form; otherwise the card list
        // bound to "tsirm_favoriteadverts" is shown, and both go into "favoriteadvertpanel".
        if (collectionAdvert == null || collectionAdvert.size() == 0) {
            FormShowParameter formShowParameter = createFormShowParameter("tsirm_favoriteadvertempty","favoriteadvertpanel", null);
            this.getView().showForm(formShowParameter);
        }else{
            ListShowParameter listFormShowParameter = createListFormShowParameter("tsirm_favoriteadvertlist","favoriteadvertpanel", "tsirm_favoriteadverts",null);
            this.getView().showForm(listFormShowParameter);
        }

    }

    /**
     * Produces a read-only (VIEW) parameter for an embedded form; pkId, target and params are each
     * applied only when present, so null or blank values keep the platform defaults.
     */
    private BaseShowParameter createBaseFormShowParameter(String formId, String target, Long pkId, Map<String, Object> params) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(formId);
        if (pkId != null) {
            showParameter.setPkId(pkId);
        }
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        if (StringUtils.isNotBlank(target)) {
            showParameter.getOpenStyle().setTargetKey(target);
        }
        if (params != null && params.size() > 0) {
            params.forEach(showParameter::setCustomParam);
        }
        return showParameter;
    }

    private ListShowParameter createListFormShowParameter(String formId, String target, String billFormId, Map<String, Object> params) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(billFormId);
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(target);
        if (params != null && params.size() > 0){
            params.forEach(showParameter::setCustomParam);
        }
        return showParameter;
    }

    private FormShowParameter createFormShowParameter(String formId, String target, Map<String, Object> params){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(target);
        if (params != null && params.size() > 0) {
            params.forEach(showParameter::setCustomParam);
        }
        return showParameter;
    }
}
