// Stand-in for the platform's close callback: which plugin of the opener hears that a child form closed, under which action id.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

public class CloseCallBack {

    private final String className;
    private final String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this(plugin.getClass().getName(), actionId);
    }

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
