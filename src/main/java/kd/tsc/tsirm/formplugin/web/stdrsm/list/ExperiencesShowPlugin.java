/*
 * Shows two standard resumes side by side so they can be compared. The "cur" side is the resume
 * referenced by the "mid" of the passed stdRsmId, and the "sus" side is the resume given by the
 * "vid" parameter. For each side, the header person-info fields are filled by scanning a container
 * for prefixed control keys. Card entries are filled for positions, education, work, projects,
 * languages, relations and job intention from history rows that HistoryServiceHelper.getStdRsmHis
 * returns per entity. getTitle derives every control key: a bare name for "cur", a "sus_" prefix
 * for "sus". Click handlers set fold flags in the model and swap down/right arrow buttons with
 * their flex panels.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.list;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.HistoryServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.util.CandidateDetailPageHelper;
import kd.tsc.tsirm.common.util.talentpool.CandidateSortUtil;
import kd.tsc.tsrbs.business.domain.rsm.service.AdminDivisionHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * @Description:经历展示画面
 */
public class ExperiencesShowPlugin extends AbstractFormPlugin {
    /**
     * Maps the stored flag text to a localized label: "0" to the "否" (no) string and "1" to the
     * "是" (yes) string. isYesOrNo reads it, so any other value has no entry and yields null.
     */
    private static final Map<String, String> IS_RELATION_WORK = new HashMap(2);

    static {
        IS_RELATION_WORK.put("0", ResManager.loadKDString("否", "SrRsmKDString_71", "tsc-tsirm-formplugin", new Object[0]));
        IS_RELATION_WORK.put("1", ResManager.loadKDString("是", "SrRsmKDString_70", "tsc-tsirm-formplugin", new Object[0]));
    }

    /**
     * Only the keys registered here reach click(); a new open/close or down/right button must be
     * added to this array or its clicks are ignored.
     */
    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{"allopen", "allclose", "cur_work_open", "cur_work_close", "false_work_open", "false_work_close", "cur_item_open", "cur_item_close", "false_item_open", "false_item_close", "suspositiondown", "suspositionright", "curpositiondown", "curpositionright", "susedudown", "suseduright", "curedudown", "cureduright"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The show parameter must carry "stdRsmId" as a Long; if it is missing, toString() fails
        // with a NullPointerException before anything is loaded.
        Long stdRsmId = (Long) this.getView().getFormShowParameter().getCustomParam("stdRsmId");
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(Long.valueOf(stdRsmId.toString()));
        // The "cur" side is built from the record whose id is this "mid" value, not from stdRsmId
        // itself, so fillResumeData receives mid.
        long mid = stdRsmDy.getLong("mid");
        this.fillResumeData(mid);
        // Every panel starts expanded: the right arrows are hidden and the down arrows and flex
        // panels keep their default visibility until downRight swaps them.
        this.getView().setVisible(Boolean.FALSE, new String[]{"suspositionright", "curpositionright", "suseduright", "cureduright"});

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        String key = ((Control) source).getKey();
        // Fold buttons are detected by substring, so any key containing "open" or "close" goes to
        // clickFlodDetails. The down/right keys contain neither, so they fall through to the
        // switch only.
        if (key.contains("open") || key.contains("close")) {
            this.clickFlodDetails(key);
        }
        // Each arrow key is split into its panel prefix and direction. For example, "curedudown"
        // becomes downRight("curedu", "down").
        switch (key) {
            case "suspositiondown":
                downRight("susposition", "down");
                break;
            case "suspositionright":
                downRight("susposition", "right");
                break;
            case "curpositiondown":
                downRight("curposition", "down");
                break;
            case "curpositionright":
                downRight("curposition", "right");
                break;
            case "susedudown":
                downRight("susedu", "down");
                break;
            case "suseduright":
                downRight("susedu", "right");
                break;
            case "curedudown":
                downRight("curedu", "down");
                break;
            case "cureduright":
                downRight("curedu", "right");
                break;
            default:
        }
    }

