// Stand-in for the platform's tree list view: a list with a tree beside it.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.TreeView;

public interface ITreeListView extends IListView {

    ITreeModel getTreeModel();

    /** The tree control. */
    TreeView getTreeView();

    /** The plugins make the tree again, and the list shows the rows of the node in focus. */
    void refreshTreeView();

    /** The node is refreshed: the list shows the rows of the node in focus again. */
    void refreshTreeNode(String nodeId);

    /** The list shows its rows again. */
    void refresh();
}
