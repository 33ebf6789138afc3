/*
 * Runs the popup in which the signed-in user submits their resume to a job ad. On creation it
 * fills the ad name from the caller's "advertName" parameter and shows the resume owner's name and
 * update time. A confirm click passes through beforeItemClick, which checks that the ad still
 * accepts deliveries and then the user's verification state. Either check can cancel the event so
 * that itemClick never delivers. Clicks on the resume area either rebuild the resume from person
 * info or open it read-only. Each handler fetches the current resume again through
 * PersonalCenterService instead of keeping it in a field.
 */
package kd.tsc.tsirm.formplugin.web.emp;

import java.util.Date;
import java.util.EventObject;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.tsc.common.vo.BizResult;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;
import kd.sdk.tsc.tsirm.extpoint.cv.EmpDeliveryTypeEnum;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.cert.CertService;
import kd.tsc.tsirm.business.domain.pc.factory.PCServiceFactory;
import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;
import kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;

/**
 * 投递简历弹窗页面
 */
public class EmpCVListPlugin extends HRDynamicFormBasePlugin {

    /**
     * Model field for the resume's last update time; initData writes it and falls back to the
     * creation time.
     */
    public static final String FIELD_RSMUPDATETIME = "rsmupdatetime";
    public static final String FIELD_RSMREMARK = "rsmremark";
    /**
     * Toolbar item key matched by both beforeItemClick and itemClick, so the checks run before the
     * delivery for the same click.
     */
    public static final String BTN_CONFIRMAPP = "confirmapp";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // The toolbar must be registered here, otherwise neither beforeItemClick nor itemClick
        // fires for the confirm item.
        this.addItemClickListeners(new String[]{"toolbarap"});
        // These four keys are the ones click dispatches on; a clicked control not matched there
        // only reaches super.click.
        this.addClickListeners(new String[]{"flexpanelap5", "labelap4", "fullname", "vectorap"} );
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        initData();
    }

    private void initData() {
        //初始化职位名称
        Label control = (Label) this.getControl("labelap2");
        // The opener supplies the ad's display name as the custom parameter "advertName"; the
        // label shows it unchanged.
        String advertName = (String) this.getView().getFormShowParameter().getCustomParam("advertName");
        control.setText(advertName);

        //初始化简历名称和更新时间
        DynamicObject empCVDy = PersonalCenterService.getInstance().getEmpCV().getData();

        Date updateDate = empCVDy.getDate(FIELD_RSMUPDATETIME);
        // A resume with no recorded update time shows its creation time instead, so the field is
        // empty only when both dates are null.
        updateDate = updateDate == null ? empCVDy.getDate("createtime"):updateDate;

        // The label text is the owner's full name followed by a localized suffix.
        String name = empCVDy.getString("fullname") + ResManager.loadKDString("的简历", "EmpCVListPlugin_0", "tsc-tsirm-formplugin");
        Label fullName = (Label) this.getControl("fullname");
        fullName.setText(name);

        this.getModel().setValue(FIELD_RSMUPDATETIME, updateDate);
    }

    /**
     * Runs before itemClick; setting cancel here stops itemClick for the same click, so delivery
     * happens only when both checks pass.
     */
    public void beforeItemClick( BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (BTN_CONFIRMAPP.equals(itemKey)){
            checkAdvertState(evt);

            // The ad check may already have cancelled the event and closed the popup; testing
            // isCancel skips the verification lookup in that case.
            boolean cancel = evt.isCancel();
            if(!cancel) {
                String state = CertService.getInstance().getVerifyCertResult(RequestContext.get().getCurrUserId());
                // Only the state "FAIL" blocks the click; any other value, including null, lets it
                // continue.
                if ("FAIL".equals(state)) {
                    getView().showErrorNotification(String.format(ResManager.loadKDString("您的账号异常，无法执行该操作，请联系管理员【运营成员%S】。", "HomePageApplyPlugin_2", "tsc-tsirm-formplugin"), CertService.getInstance().getCertTips()));
                    evt.setCancel(true);
                }
            }
        }
    }

    /**
     * 点击确认应聘，检查职位是否有效，如果职位无效，则阻止下一步操作
     */
    private void checkAdvertState(BeforeItemClickEvent evt) {
        // The cast expects the opener to have put a Long under "advertId".
        Long advertId = (Long) getView().getFormShowParameter().getCustomParam("advertId");

        //检查职位是否已下线
        if (!AdvertBusinessHelper.isAdvertCanDelivery(advertId)) {
            // When the ad can no longer take deliveries, the tip and the refresh go to the parent
            // view so its list updates, and then this popup closes.
            evt.setCancel(true);
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("职位已下线。", "EmpCVListPlugin_1", "tsc-tsirm-formplugin"));
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().close();
        }
    }


    /**
     * Reached only when beforeItemClick left the confirm click uncancelled.
     */
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (BTN_CONFIRMAPP.equals(itemKey)){
            deliveryCV();
        }
    }

    /**
     * 应聘逻辑
     */
    private void deliveryCV() {
        //userId、positionId、advertId、cvId,、deliveryType
        Long userId = RequestContext.get().getCurrUserId();
        Long positionId =  (Long) getView().getFormShowParameter().getCustomParam("positionId");
        Long advertId = (Long) getView().getFormShowParameter().getCustomParam("advertId");

        DynamicObject empCVDy = PersonalCenterService.getInstance().getEmpCV().getData();
        Long cvId = empCVDy.getLong("id");

        // The delivery type is fixed to a position delivery, and the ids come from the current
        // user, the opener's parameters and the current resume.
        DeliveryParam deliveryParam = new DeliveryParam(userId, positionId, advertId, cvId, EmpDeliveryTypeEnum.DELIVTYPE_POSITION);

        BizResult bizResult = PersonalCenterService.getInstance().deliveryCV(deliveryParam);

        // The result payload is read as a SaveCandidateResult whose "isSuccess" entry decides the
        // branch below.
        SaveCandidateResult saveCandidateResult = (SaveCandidateResult)bizResult.getData();
        Boolean isSuccess = (Boolean)saveCandidateResult.get("isSuccess");

        //通知父页面已投递
        getView().returnDataToParent("deliveryCV");

        // The parent has already received "deliveryCV" whatever the outcome. A false result is
        // reported as a repeated application, and both branches close the popup.
        if (isSuccess) {
            this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("应聘成功，你可在我的应聘中查看应聘进展。", "EmpCVListPlugin_2", "tsc-tsirm-formplugin"));
            this.getView().close();
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("应聘失败，重复应聘。", "EmpCVListPlugin_3", "tsc-tsirm-formplugin"));
            this.getView().close();
        }
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);

        Control source = (Control) evt.getSource();
        String key = source.getKey();

        // The label, panel and icon all trigger a resume update, while the name label opens the
        // detail page.
        if ("labelap4".equals(key) || "flexpanelap5".equals(key) || "vectorap".equals(key)){
            updateCV();
        }else if ("fullname".equals(key)){
            openCVDetailPage();
        }
    }

    /**
     * 更新简历
     */
    private void updateCV() {
        DynamicObject empCVDy = PersonalCenterService.getInstance().getEmpCV().getData();
        Long cvId = empCVDy.getLong("id");

        AbstractEmpCVService empCVService = PCServiceFactory.getEmpCVService();
        // Rebuilds the resume with this id from the person's info. On success the refresh
        // operation reloads this form so the shown data follows the update.
        BizResult bizResult = empCVService.updateCVFormPersonInfo(cvId);
        if (bizResult.getSuccess()){
            this.getView().showSuccessNotification(ResManager.loadKDString("简历更新成功。", "EmpCVListPlugin_4", "tsc-tsirm-formplugin"));

            this.getView().invokeOperation("refresh");
        }else {
            // On failure the service's own message is shown unchanged.
            this.getView().showTipNotification(bizResult.getMessage());
        }
    }

    /**
     * 打开我的简历详情页
     */
    private void openCVDetailPage() {
        DynamicObject empCVDy = PersonalCenterService.getInstance().getEmpCV().getData();
        Long cvId = empCVDy.getLong("id");

        BillShowParameter showParameter = new BillShowParameter();
        // Opens the resume form for this id in view-only mode; the show type becomes non-modal
        // only when the parameter has an open style.
        showParameter.setFormId("tsirm_empcv");
        showParameter.setPkId(cvId);
        showParameter.setStatus(OperationStatus.VIEW);
        OpenStyle openStyle = showParameter.getOpenStyle();
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.NonModal));
        this.getView().showForm(showParameter);
    }

}
