// Stand-in for the platform's event after a control's tips showed.
package kd.bos.form.control.events;

import java.util.EventObject;

public class AfterShowTipsEvent extends EventObject {

    public AfterShowTipsEvent(Object source) {
        super(source);
    }
}
