// Stand-in for the platform's text field control: whether it must be filled in.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class TextEdit extends Control {

    public void setMustInput(boolean mustInput) {
        view.say(getKey() + (mustInput ? " must be filled in" : " may stay empty"));
    }

    /** The field's caption. */
    public void setCaption(kd.bos.dataentity.entity.LocaleString caption) {
        view.say(getKey() + " caption: " + caption);
    }
}
