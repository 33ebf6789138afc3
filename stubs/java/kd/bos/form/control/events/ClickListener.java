// Stand-in for the platform's listener of control clicks.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    default void beforeClick(BeforeClickEvent evt) {
    }

    default void click(EventObject evt) {
    }
}
