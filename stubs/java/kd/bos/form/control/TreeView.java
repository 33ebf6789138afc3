// Stand-in for the platform's tree control of a tree list: the nodes shown, the node in focus, a node clicked (the list loads its rows).
package kd.bos.form.control;

import java.util.stream.Collectors;

import kd.bos.entity.tree.TreeNode;
import kd.bos.mvc.list.TreeListView;

public class TreeView extends Control {

    private TreeListView list() {
        return (TreeListView) view;
    }

    /** Shows a node with its children. */
    public void addNode(TreeNode node) {
        view.say(getKey() + " nodes " + node.getChildren().stream().map(child -> child.getId() + " " + child.getText())
                .collect(Collectors.joining(", ")));
    }

    public void focusNode(TreeNode node) {
        view.say(getKey() + " focuses " + node.getId());
    }

    /** Clicks a node (of that parent): the list shows its rows. */
    public void treeNodeClick(String parentId, String nodeId) {
        list().clickNode(nodeId);
    }

    public void setRootVisible(boolean visible) {
        list().setRootVisable(visible);
    }
}
