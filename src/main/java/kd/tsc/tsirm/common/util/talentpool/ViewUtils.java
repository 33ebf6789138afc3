/*
 * Builds user-facing text and small view changes for talent pages. These are a tip listing
 * unfilled fields, a confirm before leaving with changes, a panel title update, a page-cache
 * record of changed field keys, and a modal option box. Each method works only on the view, cache,
 * listener or callback passed in and keeps no state of its own.
 */
package kd.tsc.tsirm.common.util.talentpool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;

/**
 * 人才页面的提示。
 */
public class ViewUtils {

    /**
     * 未按要求填写的字段提示：请按要求填写“字段1”、“字段2”。
     */
    public static String getCommonTipNotification(List<String> fieldNames) {
        // Each name is wrapped in Chinese quotation marks and joined with the enumeration comma,
        // so [A, B] becomes “A”、“B”. An empty list inserts an empty string.
        String fields = fieldNames.stream().map(name -> "“" + name + "”").collect(Collectors.joining("、"));
        // The localized template is loaded by resource key and must keep exactly one %s for the
        // joined field list.
        return String.format(ResManager.loadKDString("请按要求填写%s。", "ViewUtils_0", "tsc-tsirm-common"), fields);
    }

    /**
     * 数据已修改时确认是否放弃修改：提示中列出修改的字段。
     */
    public static void showDataChangedConfirm(IFormView view, String changeDesc, ConfirmCallBackListener listener) {
        String message = String.format(ResManager.loadKDString("检测到您有更改内容（%s），是否不保存直接退出？", "ViewUtils_1", "tsc-tsirm-common"),
                changeDesc);
        // The listener receives the user's Yes or No answer; this method itself neither closes nor
        // changes the view.
        view.showConfirm(message, MessageBoxOptions.YesNo, listener);
    }

    /**
     * 修改面板的标题。
     */
    public static void modifyFlexCaption(IFormView view, String flexKey, String caption) {
        // Only a zh_CN entry is supplied for the title, nested under "title" in the control
        // metadata.
        Map<String, Object> title = new HashMap<>(2);
        title.put("zh_CN", caption);
        Map<String, Object> meta = new HashMap<>(2);
        meta.put("title", title);
        view.updateControlMetadata(flexKey, meta);
    }

    /**
     * 记下页面上修改过的字段（页面缓存 datachangedfields，以逗号分隔）。
     */
    public static void setDataChangedFieldInPageCache(IPageCache pageCache, String fieldKey) {
        // The cache value is a comma-separated set of keys. A key already present is not added
        // twice, so marking a, then b, then a stores "a,b".
        String fields = pageCache.get("datachangedfields");
        if (fields == null || fields.isEmpty()) {
            pageCache.put("datachangedfields", fieldKey);
        } else if (!Arrays.asList(fields.split(",")).contains(fieldKey)) {
            pageCache.put("datachangedfields", fields + "," + fieldKey);
        }
    }

    /**
     * 弹出选项框：标题与各行明细，按钮为 options；确定时返回数据，关闭时回调。
     */
    public static void openOptionBox(IFormView view, CloseCallBack closeCallBack, String title, List<String> details,
            MessageBoxOptions options) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_optionbox");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("title", title);
        // Custom parameters here carry strings, so the detail lines travel as one newline-joined
        // string and the options enum travels by its name.
        parameter.setCustomParam("details", String.join("\n", details));
        parameter.setCustomParam("options", options.name());
        parameter.setCloseCallBack(closeCallBack);
        // The box opens modally, and the given close callback is attached before showing.
        view.showForm(parameter);
    }
}