    /**
     * Builds control keys by concatenation: key + "down", key + "right" and key + "flex". With key
     * "susedu" and type "down", it hides "suseduown"… more precisely "susedudown" and "suseduflex"
     * and shows "suseduright". With type "right", it shows "susedudown" and "suseduflex" and hides
     * "suseduright", so the two arrows alternate.
     */
    public void downRight(String key, String type) {

        if ("down".equals(type)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{key + type, key + "flex"});
            this.getView().setVisible(Boolean.TRUE, new String[]{key + "right"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{key + "down", key + "flex"});
            this.getView().setVisible(Boolean.FALSE, new String[]{key + type});
        }
    }

    /**
     * An open key writes "0" and a close key writes "1". "all" sets all four fold fields, a key
     * containing "work" sets both work fields, and any other key sets both item fields. For
     * example, "cur_work_open" also sets false_work_isflod to "0", because the cur/false prefix is
     * not used.
     */
    private void clickFlodDetails(String key) {
        String value = (key.contains("open")) ? "0" : "1";
        if (key.contains("all")) {
            this.getModel().setValue("cur_work_isflod", value);
            this.getModel().setValue("false_work_isflod", value);
            this.getModel().setValue("cur_item_isflod", value);
            this.getModel().setValue("false_item_isflod", value);
        } else if (key.contains("work")) {
            this.getModel().setValue("cur_work_isflod", value);
            this.getModel().setValue("false_work_isflod", value);
        } else {
            this.getModel().setValue("cur_item_isflod", value);
            this.getModel().setValue("false_item_isflod", value);
        }
    }

    /**
     * Receives the "mid" from afterCreateNewData. It fills every "cur" control first, then every
     * "sus" control, and each fill method deletes and recreates only its own entry.
     */
    private void fillResumeData(Long stdRsmId) {
        // "close" contains neither "all" nor "work", so this only sets cur_item_isflod and
        // false_item_isflod to "1"; the work fold fields keep their defaults.
        clickFlodDetails("close");
        // 填充简历信息
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // The "cur" history rows are looked up by the record's "sourcevid", while the "sus" rows
        // below are looked up by vid directly.
        long sourceId = stdRsmDy.getLong("sourcevid");
        this.fillResumeDy(stdRsmDy, "cur");
        // 当前求职意向
        this.fillJobIntentionEntry(stdRsmDy, "cur");

        //当前岗位
        DynamicObject[] stdPositionDys = HistoryServiceHelper.getStdRsmHis("tsirm_stdposorgrel", sourceId);
        this.fillPositionEntry(stdPositionDys, "cur");

        //当前教育经历
        DynamicObject[] stdEduDys = HistoryServiceHelper.getStdRsmHis("tsirm_stdeduexp", sourceId);
        this.fillEduEntry(stdEduDys, "cur");

        //当前工作经历
        DynamicObject[] stdWorkDys = HistoryServiceHelper.getStdRsmHis("tsirm_stdworkexp", sourceId);
        this.fillWorkEntry(stdWorkDys, "cur");

        //当前项目经历
        DynamicObject[] stdPrjDys = HistoryServiceHelper.getStdRsmHis("tsirm_stdprjexp", sourceId);
        this.fillProjectEntry(stdPrjDys, "cur");

        //当前语言能力
        DynamicObject[] stdLangAbl = HistoryServiceHelper.getStdRsmHis("tsirm_stdlangabl", sourceId);
        this.fillLanguageEntry(stdLangAbl, "cur");

        //当前关系人
        DynamicObject[] stdRelationWork = HistoryServiceHelper.getStdRsmHis("tsirm_stdrelationwork", sourceId);
        this.fillRelationEntry(stdRelationWork, "cur");

        // The show parameter must also carry "vid" as a Long; it is both the id of the "sus"
        // resume and the key for its history rows.
        Long vid = (Long) this.getView().getFormShowParameter().getCustomParam("vid");
        DynamicObject historyStdRsmDy = StdRsmServiceHelper.getStdRsmDy(vid);
        // 可疑简历信息
        this.fillResumeDy(historyStdRsmDy, "sus");
        // 可疑求职意向
        this.fillJobIntentionEntry(historyStdRsmDy, "sus");
        // 可疑岗位
        DynamicObject[] suspectedPositionDys = HistoryServiceHelper.getStdRsmHis("tsirm_stdposorgrel", vid);
        this.fillPositionEntry(suspectedPositionDys, "sus");
        // 可疑教育经历
        DynamicObject[] suspectedEduDys = HistoryServiceHelper.getStdRsmHis("tsirm_stdeduexp", vid);
        this.fillEduEntry(suspectedEduDys, "sus");
        // 可疑工作经历
        DynamicObject[] suspectedWorkDys = HistoryServiceHelper.getStdRsmHis("tsirm_stdworkexp", vid);
        this.fillWorkEntry(suspectedWorkDys, "sus");
        // 可疑项目经历
        DynamicObject[] suspectedPrjDys = HistoryServiceHelper.getStdRsmHis("tsirm_stdprjexp", vid);
        this.fillProjectEntry(suspectedPrjDys, "sus");
        //可疑语言能力
        DynamicObject[] suspectedLangAbl = HistoryServiceHelper.getStdRsmHis("tsirm_stdlangabl", vid);
        this.fillLanguageEntry(suspectedLangAbl, "sus");

        //可疑关系人
        DynamicObject[] suspectedRelationWork = HistoryServiceHelper.getStdRsmHis("tsirm_stdrelationwork", vid);
        this.fillRelationEntry(suspectedRelationWork, "sus");

    }

