// Stand-in for the base-data application's label drawing: a panel of labels, each a panel with its text and a close icon.
package kd.tsc.tsrbd.business.domain.label.service;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;

public class DrawLabelUnits {

    /**
     * The panel (key panelKey) of the labels: for each, a panel (panelPrefix + its category) holding its text (labelPrefix +
     * category) and its close icon (vectorPrefix + category); the icon's class and the color are the client's.
     */
    public static FlexPanelAp createLabelShowPanel(List<LabelBO> labels, String panelKey, String panelPrefix, String closeClass,
            String color, String vectorPrefix, String labelPrefix, String controlKey) {
        FlexPanelAp panel = new FlexPanelAp();
        panel.setKey(panelKey);
        for (LabelBO label : labels) {
            FlexPanelAp labelPanel = new FlexPanelAp();
            labelPanel.setKey(panelPrefix + label.getLabelCategory());
            LabelAp text = new LabelAp();
            text.setKey(labelPrefix + label.getLabelCategory());
            text.setName(new LocaleString(label.getName()));
            ControlAp close = new ControlAp();
            close.setKey(vectorPrefix + label.getLabelCategory());
            labelPanel.getItems().add(text);
            labelPanel.getItems().add(close);
            panel.getItems().add(labelPanel);
        }
        return panel;
    }
}
