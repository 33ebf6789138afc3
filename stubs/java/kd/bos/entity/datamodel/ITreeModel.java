// Stand-in for the platform's model of a tree list's tree: its root node, whether the root shows, and the field its nodes group the rows by.
package kd.bos.entity.datamodel;

import kd.bos.entity.tree.TreeNode;

import kd.bos.entity.property.GroupProp;

public interface ITreeModel {

    TreeNode getRoot();

    /** The tree's nodes become those under this root (the user sees them). */
    void setRoot(TreeNode root);

    /** The id of the node in focus. */
    Object getCurrentNodeId();

    /** Puts the node of that id in focus: the list shows its rows when it loads them next. */
    void setCurrentNodeId(Object nodeId);

    void setRootVisable(boolean visible);

    /** The field whose values are the nodes (the host's trees are made by plugins: none). */
    GroupProp getGroupProp();
}
