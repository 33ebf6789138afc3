// Stand-in for the platform's metadata of a control made at run time: its key; createControl gives the metadata the client gets.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class ControlAp {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The control's metadata as the client gets it: its key and what the kind of control adds. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        return control;
    }
}
