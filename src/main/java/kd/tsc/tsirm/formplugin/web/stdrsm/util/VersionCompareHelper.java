/*
 * Replaces the flex panel under flexKey in the given container with a fresh one and returns a show
 * parameter that opens formId inside it. Deleting first means repeated calls swap the panel rather
 * than add a second one with the same key. Nothing is opened here, so the caller still has to show
 * the returned parameter.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.util;

import java.util.Collections;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * 版本对比
 */
public class VersionCompareHelper {

    public static FormShowParameter setFlexFormShow(Container flexPanel, String flexKey, String formId) {

        FlexPanelAp flex = new FlexPanelAp();
        flex.setKey(flexKey);

        flexPanel.deleteControls(new String[]{flexKey});
        flexPanel.addControls(Collections.singletonList(flex.createControl()));
        // 页面容器
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(flex.getKey());
        return formShowParameter;
    }

}
