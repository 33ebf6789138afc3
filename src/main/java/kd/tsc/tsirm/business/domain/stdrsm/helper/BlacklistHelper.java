/*
 * Opens the blacklist detail form as a modal dialog for one standard resume. It also answers
 * whether a resume is blacklisted, which is true only when an id is given and BlacklistDataHelper
 * finds a row for it.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 候选人黑名单。
 */
public class BlacklistHelper {

    /**
     * 弹出标准简历的黑名单详情。
     */
    public static void showBlacklistDetail(long stdRsmId, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_blacklistdetail");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("stdrsm.id", stdRsmId);
        view.showForm(showParameter);
    }

    /**
     * 标准简历是否在黑名单中。
     */
    public static boolean isBlacklist(Long stdRsmId) {
        return stdRsmId != null && BlacklistDataHelper.loadSingle(stdRsmId) != null;
    }
}
