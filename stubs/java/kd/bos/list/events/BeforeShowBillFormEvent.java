// Stand-in for the platform's event before a list opens one of its records (new, edit): the bill form's parameter, which a plugin may change.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;

public class BeforeShowBillFormEvent extends EventObject {

    private final BillShowParameter parameter;
    private boolean cancel;

    public BeforeShowBillFormEvent(Object source, BillShowParameter parameter) {
        super(source);
        this.parameter = parameter;
    }

    public BillShowParameter getParameter() {
        return parameter;
    }

    /** A plugin cancels the opening (it opened something else). */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
