// Stand-in for the platform's metadata of a flex panel: a key, from which a panel control is made at run time.
package kd.bos.metadata.form.container;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public class FlexPanelAp {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Control createControl() {
        Container panel = new Container();
        panel.setKey(key);
        return panel;
    }
}
