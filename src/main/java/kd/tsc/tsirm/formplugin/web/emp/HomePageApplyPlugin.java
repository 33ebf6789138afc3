/*
 * Drives the internal job application home page. It sets the caption before opening and, once data
 * is bound, embeds the ad homepage list in a container. If the page cache holds a "STATE" value,
 * it also opens a modal tip form, and closing that tip closes this page. Image clicks open tabs of
 * the personal center. The search button and pressing Enter in the search box both open the ad
 * list in a new main tab, seeded with the typed search key.
 */
package kd.tsc.tsirm.formplugin.web.emp;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.cert.CertService;
import kd.tsc.tsirm.common.util.FormShowUtils;
import kd.tsc.tsrbd.common.utils.PageUtils;

import org.apache.commons.lang3.ObjectUtils;

public class HomePageApplyPlugin extends HRDynamicFormBasePlugin implements SearchEnterListener {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        e.getFormShowParameter().setCaption(ResManager.loadKDString("我要应聘-首页", "HomePageApplyPlugin_0", "tsc-tsirm-formplugin"));
    }

    @Override
    public void registerListener(EventObject e) {
        // Registering this plugin as the enter listener is what routes Enter presses to search().
        Search search = (Search) getView().getControl("searchap");
        search.addEnterListener(this);
        // imageap1 and imageap12 lead to the same resume tab; imageap11 and imageap121 each lead
        // to their own tab.
        this.addClickListeners(new String[]{"imageap1", "imageap11", "imageap12", "buttonap", "imageap121"});
    }

    @Override
    public void afterBindData(EventObject e) {
        // The ad homepage list is shown inside the container flexpanelap31 rather than in a
        // separate window.
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("tsirm_adverthomepage");
        lsp.setBillFormId("tsirm_advert_homepagenew");
        lsp.getOpenStyle().setShowType(ShowType.InContainer);
        lsp.getOpenStyle().setTargetKey("flexpanelap31");
        this.getView().showForm(lsp);

        //展示内部应聘服务状态提示
        showCertTips();
    }

    private void showCertTips() {
        // This class only reads the "STATE" cache entry, so the tip opens only when a value was
        // stored under that key beforehand.
        String certState = this.getPageCache().get("STATE");
        if (ObjectUtils.isNotEmpty(certState)) {
            FormShowParameter fsp = new FormShowParameter();
            String tip = CertService.getInstance().getCertTips();
            // The states "FALSE", "FAIL" and "C" each set a tip and title built around the cert
            // tips text. Any other non-empty state still opens the tip form, but without these
            // parameters.
            if ("FALSE".equals(certState)) {
                fsp.setCustomParam("tip", String.format(ResManager.loadKDString("很抱歉，开通内部应聘服务失败，请联系管理员【%s】。", "HomePageApplyPlugin_1", "tsc-tsirm-formplugin"), tip));
                fsp.setCustomParam("title", ResManager.loadKDString("开通失败", "HomePageApplyPlugin_3", "tsc-tsirm-formplugin"));
            } else if ("FAIL".equals(certState)) {
                fsp.setCustomParam("tip", String.format(ResManager.loadKDString("您的账号异常，无法执行该操作，请联系管理员【运营成员%S】。", "HomePageApplyPlugin_2", "tsc-tsirm-formplugin"), tip));
                fsp.setCustomParam("title", ResManager.loadKDString("操作失败", "HomePageApplyPlugin_4", "tsc-tsirm-formplugin"));
            } else if ("C".equals(certState)) {
                fsp.setCustomParam("tip", String.format(ResManager.loadKDString("您暂时无法开通内部应聘服务，请联系管理员%s。", "HomePageApplyPlugin_5", "tsc-tsirm-formplugin"), tip));
                fsp.setCustomParam("title", ResManager.loadKDString("操作失败", "HomePageApplyPlugin_4", "tsc-tsirm-formplugin"));
            }

            fsp.setFormId("tsirm_cv_certtips");
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            // The callback id equals the form id, which is what closedCallBack compares against.
            fsp.setCloseCallBack(new CloseCallBack(this, "tsirm_cv_certtips"));
            this.getView().showForm(fsp);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        // Closing the tip form also closes this home page.
        if ("tsirm_cv_certtips".equals(actionId)) {
            getView().close();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();
        String key = source.getKey();
        String pageId;
        if ("imageap1".equals(key) || "imageap12".equals(key)) {
            // The page id is derived from the target tab key and this view's root page id, and the
            // same tab key is passed to showPersonalCenter.
            pageId = PageUtils.getPageId("tab_resume", "tsirm", "tsirm_personalcenter", this.getView().getFormShowParameter().getRootPageId());
            FormShowUtils.showPersonalCenter("tab_resume", pageId, null, this.getView());
        } else if ("imageap11".equals(key)) {
            pageId = PageUtils.getPageId("tabpageap1", "tsirm", "tsirm_personalcenter", this.getView().getFormShowParameter().getRootPageId());
            FormShowUtils.showPersonalCenter("tabpageap1", pageId, null, this.getView());
        } else if ("imageap121".equals(key)) {
            pageId = PageUtils.getPageId("tab_favoriteadvert", "tsirm", "tsirm_personalcenter", this.getView().getFormShowParameter().getRootPageId());
            FormShowUtils.showPersonalCenter("tab_favoriteadvert", pageId, null, this.getView());
        } else if ("buttonap".equals(key)) {
            this.openPage();
        }
    }

    /**
     * Shared by the search button and the Enter key, so both open the list the same way.
     */
    private void openPage() {
        Search control = (Search) this.getControl("searchap");
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId("tsirm_openadvertnew");
        lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        // 将搜索框内容作为首次打开列表的搜索条件
        lsp.setCustomParam("firstOpenKey", control.getSearchKey());
        this.getView().showForm(lsp);
    }

    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        // Pressing Enter in the search box acts exactly like clicking the button.
        this.openPage();
    }
}
