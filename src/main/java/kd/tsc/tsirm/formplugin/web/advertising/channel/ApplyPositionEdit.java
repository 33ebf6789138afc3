/*
 * Controls the apply and view-progress buttons on an advert page for the current user and runs the
 * apply flow. After data binding, it finds the user's latest delivery record for this advert
 * across all their CVs. Depending on whether a record exists and whether its application file
 * still allows delivery, it hides the "viewappprgs" item, the BAR_DELIV item, or both. A BAR_DELIV
 * click first passes an advert-state check and a certificate check, either of which can cancel it.
 * itemClick then opens a non-modal CV selection form, and that form's close callback refreshes
 * this page when it returns "deliveryCV".
 */
package kd.tsc.tsirm.formplugin.web.advertising.channel;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.cert.CertService;
import kd.tsc.tsirm.business.domain.pc.helper.EmpDeliveryHelper;
import kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService;
import kd.tsc.tsirm.common.util.FormShowUtils;
import kd.tsc.tsrbd.common.utils.PageUtils;

import org.apache.commons.lang3.ObjectUtils;

public class ApplyPositionEdit extends HRCoreBaseBillEdit {
    public static final String BAR_DELIV = "bar_deliv";

    @Override
    public void afterBindData(EventObject e) {
        handleButtonVisible();
    }

    private void handleButtonVisible() {
        // Both items are made visible first, so each rebind starts from scratch; the branches
        // below only ever hide.
        getView().setVisible(true, "viewappprgs", BAR_DELIV);
        // The ids of every CV the current user owns go into the lookup, so a delivery made from
        // any of them counts.
        DynamicObject[] empCVDys = PersonalCenterService.getInstance().getEmpCVs(RequestContext.get().getCurrUserId());
        Long advertId = getModel().getDataEntity().getLong("id");
        DynamicObject latestDeliveryRecordDy = EmpDeliveryHelper.getLatestDeliveryRecordByAdvertId(
                Arrays.stream(empCVDys).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList()),
                advertId);
        // With no earlier delivery there is no progress to view, and apply stays visible only
        // while the advert still accepts deliveries, so both items can end up hidden.
        if (ObjectUtils.isEmpty(latestDeliveryRecordDy)) {
            getView().setVisible(false, "viewappprgs");
            // 立即投递
            if (!AdvertBusinessHelper.isAdvertCanDelivery(advertId)) {
                getView().setVisible(false, BAR_DELIV);
            }
        } else {
            // Once a record exists, exactly one item stays visible: apply if its application file
            // can be delivered again, otherwise view progress.
            DynamicObject appFileDy = latestDeliveryRecordDy.getDynamicObject("appfile");
            if (AppFileHelper.isCanDeliveryAppFile(appFileDy)) {
                getView().setVisible(false, "viewappprgs");
            } else {
                getView().setVisible(false, BAR_DELIV);
            }
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (BAR_DELIV.equals(itemKey)) {
            // 校验职位状态
            checkAdvertState(evt);
            // checkAdvertState may already have cancelled the event; the certificate check runs
            // only when it has not, so the user sees at most one message.
            boolean cancel = evt.isCancel();
            if (!cancel) {
                // 校验证书状态
                String state = CertService.getInstance().getVerifyCertResult(RequestContext.get().getCurrUserId());
                // Only the exact result "FAIL" blocks the click; any other value lets it go on to
                // itemClick.
                if ("FAIL".equals(state)) {
                    getView().showErrorNotification(
                            String.format(
                                    ResManager.loadKDString("您的账号异常，无法执行该操作，请联系管理员【运营成员%S】。",
                                            "HomePageApplyPlugin_2", "tsc-tsirm-formplugin", new Object[0]),
                                    CertService.getInstance().getCertTips()));
                    evt.setCancel(true);
                }
            }
        }
    }

    private void checkAdvertState(BeforeItemClickEvent evt) {
        Long advertId = getModel().getDataEntity().getLong("id");
        // An advert that no longer takes deliveries cancels the click and refreshes the form, so
        // the page stops offering apply on stale data.
        if (!AdvertBusinessHelper.isAdvertCanDelivery(advertId)) {
            getView().showTipNotification("职位已下线。");
            evt.setCancel(true);
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (BAR_DELIV.equals(itemKey)) {
            openApplyPage();
        } else if ("viewappprgs".equals(itemKey)) {
            openApplyListPage();
        }
    }

    private void openApplyListPage() {
        Map<String, Object> customParams = new HashMap(16);
        long advertId = getModel().getDataEntity().getLong("id");
        customParams.put("advertId", advertId);
        customParams.put("activetab", "tabpageap1");
        // The advert id as text, the app and form ids, and the root page id are passed to
        // PageUtils.getPageId to build the target page id.
        String pageId = PageUtils.getPageId(String.valueOf(advertId), "tsirm",
                "tsirm_personalcenter", getView().getFormShowParameter().getRootPageId());
        FormShowUtils.showPersonalCenter("tabpageap1", pageId, customParams, getView());
    }

    /**
     * 打开选择立即投递页面
     */
    private void openApplyPage() {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tsirm_empcv_list");
        fsp.setCaption("确认应聘");
        fsp.getOpenStyle().setShowType(ShowType.NonModal);
        // The callback action id is the form id itself, which closedCallBack matches on.
        fsp.setCloseCallBack(new CloseCallBack(this, "tsirm_empcv_list"));
        fsp.setCustomParam("positionId", getModel().getDataEntity().getLong("position.id"));
        fsp.setCustomParam("advertId", getModel().getDataEntity().getLong("id"));
        fsp.setCustomParam("advertName", getView().getModel().getDataEntity().getString("title_name"));
        getView().showForm(fsp);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        String returnData = (String) closedCallBackEvent.getReturnData();
        if ("tsirm_empcv_list".equals(actionId)) {
            // Only the return value "deliveryCV" triggers a refresh; closing the form with any
            // other value leaves the page as it is.
            if ("deliveryCV".equals(returnData)) {
                getView().invokeOperation("refresh");
            }
        }
    }


}
