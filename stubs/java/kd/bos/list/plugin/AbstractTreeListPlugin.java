// Stand-in for the platform's tree list plugin base: the tree list it runs in, its tree model and the tree events.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

public class AbstractTreeListPlugin extends AbstractListPlugin implements kd.bos.form.control.events.SearchEnterListener {

    protected ITreeListView treeListView;

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        treeListView = view instanceof ITreeListView ? (ITreeListView) view : null;
    }

    public ITreeModel getTreeModel() {
        return treeListView.getTreeModel();
    }

    public ITreeListView getTreeListView() {
        return treeListView;
    }

    /** The tree is made, before the list loads its rows the first time. */
    public void initializeTree(EventObject e) {
    }

    /** The tree's toolbar is made. */
    public void initTreeToolbar(EventObject e) {
    }

    /** The list loads the rows of the node in focus: plugins add their filters. */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    /** A node of the tree is expanded: plugins may give its child nodes. */
    public void refreshNode(RefreshNodeEvent e) {
    }

    /** The user searches the tree for a text. */
    @Override
    public void search(SearchEnterEvent e) {
    }
}
