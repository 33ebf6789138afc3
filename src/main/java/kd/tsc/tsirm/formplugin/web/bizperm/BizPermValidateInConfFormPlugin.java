/*
 * Replaces a configuration form with a no-permission page when the current user lacks business
 * permission in the labor-relation type configuration. The check runs in beforeBindData, caches
 * the negative result under hasBizPerm, and builds a tsrbs_nobizperm page that carries the form's
 * caption, with a list suffix added for list views. Two forms, tsirm_empcv and
 * tsirm_adverthomepage, instead refresh their parent view and push that refresh to the client.
 */
package kd.tsc.tsirm.formplugin.web.bizperm;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.tsc.tsirm.business.domain.operationmanage.bizperm.impl.BizPermValidateServiceImpl;

public class BizPermValidateInConfFormPlugin extends AbstractFormPlugin {
    /**
     * 在打开配置界面时，对当前用户校验业务权限
     * @param eventObject
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        long currUserId = RequestContext.get().getCurrUserId();
        Boolean hasBizPerm = BizPermValidateServiceImpl.getInstance().hasBizPermInLaborrelTypeConf(currUserId);
        // 无业务权限时，显示无业务权限页面
        if (!hasBizPerm) {
            // Only the negative result is cached, as the string "false".
            getPageCache().put("hasBizPerm", String.valueOf(hasBizPerm));
            FormShowParameter formShowParameter = new FormShowParameter();
            // A form opened without a caption gets an empty one.
            String caption = java.util.Objects.toString(getView().getFormShowParameter().getCaption(), "");
            // 列表界面的标题追加后缀
            if (getView() instanceof ListView) {
                caption = caption.concat(ResManager.loadKDString("列表", "BizPermValidateInConfFormPlugin_0", "tsc-tsrbs-formplugin", new Object[0]));
            }
            formShowParameter.setCaption(caption);
            formShowParameter.setFormId("tsrbs_nobizperm");
            // InCurrentForm shows the no-permission page in place of the current form's content.
            formShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);

            String formId = this.getView().getFormShowParameter().getFormId();
            // 这两个页面不显示无业务权限页面，只刷新父页面
            if ("tsirm_empcv".equals(formId) || "tsirm_adverthomepage".equals(formId)) {
                this.getView().getParentView().invokeOperation("refresh");
                // The refresh is raised on the parent during this view's request, so
                // sendFormAction is needed for the client to receive it.
                this.getView().sendFormAction(this.getView().getParentView());
            } else {
                this.getView().showForm(formShowParameter);
            }
        }
    }

}
