/*
 * Shows the modal result dialog after positions are paused. It passes the ids of the positions
 * that paused successfully and a localized count message, and sets a close callback to the calling
 * plugin so that plugin can act on the user's answer.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 招聘职位操作的结果提示。
 */
public class PositionOperateService {

    private static final PositionOperateService INSTANCE = new PositionOperateService();

    public static PositionOperateService getInstance() {
        return INSTANCE;
    }

    /**
     * 暂停职位后，弹出结果框（tsirm_posstopopresult），询问是否前往停止这些职位已发布的广告；
     * 参数 positionIds 为暂停成功的职位，关闭时回调 plugin 的 "posstopopresult_callback"，返回 "yes" 表示前往。
     */
    public void showOperationResult(OperationResult operationResult, IFormView view, AbstractFormPlugin plugin) {
        // Only the successful pk ids are passed on, so positions that failed to pause are not
        // offered for stopping ads.
        List<Object> positionIds = operationResult.getSuccessPkIds();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_posstopopresult");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("positionIds", positionIds);
        // Locale.ROOT keeps the number formatting independent of the user's locale. For example, 3
        // successful ids put 3 in place of %s.
        showParameter.setCustomParam("message", String.format(Locale.ROOT, ResManager.loadKDString(
                "已暂停%s个招聘职位，职位下仍有已发布的广告，是否前往停止广告？", "PositionOperateService_0", "tsc-tsirm-business"),
                positionIds.size()));
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "posstopopresult_callback"));
        view.showForm(showParameter);
    }
}
