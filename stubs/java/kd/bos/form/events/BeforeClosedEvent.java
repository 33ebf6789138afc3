// Stand-in for the platform's event before a form closes; a plugin may cancel the close.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    private boolean cancel;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** Whether the form asks before it closes with unsaved changes; the host asks nothing either way. */
    public void setCheckDataChange(boolean checkDataChange) {
    }

    public void setSkipNoField(boolean skipNoField) {
    }
}
