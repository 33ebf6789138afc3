package kd.tsc.tsirm.common.util;

import java.util.Collections;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * 在页面容器中显示子页面。
 */
public class FormShowUtils {

    private FormShowUtils() {
    }

    /**
     * 在容器中加一个面板（标识 key），返回在该面板中打开 formId 的页面参数；调用方再打开页面。
     */
    public static FormShowParameter setFormShow(Container flexPanel, String key, String formId) {
        FlexPanelAp panel = new FlexPanelAp();
        panel.setKey(key);
        flexPanel.addControls(Collections.singletonList(panel.createControl()));
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(key);
        return showParameter;
    }

    /**
     * 同 setFormShow：在容器中加一个面板，返回在其中打开 formId 的页面参数。
     */
    public static FormShowParameter setFlexFormShow(Container flexPanel, String key, String formId) {
        return setFormShow(flexPanel, key, formId);
    }
}
