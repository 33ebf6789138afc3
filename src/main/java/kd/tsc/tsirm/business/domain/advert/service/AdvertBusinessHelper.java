/*
 * Gathers stateless helpers for the advert list, edit and approval pages. They cover a default
 * list filter, filtering of recruitment reasons, a success tip, a preview popup, position status
 * checks, the reward switch and an unsaved-changes confirm. Each method works only on the view or
 * data it is given. The position status check serves both publishing and approval.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.advert.AdvertConstants;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 广告业务的通用处理：列表范围、启用提示、预览、职位状态校验、奖励开关与退出确认。
 */
public class AdvertBusinessHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * 职位状态：招聘中
     */
    private static final String POSITION_STATUS_RECRUITING = "A";

    /**
     * 招聘事由的招聘类别，与广告列表选择招聘事由时的条件相同
     */
    private static final Long RECRUIT_CATEGORY = 1030L;

    private AdvertBusinessHelper() {
    }

    /**
     * 广告列表的默认条件：当前用户可查看的职位的广告。
     */
    public static QFilter getAdvListDefaultFilter() {
        return AdvertTplExDataHelper.getInstance().dataPermQFilter();
    }

    /**
     * 只保留广告可用的招聘事由（tsrbd_recruscene）：已启用且属于招聘类别 1030。
     */
    public static List<Long> removeRecRuceneId(List<Long> recRuceneIds) {
        // All three filters must hold, so an id that is disabled, belongs to another category or
        // is unknown drops out of the result.
        QFilter[] filters = {new QFilter("id", "in", recRuceneIds), new QFilter("enable", "=", "1"),
            new QFilter("recruitmentcategory", "=", RECRUIT_CATEGORY)};
        List<Long> ids = new ArrayList<>();
        for (DynamicObject recRuscene : new HRBaseServiceHelper("tsrbd_recruscene").queryOriginalArray("id", filters)) {
            ids.add(recRuscene.getLong("id"));
        }
        return ids;
    }

    /**
     * 广告启用（或发布）成功后的提示：广告将发起审批，审批通过后自动发布。
     */
    public static void showEnableAdvTip(IFormView view, OperationResult operationResult) {
        // A null or failed result shows nothing, so callers can pass the operation result straight
        // in.
        if (operationResult != null && operationResult.isSuccess()) {
            view.showSuccessNotification(ResManager.loadKDString("广告已启用，审批通过后自动发布。", "AdvertBusinessHelper_0", PROJECT));
        }
    }

    /**
     * 预览广告：弹出预览页面（tsirm_advertpreview），参数 advweblink 为广告在招聘门户的页面地址（不含访问地址）。
     */
    public static void previewAdvert(IFormView view, Long advertId) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tsirm_advertpreview");
        showParameter.setPkId(advertId);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // For advert 42 the parameter is /?formId=tsirm_openadvertnew&pkId=42.
        showParameter.setCustomParam("advweblink", "/?formId=tsirm_openadvertnew&pkId=" + advertId);
        view.showForm(showParameter);
    }

    /**
     * 职位是否在招聘中，只有招聘中的职位可以发布广告。
     */
    public static boolean checkPositionOpen(DynamicObject position) {
        // Comparing with the constant first makes a null status return false instead of throwing.
        return POSITION_STATUS_RECRUITING.equals(position.getString("positionstatus"));
    }

    /**
     * 审批单的职位能否发起广告审批：职位须在招聘中；不能时右值为提示。
     */
    public static Pair<Boolean, String> checkPositionAudit(DynamicObject approval) {
        // The bill's position reference must be loaded. A position that is not recruiting gives a
        // false left value together with the status error notice.
        if (checkPositionOpen(approval.getDynamicObject("position"))) {
            return Pair.of(Boolean.TRUE, null);
        }
        return Pair.of(Boolean.FALSE, AdvertConstants.STATUS_ERROR_NOTICE());
    }

    /**
     * 广告能否投递：广告已发布。
     */
    public static boolean isAdvertCanDelivery(Long advertId) {
        DynamicObject advert = AdvertDetailExDataHelper.getInstance().queryAdvertDetail(advertId);
        // Uses the published status "S", the same value AdvertBizService filters on; an advert
        // that cannot be found cannot take deliveries.
        return advert != null && "S".equals(advert.getString("status"));
    }

    /**
     * 推荐奖励开关（isreward）改变时显示或隐藏奖励字段，关闭时清空奖励。
     */
    public static void isRewardSwitch(String name, ChangeData changeData, IFormView view) {
        if (!"isreward".equals(name)) {
            return;
        }
        // Boolean.TRUE.equals treats a null new value as switched off.
        boolean isReward = Boolean.TRUE.equals(changeData.getNewValue());
        view.setVisible(isReward, "reward", "rewardcurrency", "rewardpoint");
        // Zeroing the values on switch-off keeps hidden reward amounts from being saved with the
        // advert.
        if (!isReward) {
            view.getModel().setValue("reward", 0);
            view.getModel().setValue("rewardpoint", 0);
        }
    }

    /**
     * 有未保存的更改时确认是否直接退出，确认结果以回调标识 "datachange" 回到插件。
     */
    public static void showCustomConfirm(String changeDesc, AbstractFormPlugin plugin, IFormView view) {
        // Captions are keyed by result value, so Cancel reads as going back to edit and Yes reads
        // as leaving without saving.
        Map<Integer, String> buttonNames = new HashMap<>(2);
        buttonNames.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "AdvertBusinessHelper_1", PROJECT));
        buttonNames.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "AdvertBusinessHelper_2", PROJECT));
        String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "AdvertBusinessHelper_3", PROJECT);
        view.showConfirm(msg, changeDesc, MessageBoxOptions.OKCancel, ConfirmTypes.Save,
                new ConfirmCallBackListener("datachange", plugin), buttonNames);
    }
}
