/*
 * Drives a side-by-side comparison form between one standard resume (the cur side) and the resumes
 * recorded as similar to it (the sus side). On creation, the record passed as custom parameter id
 * is loaded and its mid is filled into the cur side. The similar records fill a grid, and the
 * first of them is shown on the sus side; clicking a grid row reloads only the sus side. Both
 * sides share the same fill routines, with getTitle turning a base field key into the
 * side-specific key, so the cur key must be set before the sus side is filled, because merge and
 * cancel button visibility reads both keys. Merging opens another form whose close callback
 * reloads the comparison, and cancelling a suspicion passes a confirm dialog before the similar
 * list is rebuilt.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.rescheck;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeFormHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardWorkExpDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmSmlServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.DuplicateService;
import kd.tsc.tsirm.business.domain.stdrsm.service.duplicate.IDuplicateService;
import kd.tsc.tsirm.business.domain.stdrsm.util.ResumeUtil;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPermHelper;
import kd.tsc.tsirm.common.util.talentpool.TalentPoolDeseUtil;

/**
 * 疑似标准简历
 */
public class SuspectedResumePlugin extends AbstractFormPlugin implements RowClickEventListener {

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // Runs the open validation on the show parameters before the form is built; any non-empty
        // message cancels opening and is shown as the cancel message instead.
        super.preOpenForm(args);
        FormShowParameter parameter = args.getFormShowParameter();
        String validate = ResumeValidateHelper.suspectedResumeOpenValidate(parameter);
        if (HRStringUtils.isNotEmpty(validate)) {
            args.setCancel(true);
            args.setCancelMessage(validate);
        }
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        EntryGrid resumeList = (EntryGrid) getControl("resumelist");
        resumeList.addRowClickListener(this);
        // Every key listed here is routed to click, where keys containing open or close are
        // treated as fold toggles and the rest as actions.
        String[] flexPannels = new String[]{"mergercddt", "cancelsus", "sus_viewcddt", "viewcddt", "allopen", "allclose", "cur_work_open", "cur_work_close", "false_work_open", "false_work_close", "cur_item_open", "cur_item_close", "false_item_open", "false_item_close"};
        addClickListeners(flexPannels);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Reloads only the sus side from the susid stored in the clicked grid row; the cur side
        // and the grid stay as they are. A deleted record stops here with an error and leaves the
        // previous sus data on screen.
        int row = evt.getRow();
        String susId = getModel().getValue("susid", row) + "";
        String message = ResumeValidateHelper.stdRsmDeleteStateValidate(Long.parseLong(susId));
        if (HRStringUtils.isNotEmpty(message)) {
            getView().showErrorNotification(message);
            return;
        }
        // Clearing first matters because setTextValue skips empty values, so fields the new record
        // lacks would otherwise keep the previous record's text.
        clearBasicData("sus");
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(Long.parseLong(susId));
        fillResumeData(stdRsmDy, "sus");
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Highlights the first grid row once data is bound; with an empty list nothing is
        // selected.
        selectFirstRow();
    }

    private void selectFirstRow() {
        int rows = getModel().getDataEntity().getDynamicObjectCollection("resumelist").size();
        if (rows > 0) {
            EntryGrid resumeList = (EntryGrid) getControl("resumelist");
            resumeList.selectRows(0);
        }
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        // The custom parameter id names the record the form was opened for, but its mid field is
        // the id actually compared; for example opening with id 100 whose mid is 90 fills record
        // 90 on the cur side. A deleted mid shows an error and leaves both sides unfilled.
        Object obj = this.getView().getFormShowParameter().getCustomParam("id");
        Long stdRsmId = Long.valueOf(obj.toString());
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        long mid = stdRsmDy.getLong("mid");
        String message = ResumeValidateHelper.stdRsmDeleteStateValidate(mid);
        if (HRStringUtils.isNotEmpty(message)) {
            getView().showErrorNotification(message);
            return;
        }
        this.init(mid+"");
    }

    private void init(String stdRsmId){
        // Fills the cur side first and only then builds the similar list, because filling the sus
        // side reads the cur key to decide whether the merge and cancel buttons are shown. Also
        // used to reload after a successful merge.
        clearBasicData("cur");
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(Long.parseLong(stdRsmId));
        fillResumeData(stdRsmDy, "cur");
        getSusList(Long.parseLong(stdRsmId));
    }
    /**
     * server回传接收返回值
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);


        // Closing without returned data is ignored.
        Object returnData = closedCallBackEvent.getReturnData();
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }

        String actionId = closedCallBackEvent.getActionId();
        Map<String, String> data = (Map<String, String>) returnData;
        // Only the merge form's callback, tagged merger in click, with state success triggers a
        // reload, using the stdrsmId it returns as the new cur record.
        if (HRStringUtils.equals(actionId, "merger") && HRStringUtils.equals(data.get("state"), "success")) {
            init(data.get("stdrsmId"));
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        String key = ((Control) source).getKey();

        // Both ids come from the hidden key fields written by fillResumeData: key for the cur
        // side, sus_key for the sus side.
        Object curId = getModel().getValue(getTitle("key", "cur"));
        Object susId = getModel().getValue(getTitle("key", "sus"));

        // The fold check comes first, so any key containing open or close, such as allopen or
        // cur_item_close, is a fold toggle and never reaches the action branches.
        if (key.contains("open") || key.contains("close")) {
            clickFlodDetails(key);
        } else if (HRStringUtils.equals(key, "mergercddt")) {
            // A non-empty validation message blocks the merge; otherwise the merge form opens with
            // a callback tagged merger, handled in closedCallBack.
            String message = ResumeValidateHelper.mergeSusValidate(curId, susId, getView());
            if (HRStringUtils.isNotEmpty(message)) {
                getView().showErrorNotification(message);
                return;
            }
            CloseCallBack callBack = new CloseCallBack(this, "merger");
            ResumeFormHelper.showMergeCandidate(getView(), curId, susId, callBack);

        } else if (HRStringUtils.equals(key, "cancelsus")) {
            // Validation here only decides whether to ask; the relation is removed in
            // confirmCallBack after the user agrees.
            String message = ResumeValidateHelper.cancelSusValidate(curId, susId, getView());
            if (HRStringUtils.isNotEmpty(message)) {
                getView().showErrorNotification(message);
            } else {
                cancleSus();
            }

        } else if (HRStringUtils.equals(key, "viewcddt")) {
            Long stdRsmId = Long.parseLong((getModel().getValue(getTitle("key", "cur"))) + "");
            // The cur side opens only if the data-level view check on its id passes.
            String validate = ResumeValidateHelper.viewStdRsmPermission(Long.valueOf(curId.toString()));
            if (HRStringUtils.isNotEmpty(validate)) {
                getView().showErrorNotification(validate);
                return;
            }
            TalentListServiceHelper.getInstance().formShowCandidate(stdRsmId, getView());
        } else if (HRStringUtils.equals(key, "sus_viewcddt")) {
            // The sus side uses the general permission check rather than the per-record check
            // applied to the cur side.
            if (!CheckPermissionHelper.getInstance().checkTstpmPermission()) {
                getView().showErrorNotification(ResManager.loadKDString("您没有该标准简历的查看权限", "SuspectedResumePlugin_10", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            Long stdRsmId = Long.parseLong((getModel().getValue(getTitle("key", "sus"))) + "");
            TalentListServiceHelper.getInstance().formShowCandidate(stdRsmId, getView());
        }
    }

    private void cancleSus() {
        // The confirm text uses the names currently shown, which are the masked forms when the
        // viewer lacks data permission; the callback id must match the one tested in
        // confirmCallBack.
        String curName = (getModel().getValue(getTitle("fullname", "cur"))) + "";
        String susName = (getModel().getValue(getTitle("fullname", "sus"))) + "";
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("callBackId_cancelsus", this);
        String confirmMessage = String.format(ResManager.loadKDString("确认取消候选人“%s”与“%s”的疑似关系吗？", "SuspectedResumePlugin_1", "tsc-tsirm-formplugin", new Object[0]), curName, susName);
        this.getView().showConfirm(confirmMessage, MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        int result = evt.getResult().getValue();
        // Any result other than Yes, including closing the dialog, ends the callback without
        // changes.
        if (result != MessageBoxResult.Yes.getValue()) {
            return;
        }
        if (HRStringUtils.equals(evt.getCallBackId(), "callBackId_cancelsus")) {
            long stdRsmId = Long.parseLong(getModel().getValue(getTitle("key", "cur")).toString());
            long similarId = Long.parseLong(getModel().getValue(getTitle("key", "sus")).toString());
            // The pair is validated again at confirmation time, since the data may have changed
            // while the dialog was open.
            String message = ResumeValidateHelper.cancelSusValidate(stdRsmId, similarId, getView());
            if (HRStringUtils.isNotEmpty(message)) {
                getView().showErrorNotification(message);
                return;
            }
            // After unSuspectStdRsm removes the relation, the similar list is rebuilt from the cur
            // id; if no similar record remains, getSusList returns noSusResume to the parent and
            // closes this form.
            DuplicateService service = new IDuplicateService("tsirm_stdrsm");
            service.unSuspectStdRsm(stdRsmId, similarId);
            getView().showSuccessNotification(ResManager.loadKDString("取消疑似成功", "SuspectedResumePlugin_2", "tsc-tsirm-formplugin", new Object[0]));
            getSusList(stdRsmId);
        }
    }

    private void clickFlodDetails(String key) {
        // Keys containing open write 0, all others 1. A key containing all sets every pair, one
        // containing work sets the work pair, and anything else the item pair, each pair covering
        // the cur_ and false_ flags together. For example cur_work_open writes 0 to both work
        // flags, while the plain key close used by fillResumeData writes 1 only to the item flags.
        String value = key.contains("open") ? "0" : "1";
        if (key.contains("all")) {
            getModel().setValue("cur_work_isflod", value);
            getModel().setValue("false_work_isflod", value);
            getModel().setValue("cur_item_isflod", value);
            getModel().setValue("false_item_isflod", value);
        } else if (key.contains("work")) {
            getModel().setValue("cur_work_isflod", value);
            getModel().setValue("false_work_isflod", value);
        } else {
            getModel().setValue("cur_item_isflod", value);
            getModel().setValue("false_item_isflod", value);
        }
    }

    private void getSusList(Long id) {
        // Rebuilds the grid of similar records for the given id and shows the first one on the sus
        // side. The list box is hidden when exactly one similar record exists; rows are labeled
        // with the localized prefix plus a 1-based number, so three records get suffixes 1, 2 and
        // 3.
        getModel().deleteEntryData("resumelist");
        List<Long> susIds = SimilarServiceHelper.querySimilarList(id);
        if (susIds.size() > 0) {
            clearBasicData("sus");
            Long stdRsmId = susIds.get(0);
            DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
            fillResumeData(stdRsmDy, "sus");
            getView().setVisible(susIds.size() == 1 ? Boolean.FALSE : Boolean.TRUE, new String[]{"suslist_box"});
            // Values are written through the row indexes returned by batch creation, so they land
            // in the rows just created.
            int[] rowIndex = getModel().batchCreateNewEntryRow("resumelist", susIds.size());
            EntryGrid resumelist = (EntryGrid) getControl("resumelist");
            resumelist.addRowClickListener(this);
            resumelist.selectRows(0);
            for (int i = 0; i < susIds.size(); i++) {
                String susName = ResManager.loadKDString("疑似标准简历","SuspectedResumePlugin_4", "tsc-tsirm-formplugin", new Object[0]) + (i + 1);
                getModel().setValue("susname", susName, rowIndex[i]);
                getModel().setValue("susid", susIds.get(i), rowIndex[i]);
            }
        } else {
            // An empty list means nothing is left to compare, so the parent receives noSusResume
            // and this form closes.
            getView().returnDataToParent("noSusResume");
            getView().close();
        }
    }

    private void fillResumeData(DynamicObject resData, String type) {
        // 初始化为折叠状态
        clickFlodDetails("close");
        //基础信息
        long stdRsmId = resData.getLong("mid");
        String message = ResumeValidateHelper.stdRsmDeleteStateValidate(stdRsmId);
        if (HRStringUtils.isNotEmpty(message)) {
            getView().showErrorNotification(message);
            return;
        }
        // An empty permission message means the viewer has data-level permission on this record;
        // together with the super-user check it decides masking and whether the detail sections
        // load.
        String permMessage = ResumeValidateHelper.viewStdRsmPermission(stdRsmId);
        // 是否有数据级权限
        boolean haveDataPermit = HRStringUtils.isEmpty(permMessage);
        // 黑名单
        judgeAndFillBlackList(stdRsmId, type);
        if (HRStringUtils.isNotEmpty(resData.getString("photo"))) {
            Image head = (Image) getControl(getTitle("image", type));
            head.setUrl(HRImageUrlUtil.getImageFullUrl(resData.getString("photo")));
        }

        // The hidden key field holds the record id that click, cancleSus and confirmCallBack later
        // read back for this side.
        setTextValue("key", stdRsmId + "", type, -1);
        setTextValue("gender", resData.getString("gender.name"), type, -1);

        // 最近任职城市
        DynamicObject rectWorkExp = StandardWorkExpDataHelper.queryRecentWorkExp(stdRsmId);
        // The city is filled only when a recent work experience with a city exists; otherwise the
        // placeholder set by clearBasicData remains.
        if (rectWorkExp != null) {
            DynamicObject city = (DynamicObject) rectWorkExp.get("city");
            if (city != null) {
                setTextValue("natreg", city.getString("name"), type, -1);
            }
        }

        // 无数据权限且非超级用户时脱敏显示
        String phone = (!haveDataPermit&&!TalentPoolMgtPermHelper.isSuperUser()) ? TalentPoolDeseUtil.replacePhoneX(resData.getString("phone")) : resData.getString("phone");
        // These masked values are also what cancleSus later puts into its confirm text.
        String email = (!haveDataPermit&&!TalentPoolMgtPermHelper.isSuperUser()) ? TalentPoolDeseUtil.replaceEmailX(resData.getString("email")) : resData.getString("email");
        String name = (!haveDataPermit&&!TalentPoolMgtPermHelper.isSuperUser()) ? TalentPoolDeseUtil.replacePartName(resData.getString("fullname")) : resData.getString("fullname");
        setTextValue("fullname", name, type, -1);
        setTextValue("phone", phone, type, -1);
        setTextValue("email", email, type, -1);
        // 比对信息
        if ((!haveDataPermit)&&!TalentPoolMgtPermHelper.isSuperUser()) {
            // Without data permission and super-user status, this fixed style value is applied to
            // the education, job and project panels, the recent application block and view button
            // are hidden, and the nopermit notice is shown; the else branch resets the style and
            // loads the details.
            String cStyle = "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgICB2aXNpYmlsaXR5OiBoaWRkZW47XG59In0=";
            updateCStyle(getTitle("flex_edu", type), cStyle);
            updateCStyle(getTitle("flex_job", type), cStyle);
            updateCStyle(getTitle("flex_pro", type), cStyle);
            getView().setVisible(Boolean.FALSE, new String[]{getTitle("rectjobdata", type), getTitle("viewcddt", type)});
            getView().setVisible(Boolean.TRUE, new String[]{getTitle("nopermit", type)});
        } else {
            getView().setVisible(Boolean.TRUE, new String[]{getTitle("viewcddt", type)});
            getView().setVisible(Boolean.FALSE, new String[]{getTitle("nopermit", type)});
            //应聘数据
            fillrectApplyData(stdRsmId, type);

            // 教育
            fillEduExper(stdRsmId, type);

            // 工作
            fillJobExper(stdRsmId, type);

            // 项目经验
            fillprojectExper(stdRsmId, type);
        }

        // Only the sus side sets the merge and cancel buttons, each shown only when its validator
        // returns null for the current pair; this relies on the cur key being set already.
        Object curId = getModel().getValue(getTitle("key", "cur"));
        Object susId = getModel().getValue(getTitle("key", "sus"));
        if (type.equals("sus")) {
            getView().setVisible(ResumeValidateHelper.mergeSusValidate(curId, susId, getView()) == null, new String[]{"mergercddt"});
            getView().setVisible(ResumeValidateHelper.cancelSusValidate(curId, susId, getView()) == null, new String[]{"cancelsus"});
        }
    }

    private void judgeAndFillBlackList(Long id, String type) {
        // Stores the flag as the string true or false in the page cache under blackState or
        // sus_blackState, toggles the side's black panel, and for a blacklisted record fills the
        // reason and the name of the blacklist record's modifier.
        Boolean isBlack = TalentListFunService.isStdRsmBlackList(id);
        getView().getPageCache().put(getTitle("blackState", type), isBlack.toString());
        getView().setVisible(isBlack, new String[]{getTitle("black", type)});
        if (isBlack) {
            DynamicObject blacklistDy = BlacklistDataHelper.loadSingle(id);
            getModel().setValue(getTitle("blackreason", type), blacklistDy.getString("blareason"));
            getModel().setValue(getTitle("blackmodifier", type), blacklistDy.getDynamicObject("modifier").getString("name"));
        }
    }

    private void fillrectApplyData(Long id, String type) {
        // Shows the recent application block and copies its three values; missing or empty ones
        // are skipped by setTextValue, so the blanks set by clearBasicData remain.
        getView().setVisible(Boolean.TRUE, new String[]{getTitle("rectjobdata", type)});
        Map<String, String> rectData = StdRsmSmlServiceHelper.getRectApplyData(id);
        setTextValue("rectjobdate", rectData.get("rectjobdate"), type, -1);
        setTextValue("rectjob", rectData.get("rectjob"), type, -1);
        setTextValue("rectjober", rectData.get("rectjober"), type, -1);
    }

    private String getTitle(String titleName, String type) {
        // The cur side uses the base key unchanged and any other type is prefixed, so (key, cur)
        // gives key and (key, sus) gives sus_key.
        return type.equals("cur") ? titleName : type + "_" + titleName;
    }


    private void updateCStyle(String title, String cStyle) {
        // Replaces the cstyles metadata of the given control; an empty string is passed elsewhere
        // to reset a panel after the permission style was applied.
        Map<String, Object> ctrl = new HashMap<>(16);
        ctrl.put("cstyles", cStyle);
        getView().updateControlMetadata(title, ctrl);
    }


    // 教育经历
    private void fillEduExper(Long id, String type) {
        // 进行重新展示
        updateCStyle(getTitle("flex_edu", type), "");
        // 删除已有数据
        getModel().deleteEntryData(getTitle("edu_entry", type));
        // 查数据
        List<DynamicObject> eduExperArr = StdRsmServiceHelper.getEntryDysOrdered("tsirm_stdeduexp", id); // was tstpm_stdeduexp, an entity no reader of the experiences has: the cards stayed empty
        // 进行渲染
        if (eduExperArr.size() > 0) {
            // Rows are created for every list entry up front; a null entry is skipped and leaves
            // its card empty.
            int[] rowIndex = getModel().batchCreateNewEntryRow(getTitle("edu_entry", type), eduExperArr.size());
            CardEntry cardEntry = (CardEntry) getView().getControl(getTitle("edu_entry", type));

            for (int i = 0; i < eduExperArr.size(); i++) {
                DynamicObject eduItem = eduExperArr.get(i);
                if (eduItem != null) {
                    String timeSlot = timeSlotHandle(eduItem);
                    setTextValue("edutimeslot", timeSlot, type,rowIndex[i]);

                    String lengthOfStudy = ResumeUtil.getFormativeDuration(eduItem.getDate("startdate"), eduItem.getDate("endingdate"));
                    setTextValue("lengthofstudy", lengthOfStudy, type,rowIndex[i]);

                    DynamicObject school = (DynamicObject) eduItem.get("schoolname");
                    if (school != null) {
                        // When the linked school's number equals this code, the free-text
                        // othschname is shown in place of the school name.
                        if (HRStringUtils.equals(school.getString("number"), "30000010_S")) {
                            setTextValue("schoolname", eduItem.getString("othschname"), type,rowIndex[i]);
                        } else {
                            setTextValue("schoolname", school.getString("name"), type,rowIndex[i]);
                        }
                    }

                    setTextValue("specialtyname", eduItem.getString("specialtyname"), type,rowIndex[i]);

                    DynamicObject education = (DynamicObject) eduItem.get("education");
                    if (education != null) {
                        setTextValue("education", education.getString("name"), type,rowIndex[i]);
                    }

                    // The guideline under a card is hidden only for the last entry, so with three
                    // entries cards one and two show it.
                    Boolean isShowGuide = i == eduExperArr.size() - 1 ? Boolean.FALSE : Boolean.TRUE;
                    cardEntry.setChildVisible(isShowGuide, rowIndex[i], new String[]{getTitle("edu_guideline", type)});
                }
            }
        }
    }

    // 工作经验
    private void fillJobExper(Long id, String type) {
        // 进行重新展示
        updateCStyle(getTitle("flex_job", type), "");
        // 删除已有数据
        getModel().deleteEntryData(getTitle("job_entry", type));
        // 查数据
        List<DynamicObject> jobExperArr = StdRsmServiceHelper.getEntryDysOrdered("tsirm_stdworkexp", id); // was tstpm_stdworkexp, an entity no reader of the experiences has: the cards stayed empty
        // 进行渲染
        if (jobExperArr.size() > 0) {
            int[] rowIndex = getModel().batchCreateNewEntryRow(getTitle("job_entry", type), jobExperArr.size());
            CardEntry cardEntry = (CardEntry) getView().getControl(getTitle("job_entry", type));

            for (int i = 0; i < jobExperArr.size(); i++) {
                DynamicObject jobItem = jobExperArr.get(i);
                if (jobItem != null) {
                    String timeSlot = timeSlotHandle(jobItem);
                    setTextValue("jobtimeslot", timeSlot, type,rowIndex[i]);

                    String lengthOfWork = ResumeUtil.getFormativeDuration(jobItem.getDate("startdate"), jobItem.getDate("endingdate"));
                    setTextValue("lengthofwork", lengthOfWork, type,rowIndex[i]);

                    setTextValue("companyname", jobItem.getString("companyname"), type,rowIndex[i]);

                    setTextValue("positionname", jobItem.getString("positionname"), type,rowIndex[i]);

                    setTextValue("workresponsibility", jobItem.getString("workresponsibility"), type,rowIndex[i]);

                    Boolean isShowGuide = i == jobExperArr.size() - 1 ? Boolean.FALSE : Boolean.TRUE;
                    cardEntry.setChildVisible(isShowGuide, rowIndex[i], new String[]{getTitle("job_guideline", type)});
                }

            }
            // The job button is shown only when at least one work entry exists; the project
            // section follows the same rule with probutton.
            getView().setVisible(Boolean.TRUE, new String[]{getTitle("jobbutton", type)});

        } else {
            getView().setVisible(Boolean.FALSE, new String[]{getTitle("jobbutton", type)});
        }
    }

    // 项目经验
    private void fillprojectExper(Long id, String type) {
        // 进行重新展示
        updateCStyle(getTitle("flex_pro", type), "");
        // 删除已有数据
        getModel().deleteEntryData(getTitle("pro_entry", type));
        // 查数据
        List<DynamicObject> projctExperArr = StdRsmServiceHelper.getEntryDysOrdered("tsirm_stdprjexp", id); // was tstpm_stdprjexp, an entity no reader of the experiences has: the cards stayed empty
        // 进行渲染
        if (projctExperArr.size() > 0) {
            int[] rowIndex = getModel().batchCreateNewEntryRow(getTitle("pro_entry", type), projctExperArr.size());
            CardEntry cardEntry = (CardEntry) getView().getControl(getTitle("pro_entry", type));

            for (int i = 0; i < projctExperArr.size(); i++) {
                DynamicObject projctItem = projctExperArr.get(i);
                if(projctItem != null){
                    String timeSlot = timeSlotHandle(projctItem);
                    setTextValue("protimeslot", timeSlot, type,rowIndex[i]);
                    String projectduration = ResumeUtil.getFormativeDuration(projctItem.getDate("startdate"), projctItem.getDate("endingdate"));
                    setTextValue("projectduration", projectduration, type,rowIndex[i]);

                    setTextValue("projectname", projctItem.getString("projectname"), type,rowIndex[i]);
                    setTextValue("projectjob", projctItem.getString("projectjob"), type,rowIndex[i]);
                    setTextValue("projectresp", projctItem.getString("projectresp"), type,rowIndex[i]);

                    Boolean isShowGuide = i == projctExperArr.size() - 1 ? Boolean.FALSE : Boolean.TRUE;
                    cardEntry.setChildVisible(isShowGuide, rowIndex[i], new String[]{getTitle("pro_guideline", type)});
                }

            }
            getView().setVisible(Boolean.TRUE, new String[]{getTitle("probutton", type)});

        } else {
            getView().setVisible(Boolean.FALSE, new String[]{getTitle("probutton", type)});
        }
    }

    // 处理时间轴
    private String timeSlotHandle(DynamicObject item){
        // Builds a period label from startdate and endingdate, keeping each value's text before
        // its first space; a null or empty value becomes the localized unknown word. For example a
        // start printing as 2020-01-01 00:00:00.0 and a null end give 2020-01-01, the localized
        // word for to, then the unknown word; if both are unknown, a single localized time-unknown
        // text is returned instead.
        String noVal = ResManager.loadKDString("未知", "SuspectedResumePlugin_5", "tsc-tsirm-formplugin", new Object[0]);
        String start = noVal;
        String end = noVal;
        Object startDate = item.get("startdate");
        Object endDate = item.get("endingdate");
        if (startDate != null){
            start = (HRStringUtils.isEmpty(startDate.toString())) ? noVal : startDate.toString().split(" ")[0];
        }
        if (endDate != null){
            end = (HRStringUtils.isEmpty(endDate.toString())) ? noVal :  endDate.toString().split(" ")[0];
        }
        if (HRStringUtils.equals(start, noVal) && HRStringUtils.equals(end, noVal)) {
            return ResManager.loadKDString("时间未知", "SuspectedResumePlugin_6", "tsc-tsirm-formplugin", new Object[0]);
        }
        return start + " " + ResManager.loadKDString("至", "SuspectedResumePlugin_7", "tsc-tsirm-formplugin", new Object[0]) + " " + end;
    }

    // 清空基础数据
    private void clearBasicData(String type) {
        // Resets one side to placeholders before new data is filled: default head image, fixed
        // placeholder texts for name, gender and work location, empty contact and application
        // fields, reset panel styles and no experience rows. This is needed because setTextValue
        // never overwrites with empty values.
        Image head = (Image) getControl(getTitle("image", type));
        head.setUrl("/images/pc/emotion/default_person_82_82.png");
        getModel().setValue(getTitle("fullname", type), "姓名未知");
        getModel().setValue(getTitle("gender", type), "性别未知");
        getModel().setValue(getTitle("natreg", type), "工作地点未知");
        getModel().setValue(getTitle("phone", type), "");
        getModel().setValue(getTitle("email", type), "");
        getModel().setValue(getTitle("rectjob", type), "");
        getModel().setValue(getTitle("rectjobdate", type), "");
        getModel().setValue(getTitle("rectjober", type), "");
        updateCStyle(getTitle("flex_edu", type), "");
        getModel().deleteEntryData(getTitle("edu_entry", type));
        updateCStyle(getTitle("flex_job", type), "");
        getModel().deleteEntryData(getTitle("job_entry", type));
        updateCStyle(getTitle("flex_pro", type), "");
        getModel().deleteEntryData(getTitle("pro_entry", type));
    }

    private void setTextValue(String titleName, String value, String type, int index) {
        // Null or empty inputs keep the current value. An index of -1 writes the header field; any
        // other index writes that entry row, as the experience cards do.
        if (HRStringUtils.isNotEmpty(value)) {
        	if(index == -1){
        		getModel().setValue(getTitle(titleName, type), value);
        	}else{
        		getModel().setValue(getTitle(titleName, type), value,index);
        	}
        }
    }
}
