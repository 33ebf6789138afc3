/*
 * Carries the display text for one candidate detail card, as filled by
 * AppFileListViewDetailHelper; education and work fields stay null when the resume has no such
 * rows, so any getter may return null.
 */
package kd.tsc.tsirm.business.domain.appfile.list.entity;

/**
 * 应聘档案列表旁的候选人详情卡片：基本信息、教育经历和最近两段工作经历的展示文本。
 */
public class AppFileListDetailViewVO {

    /**
     * 头像地址
     */
    private String headAddress;

    /**
     * 性别
     */
    private String sex;

    /**
     * 年龄
     */
    private String age;

    /**
     * 工作年限
     */
    private String workYears;

    /**
     * 学校
     */
    private String school;

    /**
     * 专业
     */
    private String major;

    /**
     * 学历
     */
    private String degree;

    /**
     * 最近一段工作经历：公司
     */
    private String companyNameFirst;

    /**
     * 最近一段工作经历：职位
     */
    private String positionFirst;

    /**
     * 最近一段工作经历：起止时间
     */
    private String workTimeFirst;

    /**
     * 最近一段工作经历：时长
     */
    private String workTimeCountFirst;

    /**
     * 上一段工作经历：公司
     */
    private String companyNameSecond;

    /**
     * 上一段工作经历：职位
     */
    private String positionSecond;

    /**
     * 上一段工作经历：起止时间
     */
    private String workTimeSecond;

    /**
     * 上一段工作经历：时长
     */
    private String workTimeCountSecond;

    /**
     * The resume's photo value, copied without change.
     */
    public String getHeadAddress() {
        return headAddress;
    }

    public void setHeadAddress(String headAddress) {
        this.headAddress = headAddress;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Already formatted text with its unit, or an empty string when the stored age is not
     * positive; never a bare number.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Text from ResumeAnalysisHelper.getWorkYearShow for the stored months, not a raw count.
     */
    public String getWorkYears() {
        return workYears;
    }

    public void setWorkYears(String workYears) {
        this.workYears = workYears;
    }

    /**
     * School, major and degree come from the same education row and are set together or all left
     * null.
     */
    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    /**
     * First here means the work row with the latest start date in the helper's sort.
     */
    public String getCompanyNameFirst() {
        return companyNameFirst;
    }

    public void setCompanyNameFirst(String companyNameFirst) {
        this.companyNameFirst = companyNameFirst;
    }

    public String getPositionFirst() {
        return positionFirst;
    }

    public void setPositionFirst(String positionFirst) {
        this.positionFirst = positionFirst;
    }

    /**
     * Start and end joined by a tilde, the end being the localized until-now text when the job has
     * no end date.
     */
    public String getWorkTimeFirst() {
        return workTimeFirst;
    }

    public void setWorkTimeFirst(String workTimeFirst) {
        this.workTimeFirst = workTimeFirst;
    }

    /**
     * Whole months from start to end, or to today, as display text; empty when the start date is
     * missing.
     */
    public String getWorkTimeCountFirst() {
        return workTimeCountFirst;
    }

    public void setWorkTimeCountFirst(String workTimeCountFirst) {
        this.workTimeCountFirst = workTimeCountFirst;
    }

    /**
     * Second means the next row in the same order; null when the resume has fewer than two work
     * rows.
     */
    public String getCompanyNameSecond() {
        return companyNameSecond;
    }

    public void setCompanyNameSecond(String companyNameSecond) {
        this.companyNameSecond = companyNameSecond;
    }

    public String getPositionSecond() {
        return positionSecond;
    }

    public void setPositionSecond(String positionSecond) {
        this.positionSecond = positionSecond;
    }

    public String getWorkTimeSecond() {
        return workTimeSecond;
    }

    public void setWorkTimeSecond(String workTimeSecond) {
        this.workTimeSecond = workTimeSecond;
    }

    public String getWorkTimeCountSecond() {
        return workTimeCountSecond;
    }

    public void setWorkTimeCountSecond(String workTimeCountSecond) {
        this.workTimeCountSecond = workTimeCountSecond;
    }
}
