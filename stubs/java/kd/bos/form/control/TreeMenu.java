// Stand-in for the platform's tree menu (a navigation bar): a node the user clicks reaches its listeners (runner command "menu").
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TreeMenuClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeMenu extends Control {

    private final List<TreeMenuClickListener> listeners = new ArrayList<>();

    public void addTreeMenuClickListener(TreeMenuClickListener listener) {
        listeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        listeners.clear();
    }

    /** The user clicks the node of this id. */
    public void clickNode(String nodeId) {
        TreeNodeEvent evt = new TreeNodeEvent(this, null, nodeId);
        new ArrayList<>(listeners).forEach(listener -> listener.treeMenuClick(evt));
    }
}
