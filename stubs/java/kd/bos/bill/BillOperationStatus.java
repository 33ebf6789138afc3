// Stand-in for the platform's status of a bill form's record (new, edit, view, submitted, audited), kept on its show parameter.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT
}
