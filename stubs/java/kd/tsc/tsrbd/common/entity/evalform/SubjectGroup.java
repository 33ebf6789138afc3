// Stand-in for the base-data application's evaluation-form question with its answer, as the evaluation page's client receives it (JSON).
package kd.tsc.tsrbd.common.entity.evalform;

import java.util.List;

public class SubjectGroup {

    private String qId;
    private String qTitle;
    private String qDesc;
    private boolean isReqComment;
    private boolean isRequired;
    private boolean isHaveComment;
    private String type;
    private int index;
    private List<OptionGroup> items;
    private String subAnswer;
    private String subComment;

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public void setqTitle(String qTitle) {
        this.qTitle = qTitle;
    }

    public void setqDesc(String qDesc) {
        this.qDesc = qDesc;
    }

    public void setIsReqComment(boolean isReqComment) {
        this.isReqComment = isReqComment;
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public void setIsHaveComment(boolean isHaveComment) {
        this.isHaveComment = isHaveComment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<OptionGroup> getItems() {
        return items;
    }

    public void setItems(List<OptionGroup> items) {
        this.items = items;
    }

    public void setSubAnswer(String subAnswer) {
        this.subAnswer = subAnswer;
    }

    public void setSubComment(String subComment) {
        this.subComment = subComment;
    }
}
