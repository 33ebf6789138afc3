/*
 * Fills a header panel for one résumé whose id arrives as the "empCvId" custom parameter. On new
 * data it loads the résumé's name, employee number and photo. It then loads the company,
 * department and position from the résumé's position relation, plus a localized text for its
 * public scope. Clicking "updatersm" refreshes the résumé from person info through the service and
 * then refreshes the parent view. The other registered click opens the public-scope form modally.
 * The scope label shows a tip only when the stored scope is "B", the same case in which the
 * "arrow" element is visible.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr.empcv;

import java.util.EventObject;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.pc.factory.PCServiceFactory;
import kd.tsc.tsirm.business.domain.pc.helper.RsmPubScopeHelper;
import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;

/**
 * @description  招聘简历表头
 */
public class EmpCvHeadPlugin extends HRDynamicFormBasePlugin implements TipsListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("updatersm", "setpubscope");
        // The plugin registers itself as a tips listener on this label so that beforeShowTips runs
        // for it.
        Label rsmPubScope = (Label) this.getControl("rsmpubscope");
        rsmPubScope.addTipsListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        setHeadHandle();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // Only two click keys are registered, so the else branch handles "setpubscope".
        if("updatersm".equals(source.getKey())){
            updateRsmHandle();
        }else{
            setRsmPubScopeHandle();
        }
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        Long empCvId = (Long) this.getView().getFormShowParameter().getCustomParam("empCvId");
        Label label = (Label)evt.getSource();
        // The résumé is read again for each tip, so the check uses the currently stored scope, not
        // the one shown at load.
        DynamicObject empCv = RsmPubScopeHelper.selectEmpCvById(empCvId);
        String rsmPubScope = empCv.getString("rsmpubscope");
        // Tips on the scope label are cancelled unless the scope is "B". For example, "A" or "C"
        // gives no tip.
        if("rsmpubscope".equals(label.getKey()) && !"B".equals(rsmPubScope)){
            evt.setCancel(true);
            return;
        }
        FormShowParameter formshowParameter = evt.getFormshowParameter();
        // A parameter is created when the event has none, so the tip form still receives
        // "empCvId".
        if(Objects.isNull(formshowParameter)){
            formshowParameter = new FormShowParameter();
        }
        formshowParameter.setCustomParam("empCvId", empCvId);
        evt.setFormshowParameter(formshowParameter);
    }

    /**
     * Implemented only because TipsListener requires it; nothing happens after a tip is shown.
     */
    @Override
    public void afterShowTips(AfterShowTipsEvent evt) {
    }

    public void updateRsmHandle(){
        Long empCvId = (Long) this.getView().getFormShowParameter().getCustomParam("empCvId");
        AbstractEmpCVService empCVService = PCServiceFactory.getEmpCVService();
        BizResult bizResult = empCVService.updateCVFormPersonInfo(empCvId);
        // Success shows fixed text, and failure shows the service's message; both appear on the
        // parent view.
        if(bizResult.getSuccess()){
            this.getView().getParentView().showSuccessNotification("简历更新成功。");
        }else{
            this.getView().getParentView().showTipNotification(bizResult.getMessage());
        }
        // The refresh runs whatever the outcome. The parent view is passed to sendFormAction so
        // that its notification and refresh go out with this child's response.
        IFormView parentView = this.getView().getParentView();
        parentView.invokeOperation("refresh");
        this.getView().sendFormAction(parentView);
    }

    public void setRsmPubScopeHandle(){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_setrsmpubscope");
        Long empCvId = (Long) this.getView().getFormShowParameter().getCustomParam("empCvId");
        // The same id is passed on, so the scope form edits the résumé shown in this header.
        showParameter.setCustomParam("empCvId", empCvId);
        OpenStyle openStyle = showParameter.getOpenStyle();
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
        this.getView().showForm(showParameter);
    }

    /**
     * 头部信息
     */
    private void setHeadHandle(){
        // 先查简历
        Long empCvId = (Long) this.getView().getFormShowParameter().getCustomParam("empCvId");
        DynamicObject empCv = RsmPubScopeHelper.selectEmpCvById(empCvId);
        // A missing résumé leaves the header blank and also skips the company, department and
        // scope steps below.
        if (empCv == null) {
            return;
        }
        this.getModel().setValue("fullname", empCv.getString("fullname"));
        this.getModel().setValue("number", empCv.getString("employeenum"));
        Image image = (Image) this.getControl("photo");
        image.setUrl(HRImageUrlUtil.getImageFullUrl(empCv.getString("photo")));

        // 再查入离职信息，包括公司、部门、职位
        Optional.ofNullable(RsmPubScopeHelper.selectEmpCvPosOrgRel(empCvId)).ifPresent(posOrgRel-> {
            this.getModel().setValue("compony", posOrgRel.getString("company.name"));
            this.getModel().setValue("org", posOrgRel.getString("adminorg.name"));
            this.getModel().setValue("post", posOrgRel.getString("position.name"));
        });

        String rsmPubScope = empCv.getString("rsmpubscope");
        String rsmPubScopeStr;
        // This uses the same codes and resource keys as the list's scope column, but without the "
        // >" suffix; any code other than "A" or "B" reads as "not public".
        if("A".equals(rsmPubScope)){
            rsmPubScopeStr = ResManager.loadKDString("对所有组织公开", "EmpCvBillList_1", "tsc-tsirm-formplugin");
        } else if ("B".equals(rsmPubScope)){
            rsmPubScopeStr = ResManager.loadKDString("对指定组织公开", "EmpCvBillList_2", "tsc-tsirm-formplugin");
        }else {
            rsmPubScopeStr = ResManager.loadKDString("不公开", "EmpCvBillList_3", "tsc-tsirm-formplugin");
        }
        // The arrow is shown only for "B", matching the only case in which beforeShowTips lets a
        // tip through.
        this.getView().setVisible("B".equals(rsmPubScope), new String[]{"arrow"});
        Label label = this.getView().<Label>getControl("rsmpubscope");
        label.setText(rsmPubScopeStr);
    }
}
