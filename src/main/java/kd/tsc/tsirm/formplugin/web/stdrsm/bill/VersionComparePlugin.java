/*
 * Dialog that confirms using an older standard resume version to create the newest one, and shows
 * the two versions side by side. On creation, it fills the tip and version labels from the page
 * parameters and embeds a comparison form for the resume and version id. Clicking the tip label or
 * the OK button first checks view permission on the resume. If allowed, it asks the parent page to
 * run an operation carrying the version and resume ids, refreshes the head template page found
 * through the grandparent page's cache, and closes the dialog.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import java.util.EventObject;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.formplugin.web.stdrsm.util.VersionCompareHelper;

/**
 * <p>标准简历的版本对比
 *
 */
public class VersionComparePlugin extends HRDynamicFormBasePlugin {
    public static final String BTNOK="btnok";
    public static final String SELECTEDVERSION="selectedversion";
    public static final String CURRENTVERSION="currentversion";
    @Override
    public void registerListener(EventObject e) {
        // The tip label and the OK button both lead to the same click handler, which does not tell
        // them apart.
        Label label=this.getView().getControl("tipslabel");
        label.addClickListener(this);
        this.addClickListeners(BTNOK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long stdRsmId = (Long) formShowParameter.getCustomParam("stdRsmId");

        // Without view permission, the dialog stays open with an error and nothing is sent to the
        // parent page.
        boolean hasPerm = StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmId);
        if ( !hasPerm ) {
            this.getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。",
                    "TalentPoolListBtnPlugin_0",
                    "tsc-tsirm-formplugin",
                    new Object[0]));
            return;
        }
        Long vid=(Long) this.getView().getFormShowParameter().getCustomParam("vid");

        IFormView parentView=this.getView().getParentView();
        OperateOption operateOption = OperateOption.create();
        // The version and resume ids are passed as text variables on the donothing operation
        // invoked on the parent page.
        operateOption.setVariableValue("vid",String.valueOf(vid));
        operateOption.setVariableValue("stdrsm",String.valueOf(stdRsmId));
        parentView.invokeOperation("donothing",operateOption);
        this.getView().sendFormAction(parentView);

        // As after a save, the head template page id is read from the grandparent page's cache;
        // that page is refreshed and the action sent before the dialog closes.
        String headTemplatePageId =this.getView().getParentView().getParentView().getPageCache().get("tsirm_head_templatepageid");
        IFormView headTemplateView = this.getView().getView(headTemplatePageId);
        headTemplateView.invokeOperation("refresh");
        this.getView().sendFormAction(headTemplateView);
        this.getView().close();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter showParameter=this.getView().getFormShowParameter();
        Map<String,Object> customParams=showParameter.getCustomParams();
        Long stdRsmId = (Long) showParameter.getCustomParam("stdRsmId");

        //填充label的值
        Label label=this.getView().getControl("tipslabel");
        // The version number is prefixed with V, so a selectedVersion of 3 shows as V3 in both the
        // tip and the selected-version label.
        String selectVersion="V"+customParams.get("selectedVersion");

        label.setText(String.format(Locale.ROOT, ResManager.loadKDString(
                        "引用 %s 版本生成最新版本，此版本会作为标准简历的显示版本",
                        "VersionComparePlugin_2",
                        "tsc-tsirm-formplugin",
                        new Object[0]),
                selectVersion));

        Label selectedVersionLabel=this.getView().getControl(SELECTEDVERSION);
        selectedVersionLabel.setText(String.format(Locale.ROOT, ResManager.loadKDString(
                "( %s 版本)",
                "VersionComparePlugin_3",
                "tsc-tsirm-formplugin",
                new Object[0]),selectVersion));

        Label currentVersionLabel=this.getView().getControl(CURRENTVERSION);
        // The current version label uses total_version the same way; for example, 5 shows as V5.
        currentVersionLabel.setText(String.format(Locale.ROOT, ResManager.loadKDString(
                "( %s 版本)",
                "VersionComparePlugin_3",
                "tsc-tsirm-formplugin",
                new Object[0]),"V"+customParams.get("total_version")));
        Long vid=(Long) this.getView().getFormShowParameter().getCustomParam("vid");
        Container container =  this.getControl("versioncompareflex");

        // The comparison form is shown inside the versioncompareflex container and receives the
        // resume id and version id as its own parameters.
        FormShowParameter parameter= VersionCompareHelper.setFlexFormShow(container,"allexperiencesflex","tsirm_compare_version");
        parameter.setCustomParam("stdRsmId", stdRsmId);
        parameter.setCustomParam("vid", vid);
        this.getView().showForm(parameter);

    }
}
