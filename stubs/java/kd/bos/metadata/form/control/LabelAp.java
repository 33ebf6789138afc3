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

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("name", name == null ? null : name.toString());
        return control;
    }
}
