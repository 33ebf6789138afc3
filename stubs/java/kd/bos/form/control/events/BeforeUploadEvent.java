// Stand-in for the platform's event before files are uploaded to a control: the files (name, size, url); a plugin may cancel it.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class BeforeUploadEvent extends EventObject {

    private final List<Map<String, Object>> attachInfos;
    private boolean cancel;

    public BeforeUploadEvent(Object source, List<Map<String, Object>> attachInfos) {
        super(source);
        this.attachInfos = attachInfos;
    }

    public List<Map<String, Object>> getAttachInfos() {
        return attachInfos;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
