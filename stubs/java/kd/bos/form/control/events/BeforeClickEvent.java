// Stand-in for the platform's event before a control click is handled; a plugin may cancel it.
package kd.bos.form.control.events;

import java.util.EventObject;

public class BeforeClickEvent extends EventObject {

    private boolean cancel;

    public BeforeClickEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
