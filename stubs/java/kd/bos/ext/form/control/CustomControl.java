// Stand-in for the platform's custom (client-side) control: the data sent to it is shown.
package kd.bos.ext.form.control;

import java.util.TreeMap;

import host.Values;
import kd.bos.form.control.Control;

public class CustomControl extends Control {

    public void setData(Object data) {
        view.say(getKey() + " data " + Values.format(data instanceof java.util.Map ? new TreeMap<>((java.util.Map<?, ?>) data) : data));
    }
}
