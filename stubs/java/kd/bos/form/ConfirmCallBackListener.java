// Stand-in for the platform's confirmation callback: the id under which the answer reaches confirmCallBack.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

public class ConfirmCallBackListener {

    private final String callBackId;

    public ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
        // The plugin is ignored in this stub, unlike the platform, which sends the answer to it.
        this.callBackId = callBackId;
    }

    /** A callback by id alone: the answer reaches the plugins of the form that asked. */
    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    public String getCallBackId() {
        return callBackId;
    }
}
