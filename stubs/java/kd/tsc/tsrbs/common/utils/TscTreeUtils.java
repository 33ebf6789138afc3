// Stand-in for the base-service application's tree helper: a data row as a tree node, a tree's hidden root, the nodes under a node, a search of a cached tree.
package kd.tsc.tsrbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.list.ITreeListView;

public class TscTreeUtils {

    /** The row as a node under that parent: its id, its name as the text. */
    public static TreeNode getTreeNode(DynamicObject row, String parentId) {
        return new TreeNode(parentId, String.valueOf(row.getPkValue()), row.getString("name"));
    }

    /** A root that the tree does not show: id "0", the parent of the top rows (which have none). */
    public static TreeNode unRenderRoot() {
        return new TreeNode(null, "0", "全部");
    }

    /** A root that the tree shows: id "0", the parent of the top rows. */
    public static TreeNode renderRoot() {
        return new TreeNode(null, "0", "全部");
    }

    /** Every node below the node, at any depth. */
    public static List<TreeNode> getTreeNodeAll(TreeNode node) {
        List<TreeNode> all = new ArrayList<>();
        for (TreeNode child : node.getChildren()) {
            all.add(child);
            all.addAll(getTreeNodeAll(child));
        }
        return all;
    }

    /**
     * Searches the tree the page cached as JSON under the key of its tree control ("treeview"): the first node whose text holds
     * the text gets the focus, and on a tree list the list shows its rows.
     */
    public static void searchTalentTree(String searchText, IFormView view, IPageCache pageCache, ITreeListView treeListView) {
        TreeView treeView = view.getControl("treeview");
        JSONObject found = find(JSON.parseObject(pageCache.get(treeView.getKey())), searchText);
        if (found != null) {
            TreeNode node = new TreeNode(found.getString("parentid"), found.getString("id"), found.getString("text"));
            treeView.focusNode(node);
            if (treeListView != null) {
                treeView.treeNodeClick(node.getParentid(), node.getId());
            }
        }
    }

    private static JSONObject find(JSONObject node, String searchText) {
        JSONArray children = node.getJSONArray("children");
        for (int i = 0; children != null && i < children.size(); i++) {
            JSONObject child = children.getJSONObject(i);
            JSONObject found = child.getString("text").contains(searchText) ? child : find(child, searchText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
