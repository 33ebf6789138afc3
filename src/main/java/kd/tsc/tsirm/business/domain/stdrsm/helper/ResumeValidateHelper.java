/*
 * Guards the standard resume pages before they open or act. Each check reads the record through
 * StdRsmServiceHelper and returns a localized message. An empty string means pass, except in the
 * two suspect checks, where null means pass. stdRsmDeleteStateValidate is the shared base that
 * several other checks call first. Some variants also push the message to the view as an error or
 * tip notification, and permission checks go through StdRsmCommonService.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 标准简历页面的校验：通过时为空串，否则为提示信息。
 */
public class ResumeValidateHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * 打开标准简历详情前的校验：有简历 id，简历存在且未删除，当前用户有查看权限。
     */
    public static String stdRsmDetailOpenValidate(FormShowParameter parameter) {
        Object id = parameter.getCustomParam("id");
        // The id must be all digits, so values like "12a" or "-5" are rejected before parsing,
        // which keeps Long.valueOf from throwing.
        if (id == null || !String.valueOf(id).matches("\\d+")) {
            return ResManager.loadKDString("缺少标准简历，无法打开。", "ResumeValidateHelper_0", PROJECT);
        }
        // The permission check below uses the id of the row this lookup returns rather than the
        // raw parameter.
        DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmByMid("tsirm_stdrsm", Long.valueOf(String.valueOf(id)));
        if (stdRsm == null || ResumeHisDataStatusEnum.DELETED.getStatus().equals(stdRsm.getString("datastatus"))) {
            return deleted();
        }
        if (!StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsm.getLong("id"))) {
            return ResManager.loadKDString("您没有该候选人的查看权限。", "ResumeValidateHelper_1", PROJECT);
        }
        return "";
    }

    /**
     * 标准简历不存在或已删除时提示。
     */
    public static String stdRsmDeleteStateValidate(Long stdRsmId) {
        // A null id counts as deleted, so callers get the deleted message rather than an
        // exception.
        DynamicObject stdRsm = stdRsmId == null ? null : StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        if (stdRsm == null || ResumeHisDataStatusEnum.DELETED.getStatus().equals(stdRsm.getString("datastatus"))) {
            return deleted();
        }
        return "";
    }

    /**
     * 详情页面上的操作前校验：简历未删除，且数据状态仍是页面打开时的状态。
     */
    public static String validateResumeDetailStatus(Long stdRsmId, String dataStatus) {
        String message = stdRsmDeleteStateValidate(stdRsmId);
        if (!message.isEmpty()) {
            return message;
        }
        // A null dataStatus skips the comparison. Otherwise a page opened in one state fails once
        // the stored state has moved on. The record is read again here after the check above
        // showed it exists.
        if (dataStatus != null && !dataStatus.equals(StdRsmServiceHelper.getStdRsmDy(stdRsmId).getString("datastatus"))) {
            return ResManager.loadKDString("该候选人的状态已变更，请重新打开。", "ResumeValidateHelper_3", PROJECT);
        }
        return "";
    }

    /**
     * 简历已删除时在页面上提示，并返回提示信息。
     */
    public static String stdRsmDeleteDataStatusValidate(IFormView view, Long stdRsmId) {
        String message = stdRsmDeleteStateValidate(stdRsmId);
        if (!message.isEmpty()) {
            // Shown as an error notification, whereas setShowVersion and recycleResumeValidate use
            // tip notifications.
            view.showErrorNotification(message);
        }
        return message;
    }

    /**
     * 以某一版本生成新版本前的校验：简历未删除，且该版本是这份简历的版本；不通过时在页面上提示。
     */
    public static String setShowVersion(IFormView view, long stdRsmId, long vid) {
        String message = stdRsmDeleteStateValidate(stdRsmId);
        if (message.isEmpty()) {
            DynamicObject version = StdRsmServiceHelper.getStdRsmDy(vid);
            // A version belongs to the resume when its boid equals the resume id: version 501 with
            // boid 100 passes for stdRsmId 100 and fails for 200.
            if (version == null || version.getLong("boid") != stdRsmId) {
                message = ResManager.loadKDString("该版本已不存在。", "ResumeValidateHelper_4", PROJECT);
            }
        }
        if (!message.isEmpty()) {
            view.showTipNotification(message);
        }
        return message;
    }

    private static String deleted() {
        return ResManager.loadKDString("该候选人已被删除。", "ResumeValidateHelper_2", PROJECT);
    }

    /**
     * 打开疑似简历页面前的校验：有简历 id，简历存在且未删除。
     */
    public static String suspectedResumeOpenValidate(FormShowParameter parameter) {
        Object id = parameter.getCustomParam("id");
        if (id == null || !String.valueOf(id).matches("\\d+")) {
            return ResManager.loadKDString("缺少标准简历，无法打开。", "ResumeValidateHelper_0", PROJECT);
        }
        return stdRsmDeleteStateValidate(Long.valueOf(String.valueOf(id)));
    }

    /**
     * 当前用户有该标准简历的查看权限时为空串，否则为提示信息。
     */
    public static String viewStdRsmPermission(Long stdRsmId) {
        if (StdRsmCommonService.getInstance().queryStdRsmViewPermission(stdRsmId)) {
            return "";
        }
        return ResManager.loadKDString("您没有该候选人的查看权限。", "ResumeValidateHelper_1", PROJECT);
    }

    /**
     * 取消疑似前的校验：两份简历都未删除且仍互为疑似；通过时为 null。
     */
    public static String cancelSusValidate(Object curId, Object susId, IFormView view) {
        // Null ids or an empty susId return the selection prompt before any parsing.
        if (curId == null || susId == null || String.valueOf(susId).isEmpty()) {
            return ResManager.loadKDString("请选择疑似候选人。", "ResumeValidateHelper_5", PROJECT);
        }
        long cur = Long.parseLong(String.valueOf(curId));
        long sus = Long.parseLong(String.valueOf(susId));
        String message = stdRsmDeleteStateValidate(cur);
        // The suspect is checked only when the current resume passes, so at most one deletion
        // message comes back.
        message = message.isEmpty() ? stdRsmDeleteStateValidate(sus) : message;
        if (!message.isEmpty()) {
            return message;
        }
        // querySimilarList searches both columns of the pair table, so the current resume's
        // partner list settles whether the pair still exists.
        if (!SimilarServiceHelper.querySimilarList(cur).contains(sus)) {
            return ResManager.loadKDString("两位候选人已不是疑似关系。", "ResumeValidateHelper_6", PROJECT);
        }
        // null, not an empty string, marks a pass here, and mergeSusValidate tests for it.
        return null;
    }

    /**
     * 合并前的校验：可取消疑似，且当前用户有两份简历的查看权限；通过时为 null。
     */
    public static String mergeSusValidate(Object curId, Object susId, IFormView view) {
        String message = cancelSusValidate(curId, susId, view);
        if (message != null) {
            return message;
        }
        // One batch query covers both ids; any false entry in the returned map blocks the merge.
        Map<Long, Boolean> permissions = StdRsmCommonService.getInstance().queryStdRsmViewPermission(
                List.of(Long.parseLong(String.valueOf(curId)), Long.parseLong(String.valueOf(susId))));
        if (permissions.containsValue(Boolean.FALSE)) {
            return ResManager.loadKDString("您没有这两位候选人的查看权限，不能合并。", "ResumeValidateHelper_7", PROJECT);
        }
        return null;
    }

    /**
     * 回收站中查看简历前的校验：简历仍在回收站（已删除）；不在时在页面上提示并返回提示信息。
     */
    public static String recycleResumeValidate(IFormView view, Long stdRsmId) {
        DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // Here the deleted state is the passing case, the reverse of the other checks, and a
        // missing record fails.
        if (stdRsm != null && ResumeHisDataStatusEnum.DELETED.getStatus().equals(stdRsm.getString("datastatus"))) {
            return "";
        }
        String message = ResManager.loadKDString("该候选人已不在回收站中。", "ResumeValidateHelper_8", PROJECT);
        view.showTipNotification(message);
        return message;
    }
}
