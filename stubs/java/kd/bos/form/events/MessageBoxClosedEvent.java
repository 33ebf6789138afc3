// Stand-in for the platform's event of an answered confirmation: its callback id and the answer.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {

    private final String callBackId;
    private final MessageBoxResult result;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
    }

    private String customVaule;

    /** The text the asking plugin gave with the confirmation (the platform's spelling). */
    public String getCustomVaule() {
        return customVaule;
    }

    public void setCustomVaule(String customVaule) {
        this.customVaule = customVaule;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }

    public String getResultValue() {
        return result.name();
    }
}
