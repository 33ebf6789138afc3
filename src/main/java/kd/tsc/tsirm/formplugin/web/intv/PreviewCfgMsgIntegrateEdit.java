/*
 * Handles clicks on the preview label and icon of a notification settings form that is embedded in
 * a parent page. Before the click proceeds, it refreshes the parent's message variables from the
 * child page whose id the parent caches under group_form_page_id. Which record supplies the values
 * depends on the organization form and the candidate count.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.IntvCommonFun;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * 个人待办：点击  <通知视图中的预览按钮>/<邮件，短息，站内信部分>设置 触发本场景
 */
public class PreviewCfgMsgIntegrateEdit extends HRDataBaseEdit {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("previewlbl", "vectorap");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control control = (Control) evt.getSource();
        if ("previewlbl".equals(control.getKey())
                || "vectorap".equals(control.getKey())
        ) {
            IFormView parentView = this.getView().getParentView();
            String intvPageId = parentView.getPageCache().get("group_form_page_id");
            // With no cached page id, nothing is refreshed.
            if (StringUtils.isNotEmpty(intvPageId)) {
                // 如果组织内有候选人url的值要先保存, 个人要先刷新, 显示变量
                DynamicObject dataEntity = parentView.getModel().getDataEntity();
                String intvorgFrm = dataEntity.getString("intvorgfrm");
                DynamicObjectCollection intvCandates = dataEntity.getDynamicObjectCollection("intvcandate");
                // One candidate with form D: the variables come from the child page's main record.
                if (intvCandates.size() == 1 && "D".equals(intvorgFrm)) {
                    IFormView view = parentView.getView(intvPageId);
                    IntvCommonFun.INSTANCE.updateVariable(parentView, view.getModel().getDataEntity());
                } else if (intvCandates.size() > 1 && "C".equals(intvorgFrm)) {
                    IFormView view = parentView.getView(intvPageId);
                    DynamicObjectCollection entryEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                    if (!entryEntity.isEmpty()) {
                        DynamicObjectCollection subEntryEntity = entryEntity.get(0).getDynamicObjectCollection("subentryentity");
                        if (!subEntryEntity.isEmpty()) {
                            DynamicObject dataEntry = subEntryEntity.get(0);
                            IntvCommonFun.INSTANCE.updateVariable(parentView, dataEntry);
                        }
                    }
                }
            }
        }
    }
}
