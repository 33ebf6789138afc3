// Stand-in for the platform's parameter of a bill form to show: a base parameter with the primary key of the record and the bill's status.
package kd.bos.bill;

import kd.bos.base.BaseShowParameter;

public class BillShowParameter extends BaseShowParameter {

    private BillOperationStatus billStatus;

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
