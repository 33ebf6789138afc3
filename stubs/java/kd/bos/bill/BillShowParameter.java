// Stand-in for the platform's parameter of a bill form to show: a base parameter (the record's primary key and the bill's status).
package kd.bos.bill;

import kd.bos.base.BaseShowParameter;

public class BillShowParameter extends BaseShowParameter {
}
