// Stand-in for the platform's listener of a tree menu's node clicks.
package kd.bos.form.control.events;

public interface TreeMenuClickListener {

    void treeMenuClick(TreeNodeEvent evt);

    void treeMenuDoubleClick(TreeNodeEvent evt);
}
