// Stand-in for the platform's event before an operation runs: its source is the operation, and a plugin may cancel it.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeDoOperationEventArgs extends EventObject {

    private boolean cancel;

    public BeforeDoOperationEventArgs(Object operate) {
        super(operate);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
