// Stand-in for the platform's tree list view: a list with a tree beside it (a "treeview" control), whose nodes its plugins make; the rows shown are those of the node in focus.
package kd.bos.mvc.list;

import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import host.Meta;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.datamodel.ITreeModel;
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
    private final java.util.Map<String, Object> queryParas = new java.util.HashMap<>();

    public TreeListView(FormShowParameter showParameter, Meta.Form meta, FormView parent) {
        super(showParameter, meta, parent);
    }

    /** The first time, before the plugins bind the data, they make the tree and its toolbar. */
    @Override
    protected void beforeBind() {
        if (!treeMade) {
            treeMade = true;
            EventObject evt = new EventObject(this);
            fireTree(p -> p.initializeTree(evt));
            fireTree(p -> p.initTreeToolbar(evt));
            expandRoot();
        }
    }

    /** The rows load. */
    @Override
    protected void bindData() {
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

    /** The filters of the node in focus, from the plugins' buildTreeListFilter (the host's trees have no filter of their own to cancel). */
    @Override
    protected List<QFilter> nodeFilters() {
        BuildTreeListFilterEvent evt = new BuildTreeListFilterEvent(this, node);
        fireTree(p -> p.buildTreeListFilter(evt));
        return evt.getQFilters();
    }

    /** A root the plugins left without children is expanded: the plugins give its child nodes (refreshNode). */
    private void expandRoot() {
        if (!root.getChildren().isEmpty()) {
            return;
        }
        kd.bos.form.control.events.RefreshNodeEvent evt = new kd.bos.form.control.events.RefreshNodeEvent(this, root.getId());
        fireTree(p -> p.refreshNode(evt));
        if (evt.getChildNodes() != null && !evt.getChildNodes().isEmpty()) {
            root.setChildren(evt.getChildNodes());
            say("treeview nodes " + nodes(root.getChildren()));
        }
    }

    @Override
    public java.util.Map<String, Object> getQueryParas() {
        return queryParas;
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
    public void refreshTreeNode(String nodeId) {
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
