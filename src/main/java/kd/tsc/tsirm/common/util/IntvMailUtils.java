/*
 * Builds absolute links by appending query parameters to the system's domain context URL.
 */
package kd.tsc.tsirm.common.util;

import kd.bos.url.UrlService;

/**
 * 邮件与二维码中的链接地址。
 */
public class IntvMailUtils {

    /**
     * 系统的访问地址（域名加上下文）。
     */
    public static String getContextUrl() {
        return UrlService.getDomainContextUrl();
    }

    /**
     * 打开某张单据详情的链接。
     */
    public static String getFormDetailUrl(String formId, String pkId) {
        // Plain string concatenation, so formId x and pkId 1 give the context URL followed by
        // /?formId=x&pkId=1.
        return getContextUrl() + "/?formId=" + formId + "&pkId=" + pkId;
    }

    /**
     * 打开某个表单列表的链接。
     */
    public static String getListUrl(String formId) {
        return getContextUrl() + "/?formId=" + formId + "&type=list&list_formId=bos_list";
    }
}
