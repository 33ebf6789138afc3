/*
 * Carries the answer page's input: where the page was opened from, the arrangement id, the
 * interviewer identifier in encrypted form, and the chosen task ids. Fields start as an empty
 * string, 0 and an empty list, so an unset param reads as those defaults rather than null, though
 * the setters accept null.
 */
package kd.tsc.tsirm.business.domain.intv.service.interveranswer;

import java.util.ArrayList;
import java.util.List;

/**
 * 面试官答复页的入参：来源（邮件或流程任务）、面试安排、加密的面试官标识及面试任务。
 */
public class InteRverAnswerPageParam {

    private String paramFrom = "";
    private Long argIntvId = 0L;
    private String interviewerIdSecretStr = "";
    private List<Long> intvTaskIds = new ArrayList<>();

    public String getParamFrom() {
        return paramFrom;
    }

    public void setParamFrom(String paramFrom) {
        this.paramFrom = paramFrom;
    }

    public Long getArgIntvId() {
        return argIntvId;
    }

    public void setArgIntvId(Long argIntvId) {
        this.argIntvId = argIntvId;
    }

    public String getInterviewerIdSecretStr() {
        return interviewerIdSecretStr;
    }

    public void setInterviewerIdSecretStr(String interviewerIdSecretStr) {
        this.interviewerIdSecretStr = interviewerIdSecretStr;
    }

    /**
     * Returns the held list itself, so changes the caller makes are seen by this object.
     */
    public List<Long> getIntvTaskIds() {
        return intvTaskIds;
    }

    public void setIntvTaskIds(List<Long> intvTaskIds) {
        this.intvTaskIds = intvTaskIds;
    }
}
