// Stand-in for the platform's list view, as a plugin sees it: the row in focus.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    /** The primary key of the row in focus (the last one selected or clicked), or null. */
    Object getFocusRowPkId();

    /** The row in focus, with its bill status, or null. */
    ListSelectedRow getCurrentSelectedRowInfo();

    /** The rows selected. */
    kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows();

    /** The tree list this list is (null for a list without a tree). */
    default ITreeListView getTreeListView() {
        return this instanceof ITreeListView ? (ITreeListView) this : null;
    }
}
