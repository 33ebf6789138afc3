/*
 * Opens a child form inside a container of an interview page and returns the child's page id, so
 * the caller can reach that page later. Two overloads default to embedding in the container, and
 * the shortest also passes no custom params; all three end in the five-argument method, which
 * builds the show parameter and hands it to the view.
 */
package kd.tsc.tsirm.common.util;

import java.util.Collections;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 安排面试页面打开子页面：在目标容器中打开表单，返回子页面的 pageId。
 */
public class CommonShowForm2IntvUtil {

    private CommonShowForm2IntvUtil() {
    }

    /**
     * 在容器 targetKey 中嵌入打开 formId，返回其 pageId。
     */
    public static String showForm(String formId, String targetKey, IFormView view) {
        return showForm(formId, targetKey, ShowType.InContainer, view, Collections.emptyMap());
    }

    /**
     * 在容器 targetKey 中嵌入打开 formId，带上自定义参数，返回其 pageId。
     */
    public static String showForm(String formId, String targetKey, IFormView view, Map<String, Object> params) {
        return showForm(formId, targetKey, ShowType.InContainer, view, params);
    }

    /**
     * 以 showType 在容器 targetKey 中打开 formId，带上自定义参数，返回其 pageId。
     */
    public static String showForm(String formId, String targetKey, ShowType showType, IFormView view, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.getOpenStyle().setTargetKey(targetKey);
        // Copies the entries into the parameter's own custom params; an empty map adds nothing.
        parameter.getCustomParams().putAll(params);
        view.showForm(parameter);
        // The page id is read from the parameter after the view has shown it.
        return parameter.getPageId();
    }
}
