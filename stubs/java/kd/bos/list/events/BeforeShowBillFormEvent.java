// Stand-in for the platform's event before a list opens one of its records (new, edit): the bill form's parameter, which a plugin may change.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;

public class BeforeShowBillFormEvent extends EventObject {

    private final BillShowParameter parameter;

    public BeforeShowBillFormEvent(Object source, BillShowParameter parameter) {
        super(source);
        this.parameter = parameter;
    }

    public BillShowParameter getParameter() {
        return parameter;
    }
}
