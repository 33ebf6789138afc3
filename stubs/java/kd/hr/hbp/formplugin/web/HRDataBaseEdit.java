// Stand-in for the HR base platform's bill edit plugin base: the platform's base, nothing more here.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public class HRDataBaseEdit extends AbstractBillPlugIn {
}
