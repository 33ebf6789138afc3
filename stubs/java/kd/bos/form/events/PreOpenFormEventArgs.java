// Stand-in for the platform's event before a form opens: its parameter; a plugin may cancel the open with a message.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {

    private boolean cancel;
    private String cancelMessage;

    public PreOpenFormEventArgs(FormShowParameter source) {
        super(source);
    }

    public FormShowParameter getFormShowParameter() {
        return (FormShowParameter) getSource();
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