    /**
     * Fills the person-info header for one side. The photo is set only when the "photo" text is
     * non-empty, so a missing photo leaves the image control unchanged.
     */
    private void fillResumeDy(DynamicObject dy, String type) {
        String photoUrl = dy.getString("photo");
        if (photoUrl != null && photoUrl.length() > 0) {
            Image image = this.getControl("image_" + type);
            image.setUrl(HRImageUrlUtil.getImageFullUrl(photoUrl));
        }
        // The CV record is consulted only for the "employeenum" field; every other field comes
        // from dy or from CandidateDetailPageHelper.
        DynamicObject cvDy = StdRsmServiceHelper.getCVDy(dy.getLong("id"));
        // 填充基本信息
        Container control = this.getControl(this.getTitle("personinfo", type));
        List<String> list = this.parseContainer(control, type);
        for (String key : list) {
            // The property name is the segment after the first underscore. For example,
            // "sus_natreg" gives "natreg". Every collected key must contain an underscore, or
            // split yields one element and index 1 throws.
            String[] split = key.split("_");
            String prop = split[1];
            if (prop.contains("icon")) {
                continue;
            }
            Object obj = null;
            // Company and recent position are looked up by the record id on the "sus" side, but by
            // "sourcevid" on the "cur" side.
            if ("company".equals(prop)) {//规范表单最近担任企业单独查询
                if ("sus".equals(type)) {
                    obj = CandidateDetailPageHelper.getCompany(dy.getLong("id"));
                } else {
                    obj = CandidateDetailPageHelper.getCompany(dy.getLong("sourcevid"));
                }
            } else if ("recentposition".equals(prop)) {//规范表单最近担任职位单独查询
                if ("sus".equals(type)) {
                    obj = CandidateDetailPageHelper.getRecentPosition(dy.getLong("id"));
                } else {
                    obj = CandidateDetailPageHelper.getRecentPosition(dy.getLong("sourcevid"));
                }
            } else if ("workexp".equals(prop)) {//规范表单工作年限需要动态加载
                // An empty "workingyears" leaves the value null, as in the guarded "workingyears"
                // case further down.
                String workingYears = dy.getString("workingyears");
                if (HRStringUtils.isNotEmpty(workingYears)) {
                    obj = ResumeAnalysisHelper.getWorkYearShow(Integer.parseInt(workingYears));
                }
            } else if ("employeenum".equals(prop)) {
                // When no CV record exists, obj stays null and the default branch writes null to
                // the control.
                if (cvDy != null) {
                    obj = cvDy.get(prop);
                }

            } else {
                obj = dy.get(prop);
            }
            // str is the text form used by the address and working-years cases; it is "" when obj
            // is null, which both cases skip.
            String str = Optional.ofNullable(obj).map(Object::toString).orElse("");
            // For reference values, the display name is read from dy as prop + ".name", and the
            // control is hidden when that name is empty.
            if (obj instanceof DynamicObject) {
                String name = dy.getString(prop + ".name");
                if (HRStringUtils.isEmpty(name)) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{key});
                } else {
                    this.getModel().setValue(key, name);
                }
            } else {
                switch (prop) {
                    case "politicsstatus"://政治面貌
                    case "natreg":// 国籍
                    case "jobstatus"://目前就业状态
                        // These three fields are only hidden when null; a non-null, non-reference
                        // value writes nothing to the control.
                        if (Objects.isNull(obj)) {
                            this.getView().setVisible(Boolean.FALSE, new String[]{key});
                        }
                        break;
                    case "nativeplace"://籍贯
                    case "rgstprmtrsd"://户籍地址
                        String fullName = "";
                        if (HRStringUtils.isNotEmpty(str)) {
                            // The stored text must parse as a long administrative division id,
                            // which AdminDivisionHelper turns into a full name; text that is not
                            // numeric throws NumberFormatException.
                            fullName = AdminDivisionHelper.fullName(Long.parseLong(str));
                            this.getModel().setValue(key, fullName);
                        }
                        break;
                    case "workingyears":
                        if (HRStringUtils.isNotEmpty(str)) {
                            this.getModel().setValue(key, ResumeAnalysisHelper.getWorkYearShow(Integer.parseInt(str)));
                        }
                        break;
                    default:
                        // Writes obj as is, including null, so these controls are cleared when the
                        // property has no value.
                        this.getModel().setValue(key, obj);
                }
            }
        }
    }

    /**
     * @param control 要解析的容器
     * @param type    控件标识前缀
     * @return List<String> 控件标识集合
     * @description 递归解析容器，收集所有以 type 开头的控件标识
     */
    private List<String> parseContainer(Container control, String type) {
        // Walks the container depth-first and keeps the child order. Nested containers are
        // recursed into without testing their own keys, and only leaf controls whose key starts
        // with type are collected.
        List<String> result = Lists.newArrayListWithExpectedSize(16);
        List<Control> items = control.getItems();
        for (Control item : items) {
            if (item instanceof Container) {
                List<String> list = this.parseContainer((Container) item, type);
                result.addAll(list);
            } else {
                String key = item.getKey();
                if (key.startsWith(type)) {
                    result.add(item.getKey());
                }
            }
        }
        return result;

    }

    private String getTitle(String titleName, String type) {
        // For example, getTitle("pos_entry", "sus") returns "sus_pos_entry" and
        // getTitle("pos_entry", "cur") returns "pos_entry"; any type other than "cur" is used as a
        // prefix.
        return type.equals("cur") ? titleName : type + "_" + titleName;
    }

    private void fillPositionEntry(DynamicObject[] stdPositionDys, String type) {

        // With no rows, the method returns before deleteEntryData, so existing entry rows on that
        // side stay as they are.
        if (stdPositionDys.length == 0) {
            return;
        }
        String entryNumber = this.getTitle("pos_entry", type);
        //任职起始日期排序
        List<DynamicObject> sortPositionDys = getEntryDysOrdered(stdPositionDys);
        // Existing rows are deleted before exactly one row per sorted record is created, so index
        // below matches the row positions 0 to size-1.
        this.getModel().deleteEntryData(entryNumber);
        this.getModel().batchCreateNewEntryRow(entryNumber, sortPositionDys.size());
        //获取表格，用于控制引导线显示和隐藏
        CardEntry cardEntry = (CardEntry) this.getView().getControl(entryNumber);
        int index = 0;
        for (DynamicObject dy : sortPositionDys) {
            String timeSlot = this.timeSlotHandle(dy);
            this.setTextValue("positionlot", timeSlot, type, index);
            // The month count from start and end date is turned into display text by
            // getWorkYearShow, the same formatter used for working years.
            int month = ResumeAnalysisHelper.calMonthByStartDate(dy.getDate("startdate"), dy.getDate("endingdate"));
            this.setTextValue("lengthofposition", ResumeAnalysisHelper.getWorkYearShow(month), type, index);
            DynamicObject company = (DynamicObject) dy.get("company");
            if (company != null)
                this.setTextValue("poscompany", company.getString("name"), type, index);
            DynamicObject adminOrg = (DynamicObject) dy.get("adminorg");
            if (adminOrg != null)
                this.setTextValue("adminorg", adminOrg.getString("name"), type, index);
            DynamicObject position = (DynamicObject) dy.get("position");
            if (position != null)
                this.setTextValue("posposition", position.getString("name"), type, index);
            DynamicObject posType = (DynamicObject) dy.get("postype");
            if (posType != null)
                this.setTextValue("postype", posType.getString("name"), type, index);
            // A guideline is drawn between cards: with 3 rows, rows 0 and 1 show it and row 2
            // hides it. A single row skips this call and keeps the guideline's default visibility.
            if (sortPositionDys.size() > 1) {
                Boolean isShowGuide = index == sortPositionDys.size() - 1 ? Boolean.FALSE : Boolean.TRUE;
                cardEntry.setChildVisible(isShowGuide, index, this.getTitle("position_guideline", type));
            }
            index++;
        }

    }

    private void fillEduEntry(DynamicObject[] stdEduDys, String type) {
        if (stdEduDys.length == 0) {
            return;
        }
        String entryNumber = this.getTitle("edu_entry", type);
        //在学起始日期排序
        List<DynamicObject> sortEduDys = getEntryDysOrdered(stdEduDys);
        //新增一行显示
        this.getModel().deleteEntryData(entryNumber);
        this.getModel().batchCreateNewEntryRow(entryNumber, sortEduDys.size());
        //获取表格，用于控制引导线显示和隐藏
        CardEntry cardEntry = (CardEntry) this.getView().getControl(entryNumber);
        int index = 0;
        for (DynamicObject dy : sortEduDys) {
            String timeSlot = this.timeSlotHandle(dy);
            this.setTextValue("edutimeslot", timeSlot, type, index);
            int month = ResumeAnalysisHelper.calMonthByStartDate(dy.getDate("startdate"), dy.getDate("endingdate"));
            this.setTextValue("lengthofstudy", ResumeAnalysisHelper.getWorkYearShow(month), type, index);
            DynamicObject school = (DynamicObject) dy.get("schoolname");
            if (school != null) {
                // When the school reference carries this particular number, the free-text
                // "othschname" is shown instead of the reference's name.
                if (HRStringUtils.equals(school.getString("number"), "30000010_S")) {
                    this.setTextValue("schoolname", dy.getString("othschname"), type, index);
                } else {
                    this.setTextValue("schoolname", school.getString("name"), type, index);
                }
            }
            this.setTextValue("specialtyname", dy.getString("specialtyname"), type, index);
            DynamicObject education = (DynamicObject) dy.get("education");
            if (education != null) {
                this.setTextValue("education", education.getString("name"), type, index);
            }
            DynamicObject educationForm = (DynamicObject) dy.get("educationform");
            if (educationForm != null) {
                this.setTextValue("educationform", educationForm.getString("name"), type, index);
            }
            // The flag is written as its raw string, not passed through isYesOrNo as the
            // job-intention flags are.
            this.setTextValue("ishighestedu", dy.getString("ishighestedu"), type, index);
            if (sortEduDys.size() > 1) {
                Boolean isShowGuide = index == sortEduDys.size() - 1 ? Boolean.FALSE : Boolean.TRUE;
                cardEntry.setChildVisible(isShowGuide, index, this.getTitle("edu_guideline", type));
            }
            index++;
        }
    }


    private void fillWorkEntry(DynamicObject[] stdRsmWorkDys, String type) {

        // With no work rows, the section's "jobbutton" is hidden and the entry is not cleared.
        if (stdRsmWorkDys.length == 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{this.getTitle("jobbutton", type)});
            return;
        }
        String entryNumber = this.getTitle("job_entry", type);
        //清空分录
        this.getModel().deleteEntryData(entryNumber);
        //入职日期排序
        List<DynamicObject> sortWorkDys = getEntryDysOrdered(stdRsmWorkDys);
        if (sortWorkDys.size() > 0) {
            this.getModel().batchCreateNewEntryRow(entryNumber, sortWorkDys.size());
            //获取表格，用于控制引导线显示和隐藏
            CardEntry cardEntry = (CardEntry) this.getView().getControl(entryNumber);
            int index = 0;
            for (DynamicObject dy : sortWorkDys) {
                String timeSlot = this.timeSlotHandle(dy);
                this.setTextValue("jobtimeslot", timeSlot, type, index);
                int month = ResumeAnalysisHelper.calMonthByStartDate(dy.getDate("startdate"), dy.getDate("endingdate"));
                this.setTextValue("lengthofwork", ResumeAnalysisHelper.getWorkYearShow(month), type, index);
                this.setTextValue("companyname", dy.getString("companyname"), type, index);
                this.setTextValue("positionname", dy.getString("positionname"), type, index);
                this.setTextValue("workresponsibility", dy.getString("workresponsibility"), type, index);
                // Unlike the other entries, the child key passed here is the entry key itself, and
                // there is no size guard, so a single row gets FALSE as well.
                Boolean isShowGuide = index == sortWorkDys.size() - 1 ? Boolean.FALSE : Boolean.TRUE;
                cardEntry.setChildVisible(isShowGuide, index, entryNumber);
                index++;
            }
            this.getView().setVisible(Boolean.TRUE, new String[]{this.getTitle("jobbutton", type)});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{this.getTitle("jobbutton", type)});
        }
    }


    private void fillProjectEntry(DynamicObject[] stdRsmPrjDys, String type) {

        // With no project rows, "probutton" is hidden and the entry is left uncleared; otherwise
        // it is shown after the rows are filled.
        if (stdRsmPrjDys.length == 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{this.getTitle("probutton", type)});
            return;
        }
        String entryNumber = this.getTitle("pro_entry", type);
        //新增一行显示
        this.getModel().deleteEntryData(entryNumber);
        List<DynamicObject> sortPrjDys = getEntryDysOrdered(stdRsmPrjDys);
        this.getModel().batchCreateNewEntryRow(entryNumber, sortPrjDys.size());
        //获取表格，用于控制引导线显示和隐藏
        CardEntry cardEntry = (CardEntry) this.getView().getControl(entryNumber);
        int index = 0;
        for (DynamicObject dy : sortPrjDys) {
            String timeSlot = this.timeSlotHandle(dy);
            this.setTextValue("protimeslot", timeSlot, type, index);
            int month = ResumeAnalysisHelper.calMonthByStartDate(dy.getDate("startdate"), dy.getDate("endingdate"));
            this.setTextValue("projectduration", ResumeAnalysisHelper.getWorkYearShow(month), type, index);
            this.setTextValue("projectname", dy.getString("projectname"), type, index);
            this.setTextValue("projectjob", dy.getString("projectjob"), type, index);
            this.setTextValue("projectresp", dy.getString("projectresp"), type, index);
            // There is no size guard here, so a single project row gets its "pro_guideline"
            // hidden.
            Boolean isShowGuide = index == sortPrjDys.size() - 1 ? Boolean.FALSE : Boolean.TRUE;
            cardEntry.setChildVisible(isShowGuide, index, this.getTitle("pro_guideline", type));
            index++;
        }
        this.getView().setVisible(Boolean.TRUE, new String[]{this.getTitle("probutton", type)});
    }

    private void fillLanguageEntry(DynamicObject[] stdRsmLangDys, String type) {

        if (stdRsmLangDys.length == 0) {
            return;
        }
        String entryNumber = this.getTitle("lang_entry", type);
        //新增一行显示
        this.getModel().deleteEntryData(entryNumber);
        // Language rows keep their stored order; they are not passed through getEntryDysOrdered
        // and have no guideline handling.
        this.getModel().batchCreateNewEntryRow(entryNumber, stdRsmLangDys.length);
        int index = 0;
        for (DynamicObject dy : stdRsmLangDys) {
            this.setTextValue("languagename", dy.getDynamicObject("languagename") != null ? dy.getDynamicObject("languagename").getString("name") : null, type, index);
            this.setTextValue("listandspkabl", dy.getDynamicObject("listandspkabl") != null ? dy.getDynamicObject("listandspkabl").getString("name") : null, type, index);
            this.setTextValue("literacy", dy.getDynamicObject("literacy") != null ? dy.getDynamicObject("literacy").getString("name") : null, type, index);
            this.setTextValue("spoken", dy.getDynamicObject("spoken") != null ? dy.getDynamicObject("spoken").getString("name") : null, type, index);
            this.setTextValue("read", dy.getDynamicObject("read") != null ? dy.getDynamicObject("read").getString("name") : null, type, index);
            this.setTextValue("languagecert", dy.getDynamicObject("languagecert") != null ? dy.getDynamicObject("languagecert").getString("name") : null, type, index);
            this.setTextValue("certificatetitle", dy.getString("certificatetitle"), type, index);
            // Trailing zeros are stripped, so a stored 80.50 shows as "80.5". A score whose plain
            // text is "0" is turned into null, and setTextValue then leaves the field unset.
            String langScore = dy.getBigDecimal("langcertscore") != null ? dy.getBigDecimal("langcertscore").stripTrailingZeros().toPlainString() : null;
            String showLangScore = "0".equals(langScore) ? null : langScore;
            this.setTextValue("langcertscore", showLangScore, type, index);
            index++;
        }
    }

    /**
     * Copies fullname, relation, department and phone into the rows in stored order. The fields
     * are prefixed through getTitle, so "fullname" lands in "relfullname" or "sus_relfullname".
     */
    private void fillRelationEntry(DynamicObject[] stdRsmLangDys, String type) {

        if (stdRsmLangDys.length == 0) {
            return;
        }
        String entryNumber = this.getTitle("relation_entry", type);
        //新增一行显示
        this.getModel().deleteEntryData(entryNumber);
        this.getModel().batchCreateNewEntryRow(entryNumber, stdRsmLangDys.length);
        int index = 0;
        for (DynamicObject dy : stdRsmLangDys) {
            this.setTextValue("relfullname", dy.getString("fullname"), type, index);
            this.setTextValue("relation", dy.getString("relation"), type, index);
            this.setTextValue("department", dy.getString("department"), type, index);
            this.setTextValue("relphone", dy.getString("phone"), type, index);
            index++;
        }
    }

    private void fillJobIntentionEntry(DynamicObject stdRsmDys, String type) {

        // A missing resume record leaves the job-intention header field and entry untouched,
        // including any rows already present.
        if (stdRsmDys == null) {
            return;
        }
        // Index -1 makes setTextValue write a header field rather than an entry row.
        setTextValue("isrelationwork", isYesOrNo(stdRsmDys.getString("isrelationwork")), type, -1);
        String entryNumber = this.getTitle("jobinte_entry", type);
        //新增一行显示
        this.getModel().deleteEntryData(entryNumber);
        // Job intention is always one row, so the values below are written at index 0.
        this.getModel().batchCreateNewEntryRow(entryNumber, 1);
        this.setTextValue("expccity", stdRsmDys.getDynamicObject("expccity") != null ? stdRsmDys.getDynamicObject("expccity").getString("name") : null, type, 0);
        this.setTextValue("expcfunction", stdRsmDys.getDynamicObject("expcfunction") != null ? stdRsmDys.getDynamicObject("expcfunction").getString("name") : null, type, 0);
        this.setTextValue("iscompemp", isYesOrNo(stdRsmDys.getString("iscompemp")), type, 0);
        this.setTextValue("accplacechange", isYesOrNo(stdRsmDys.getString("accplacechange")), type, 0);
    }

    private String timeSlotHandle(DynamicObject item) {
        // noVal is the localized "未知" (unknown) text. Each date keeps it when the field is null or
        // prints as empty.
        String noVal = ResManager.loadKDString("未知", "SuspectedResumePlugin_5", "tsc-tsirm-formplugin");
        String start = noVal;
        String end = noVal;
        if (item.get("startdate") != null) {
            // Only the text before the first space is kept, which drops any time part that follows
            // the date in the printed value.
            start = HRStringUtils.isEmpty(item.get("startdate").toString()) ? noVal : item.get("startdate").toString().split(" ")[0];
        }
        if (item.get("endingdate") != null) {
            end = HRStringUtils.isEmpty(item.get("endingdate").toString()) ? noVal : item.get("endingdate").toString().split(" ")[0];
        }
        // When both dates are unknown, the result is the "时间未知" (time unknown) text. When the end
        // matches the far-future literal, it is start plus "至今" (to present). Otherwise it is
        // "start 至 end", where an unknown side shows "未知".
        if (HRStringUtils.equals(start, noVal) && HRStringUtils.equals(end, noVal)) {
            return ResManager.loadKDString("时间未知", "SuspectedResumePlugin_6", "tsc-tsirm-formplugin");
        } else if ("2999-12-31".equals(end)){
            return start + " "+ResManager.loadKDString("至今", "ExperiencesShowPlugin_0", "tsc-tsirm-formplugin");
        }else {
            return start + " " +ResManager.loadKDString("至", "SuspectedResumePlugin_7", "tsc-tsirm-formplugin")+" " + end ;
        }
    }

    /**
     * A null flag is treated as the "no" label, the same text the map gives for "0".
     */
    private String isYesOrNo(String value) {
        if (Objects.isNull(value)) {
            return ResManager.loadKDString("否", "SrRsmKDString_71", "tsc-tsirm-formplugin");
        }
        // Any value other than "0" or "1" returns null, and setTextValue then writes nothing.
        return IS_RELATION_WORK.get(value);
    }

    /**
     * Null or empty values are skipped, so the control keeps its earlier content. Index -1 writes
     * a header field, and any other index writes that row of the entry named by the same prefixed
     * key.
     */
    private void setTextValue(String titleName, String value, String type, int index) {
        if (HRStringUtils.isNotEmpty(value)) {
            if (index == -1) {
                this.getModel().setValue(this.getTitle(titleName, type), value);
            } else {
                this.getModel().setValue(this.getTitle(titleName, type), value, index);
            }
        }
    }

    /**
     * An empty input returns an empty list without calling the sorter. Otherwise the order comes
     * from CandidateSortUtil.sortExperience, using startdate, endingdate and createtime as the
     * sort keys.
     */
    public static List<DynamicObject> getEntryDysOrdered(DynamicObject[] dys) {
        List<DynamicObject> entryDysOrdered = Lists.newArrayListWithCapacity(dys.length);
        if (dys.length > 0) {
            entryDysOrdered = CandidateSortUtil.sortExperience(dys, "startdate", "endingdate", "createtime");
        }
        return entryDysOrdered;
    }


}
