/*
 * When the popup closes, its iseliminated flag is copied as "true" or "false" into the parent page
 * cache under istpeliminate.
 */
package kd.tsc.tsirm.formplugin.web.appfile.transferpos;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 转岗单列表弹窗
 *
 */
public class TransferPosListF7Plugin extends AbstractFormPlugin {

    // 关闭前将是否淘汰的选择写入父页面缓存
    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        IFormView parentView = getView().getParentView();
        // Without a parent view the choice is dropped.
        if (parentView != null) {
            boolean isEliminated = getView().getModel().getDataEntity().getBoolean("iseliminated");
            parentView.getPageCache().put("istpeliminate", String.valueOf(isEliminated));
        }
    }
}
