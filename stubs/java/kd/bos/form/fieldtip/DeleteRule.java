// Stand-in for the platform's rule that removes a field tip on the client (e.g. once one of its fields changes): the host shows tips as they come.
package kd.bos.form.fieldtip;

import java.util.List;

public class DeleteRule {

    /** When the client removes the tip (e.g. "isChange"). */
    public void setAction(String action) {
    }

    /** The fields whose change removes the tip. */
    public void setFields(List<String> fields) {
    }
}
