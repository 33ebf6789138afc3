// Stand-in for the platform's parameter of a bill form to show: a base parameter with the primary key of the record.
package kd.bos.bill;

import kd.bos.base.BaseShowParameter;

public class BillShowParameter extends BaseShowParameter {
}
