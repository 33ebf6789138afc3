// Stand-in for the platform's metadata of a flex panel made at run time: a key and the controls inside, as the client gets them.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {

    private final List<ControlAp> items = new ArrayList<>();
    private String customStyles;

    /** The controls inside the panel. */
    public List<ControlAp> getItems() {
        return items;
    }

    /** Whether the panel's content loads later on the client: the host shows it at once. */
    public void setLazyLoad(boolean lazyLoad) {
    }

    /** How the panel grows in its row on the client: no layout here. */
    public void setGrow(int grow) {
    }

    /** The panel's encoded style, handed to the client untouched. */
    public void setCustomeStyles(String customStyles) {
        this.customStyles = customStyles;
    }

    /** The panel's metadata: its key, its style and its controls' metadata ("items"). */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> panel = super.createControl();
        if (customStyles != null) {
            panel.put("cstyles", customStyles);
        }
        List<Map<String, Object>> children = new ArrayList<>();
        items.forEach(item -> children.add(item.createControl()));
        panel.put("items", children);
        return panel;
    }
}
