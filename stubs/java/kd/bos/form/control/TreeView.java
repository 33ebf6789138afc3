// Stand-in for the platform's tree control of a tree list: the nodes shown, the node in focus, a node clicked (the list loads its rows).
package kd.bos.form.control;

import java.util.stream.Collectors;

import kd.bos.entity.tree.TreeNode;
import kd.bos.mvc.list.TreeListView;

public class TreeView extends Control {

    private TreeListView list() {
        return (TreeListView) view;
    }

    /** The host sends node clicks on a form's tree to every plugin of the form that is a TreeNodeClickListener. */
    public void addTreeNodeClickListener(kd.bos.form.control.events.TreeNodeClickListener listener) {
    }

    /** Shows a node with its children. */
    public void addNode(TreeNode node) {
        view.say(getKey() + " nodes " + node.getChildren().stream().map(child -> child.getId() + " " + child.getText())
                .collect(Collectors.joining(", ")));
    }

    /** Shows the node of that id (its parents opened). */
    public void showNode(String nodeId) {
        view.say(getKey() + " shows " + nodeId);
    }

    public void focusNode(TreeNode node) {
        view.say(getKey() + " focuses " + node.getId());
    }

    /** Clicks a node (of that parent): the list shows its rows. */
    public void treeNodeClick(String parentId, String nodeId) {
        list().clickNode(nodeId);
    }

    /** Removes the nodes of these ids from the tree. */
    public void deleteNodes(java.util.List<String> nodeIds) {
        if (remove(list().getRoot(), nodeIds)) {
            view.say(getKey() + " removes " + String.join(", ", nodeIds));
        }
    }

    private static boolean remove(TreeNode node, java.util.List<String> nodeIds) {
        boolean removed = node.getChildren().removeIf(child -> nodeIds.contains(child.getId()));
        for (TreeNode child : node.getChildren()) {
            removed |= remove(child, nodeIds);
        }
        return removed;
    }

    public void setRootVisible(boolean visible) {
        list().setRootVisable(visible);
    }
}
