// Stand-in for the platform's open style of a form: how it is shown and in which container.
package kd.bos.form;

import java.util.Map;

public class OpenStyle {

    private ShowType showType = ShowType.MainNewTabPage;
    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    /** The shown form's size on the client: nothing to show here. */
    public void setInlineStyleCss(StyleCss inlineStyleCss) {
    }

    /** Client-side layout settings: nothing to show here. */
    public void setCustParam(Map<String, String> custParam) {
    }
}
