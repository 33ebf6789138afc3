// Stand-in for the platform's base of its views: the form a page was opened with.
package kd.bos.mvc.base;

import kd.bos.form.IFormView;

public abstract class BaseView implements IFormView {

    /** The form the page was opened with (for a list of a bill form, the platform's list form). */
    public String getFormId() {
        return getFormShowParameter().getFormId();
    }

    /** The status the page is in. */
    public kd.bos.bill.OperationStatus getStatus() {
        return getFormShowParameter().getStatus();
    }
}
