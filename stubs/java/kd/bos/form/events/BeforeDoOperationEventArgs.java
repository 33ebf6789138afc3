// Stand-in for the platform's event before an operation runs: its source is the operation, and a plugin may cancel it.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.operate.FormOperate;

public class BeforeDoOperationEventArgs extends EventObject {

    private boolean cancel;

    public BeforeDoOperationEventArgs(Object operate) {
        super(operate);
    }

    /** On a list, the rows selected. */
    public ListSelectedRowCollection getListSelectedData() {
        return ((FormOperate) getSource()).getListSelectedData();
    }

    /** On a list, the operation works on these rows instead of those selected. */
    public void setListSelectedData(ListSelectedRowCollection rows) {
        ((FormOperate) getSource()).setListSelectedData(rows);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
