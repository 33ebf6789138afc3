/*
 * Tabs of the application file detail page. Each constant pairs the key of a tab container with
 * the key of one tab inside it, so both are read from the same constant.
 */
package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘档案详情页的页签：页签容器标识与页签标识。
 */
public enum AppFileTabEnum {

    /**
     * 投递简历
     */
    CHL_RSM("tabap", "tabapprsm");

    private final String tabKey;
    private final String tabPageKey;

    AppFileTabEnum(String tabKey, String tabPageKey) {
        this.tabKey = tabKey;
        this.tabPageKey = tabPageKey;
    }

    /**
     * 页签容器的标识。
     */
    public String getTabKey() {
        return tabKey;
    }

    /**
     * 页签的标识。
     */
    public String getTabPageKey() {
        return tabPageKey;
    }
}
