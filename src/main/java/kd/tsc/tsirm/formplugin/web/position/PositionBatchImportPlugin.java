/*
 * Extends the standard batch import of positions so that every saved row also gets a
 * position-management record linked to it. The rows are first saved by the base class. For each
 * successful row, more position fields are filled from the row's JSON, and a management record is
 * built with security level "1070" plus any seclevel, posprin, recruproc and intvevlqunr values
 * whose import column is mapped. All records are saved in one call, and each saved record's id is
 * written into the manageinfo field of its position.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportEntityMapping;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionManageService;
import kd.tsc.tsirm.business.domain.position.service.PositionManageServiceHelper;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;

import org.apache.commons.collections4.CollectionUtils;

public class PositionBatchImportPlugin extends BatchImportPlugin {

    /**
     * Fields copied from a row into its management record, in this order; a seclevel value given
     * in the row replaces the "1070" default.
     */
    private static String[] MANAGEPULL_FIELD = {"seclevel", "posprin", "recruproc", "intvevlqunr"};

    public List<String> getDefaultLockUIs() {
        // These fields are returned as the default locked UI fields.
        String[] fields = {"keyfields","importtype"};
        List<String> lockfields = Arrays.asList(fields);
        return lockfields;
    }

    @Override
    protected void resolveExcel() {
        super.resolveExcel();
    }

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        super.beforeSave(billdatas, logger);
    }

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {

        // The base save must run first, because the ids of the saved positions come from its
        // result.
        ApiResult result = super.save(rowdatas, logger);
        // The column mapping of the first row is used for every row; it is null when no rows were
        // imported.
        Map<String, ImportEntityMapping.ColInfo> colIds = getColIds(rowdatas);
        List<DynamicObject> manageDyns = new ArrayList<>(rowdatas.size());

        for (int index = 0, len = rowdatas.size(); index < len; index++) {
            // The result data must be a list aligned by index with rowdatas, each entry a map
            // holding "success" and "id".
            HashMap resultMap = (HashMap) ((ArrayList) result.getData()).get(index);
            // Rows whose success flag equals false get neither the extra fields nor a management
            // record.
            if (! resultMap.get("success").equals(false)) {
                ImportBillData importBillData = rowdatas.get(index);
                JSONObject jsonObject = importBillData.getData();
                // The id is parsed from its text form, so it becomes a Long whatever numeric type
                // the result map holds.
                this.otherAssignHandle(Long.valueOf(resultMap.get("id").toString()),jsonObject);

                HRBaseServiceHelper positionManageServiceHelper = new HRBaseServiceHelper("tsirm_positionmanage");
                DynamicObject manageDyn = positionManageServiceHelper.generateEmptyDynamicObject("tsirm_positionmanage");
                manageDyn.set("position", resultMap.get("id"));
                manageDyn.set("seclevel", "1070");
                //字段赋值
                for (String field : MANAGEPULL_FIELD) {
                    // A value is copied only when the row holds it and the column is mapped; for
                    // example, a row with a recruproc value but no mapped recruproc column keeps
                    // recruproc unset.
                    if(colIds != null && jsonObject.get(field) != null && colIds.get(field) != null){
                        this.setValueToManageDyn(manageDyn, field, (JSONObject) jsonObject.get(field), colIds);
                    }
                }
                manageDyns.add(manageDyn);
            }
        }
        // A single save covers every record collected; if no row succeeded, an empty array is
        // passed.
        DynamicObject[] manageResultDyns = PositionManageService.savePositionManageInfo(manageDyns.toArray(new DynamicObject[manageDyns.size()]));
        for (DynamicObject manageResultDyn : manageResultDyns) {
            HashMap<String, List<Object>> map = Maps.newHashMapWithExpectedSize(16);
            map.put("manageinfo", Collections.singletonList(manageResultDyn.getLong("id")));
            // Each saved record's id goes into manageinfo on the position named by that record's
            // position field, one position per call.
            PositionDataHelper.updatePositionInfo("tsirm_position", Collections.singletonList(manageResultDyn.getLong("position")), map);
        }
        return result;
    }

    /**
     * 其他需要赋值字段
     *
     * @param positionId
     * @param jsonObject
     */
    private void otherAssignHandle(Long positionId, JSONObject jsonObject){
        // Loads the saved position from tsirm_positiontpl, changes it and writes it back with
        // updateOne; the recruitment category is always set to the inside-recruitment preset.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_positiontpl");
        DynamicObject positionDyn = helper.queryOne(positionId);
        //招聘类别
        positionDyn.set("reccategory",TSRBDPreDataEnum.RECRUTYP_INSIDERECRUITMENT.getId().toString());
        //性别
        if (jsonObject.get("sex") != null){
            // Each limit flag is set to 0 only when the matching value is present in the row.
            positionDyn.set("issexlimit",Integer.valueOf(0));
            positionDyn.set("sex",jsonObject.get("sex"));
        }
        //年龄
        if (jsonObject.get("ageup") != null || jsonObject.get("agedown") != null){
            // Either bound alone is enough; for example, a row with only ageup sets isagelimit to
            // 0, ageup to its value and agedown to null.
            positionDyn.set("isagelimit",Integer.valueOf(0));
            positionDyn.set("ageup",jsonObject.get("ageup"));
            positionDyn.set("agedown",jsonObject.get("agedown"));
        }
        //学历
        if (jsonObject.get("education") != null){
            positionDyn.set("isedulimit",Integer.valueOf(0));
            JSONObject eduJson = (JSONObject)jsonObject.get("education");
            // The education JSON names its match property under "importprop", and the value stored
            // under that property identifies the hbss_diploma record.
            DynamicObject eduDyn = PositionManageServiceHelper.getFidFormProp(eduJson.getString("importprop"), eduJson.getString(eduJson.getString("importprop")), "hbss_diploma");
            positionDyn.set("education",eduDyn);
        }
        //工作年限
        if (jsonObject.get("workexpup") != null || jsonObject.get("workexpdown") != null){
            positionDyn.set("isworkexplimit",Integer.valueOf(0));
            positionDyn.set("workexpup",jsonObject.get("workexpup"));
            positionDyn.set("workexpdown",jsonObject.get("workexpdown"));
        }
        //招聘人数
        if (jsonObject.get("recruitnum") == null || HRStringUtils.equals(jsonObject.getString("recruitnum"), "0")){
            // A missing recruit count or the text "0" sets recruitnum to 0 and isrecnumlimit to 1.
            positionDyn.set("recruitnum",Integer.valueOf(0));
            positionDyn.set("isrecnumlimit",Integer.valueOf("1"));
        }

        helper.updateOne(positionDyn);
    }

    @Override
    public Map<String, List<String>> getTemplatePreInsData(Long templateId) {
        return super.getTemplatePreInsData(templateId);
    }

    /***
     * 获取列的id
     * @param rowdatas
     * @return
     */
    private Map<String, ImportEntityMapping.ColInfo> getColIds(List<ImportBillData> rowdatas) {
        // When rows exist, the mapping of the first row is used for all rows.
        HashMap<String, ImportEntityMapping.ColInfo> stringImportEntityMappingHashMap = CollectionUtils.isNotEmpty(rowdatas) ? (HashMap) rowdatas.get(0).getEntityMapping().getCols() : null;
        return stringImportEntityMappingHashMap;
    }

    /**
     * 给管理模型的值赋值
     * @param dynamicObject 管理模型的值
     * @param field 字段
     * @param value 值
     * @param colIds 列集合
     */
    private void setValueToManageDyn(DynamicObject dynamicObject, String field, JSONObject value, Map<String, ImportEntityMapping.ColInfo> colIds) {
        // The property used to match base data comes from the column mapping, while the lookup
        // value is read from the JSON key named by its "importprop" entry.
        String importProp = colIds.get(field).getBasedataProp();
        switch (field) {
            case "seclevel":  //岗位密级
                DynamicObject seclevelDyn = PositionManageServiceHelper.getFidFormProp(importProp, (String)value.get(value.get("importprop")), "tsrbd_securitylevel");
                dynamicObject.set(field, seclevelDyn);
                break;
            case "posprin": //一岗双责
                // posprin holds comma-separated user numbers; for example, "u1,u2" gives two
                // entries, each matched to a bos_user record by number.
                String[] userNumbers = ((String)value.get(value.get("importprop"))).split(",");
                DynamicObjectCollection currencyColl = dynamicObject.getDynamicObjectCollection(field);
                for(String number : userNumbers) {
                    DynamicObject newCurrency = new DynamicObject(currencyColl.getDynamicObjectType());
                    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bos_user");
                    QFilter qFilter = new QFilter("number", "=", number);
                    DynamicObject userDyn = hrBaseServiceHelper.queryOne(new QFilter[]{qFilter});
                    // The entry's user is the field "fbasedataid"; it was set as "fbasedataId", which is read nowhere, so no principal was kept.
                    newCurrency.set("fbasedataid", userDyn.getPkValue());
                    currencyColl.add(newCurrency);
                }
                dynamicObject.set(field, currencyColl);
                break;
            case "intvevlqunr":  //面试评价问题
                // The interview evaluation questionnaire is resolved against tsrbd_intvevlqunr in
                // the same way as seclevel.
                DynamicObject intvevlqunrDyn = PositionManageServiceHelper.getFidFormProp(importProp, (String)value.get(value.get("importprop")), "tsrbd_intvevlqunr");
                dynamicObject.set(field, intvevlqunrDyn);
                break;
            case "recruproc": //招聘流程
                // The recruitment process is resolved against tsrbd_rqmtproc using the same
                // property and value rules.
                DynamicObject recruprocDyn = PositionManageServiceHelper.getFidFormProp(importProp, (String)value.get(value.get("importprop")), "tsrbd_rqmtproc");
                dynamicObject.set(field, recruprocDyn);
                break;
            default:
                break;
        }

    }
}
