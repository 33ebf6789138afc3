/*
 * Tree list for talent pools that sorts each refreshed node's children by number in ascending
 * order and removes the nodes with ids 1030 and 1040 from the tree before data is bound.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import com.google.common.collect.Lists;

import java.util.EventObject;

import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;

/**
 * @Description: 人才池树形主列表插件
 */
public class TalentPoolListPlugin extends StandardTreeListPlugin {

    @Override
    public void refreshNode(RefreshNodeEvent evt) {
        TreeListModel treeModel = (TreeListModel) getTreeModel();
        // The order parameter is set before the base refresh runs its query, so it applies to this
        // refresh.
        treeModel.getQueryParas().put("order", "number asc");
        super.refreshNode(evt);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        TreeView treeView = (TreeView) this.getView().getControl("treeview");
        treeView.deleteNodes(Lists.newArrayList("1030", "1040"));
    }
}
