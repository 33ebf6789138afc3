// Stand-in for the platform's standard tree list plugin: the tree list base; a record made new from the list starts under the node in focus.
package kd.bos.list.plugin;

import kd.bos.bill.OperationStatus;
import kd.bos.list.events.BeforeShowBillFormEvent;

public class StandardTreeListPlugin extends AbstractTreeListPlugin {

    /** A new record opened from the tree list is handed the node in focus ("treenodeid"), which becomes its parent. */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        super.beforeShowBill(evt);
        Object node = getTreeListView() == null ? null : getTreeModel().getCurrentNodeId();
        if (evt.getParameter().getStatus() == OperationStatus.ADDNEW && node != null && String.valueOf(node).matches("\\d+")) {
            evt.getParameter().setCustomParam("treenodeid", String.valueOf(node));
        }
    }
}
