/*
 * Enumerates the three checkboxes of the download/print dialog, each pairing its form control key
 * with a display name fixed at construction.
 */
package kd.tsc.tsirm.formplugin.web.appfile.download;

/**
 * 下载/打印-控件标识及控件名称枚举
 */
public enum Control {

    /**
     * 全选
     */
    CHECKBOX_ALL("checkbox_all", "全选"),
    /**
     * 原始简历
     */
    CHECKBOX_ORIGINAL("checkbox_original", "原始简历"),
    /**
     * 应聘简历
     */
    CHECKBOX_WEB("checkbox_web", "应聘简历");

    public final String KEY;
    public final String NAME;

    Control(String key, String name) {
        this.KEY = key;
        this.NAME = name;
    }
}
