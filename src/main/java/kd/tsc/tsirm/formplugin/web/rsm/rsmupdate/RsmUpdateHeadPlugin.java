/*
 * Backs the header panel of the resume-update page, where the photo can be uploaded and an edit
 * label switches the parent page to editing personal details. Both actions write to the parent
 * view, either its model or its page cache, and then send the parent's form actions so the client
 * sees the change. Header data is filled in when the form's data is first created.
 */
package kd.tsc.tsirm.formplugin.web.rsm.rsmupdate;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.RsmUpdateHeadService;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.RsmUpdateService;

public class RsmUpdateHeadPlugin extends HRDynamicFormBasePlugin implements UploadListener {

    private static final Log LOG = LogFactory.getLog(RsmUpdateHeadPlugin.class);

    @Override
    public void registerListener(EventObject ee) {
        Image image = this.getControl("photo");
        image.addUploadListener(this);
        this.addClickListeners("lbl_edit");
    }

    @Override
    public void click(EventObject evt) {
        if (evt.getSource() instanceof Label) {
            Label lbl = (Label) evt.getSource();
            String key = lbl.getKey();
            if ("lbl_edit".equals(key)) {
                // 设置头像项可编辑
                IFormView parentView = getView().getParentView();
                RsmUpdateService.setRsmUpdateHeadDisplay(parentView, false);
                IPageCache pageCache = parentView.getPageCache();
                // The parent's current data entity is cached under panel_perinfo before the page
                // scrolls to the personal info anchor.
                RsmUpdateService.cacheDataModel(pageCache, "panel_perinfo", parentView.getModel().getDataEntity());
                // 滚动到个人信息处
                RsmUpdateService.loadAnchor(parentView, "anchor_preinfo");
                this.getView().sendFormAction(parentView);
            }

        }
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        // Only the first uploaded URL is used; an upload with no URLs changes nothing.
        if (null != urls && urls.length > 0) {
            String url = (String) urls[0];
            LOG.info("RsmUpdateHeadPlugin.afterUpload.url={}", url);
            Image image = this.getView().getControl("photo");
            if (HRStringUtils.isNotEmpty(url)) {
                // The image control shows the full URL, while the parent model's photo field
                // stores the raw value returned by the upload, even when that value is empty.
                image.setUrl(HRImageUrlUtil.getImageFullUrl(url));
            }
            IFormView parentView = getView().getParentView();
            parentView.getModel().setValue("photo", url);
            getView().sendFormAction(parentView);
        }
    }

    @Override
    public void afterCreateNewData(EventObject ee) {
        RsmUpdateHeadService.setHeadData(this.getView());
    }

}
