// Stand-in for the platform's event before a control's tips show: the tips form's parameters; a listener may cancel.
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeShowTipsEvent extends EventObject {

    private FormShowParameter formshowParameter;
    private boolean cancel;

    public BeforeShowTipsEvent(Object source, FormShowParameter formshowParameter) {
        super(source);
        this.formshowParameter = formshowParameter;
    }

    public FormShowParameter getFormshowParameter() {
        return formshowParameter;
    }

    public void setFormshowParameter(FormShowParameter formshowParameter) {
        this.formshowParameter = formshowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
