// Stand-in for the platform's parameter of a form to show: form id, page id, custom parameters, status, open style, close callback.
package kd.bos.form;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import host.Host;
import kd.bos.bill.OperationStatus;

public class FormShowParameter {

    private String formId;
    private String pageId;
    private String caption;
    private String appId;
    private boolean showTitle = true;
    private Map<String, Object> customParams = new HashMap<>();
    private OperationStatus status = OperationStatus.ADDNEW;
    private OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private String parentPageId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** An opener may name the page, to find it again. */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /** Given on first asking, so that an opener can keep it before the form is shown. */
    public String getPageId() {
        if (pageId == null) {
            pageId = Host.current().newPageId();
        }
        return pageId;
    }

    /** The page that opened this one (set by the host when shown); null for the main page. */
    public String getParentPageId() {
        return parentPageId;
    }

    /** The form id of the page that opened this one; null for the main page or a page no longer open. */
    public String getParentFormId() {
        kd.bos.mvc.form.FormView parent = parentPageId == null ? null : Host.current().view(parentPageId);
        return parent == null ? null : parent.getFormShowParameter().getFormId();
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    /** The page of the application that every page opened in it shares: the host's main page. */
    public String getRootPageId() {
        return Host.current().root().getPageId();
    }

    /** The parameter as JSON: form, page, status and custom parameters. */
    public static String toJsonString(FormShowParameter parameter) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("formId", parameter.getFormId());
        json.put("pageId", parameter.getPageId());
        json.put("status", parameter.getStatus());
        json.put("customParams", parameter.getCustomParams());
        return JSON.toJSONString(json);
    }

    public String getCaption() {
        return caption;
    }

    private String permissionItemId;
    private String permissionEntityId;

    /** The permission item the opened form is checked against (kept; the host checks operations by their metadata instead). */
    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }

    /** The entity the opened form's permission is checked on (kept). */
    public void setPermissionEntityId(String permissionEntityId) {
        this.permissionEntityId = permissionEntityId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /** The application the form is opened in; the host's menus name none. */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** Whether the form's data goes to the client at once: the host shows it at once anyway. */
    public void setSendToClient(boolean sendToClient) {
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public int getStatusValue() {
        return status.getValue();
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
