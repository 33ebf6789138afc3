/*
 * Opens advert-related pages from a calling form view: the advert detail page, the advert
 * application bill, the linked position, and an embedded approval list. Chained overloads fill in
 * defaults before reaching the full versions: view status, no custom parameters and no close
 * callback. One shared instance is reached through getInstance. Each page opens either as a new
 * main tab or, for the approval list, inside a container of the calling view. Each page id is
 * built from the caller's page id and the record key.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;

import org.apache.commons.collections.MapUtils;

public class AdvertFormHelper {

    /**
     * 获取对象
     *
     * @return
     */
    public static AdvertFormHelper getInstance() {
        // The holder class is initialized only on first access, so the single instance is created
        // lazily, once, by the JVM's class initialization.
        return AdvertFormHelper.AdvertFormHelperHolder.INSTANCE;
    }

    /**
     * 发布明细态
     *
     * @param view
     * @param primaryKeyValue
     */
    public void openAdvertDetailPage(final IFormView view, final Long primaryKeyValue) {
        // Defaults to read-only view status with no custom parameters and no close callback.
        openAdvertDetailPage(view, primaryKeyValue, null, OperationStatus.VIEW);
    }

    public void openAdvertDetailPage(final IFormView view, final Long primaryKeyValue, Map<String, Object> param, OperationStatus status) {
        openAdvertDetailPage(view, primaryKeyValue, param, status, null);
    }

    /**
     * 发布明细态
     *
     * @param view
     * @param primaryKeyValue
     */
    public void openAdvertDetailPage(final IFormView view, final Long primaryKeyValue
            , Map<String, Object> param, OperationStatus status, CloseCallBack closeCallBack) {
        BaseShowParameter showParameter = new BaseShowParameter();
        // 打开详情表单
        showParameter.setFormId("tsirm_advertdetailex");
        // 主态
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(status);
        // 设置详情表单的单据ID
        showParameter.setPkId(primaryKeyValue);
        // MapUtils.isNotEmpty is false for both null and an empty map, so custom parameters are
        // only set when at least one entry exists.
        if (MapUtils.isNotEmpty(param)) {
            showParameter.setCustomParams(param);
        }

        if (closeCallBack != null) {
            showParameter.setCloseCallBack(closeCallBack);
        }

        // 明细Tab名称
        final String prefix = ResManager.loadKDString("广告-", "AdvertList_9", "tsc-tsirm-formplugin");
        // The advert is loaded here only to build the tab caption. The caption is the localized
        // prefix followed by the record's fullname.
        DynamicObject advert = AdvertDetailExDataHelper.getInstance().getAdvertListByIds(primaryKeyValue);
        showParameter.setCaption(prefix + advert.getString("fullname"));
        // The page id joins the parent page id, the form id and the primary key. For example,
        // parent page P and key 42 give "Ptsirm_advertdetailex42", so repeated calls for the same
        // record from the same view produce the same id.
        showParameter.setPageId(view.getPageId() + "tsirm_advertdetailex" + primaryKeyValue);
        view.showForm(showParameter);
    }

    public void openAdvertApprovalDetailPage(final IFormView view, final Long primaryKeyValue, OperationStatus status, CloseCallBack closeCallBack) {
        // Delegates with no custom parameters.
        openAdvertApprovalDetailPage(view, primaryKeyValue, status, closeCallBack, null);
    }
    /**
     * 审批流
     *
     * @param view
     * @param primaryKeyValue
     */
    public void openAdvertApprovalDetailPage(final IFormView view, final Long primaryKeyValue, OperationStatus status, CloseCallBack closeCallBack, Map<String, Object> customParam) {
        BillShowParameter showParameter = new BillShowParameter();
        // 打开详情表单
        showParameter.setFormId("tsirm_advertbill");
        // 主态
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(status);
        // 设置详情表单的单据ID
        showParameter.setPkId(primaryKeyValue);
        // 明细Tab名称
        String name = ResManager.loadKDString("广告申请单", "AdvertList_10", "tsc-tsirm-formplugin");
        showParameter.setCaption(name);
        if (closeCallBack != null) {
            showParameter.setCloseCallBack(closeCallBack);
        }

        // Custom parameters are applied only when the map is non-null and has entries, the same
        // rule as the detail page.
        if (null != customParam && !customParam.isEmpty()) {
            showParameter.setCustomParams(customParam);
        }
        // Unlike the detail page, this page id uses the text "tsirm_advertbilltpl" between the
        // parent page id and the key, not the form id.
        showParameter.setPageId(view.getPageId() + "tsirm_advertbilltpl" + primaryKeyValue);
        view.showForm(showParameter);
    }

    public void openAdvertApprovalDetailPage(final IFormView view, final Long primaryKeyValue, OperationStatus status) {
        // Delegates with no close callback, which ends in the full overload with null custom
        // parameters as well.
        openAdvertApprovalDetailPage(view, primaryKeyValue, status, null);
    }

    public void openAdvertApprovalDetailPage(final IFormView view, final Long primaryKeyValue) {
        // Defaults to view status; this is the shortest entry point of the approval overload
        // chain.
        openAdvertApprovalDetailPage(view, primaryKeyValue, OperationStatus.VIEW);
    }

    /**
     * 职位明细态
     *
     * @param view
     * @param advert
     */
    public void openPositionDetailPage(final IFormView view, final DynamicObject advert) {
        // The advert must carry a position reference, whose id is handed to AppFileHelper to open
        // the position form.
        DynamicObject position = advert.getDynamicObject("position");
        AppFileHelper.showPositionFormView(position.getLong("id"), view);
    }

    private static class AdvertFormHelperHolder {
        private static final AdvertFormHelper INSTANCE = new AdvertFormHelper();
    }
    /**
     * Shows the advert approval list inside the calling view's "tabadvertaudit" container, scoped
     * to one advert through the "advertId" custom parameter.
     */
    public void openAdvApprovalCardList(IFormView formView, Object advertId) {
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setFormId("bos_list");
        formShowParameter.setBillFormId("tsirm_advapprovaltab");
        formShowParameter.getOpenStyle().setTargetKey("tabadvertaudit");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.setCustomParam("advertId", advertId);
        // Stores the embedded list's page id in the host view's page cache under the container
        // key. This happens before the form is shown.
        formView.getPageCache().put("tabadvertaudit", formShowParameter.getPageId());
        formView.showForm(formShowParameter);
    }
}
