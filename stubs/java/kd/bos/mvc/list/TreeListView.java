// Stand-in for the platform's tree list view: a list with a tree beside it (a "treeview" control), whose nodes its plugins make; the rows shown are those of the node in focus.
package kd.bos.mvc.list;

import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import host.Meta;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class TreeListView extends ListView implements ITreeListView, TreeListModel {

    private TreeNode root = new TreeNode(null, "root", "全部");
    private boolean rootVisible = true;
    private String node = root.getId();
    private boolean treeMade;
    private boolean loaded;
    private boolean gobackToRoot = true;

    public TreeListView(FormShowParameter showParameter, Meta.Form meta, FormView parent) {
        super(showParameter, meta, parent);
    }

    /** The first time, the plugins make the tree and its toolbar; then the rows load. */
    @Override
    protected void bindData() {
        if (!treeMade) {
            treeMade = true;
            EventObject evt = new EventObject(this);
            fireTree(p -> p.initializeTree(evt));
            fireTree(p -> p.initTreeToolbar(evt));
        }
        super.bindData();
        loaded = true;
    }

    /** A node is clicked: it is in focus, and the list, once loaded, shows its rows. */
    public void clickNode(String nodeId) {
        node = nodeId;
        if (loaded) {
            refresh();
        }
    }

    /** The filters of the node in focus, from the plugins' buildTreeListFilter. */
    @Override
    protected List<QFilter> nodeFilters() {
        BuildTreeListFilterEvent evt = new BuildTreeListFilterEvent(this, node);
        fireTree(p -> p.buildTreeListFilter(evt));
        return evt.getQFilters();
    }

    private void fireTree(Consumer<AbstractTreeListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractTreeListPlugin) {
                event.accept((AbstractTreeListPlugin) p);
            }
        });
    }

    @Override
    public ITreeModel getTreeModel() {
        return this;
    }

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public void setRootVisable(boolean visible) {
        if (rootVisible != visible) {
            rootVisible = visible;
            say("treeview " + (visible ? "shows" : "hides") + " its root");
        }
    }

    @Override
    public GroupProp getGroupProp() {
        return null;
    }

    @Override
    public void setRoot(TreeNode root) {
        this.root = root;
        say("treeview nodes " + nodes(root.getChildren()));
    }

    private static String nodes(List<TreeNode> nodes) {
        return nodes.stream().map(child -> child.getId() + " " + child.getText()
                + (child.getChildren().isEmpty() ? "" : " [" + nodes(child.getChildren()) + "]")).collect(Collectors.joining(", "));
    }

    @Override
    public Object getCurrentNodeId() {
        return node;
    }

    @Override
    public void setCurrentNodeId(Object nodeId) {
        node = String.valueOf(nodeId);
    }

    @Override
    public TreeView getTreeView() {
        return getControl("treeview");
    }

    /** The plugins make the tree again; the list shows the rows of the node in focus. */
    @Override
    public void refreshTreeView() {
        EventObject evt = new EventObject(this);
        fireTree(p -> p.initializeTree(evt));
        refresh();
    }

    @Override
    public void setGobackToRoot(boolean gobackToRoot) {
        this.gobackToRoot = gobackToRoot;
    }

    /** After a search of the filter container, the root is in focus again, unless a plugin said otherwise. */
    public void searched() {
        if (gobackToRoot) {
            node = root.getId();
        }
    }
}
