// Stand-in for the platform's form view: what a plugin asks of the page it runs in.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    IFormView getParentView();

    IFormView getView(String pageId);

    IFormView getMainView();

    void showForm(FormShowParameter parameter);

    /** The user's browser downloads the file at this address. */
    void download(String url);

    /** The form comes to the front. */
    void activate();

    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    /** A confirmation of the default kind. */
    default void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(msg, options, ConfirmTypes.Default, listener);
    }

    /** A message the user reads and closes. */
    void showMessage(String msg);

    /** A message box without a callback: the user only reads it. */
    default void showConfirm(String msg, MessageBoxOptions options) {
        showConfirm(msg, options, ConfirmTypes.Default, null);
    }

    /** Another page, for work on it without its plugins' view events: the host's page of that id. */
    default IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    /** A confirmation with a detail text. */
    default void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(msg, detail, options, types, listener, null);
    }

    /** A confirmation that carries a text of the plugin's own back to confirmCallBack (getCustomVaule). */
    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue);

    /** A waiting mask with this text over the form. */
    void showLoading(kd.bos.dataentity.entity.LocaleString text);

    void hideLoading();

    void showSuccessNotification(String msg);

    void showSuccessNotification(String msg, Integer millis);

    void showErrorNotification(String msg);

    void showTipNotification(String msg);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void returnDataToParent(Object data);

    void sendFormAction(IFormView view);

    void cacheFormShowParameter();

    void close();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enabled, String... keys);

    void updateView();

    /** The client shows one control's state again. */
    void updateView(String key);

    /** The entity of the form's data, named as the form (a list: its bill form). */
    String getEntityId();

    /** A service of the page: its page cache. */
    <T> T getService(Class<T> type);

    /** Puts the form in another status (new, edit, view); it shows at the next load of its data. */
    void setStatus(OperationStatus status);

    /** Shows the messages of an operation's result. */
    void showOperationResult(OperationResult result);

    /** Shows a tip on a field (or clears its error tip). */
    void showFieldTip(FieldTip fieldTip);

    /** Asks the client to call the form back (clientCallBack) by this name after the delay. */
    void addClientCallBack(String name, int milliseconds);
}
