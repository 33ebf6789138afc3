// Stand-in for the platform's event that a form loads the metadata of the controls its plugins make: source is the form's show parameter.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs extends EventObject {

    private final List<Map<String, Object>> items = new ArrayList<>();

    public LoadCustomControlMetasArgs(Object source) {
        super(source);
    }

    /** The controls' metadata: each with the "id" of the control it fills and its "items". */
    public List<Map<String, Object>> getItems() {
        return items;
    }
}
