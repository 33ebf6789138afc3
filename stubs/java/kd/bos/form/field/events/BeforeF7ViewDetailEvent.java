// Stand-in for the platform's event before the record a reference field holds opens for viewing; a listener may cancel it.
package kd.bos.form.field.events;

import java.util.EventObject;

public class BeforeF7ViewDetailEvent extends EventObject {

    private final Object pkId;
    private boolean cancel;

    public BeforeF7ViewDetailEvent(Object source, Object pkId) {
        super(source);
        this.pkId = pkId;
    }

    public Object getPkId() {
        return pkId;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
