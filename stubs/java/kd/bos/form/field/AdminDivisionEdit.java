// Stand-in for the platform's administrative division field control: whether it must be filled in.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class AdminDivisionEdit extends Control {

    public void setMustInput(boolean mustInput) {
        view.say(getKey() + (mustInput ? " must be filled in" : " may stay empty"));
    }
}
