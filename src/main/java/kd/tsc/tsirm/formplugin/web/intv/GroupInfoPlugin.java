/*
 * Fills an interview-group info form from custom parameters passed by the opening view. It loads
 * the group record by groupid, writes its index, time range and address or video fields, then
 * shows one card row per interviewer and embeds one tsirm_intvinfo child form per application-file
 * task. afterCreateNewData drives every step: setIntvGroupInfo runs before any task is queried,
 * buildIntverPanel gets the newest task per interviewer sorted by interviewer id, and
 * setFlexShowForm passes interviewStatus, intvorgfrm and pageId on to each child form. A missing
 * group or an empty task query returns early and leaves the later panels unfilled.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.util.FormShowUtils;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbs.common.utils.Num2ChUtils;

import org.springframework.util.CollectionUtils;

public class GroupInfoPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterCreateNewData(EventObject evt) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String interviewStatus = (String) customParams.get("interviewStatus");
        String intvOrgFrm = (String) customParams.get("intvorgfrm");
        String interviewMethod = (String) customParams.get("interviewmethod");
        // The cast needs the parameter to be a Long; any other numeric type throws
        // ClassCastException.
        Long groupid = (Long) customParams.get("groupid");
        DynamicObject intvGroupInfo = TsrbsHelper.selectById(groupid, "tsirm_intvgrouptpl");
        if (Objects.isNull(intvGroupInfo)) {
            return;
        }
        // The same intvgroup filter is reused for both the tsirm_intvtask and the
        // tsirm_appfiletask queries.
        QFilter qilter = new QFilter("intvgroup", "=", intvGroupInfo.getLong("id"));
        Optional.of(intvGroupInfo).ifPresent(intvGroup -> setIntvGroupInfo(intvGroup, intvOrgFrm, interviewMethod));
        List<DynamicObject> intvTaskList = TsrbsHelper.selectByFilter(qilter.toArray(), "tsirm_intvtask");
        if (CollectionUtils.isEmpty(intvTaskList)) {
            return;
        }
        List<DynamicObject> newIntvTaskList = new ArrayList<>();
        // Disabled tasks are dropped unless their status is "D". For example, enable "0" with
        // status "A" is removed, but enable "0" with status "D" is kept.
        intvTaskList.removeIf(intvTask -> "0".equals(intvTask.getString("enable")) && !"D".equals(intvTask.getString("taskstatus")));
        // Grouping by interviewer id keeps one task per interviewer, so an interviewer with
        // several tasks gets only one card. groupingBy never yields an empty group, so the
        // fallback in getNewIntvTaskByIntver is not reached from here.
        intvTaskList.stream().collect(Collectors.groupingBy(intvTask -> intvTask.getLong("interviewer.id")))
                .forEach((intverId, intvTasks) -> newIntvTaskList.add(getNewIntvTaskByIntver(intvTasks)));
        if (CollectionUtils.isEmpty(newIntvTaskList)) {
            return;
        }
        // The map's iteration order is unspecified, so sorting by interviewer id gives the cards a
        // repeatable order.
        List<DynamicObject> sortIntvTaskList = newIntvTaskList.stream().sorted(Comparator.comparingLong(intvTask -> intvTask.getDynamicObject("interviewer").getLong("id"))).collect(Collectors.toList());
        buildIntverPanel(sortIntvTaskList);
        List<DynamicObject> appFileIdList = TsrbsHelper.selectByFilter(qilter.toArray(), "tsirm_appfiletask");
        // The ids from the first query are used to reload the application-file tasks through
        // selectByIdList before the child forms are built.
        List<Long> idList = appFileIdList.stream().map(appFileId -> appFileId.getLong("id")).collect(Collectors.toList());
        Optional.of(TsrbsHelper.selectByIdList(idList, "tsirm_appfiletask"))
                .ifPresent(appFileTaskList -> setFlexShowForm(appFileTaskList, interviewStatus, intvOrgFrm));
    }

    private DynamicObject getNewIntvTaskByIntver(List<DynamicObject> intvTasks) {
        // Newest createtime comes first. A null createtime in a group with more than one task
        // throws NullPointerException in the reverse-order comparison.
        return intvTasks.stream().sorted(Comparator.comparing((DynamicObject intvTask) -> intvTask.getDate("createtime"), Comparator.reverseOrder()))
                .findFirst().orElseGet(DynamicObject::new);
    }

    private void setFlexShowForm(List<DynamicObject> appFileTaskList, String interviewStatus, String intvOrgFrm) {
        String pageId = (String) this.getView().getFormShowParameter().getCustomParam("pageId");
        for (int i = 0; i < appFileTaskList.size(); i++) {
            final Container flexPanel = this.getControl("intvinfoflex");
            // Each child form gets a distinct key made of the panel key plus the loop index, so
            // with key intvinfoflex, task 0 becomes intvinfoflex0 and task 1 becomes
            // intvinfoflex1.
            FormShowParameter showParameter = FormShowUtils.setFlexFormShow(flexPanel, flexPanel.getKey().concat(String.valueOf(i)), "tsirm_intvinfo");
            Map<String, Object> paramMap = new HashMap<>(16);
            paramMap.put("intvorgfrm", intvOrgFrm);
            paramMap.put("interviewStatus", interviewStatus);
            paramMap.put("pageId", pageId);
            // The child form finds its own record through key_appFileTask, which holds the id of
            // the i-th application-file task.
            paramMap.put("key_appFileTask", appFileTaskList.get(i).getLong("id"));
            showParameter.setCustomParams(paramMap);
            this.getView().showForm(showParameter);
        }
    }


    private void setIntvGroupInfo(DynamicObject intvGroupInfo, String intvOrgFrm, String interviewMethod) {
        // The index parameter is zero-based and is shown one-based in Chinese numerals. If the
        // parameter is absent, unboxing throws NullPointerException.
        int index = (Integer) this.getView().getFormShowParameter().getCustomParam("index");
        String startTime = IntvDateUtil.formatTime(intvGroupInfo.getLong("intvstarttime"), "HH:mm");
        // Only the end time is capped at MAX_SECOND_OF_DAY, so an end value past that bound still
        // formats as the day's last time.
        String endTime = IntvDateUtil.formatTime(intvGroupInfo.getLong("intvendtime") > IntvDateUtil.MAX_SECOND_OF_DAY.intValue() ? (long) IntvDateUtil.MAX_SECOND_OF_DAY.intValue() : intvGroupInfo.getLong("intvendtime"), "HH:mm");
        this.getModel().setValue("index", Num2ChUtils.toCH(index + 1));
        this.getModel().setValue("intvtime", startTime.concat("-").concat(endTime));
        // The flexpanelap3 area stays visible only when intvOrgFrm is "B".
        if (!"B".equals(intvOrgFrm)) {
            getView().setVisible(Boolean.FALSE, "flexpanelap3");
        }
        // Method "1010" keeps the address and room fields, "1040" keeps the two video addresses,
        // and any other value hides both areas.
        if ("1010".equals(interviewMethod)) {
            this.getView().setVisible(Boolean.FALSE, "videoflex");
            this.getModel().setValue("intvaddr",intvGroupInfo.getString("addressdetail.name"));
            this.getModel().setValue("intvroom",intvGroupInfo.get("interviewroom") );
        } else if ("1040".equals(interviewMethod)) {
            this.getView().setVisible(Boolean.FALSE, "interviewflex");
            this.getModel().setValue("intvervedioaddress",intvGroupInfo.get("intvervedioaddress") );
            this.getModel().setValue("candatevedioaddress", intvGroupInfo.get("candatevedioaddress"));
        } else {
            this.getView().setVisible(Boolean.FALSE, "interviewflex", "videoflex");
        }


    }


    public void buildIntverPanel(List<DynamicObject> intvTaskList) {
        // An empty list hides the reply section. afterCreateNewData never passes an empty list,
        // but other callers of this public method may.
        if (CollectionUtils.isEmpty(intvTaskList)) {
            getView().setVisible(Boolean.FALSE, "intverrelapyflex");
            return;
        }
        final CardEntry cardEntry = this.getView().getControl("entryentity");
        // Existing rows are cleared first so that a repeated call does not add duplicate cards.
        this.getModel().deleteEntryData("entryentity");
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < intvTaskList.size(); i++) {
            vs.set("intver1", intvTaskList.get(i).getString("interviewer.name"), i);
            vs.set("intverreply", getIntverReply(intvTaskList.get(i).getString("interveranswer")), i);
            // The forwarded-to name in intver2 is shown only for answer "D", and that branch needs
            // a non-null passedperson.
            if (!"D".equals(intvTaskList.get(i).get("interveranswer"))) {
                cardEntry.setChildVisible(false, i, "intver2");
            } else {
                vs.set("intver2", intvTaskList.get(i).getDynamicObject("passedperson").getString("name"), i);
            }
            // The last card hides its comma label so the names read as a comma-separated list.
            if (i == intvTaskList.size() - 1) {
                cardEntry.setChildVisible(false, i, "commalabel");
            }
        }
        ((AbstractFormDataModel) getModel()).batchCreateNewEntryRow("entryentity", vs);
    }

    /**
     * Codes "A" to "D" map to localized reply texts and any other code returns null. A null
     * argument throws NullPointerException in the String switch.
     */
    public String getIntverReply(String interverAnswer) {
        String intverReply = null;
        switch (interverAnswer) {
            case "A":
                intverReply = ResManager.loadKDString("未答复", "GroupInfoPlugin_0", "tsc-tsrbs-formplugin");
                break;
            case "B":
                intverReply = ResManager.loadKDString("接受", "GroupInfoPlugin_1", "tsc-tsrbs-formplugin");
                break;
            case "C":
                intverReply = ResManager.loadKDString("拒绝", "GroupInfoPlugin_2", "tsc-tsrbs-formplugin");
                break;
            case "D":
                intverReply = ResManager.loadKDString("转交给", "GroupInfoPlugin_3", "tsc-tsrbs-formplugin");
                break;
            default:
        }
        return intverReply;
    }
}
