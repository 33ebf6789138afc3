/*
 * Checks the "my responsibility" rule, meaning the current user is among the owners (posprin) of
 * each archive's position. The rule is re-checked when an operation page returns data or a
 * confirmation box is accepted. The public callbacks reduce selected rows to primary-key lists and
 * funnel into checkMyHandPermission. That method queries only on the page whose cache key
 * chanrgrange is "1", and only for operations that isMyHandOp accepts.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

/**
 * 我的负责（交付人）权限：档案所在职位的负责人中有当前用户。
 */
public class AppFilePermissionHelper {

    /**
     * 每个档案都在当前用户负责的职位下时为 true。
     */
    public static boolean inMyHandPermission(List<Long> appFileIds) {
        // One query combines the id list with the current user as position owner.
        QFilter filter = new QFilter("id", "in", appFileIds)
                .and(new QFilter("position.manageinfo.posprin", "=", RequestContext.get().getCurrUserId()));
        int inHand = new HRBaseServiceHelper("tsirm_appfilemdl").queryOriginalArray("id", new QFilter[] {filter}).length;
        // Counts distinct ids, so duplicates do not cause a false mismatch. Example: [1,1,2] with
        // both archives owned gives 2 rows against a set size of 2, so the result is true.
        return inHand == new HashSet<>(appFileIds).size();
    }

    /**
     * 选中的每个档案都在当前用户负责的职位下时为 true。
     */
    public static boolean inMyHandPermission(ListSelectedRowCollection selectedRows) {
        // Primary keys are cast to Long. A row whose key is not a Long throws ClassCastException.
        return inMyHandPermission(selectedRows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList()));
    }

    /**
     * 该行的档案在当前用户负责的职位下时为 true。
     */
    public static boolean inMyHandPermission(ListSelectedRow selectedRow) {
        return inMyHandPermission(Collections.singletonList((Long) selectedRow.getPrimaryKeyValue()));
    }

    /**
     * 是否为要校验交付人权限的档案操作：应聘档案上对选中候选人的操作（操作标识为权限项，或权限项加 "right" 的打开页面操作），
     * 填写简历、解析简历这两个新增简历的操作除外。
     */
    public static boolean isMyHandOp(String operateKey) {
        // Strips a trailing "right", so "archiveright" is compared as "archive".
        String opRightKey = operateKey.endsWith("right") ? operateKey.substring(0, operateKey.length() - "right".length()) : operateKey;
        for (AppFileOperateEnum operate : AppFileOperateEnum.values()) {
            // Any archive operation matches except the two resume-adding ones.
            if (operate != AppFileOperateEnum.OPENFILLRESADD && operate != AppFileOperateEnum.ANALYSISRESADD
                    && operate.getOpRightKey().equals(opRightKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 操作页面带回数据时重新校验选中档案的交付人权限，见 {@link #handleCloseCallBckPermission(AbstractFormPlugin, ClosedCallBackEvent, List)}。
     */
    public static boolean handleCloseCallBckPermission(AbstractFormPlugin plugin, ClosedCallBackEvent evt,
            ListSelectedRowCollection selectedRows) {
        return handleCloseCallBckPermission(plugin, evt, getPkIds(selectedRows));
    }

    /**
     * 我负责的页面（页面缓存 chanrgrange 为 "1"）上，操作页面带回数据时重新校验这些档案的交付人权限；
     * 权限已变化时提示并返回 false，其他情况返回 true。回调标识为操作标识。
     */
    public static boolean handleCloseCallBckPermission(AbstractFormPlugin plugin, ClosedCallBackEvent evt, List<Long> appFileIds) {
        // No return data (the page closed without passing data back) means nothing to execute, so
        // true is returned without a query.
        return evt.getReturnData() == null || checkMyHandPermission(plugin, evt.getActionId(), appFileIds);
    }

    /**
     * 确认框确定时重新校验选中档案的交付人权限，见 {@link #handleConfirmCallBckPermission(AbstractFormPlugin, MessageBoxClosedEvent, List)}。
     */
    public static boolean handleConfirmCallBckPermission(AbstractFormPlugin plugin, MessageBoxClosedEvent evt,
            ListSelectedRowCollection selectedRows) {
        return handleConfirmCallBckPermission(plugin, evt, getPkIds(selectedRows));
    }

    /**
     * 我负责的页面上，确认框确定时重新校验这些档案的交付人权限；权限已变化时提示并返回 false，其他情况返回 true。回调标识为操作标识。
     */
    public static boolean handleConfirmCallBckPermission(AbstractFormPlugin plugin, MessageBoxClosedEvent evt, List<Long> appFileIds) {
        // Any answer other than Yes returns true without checking.
        return evt.getResult() != MessageBoxResult.Yes || checkMyHandPermission(plugin, evt.getCallBackId(), appFileIds);
    }

    private static boolean checkMyHandPermission(AbstractFormPlugin plugin, String operateKey, List<Long> appFileIds) {
        // The checks short-circuit in order: a page that is not "my responsibility", an operation
        // not subject to the rule, or archives still owned all return true. The database query
        // runs only when the first two checks pass.
        if (!"1".equals(plugin.getPageCache().get("chanrgrange")) || !isMyHandOp(operateKey) || inMyHandPermission(appFileIds)) {
            return true;
        }
        // The operation name is read from the page cache under KEY_OPERATE_NAME, so it must be
        // stored before the callback.
        plugin.getView().showErrorNotification(String.format(ResManager.loadKDString("交付人权限发生变化，无法执行%s。",
                "AppFilePermissionHelper_0", "tsc-tsirm-business"), plugin.getPageCache().get(AppFileListConstants.KEY_OPERATE_NAME)));
        return false;
    }

    private static List<Long> getPkIds(ListSelectedRowCollection selectedRows) {
        return selectedRows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
    }
}
