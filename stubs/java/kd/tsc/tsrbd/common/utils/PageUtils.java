// Stand-in for the base-data application's page helper: the fixed page id of a record's form, so that opening it again finds the same page; an error shown on the main page as a page closes; panels' folding.
package kd.tsc.tsrbd.common.utils;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public class PageUtils {

    /** Shows the error on the main view and closes the page to close (the view the check ran in sends both to the client). */
    public static void showErrorNotificationAndClosePage(IFormView mainView, IFormView view, IFormView closeView, String message) {
        mainView.showErrorNotification(message);
        view.sendFormAction(mainView);
        if (closeView != null) {
            closeView.close();
            view.sendFormAction(closeView);
        }
    }

    /** Whether the user can fold these flex panels of the view. */
    public static void setFlexCollapsible(List<String> flexKeys, boolean collapsible, IFormView view) {
        for (String key : flexKeys) {
            view.updateControlMetadata(key, Map.of("collapsible", collapsible));
        }
    }

    /** The page id of the form of a record of an application, under a root page. */
    public static String getPageId(String pkId, String appId, String formId, String rootPageId) {
        return rootPageId + "_" + appId + "_" + formId + "_" + pkId;
    }
}
