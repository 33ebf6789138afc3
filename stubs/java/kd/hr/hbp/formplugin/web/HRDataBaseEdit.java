// Stand-in for the HR base platform's bill edit plugin base: the platform's base and its reader of a field's value.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public class HRDataBaseEdit extends AbstractBillPlugIn {

    /** A field's value in the form's data. */
    protected Object getModelVal(String key) {
        return getModel().getValue(key);
    }

    /** A field's value in the form's data as text; "" when empty. */
    protected String getModelValStr(String key) {
        Object value = getModel().getValue(key);
        return value == null ? "" : String.valueOf(value);
    }
}
