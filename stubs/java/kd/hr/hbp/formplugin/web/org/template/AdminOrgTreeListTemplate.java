// Stand-in for the HR base platform's admin-org tree list template: a tree list whose tree is the admin orgs (rows with a parent), a node's rows filtered by the plugin for the node's orgs.
package kd.hr.hbp.formplugin.web.org.template;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.tsc.tsrbs.common.utils.TscTreeUtils;

public class AdminOrgTreeListTemplate extends AbstractTreeListPlugin {

    protected OrgTreeModel orgTreeModel;

    public AdminOrgTreeListTemplate(OrgTreeModel orgTreeModel) {
        this.orgTreeModel = orgTreeModel;
    }

    /** The orgs under the tree's root, each with its children (current versions only, unless a history tree). */
    @Override
    public void initializeTree(EventObject evt) {
        QFilter[] filters = orgTreeModel.isHisTree() ? new QFilter[0] : new QFilter[] {new QFilter("iscurrentversion", "=", "1")};
        DynamicObject[] orgs = new HRBaseServiceHelper(orgTreeModel.getMainEntity()).query("id,name,parent", filters);
        TreeNode root = getTreeModel().getRoot();
        root.setChildren(children(orgs, null, root.getId()));
        getTreeModel().setRoot(root);
    }

    private static List<TreeNode> children(DynamicObject[] orgs, Object parentId, String parentNodeId) {
        List<TreeNode> nodes = new ArrayList<>();
        for (DynamicObject org : orgs) {
            Object parent = org.get("parent_id");
            if (parentId == null ? parent == null : parentId.equals(parent)) {
                TreeNode node = TscTreeUtils.getTreeNode(org, parentNodeId);
                node.setChildren(children(orgs, org.getPkValue(), node.getId()));
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** The rows of the node in focus: the filter the plugin builds for it, if any. */
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        QFilter filter = buildNodeClickFilter(e);
        if (filter != null) {
            e.addQFilter(filter);
        }
    }

    /** The filter of a node's rows: none here; plugins build it. */
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent e) {
        return null;
    }

    /** The ids of the org in focus and, when the model takes in children, of the orgs below it; null when the root is in focus. */
    protected List<Long> getAllOrgBoIdListFast() {
        TreeNode root = getTreeModel().getRoot();
        TreeNode node = root.getTreeNode(String.valueOf(getTreeModel().getCurrentNodeId()));
        if (node == null || node == root) {
            return null;
        }
        List<Long> orgIds = new ArrayList<>();
        orgIds.add(Long.valueOf(node.getId()));
        if (orgTreeModel.isIncludeChild()) {
            TscTreeUtils.getTreeNodeAll(node).forEach(child -> orgIds.add(Long.valueOf(child.getId())));
        }
        return orgIds;
    }
}
