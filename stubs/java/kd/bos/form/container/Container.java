// Stand-in for the platform's container control (panel, field set): the controls inside it, as the form's metadata lists them ("children").
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {

    /** The controls inside: each child key's control (a container where the metadata lists children of it, else a plain control). */
    public List<Control> getItems() {
        List<Control> items = new ArrayList<>();
        for (String key : view.meta().children.getOrDefault(getKey(), List.of())) {
            Control item = view.getControl(key);
            if (item == null) {
                item = view.meta().children.containsKey(key) ? new Container() : new Control();
                item.bind(key, view);
            }
            items.add(item);
        }
        return items;
    }

    /** Removes the controls of these keys from the container (the client drops them; the form's metadata stays). */
    public void deleteControls(String... keys) {
        view.say(getKey() + " removes " + String.join(", ", keys));
    }

    /** Adds controls made at run time (their metadata, as ControlAp.createControl gives it) to the container (the client shows them). */
    public void addControls(List<java.util.Map<String, Object>> controls) {
        controls.forEach(control -> view.say(getKey() + " adds " + control.get("key")));
    }
}
