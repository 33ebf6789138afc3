// Stand-in for the platform's parameter of a base-data or bill form to show: a form parameter with the primary key of the record.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {

    private Object pkId;
    private kd.bos.bill.BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public kd.bos.bill.BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(kd.bos.bill.BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
