/*
 * Carries the outcome of an urge call back to the caller: a success flag, a title for the result
 * page and a list of skip lines that IntvUrgeHelper appends to directly through the public field.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

import java.util.ArrayList;
import java.util.List;

/**
 * 催促的结果：是否催促成功与未成功的提示。
 */
public class IntvUrgeResultEntity {

    /** 未成功的提示 */
    public List<String> showMessages = new ArrayList<>();

    /**
     * Starts false and is only ever set to true by IntvUrgeHelper once at least one reminder has
     * been sent.
     */
    private boolean utgeCheckRes;

    private String showTitileMessage;

    public boolean isUtgeCheckRes() {
        return utgeCheckRes;
    }

    public void setUtgeCheckRes(boolean utgeCheckRes) {
        this.utgeCheckRes = utgeCheckRes;
    }

    /** 结果页的标题 */
    public String getShowTitileMessage() {
        return showTitileMessage;
    }

    public void setShowTitileMessage(String showTitileMessage) {
        this.showTitileMessage = showTitileMessage;
    }
}
