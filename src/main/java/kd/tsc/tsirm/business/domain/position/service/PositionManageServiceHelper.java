/*
 * Reads position management records by position id, builds the select-data filter for the
 * recruitment-process field, and looks up a base-data row by one property value. The
 * single-position lookup wraps the list query, so both return the same columns.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职位管理信息的数据查询。
 */
public class PositionManageServiceHelper {

    private static final String POSITION_MANAGE = "tsirm_positionmanage";

    private PositionManageServiceHelper() {
    }

    /**
     * 职位的管理信息（tsirm_positionmanage 中 position 为该职位的记录）；没有时为 null。
     */
    public static DynamicObject getManageInfoByPositionBo(Long positionId) {
        DynamicObject[] manageInfos = getManageInfoByPositionIds(Collections.singletonList(positionId));
        // If more than one record matches the position, the first one returned is used.
        return manageInfos.length == 0 ? null : manageInfos[0];
    }

    /**
     * 这些职位的管理信息。
     */
    public static DynamicObject[] getManageInfoByPositionIds(List<Long> positionIds) {
        // Only the listed columns are loaded, so any caller that reads other fields from these
        // records needs that field added here.
        return new HRBaseServiceHelper(POSITION_MANAGE).query("id,position,seclevel,posprin,authorizer,recruproc",
                new QFilter[] {new QFilter("position", "in", positionIds)});
    }

    /**
     * 管理信息字段选择数据时的过滤条件，按字段取：招聘流程只取职位创建组织可用的流程。
     */
    public static HashMap<String, QFilter> generateQFilterMap(IDataModel positionModel) {
        HashMap<String, QFilter> filterMap = new HashMap<>(2);
        DynamicObject createOrg = (DynamicObject) positionModel.getValue("createorg");
        // A missing create organization falls back to org id 0 instead of throwing.
        long orgId = createOrg == null ? 0L : createOrg.getLong("id");
        filterMap.put("recruproc", new QFilter("id", "in", PositionDataHelper.getAllRecProcId(orgId)));
        return filterMap;
    }

    /**
     * 按属性值取基础资料（如按编码、名称取导入列所引用的数据）；没有时为 null。
     */
    public static DynamicObject getFidFormProp(String prop, String value, String entityNumber) {
        // prop is inserted into both the select list and the filter, so it must be a real field of
        // entityNumber. When several rows share the value, queryOne picks the row.
        return new HRBaseServiceHelper(entityNumber).queryOne("id," + prop, new QFilter[] {new QFilter(prop, "=", value)});
    }
}
