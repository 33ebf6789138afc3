/*
 * Drives the header area of resume and application-file pages, handing most work to a
 * HeaderService chosen by the "page_type" parameter. The service supplies the clickable keys, the
 * items to hide before binding, the initial data and the click handling, and this plugin routes
 * events to it. On the candidate detail form, clicks are gated by a resume status check. A photo
 * uploaded through the "photo" image is saved for the record and shown at once.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.BeforeUploadEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.business.domain.stdrsm.detail.PreviewResumeHeaderService;
import kd.tsc.tsirm.business.domain.stdrsm.detail.StdRsmHeadService;
import kd.tsc.tsirm.business.domain.stdrsm.detail.UnAllocateRsmHeaderService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.common.enums.MainPageTypeEnum;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;
import kd.tsc.tsrbd.common.utils.PageUtils;

import org.apache.commons.lang3.StringUtils;

public class HeadTemplatePlugin extends HRDynamicFormBasePlugin implements UploadListener {

    /**
     * Set by initHeadService; beforeBindData uses it without calling initHeadService, so it relies
     * on registerListener having run first on the same instance.
     */
    private HeaderService headService = null;

    @Override
    public void registerListener(EventObject e) {
        // The service must exist here because it supplies the click keys to register.
        initHeadService();
        Image candPic = (Image) this.getControl("photo");
        candPic.addUploadListener(this);
        // Keys come from the service, so each page type registers its own set of clickable items.
        addClickListeners(headService.getClickListeners().toArray(new String[] {}));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Items are hidden before binding, so they never appear for this page type.
        getView().setVisible(Boolean.FALSE, headService.getHideItemList(getView()).toArray(new String[] {}));
    }

    /**
     * 数据初始化
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        this.initHeadService();
        headService.initData(this.getView());
    }

    @Override
    public void click(EventObject evt) {
        // On failure the page has already been closed with an error, so the click is not passed to
        // the service.
        if (!checkStdRsmDataStatus(getView())) {
            return;
        }

        Control source = (Control) evt.getSource();
        String key = source.getKey();
        initHeadService();
        headService.click(getView(), key);
    }

    public void beforeUpload(BeforeUploadEvent evt) {
        // A failed check shows the error and closes the page; the upload event itself is not
        // cancelled here.
        if (!checkStdRsmDataStatus(getView())) {
            return;
        }
    }

    public void afterUpload(UploadEvent evt) {

        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (StringUtils.equals("photo", key)) {

            Image candPic = (Image) control;
            // Only the first uploaded URL is used; an upload with no URLs changes nothing.
            if (evt.getUrls().length > 0) {

                String url = (String) evt.getUrls()[0];
                initHeadService();
                Long objId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
                // The photo is stored with the URL as the upload returned it, while the image
                // shows the full URL.
                headService.savePhoto(objId, url);
                candPic.setUrl(HRImageUrlUtil.getImageFullUrl(url));
            }
        }
    }

    private void initHeadService() {
        // When the page cache has nothing under "HeaderService", the service is chosen from
        // page_type; otherwise it is read back from the show parameters.
        String headServiceString = this.getPageCache().get("HeaderService");
        if (headServiceString == null) {
            String pageType = (String) this.getView().getFormShowParameter().getCustomParam("page_type");
            // Application-file pages get their service from AppFileMService; the other three page
            // types create theirs directly.
            if (MainPageTypeEnum.APP_FILE.getType().equals(pageType)) {
                headService = AppFileMService.getAppFileHeaderService(pageType);
            }
            else if (MainPageTypeEnum.STD_RSM.getType().equals(pageType)) {
                headService = new StdRsmHeadService();
            }
            else if (MainPageTypeEnum.PREVIEW_RSM.getType().equals(pageType)) {
                headService = new PreviewResumeHeaderService();
            }
            else if (MainPageTypeEnum.UN_ALLOCATE.getType().equals(pageType)) {
                headService = new UnAllocateRsmHeaderService();
            }
            this.getView().getFormShowParameter().setCustomParam("HeaderService", headService);
        }
        else {
            headService = (HeaderService) this.getView().getFormShowParameter().getCustomParam("HeaderService");
        }
    }


    private boolean checkStdRsmDataStatus(IFormView view) {

        if (StringUtils.equals("tsirm_candidate_detail", view.getFormShowParameter().getFormId())) {
            String dataStatus = (String) view.getFormShowParameter().getCustomParam("datastatus");
            // "id" must arrive as a Long, because the cast to long unboxes it.
            long stdRsmId = (long) view.getFormShowParameter().getCustomParam("id");
            String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);

            if (HRStringUtils.isNotEmpty(validate)) {
                // The error goes to the main view and this page is closed; false tells the caller
                // to stop.
                PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view, validate);
                return false;
            }
        }
        return true;
    }
}
