/*
 * Builds label panels at form load from the "fir.label.map" custom parameter, which maps a target
 * control id to a list of LabelBO. Each map entry gets one flex panel that holds one bordered
 * sub-panel per label, and each sub-panel holds a text label. Only the serialized items of that
 * panel are handed to the event, under the entry's key. Every generated key comes from the label's
 * tag object id.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.business.domain.label.service.LabelBO;

public class PosPortraitViewPlugin extends HRDynamicFormBasePlugin {

    /**
     * 标签展示面板
     */
    private static final String KEY_LABEL_SHOW_PANEL = "labelshowpanel";


    /**
     * 单个标签key前缀
     */
    private static final String KEY_PREFIX_LABEL = "label";

    /**
     * 单个完整标签面板key前缀
     */
    private static final String KEY_PREFIX_LABEL_PANEL = "completelabelpanel";


    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs evt) {
        FormShowParameter formShowParameter = (FormShowParameter) evt.getSource();
        // The unchecked cast assumes the show parameter carries this map; if the map is absent,
        // entrySet throws before any metadata is added.
        Map<String, List<LabelBO>> map = (Map<String, List<LabelBO>>) formShowParameter.getCustomParam("fir.label.map");

        Iterator<Map.Entry<String, List<LabelBO>>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<LabelBO>> entry = it.next();
            // 添加标签面板
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(2);
            FlexPanelAp labelShowPanel = createLabelShowPanel(entry.getValue());
            params.put("id", entry.getKey());
            // createControl serializes the whole panel, but only its "items" are kept, so the
            // shared "labelshowpanel" wrapper never reaches the form and its children fill the
            // control named by the entry key.
            params.put("items", labelShowPanel.createControl().get("items"));
            evt.getItems().add(params);
        }
    }



    /**
     * 创建标签展示面板
     */
    private FlexPanelAp createLabelShowPanel(List<LabelBO> labelBOList) {
        FlexPanelAp labelShowPanelAp = new FlexPanelAp();
        // Every call sets the same key; this is harmless because the caller keeps only the items.
        labelShowPanelAp.setKey(KEY_LABEL_SHOW_PANEL);
        for (LabelBO labelBO : labelBOList) {
            // 创建完整标签面板
            FlexPanelAp completeLabelPanel = createCompleteLabelPanel(labelBO);
            labelShowPanelAp.getItems().add(completeLabelPanel);
        }
        return labelShowPanelAp;
    }


    /**
     * 创建Label
     *
     * @param labelName      标签名称
     * @param labelTagObjId 标签标记对象ID
     * @return LabelAp
     */
    private LabelAp createLabel(String labelName, String labelTagObjId) {
        LabelAp labelAp = new LabelAp();
        // A tag object id of 123 gives the key "label123".
        labelAp.setKey(KEY_PREFIX_LABEL + labelTagObjId);
        labelAp.setName(new LocaleString(labelName));
        return labelAp;
    }

    /**
     * 创建完整标签面板
     */
    private FlexPanelAp createCompleteLabelPanel(LabelBO labelBO) {
        FlexPanelAp completeLabelPanelAp = new FlexPanelAp();
        // The same id gives the key "completelabelpanel123", which pairs the panel with its inner
        // label.
        completeLabelPanelAp.setKey(KEY_PREFIX_LABEL_PANEL  + labelBO.getLabelTagObjId());
        // Lazy loading is off so the label renders with the panel, and grow 0 keeps each tag from
        // stretching across the row.
        completeLabelPanelAp.setLazyLoad(false);
        completeLabelPanelAp.setGrow(0);
        // The encoded style string is passed to the panel unchanged.
        completeLabelPanelAp.setCustomeStyles("eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgICBib3JkZXI6IDFweCBzb2xpZCAjRDlEOUQ5O1xuICAgIHBhZGRpbmc6IDAgOHB4O1xuICAgIG1hcmdpbjogMCA4cHggOHB4IDA7XG4gICAgYm9yZGVyLXJhZGl1czogMTBweDtcbiAgICBjb2xvcjogIzY2NjY2NjtcbiAgICBoZWlnaHQ6IDIwcHg7XG4gICAganVzdGlmeS1jb250ZW50OiBjZW50ZXI7XG4gICAgYWxpZ24taXRlbXM6IGNlbnRlcjtcbiAgICBtYXgtd2lkdGg6IDE0NHB4O1xuICAgIGZsZXgtd3JhcDogbm93cmFwO1xuICAgICB3b3JkLWJyZWFrOiBicmVhay1hbGw7XG59XG5cbiQgLlVTNlZyLWNpe1xuICAgZmxleC1zaHJpbms6IDA7XG59In0=");

        // The id is turned into text once and used for the inner label's key.
        String idStr = String.valueOf(labelBO.getLabelTagObjId());
        //创建标签
        LabelAp label = this.createLabel(labelBO.getName(), idStr);

        completeLabelPanelAp.getItems().add(label);

        return completeLabelPanelAp;
    }
}
