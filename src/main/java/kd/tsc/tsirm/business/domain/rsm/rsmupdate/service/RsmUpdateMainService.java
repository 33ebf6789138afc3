/*
 * Acts as the entry page that an update link opens. It looks up the resume holding the link's
 * token and, when one is found, embeds the update page in its container. The resume id, token and
 * object type are passed on to that page.
 */
package kd.tsc.tsirm.business.domain.rsm.rsmupdate.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 更新简历的外层页面：校验链接的令牌。
 */
public class RsmUpdateMainService {

    /**
     * 令牌（参数 token）仍存于某份简历上时，在 flex_main 中显示该简历的更新页面（tsirm_srrsmupdate），否则提示链接已失效。
     */
    public static void validToken(IFormView view) {
        Object token = view.getFormShowParameter().getCustomParam("token");
        // A null or blank token skips the query and is treated like an unknown token.
        DynamicObject rsm = token == null || String.valueOf(token).isBlank() ? null
                : new HRBaseServiceHelper("tsirm_srrsm").queryOne(new QFilter[] {new QFilter("updatetoken", "=", String.valueOf(token))});
        if (rsm == null) {
            view.showErrorNotification(ResManager.loadKDString("链接已失效。", "RsmUpdateMainService_0", "tsc-tsirm-business"));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_srrsmupdate");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("flex_main");
        parameter.setCustomParam("rsmid", rsm.getLong("id"));
        // The token is forwarded so the inner page can check again at submit that the link has not
        // been used since.
        parameter.setCustomParam("token", String.valueOf(token));
        parameter.setCustomParam("objtype", view.getFormShowParameter().getCustomParam("objtype"));
        view.showForm(parameter);
    }
}
