// Stand-in for the HR platform's multi-person field control: clicked, it opens the look-up of its people; the rows picked become its values.
package kd.bos.ext.hr.metadata.edit;

import kd.bos.form.field.BasedataEdit;

public class MulPersonEdit extends BasedataEdit {

    /** Opens the look-up, as the user's click on the field does. */
    @Override
    public boolean click() {
        f7();
        return true;
    }
}
