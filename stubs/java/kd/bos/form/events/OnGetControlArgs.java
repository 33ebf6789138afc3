// Stand-in for the platform's event that a view makes one of its controls: a plugin may make it instead (a control made at run time).
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

public class OnGetControlArgs extends EventObject {

    private final String key;
    private Control control;

    public OnGetControlArgs(Object source, String key) {
        super(source);
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }
}
