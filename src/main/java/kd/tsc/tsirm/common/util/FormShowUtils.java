/*
 * Prepares and opens child forms in a page. The setFormShow family first adds a flex panel with
 * the given key to a container, then returns a parameter that targets that key, leaving the caller
 * to show it. showPersonalCenter instead builds the personal-center form and shows it in a new
 * main tab itself.
 */
package kd.tsc.tsirm.common.util;

import java.util.Collections;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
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
        // The panel must be in the container before the form is shown, because the returned
        // parameter targets its key.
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

    /**
     * 在新页签打开个人中心（tsirm_personalcenter），停在页签 activeTab；params 为另带的页面参数，可为 null。
     */
    public static void showPersonalCenter(String activeTab, String pageId, Map<String, Object> params, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_personalcenter");
        showParameter.setPageId(pageId);
        if (params != null) {
            showParameter.setCustomParams(params);
        }
        // Set after the custom params, so any activetab entry in params is overridden by the
        // argument.
        showParameter.setCustomParam("activetab", activeTab);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(showParameter);
    }

    /**
     * 在容器中加一个面板，返回在其中打开面试官答复小组页面的参数（小组、面试任务、序号）。
     */
    public static FormShowParameter setFlexFormShowInteRverAnswer(Container flexPanel, String key, String formId, int index, Object group) {
        FormShowParameter showParameter = setFormShow(flexPanel, key, formId);
        // The group object travels as a fastjson string, so the child page must parse it back.
        showParameter.setCustomParam("group", com.alibaba.fastjson.JSON.toJSONString(group));
        showParameter.setCustomParam("index", index);
        return showParameter;
    }
}
