// Stand-in for the platform's node of a tree: its id, parent, text and child nodes.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private final String parentid;
    private final String id;
    private final String text;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean opened;

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public void addChildren(List<TreeNode> nodes) {
        children.addAll(nodes);
    }

    /** Its child nodes become these. */
    public void setChildren(List<TreeNode> nodes) {
        children.clear();
        children.addAll(nodes);
    }

    /** The node shows opened (its children shown). */
    public void setIsOpened(boolean opened) {
        this.opened = opened;
    }

    /** This node or the one of that id below it, or null. */
    public TreeNode getTreeNode(String nodeId) {
        return getTreeNode(nodeId, Integer.MAX_VALUE);
    }

    /** This node or the one of that id at most depth levels below it, or null. */
    public TreeNode getTreeNode(String nodeId, int depth) {
        if (id.equals(nodeId)) {
            return this;
        }
        for (int i = 0; depth > 0 && i < children.size(); i++) {
            TreeNode found = children.get(i).getTreeNode(nodeId, depth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
