// Stand-in for the platform's metadata of a label made at run time: its key and text.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {

    private LocaleString name;

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** The look the client gives it (fore and back colour, size, line height, alignment, radius), by the client's keys. */
    private final Map<String, Object> style = new java.util.LinkedHashMap<>();

    public void setForeColor(String color) {
        style.put("fc", color);
    }

    public void setBackColor(String color) {
        style.put("bc", color);
    }

    public void setWidth(LocaleString width) {
        style.put("w", width.toString());
    }

    public void setHeight(LocaleString height) {
        style.put("h", height.toString());
    }

    public void setLineHeight(String lineHeight) {
        style.put("lh", lineHeight);
    }

    public void setTextAlign(String textAlign) {
        style.put("ta", textAlign);
    }

    public void setRadius(String radius) {
        style.put("r", radius);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("name", name == null ? null : name.toString());
        control.putAll(style);
        return control;
    }
}
