/*
 * Shows a resume file, given by the custom parameter "resumestoadd", in an iframe and can let the
 * user download it. The path is cached on creation so that the later download click can reuse it.
 * The download label appears only when "appFileId" is passed; clicking it downloads the file and
 * sets isbinddelyrec to "1" on that application file record.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.form.control.IFrame;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.session.SessionManager;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @Description 原始简历插件
 */
public class OriginalResumePlugin extends HRDynamicFormBasePlugin implements ClickListener {

    @Override
    public void registerListener(EventObject ee) {
        super.registerListener(ee);
        Label label = (Label) getView().getControl("downresume");
        // The plugin registers itself, so its own click method receives clicks on the download
        // label.
        label.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject ee) {
        super.afterCreateNewData(ee);
        String filePath = (String) this.getView().getFormShowParameter().getCustomParam("resumestoadd");
        String isShowdownLoad = (String) this.getView().getFormShowParameter().getCustomParam("isshowdownload");
        // Any non-empty value hides the download panel, whatever the value is.
        if (HRStringUtils.isNotEmpty(isShowdownLoad)){
            this.getView().setVisible(Boolean.FALSE, "downpanelap");
        }
        // The click handler runs in a later request and reads the path from this cache rather than
        // from the show parameters.
        this.getPageCache().put("resumestoadd", filePath);
        this.preview(filePath);
    }

    @Override
    public void afterBindData(EventObject ee) {
        // Visibility depends only on whether an application file id was passed, not on its value.
        Boolean isDownload = this.getView().getFormShowParameter().getCustomParam("appFileId") != null;
        this.getView().setVisible(isDownload, "downresume");
    }

    /**
     * 简历预览
     *
     * @param filePath 简历路径
     */
    private void preview(String filePath) {
        if (HRStringUtils.isNotEmpty(filePath)) {

            //通过简历路径获取简历预览url
            String attachmentPreviewUrl = UrlService.getAttachmentPreviewUrl(filePath);
            String csrfTokenValue = SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
            // The current global session's CSRF token is added as the kd_cs_ticket query parameter
            // to the preview URL.
            attachmentPreviewUrl = attachmentPreviewUrl + "&kd_cs_ticket=" + csrfTokenValue;
            IFrame resumeIframe = (IFrame) (Object) this.getView().getControl("resumeiframe");
            resumeIframe.setSrc(attachmentPreviewUrl);
        }

    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(source.getKey(), "downresume")) {
            String filePath = this.getView().getPageCache().get("resumestoadd");
            // The download URL is built from the same cached path that was used for the preview.
            String attachmentDownloadUrl = UrlService.getAttachmentFullUrl(filePath);
            this.getView().download(attachmentDownloadUrl);
            // The flag is written only when an application file id was passed: the record is
            // loaded by id, isbinddelyrec is set to "1" and the record is saved with an update.
            if (this.getView().getFormShowParameter().getCustomParam("appFileId") != null) {
                Long appFileId = (Long) this.getView().getFormShowParameter().getCustomParam("appFileId");
                HRBaseServiceHelper appFileServiceHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfilemdl");
                QFilter qFilter = new QFilter("id", "=", appFileId);
                DynamicObject appFileDo = appFileServiceHelper.loadDynamicObject(qFilter);
                appFileDo.set("isbinddelyrec", "1");
                SaveServiceHelper.update(new DynamicObject[]{appFileDo});
            }
        }
    }
}
