/*
 * Holds the permission checks and lookups for position requisition bills. Each permission check
 * applies one of the three permission item ids to the current request user in the tsirm app. Of
 * the lookups, only the one by a list of bill numbers checks the view permission first. The two
 * lookups by bill number read only id, bill number, status and position.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 招聘职位申请单（tsirm_positionbill）的查询：单据编号 billno、单据状态 billstatus、职位 position、职位快照 positionsnap。
 */
public class PositionBillDataHelper {

    private static final String POSITION_BILL = "tsirm_positionbill";

    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private static final String PERM_ITEM_SUBMIT = "47160c2b000000ac";

    private static final String PERM_ITEM_SUBMIT_EFFECT = "4730fc5d000000ac";

    /**
     * 当前用户能否提交招聘职位申请单。
     */
    public static boolean checkSubmitPerm() {
        return PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), "tsirm", POSITION_BILL, PERM_ITEM_SUBMIT);
    }

    /**
     * 当前用户能否提交并生效招聘职位申请单。
     */
    public static boolean checkCommitPerm() {
        return PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), "tsirm", POSITION_BILL, PERM_ITEM_SUBMIT_EFFECT);
    }

    /**
     * 按 id 取申请单；没有时为 null。
     */
    public static DynamicObject getPositionBillByBillId(String entityName, Long billId) {
        // The entity name is passed in, so the same lookup works for any bill entity, and the
        // whole row is loaded.
        return new HRBaseServiceHelper(entityName).queryOne(billId);
    }

    /**
     * 职位的该编号申请单；没有时为 null。
     */
    public static DynamicObject getPositionBillByBillNo(Long positionId, String billNo) {
        // Matching on both position and bill number keeps a bill with the same number from another
        // position out of the result.
        return new HRBaseServiceHelper(POSITION_BILL).queryOne("id,billno,billstatus,position",
                new QFilter[] {new QFilter("position", "=", positionId), new QFilter("billno", "=", billNo)});
    }

    /**
     * 这些编号的申请单；当前用户没有该单据的查询权限时为空。
     */
    public static DynamicObject[] getPositionBillByBillNo(String entityName, List<String> billNos) {
        // The check is made against the entity being queried, not the fixed bill entity. Without
        // the view permission the result is an empty array, which looks the same as finding no
        // match.
        if (!PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), "tsirm", entityName, PERM_ITEM_VIEW)) {
            return new DynamicObject[0];
        }
        return new HRBaseServiceHelper(entityName).query("id,billno,billstatus,position",
                new QFilter[] {new QFilter("billno", "in", billNos)});
    }
}
