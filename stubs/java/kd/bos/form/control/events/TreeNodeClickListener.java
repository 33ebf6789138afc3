// Stand-in for the platform's listener of tree node clicks on a form's tree control.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {

    default void treeNodeClick(TreeNodeEvent evt) {
    }
}
