/*
 * Plain holder for one interview row's display data: every value, including the start time, is
 * kept as an already-formatted String, and the class only stores and returns values without
 * checking or converting them.
 */
package kd.tsc.tsirm.formplugin.web.home.bean;

import java.util.List;

/**
 * 筛选到人的面试数据
 */
public class IntvDataBean {

    //面试时间
    private String intvStartTime;

    //面试方式
    private String intvMethodName;

    //面试环节
    private String intvLinkName;

    //面试主题
    private String intvThemeName;

    //面试标题
    private String interviewTitle;

    //面试官
    private String interviewerName;

    //候选人
    private String intervieweeName;

    //面试评价状态
    private String intvEvlSts;

    //面试通知状态
    private String interviewStatus;

    //面试安排人
    private String arranger;

    //面试组织形式
    private String intvOrgFrm;

    //面试者信息
    private List<String> intvers;

    /**
     * The start time comes back exactly as it was set; no date parsing or formatting happens here,
     * so callers must agree on the text format among themselves.
     */
    public String getIntvStartTime() {
        return intvStartTime;
    }

    public void setIntvStartTime(String intvStartTime) {
        this.intvStartTime = intvStartTime;
    }

    public String getIntvMethodName() {
        return intvMethodName;
    }

    public void setIntvMethodName(String intvMethodName) {
        this.intvMethodName = intvMethodName;
    }

    public String getIntvLinkName() {
        return intvLinkName;
    }

    public void setIntvLinkName(String intvLinkName) {
        this.intvLinkName = intvLinkName;
    }

    public String getIntvThemeName() {
        return intvThemeName;
    }

    public void setIntvThemeName(String intvThemeName) {
        this.intvThemeName = intvThemeName;
    }

    public String getInterviewTitle() {
        return interviewTitle;
    }

    public void setInterviewTitle(String interviewTitle) {
        this.interviewTitle = interviewTitle;
    }

    public String getInterviewerName() {
        return interviewerName;
    }

    public void setInterviewerName(String interviewerName) {
        this.interviewerName = interviewerName;
    }

    public String getIntervieweeName() {
        return intervieweeName;
    }

    public void setIntervieweeName(String intervieweeName) {
        this.intervieweeName = intervieweeName;
    }

    /**
     * The evaluation status is free text, so an unset status stays null here rather than becoming
     * a placeholder.
     */
    public String getIntvEvlSts() {
        return intvEvlSts;
    }

    public void setIntvEvlSts(String intvEvlSts) {
        this.intvEvlSts = intvEvlSts;
    }

    public String getInterviewStatus() {
        return interviewStatus;
    }

    public void setInterviewStatus(String interviewStatus) {
        this.interviewStatus = interviewStatus;
    }

    public String getArranger() {
        return arranger;
    }

    public void setArranger(String arranger) {
        this.arranger = arranger;
    }

    public String getIntvOrgFrm() {
        return intvOrgFrm;
    }

    public void setIntvOrgFrm(String intvOrgFrm) {
        this.intvOrgFrm = intvOrgFrm;
    }

    /**
     * This returns the same list instance that was passed to setIntvers, not a copy, so changes
     * made through either reference show up in this bean.
     */
    public List<String> getIntvers() {
        return intvers;
    }

    /**
     * The list is stored by reference and may be null; nothing here replaces null with an empty
     * list.
     */
    public void setIntvers(List<String> intvers) {
        this.intvers = intvers;
    }
}
