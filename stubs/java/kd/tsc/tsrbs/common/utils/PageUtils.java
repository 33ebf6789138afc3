// Stand-in for the base-service application's page helper: the fixed page id of a record's form, as the base-data application's helper makes it.
package kd.tsc.tsrbs.common.utils;

public class PageUtils {

    /** The page id of the form of a record of an application, under a root page. */
    public static String getPageId(String pkId, String appId, String formId, String rootPageId) {
        return kd.tsc.tsrbd.common.utils.PageUtils.getPageId(pkId, appId, formId, rootPageId);
    }
}
