// Stand-in for the platform's event after files were uploaded to a control: their addresses.
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {

    private final Object[] urls;

    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls;
    }

    public Object[] getUrls() {
        return urls;
    }
}
