// Stand-in for the base-data application's page helper: the fixed page id of a record's form, so that opening it again finds the same page.
package kd.tsc.tsrbd.common.utils;

public class PageUtils {

    /** The page id of the form of a record of an application, under a root page. */
    public static String getPageId(String pkId, String appId, String formId, String rootPageId) {
        return rootPageId + "_" + appId + "_" + formId + "_" + pkId;
    }
}
