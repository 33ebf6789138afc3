// Stand-in for the platform's event of a client callback: the client calls the form back, by name, after the delay asked (addClientCallBack).
package kd.bos.form.events;

import java.util.EventObject;

public class ClientCallBackEvent extends EventObject {

    private final String name;

    public ClientCallBackEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
