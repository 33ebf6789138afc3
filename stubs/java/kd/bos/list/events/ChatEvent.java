// Stand-in for the platform's event of a list's chat button; a plugin may cancel it. No runner command raises it here.
package kd.bos.list.events;

import java.util.EventObject;

public class ChatEvent extends EventObject {

    private boolean cancel;

    public ChatEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
