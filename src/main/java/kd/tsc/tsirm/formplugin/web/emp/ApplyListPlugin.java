/*
 * Builds the current user's application record page. afterCreateNewData looks up the user's CVs
 * and fetches the delivery records for their ids. It then either embeds one card form per record
 * into flexpanelap1 or, when there are none, embeds the no-data form into flexpanelap2, and hides
 * the panel it does not use. Each card receives its display values and application file id as
 * custom parameters. Which cards start expanded is decided by this page's own advertId parameter.
 */
package kd.tsc.tsirm.formplugin.web.emp;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.pc.helper.EmpDeliveryHelper;
import kd.tsc.tsirm.business.domain.pc.service.PersonalCenterService;
import kd.tsc.tsirm.common.util.FormShowUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description: 投递记录
 */
public class ApplyListPlugin extends HRDynamicFormBasePlugin {

    private static final Log log = LogFactory.getLog(ApplyListPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // CVs of the current user; their ids select the delivery records below.
        DynamicObject[] empCVDys = PersonalCenterService.getInstance().getEmpCVs(RequestContext.get().getCurrUserId());
        log.info("ApplyListPlugin userId -> {}", RequestContext.get().getCurrUserId());
        log.info("ApplyListPlugin empCVDys -> {}", SerializationUtils.toJsonString(empCVDys));
        List<DynamicObject> deliveryRecordList = EmpDeliveryHelper.getDeliveryRecords(Arrays.stream(empCVDys).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList()));
        // Only one of the two panels stays visible: flexpanelap when there are records,
        // flexpanelap2 when there are none.
        if (ObjectUtils.isEmpty(deliveryRecordList)) {
            // 当前没有投递记录，展示空状态
            openApplyNoDataPage();
            this.getView().setVisible(false, "flexpanelap");
        } else {
            openApplyPage(deliveryRecordList);
            this.getView().setVisible(false, "flexpanelap2");
        }
    }

    /**
     * Shows one tsirm_apply_card form per record; the hosting key is the panel key plus the index,
     * e.g. flexpanelap10 and flexpanelap11 for two records, so each card gets a distinct key.
     */
    private void openApplyPage(List<DynamicObject> deliveryRecordList) {
        Container flexPanel = this.getControl("flexpanelap1");
        for (int i = 0; i < deliveryRecordList.size(); i++) {
            DynamicObject deliveryRecordDy = deliveryRecordList.get(i);
            FormShowParameter showParameter = FormShowUtils.setFlexFormShow(flexPanel, flexPanel.getKey().concat(String.valueOf(i)), "tsirm_apply_card");
            Map<String, Object> paramMap = getCustomParams(i, deliveryRecordDy);
            showParameter.setCustomParams(paramMap);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Collects one card's parameters; the keys match those that ApplyCardPlugin reads from its
     * custom parameters.
     */
    private Map<String, Object> getCustomParams(int i, DynamicObject deliveryRecordDy) {
        Map<String, Object> paramMap = new HashMap<>(16);
        log.info("ApplyListPlugin advertId -> {}", deliveryRecordDy.getLong("advert.id"));
        // Advert details are queried once per delivery record.
        DynamicObject advertDy = AdvertDetailExDataHelper.getInstance().queryAdvertDetail(deliveryRecordDy.getLong("advert.id"));
        DynamicObject empCVDy = deliveryRecordDy.getDynamicObject("delivcv");
        // 职位名称
        String advertName = advertDy.getString("fullname");
        // 组织
        DynamicObjectCollection orgList = advertDy.getDynamicObjectCollection("adminorgsdpt");
        // The organization names are later joined with ";", e.g. organizations A and B give "A;B".
        List<String> orgNameList = orgList.stream().map(org -> org.getString("fbasedataid.name")).collect(Collectors.toList());
        // 简历名称
        String resumeName = empCVDy.getString("fullname") + "的简历";
        Long appFileId = deliveryRecordDy.getLong("appfile.id");
        paramMap.put("advertname", advertName);
        paramMap.put("demanddpmt", StringUtils.join(orgNameList, ";"));
        paramMap.put("resumename", resumeName);
        paramMap.put("advertid", advertDy.getLong("id"));
        paramMap.put("applytime", deliveryRecordDy.getDate("delivtime"));
        paramMap.put("appfile", appFileId);
        // advertId from this page's own show parameter picks the cards to expand: a card whose
        // advert matches gets "1". With no advertId, only the first card (i == 0) gets "1"; e.g.
        // three records yield "1", "0", "0".
        Long advertId = (Long) this.getView().getFormShowParameter().getCustomParam("advertId");
        if (advertId != null && advertId == advertDy.getLong("id")) {
            paramMap.put("isopen", "1");
        }else if(advertId == null){
            if(i == 0){
                paramMap.put("isopen", "1");
            }else {
                paramMap.put("isopen", "0");
            }
        }else {
            paramMap.put("isopen", "0");
        }
        return paramMap;
    }

    /**
     * The empty-state form is embedded inside flexpanelap2, the panel left visible when there are
     * no records.
     */
    private void openApplyNoDataPage() {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tsirm_apply_nodata");
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.getOpenStyle().setTargetKey("flexpanelap2");
        this.getView().showForm(fsp);
    }
}
