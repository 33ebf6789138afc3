/*
 * Helpers for the interview-arrangement forms. They put empty-field hints on controls and show or
 * hide card-entry children, and they keep candidate lists and id lists as JSON text in each view's
 * page cache. They also push interview variables into open message-template pages. The page cache
 * is the shared state: setAppFileUser, setIds and setGroupAppFileUser write what the matching
 * getters later read back, and a getter called first returns an empty list. hideGroupHeader,
 * locationSwitch and hiddenEntryEle1 read the first row of "entryentity", so that row must exist.
 * updateVariable reads the candidate list kept under "intv_appfile" to build the arrangement
 * table.
 */
package kd.tsc.tsirm.formplugin.web.intv.arrangeintv;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.field.AdminDivisionEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMailCommonHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.entity.intv.AppfileUserForGroup;
import kd.tsc.tsirm.common.entity.intv.GroupAppfileUser;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewPageParamEntity;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.formplugin.web.intv.IntvCommonInfoEdit;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbs.common.utils.Num2ChUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no per-view data apart from the logger; every piece of form state lives in the page cache
 * of the view passed in, so one instance can serve any form.
 */
public class IntvCommonFun {
    private static final Log log = LogFactory.getLog(IntvCommonFun.class);
    /**
     * Shared instance through which the non-static helpers are reached, for example by
     * updateVariable.
     */
    public static final IntvCommonFun INSTANCE = new IntvCommonFun();
    /**
     * Page-cache key under which setAppFileUser writes the candidate list as JSON and
     * getAppFileUsers reads it back.
     */
    public final static String PARAM = "intv_appfile";

    /**
     * Pushes hint text onto six main-form controls; one chooseTip map is reused for three of them
     * because updateControlMetadata only reads it.
     */
    public static void setFieldEmptyTip(IFormView view) {
        Map<String, Object> inputTip = getEmptyEipInfo(ResManager.loadKDString("请输入", "ArgIntvBaseEdit_15", "tsc-tsirm-formplugin"));
        Map<String, Object> chooseTip = getEmptyEipInfo(ResManager.loadKDString("请选择", "ArgIntvBaseEdit_16", "tsc-tsirm-formplugin"));
        Map<String, Object> receptionTip = getEmptyEipInfo(ResManager.loadKDString("请输入接待人邮箱", "ArgIntvBaseEdit_17", "tsc-tsirm-formplugin"));
        Map<String, Object> ccPersoTip = getEmptyEipInfo(ResManager.loadKDString("请输入抄送人邮箱", "ArgIntvBaseEdit_18", "tsc-tsirm-formplugin"));
        view.updateControlMetadata("interviewtitle", inputTip);
        view.updateControlMetadata("interviewmethod", chooseTip);
        view.updateControlMetadata("interviewtheme", chooseTip);
        view.updateControlMetadata("interviewevl", chooseTip);
        view.updateControlMetadata("receptionist", receptionTip);
        view.updateControlMetadata("ccperson", ccPersoTip);
    }

    /**
     * Same pattern for the unified and per-candidate arrangement controls of the sub page, using
     * the generic input and choose hints.
     */
    public static void setSubPageFieldEmptyTip(IFormView view) {
        Map<String, Object> inputTip = getEmptyEipInfo(ResManager.loadKDString("请输入", "ArgIntvBaseEdit_15", "tsc-tsirm-formplugin"));
        Map<String, Object> chooseTip = getEmptyEipInfo(ResManager.loadKDString("请选择", "ArgIntvBaseEdit_16", "tsc-tsirm-formplugin"));
        view.updateControlMetadata("unifyintver", chooseTip);
        view.updateControlMetadata("unifyinterviewaddress", inputTip);
        view.updateControlMetadata("unifyinterviewroom", inputTip);
        view.updateControlMetadata("unifyintvtime", inputTip);
        view.updateControlMetadata("unifyduration", chooseTip);
        view.updateControlMetadata("halftime", inputTip);
        view.updateControlMetadata("intver", chooseTip);
        view.updateControlMetadata("interviewlocation", inputTip);
        view.updateControlMetadata("interviewroom", inputTip);
        view.updateControlMetadata("intvtime", inputTip);
        view.updateControlMetadata("intvdatetime", chooseTip);
        view.updateControlMetadata("groupduration", chooseTip);
    }

    /**
     * Used for collective interviews, where only the date-time and duration fields get hints;
     * "intvdatetime" gets the input hint here but the choose hint in setSubPageFieldEmptyTip.
     */
    public static void setCollectiveEmptyTip(IFormView view) {
        Map<String, Object> inputTip = getEmptyEipInfo(ResManager.loadKDString("请输入", "ArgIntvBaseEdit_15", "tsc-tsirm-formplugin"));
        Map<String, Object> chooseTip = getEmptyEipInfo(ResManager.loadKDString("请选择", "ArgIntvBaseEdit_16", "tsc-tsirm-formplugin"));
        view.updateControlMetadata("intvdatetime", inputTip);
        view.updateControlMetadata("groupduration", chooseTip);
    }

    /**
     * Builds the nested metadata shape {"item": {"emptytip": {"zh_CN": tipInfo}}}. Only the zh_CN
     * key is filled, so the hint is set for that locale alone. Each map is sized for its single
     * entry.
     */
    public static Map<String, Object> getEmptyEipInfo(String tipInfo){
        Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> itemMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> tipMap = Maps.newHashMapWithExpectedSize(1);
        tipMap.put("zh_CN", tipInfo);
        itemMap.put("emptytip", tipMap);
        fieldMap.put("item",itemMap);
        return fieldMap;
    }
    /**
     * Only card rows 0 and 1 are touched. With two or fewer candidates, the delete label on both
     * is hidden; with three or more, it is shown on both. Rows from index 2 on keep whatever
     * visibility they had.
     */
    public static void hideDeleteLabel(List<AppFileUser> linkedList, IFormView view, String entryKey, String delLabelKey) {
        CardEntry cardEntry = (CardEntry) view.getControl(entryKey);
        if (linkedList.size() <= 2) {
            cardEntry.setChildVisible(false, 0, delLabelKey);
            cardEntry.setChildVisible(false, 1, delLabelKey);
        } else {
            cardEntry.setChildVisible(true, 0, delLabelKey);
            cardEntry.setChildVisible(true, 1, delLabelKey);
        }
    }

    /**
     * Reads the JSON list from the page cache with Jackson. If the key is missing or empty, an
     * empty LinkedList comes back. If parsing fails, the error is logged and the empty list is
     * returned, so callers never get null.
     */
    public List<AppFileUser> getAppFileUsers(IFormView view) {
        ObjectMapper obj = new ObjectMapper();
        String appFileJson = view.getPageCache().get(PARAM);
        List<AppFileUser> linkedList = Lists.newLinkedList();
        if (HRStringUtils.isNotEmpty(appFileJson)) {
            try {
                // On success the result is the list Jackson builds, not the LinkedList created
                // above.
                linkedList = obj.readValue(appFileJson, new TypeReference<List<AppFileUser>>() {
                });
            } catch (IOException ioException) {
                log.error(ioException);
            }
        }
        return linkedList;
    }

    /**
     * Same read-and-fall-back logic as getAppFileUsers, but under a caller-chosen key and for a
     * plain list of ids, so it pairs with setIds under the same key.
     */
    public List<Long> getIds(IFormView view, String key) {
        ObjectMapper obj = new ObjectMapper();
        String appFileJson = view.getPageCache().get(key);
        List<Long> linkedList = Lists.newLinkedList();
        if (HRStringUtils.isNotEmpty(appFileJson)) {
            try {
                linkedList = obj.readValue(appFileJson, new TypeReference<List<Long>>() {
                });
            } catch (IOException ioException) {
                log.error(ioException);
            }
        }
        return linkedList;
    }

    /**
     * Maps each cached candidate to its application-file id in list order. For example, cached
     * users with ids 5 and 8 give [5, 8]. An empty or unreadable cache gives [].
     */
    public List<Long> getAppFileUsersIds(IFormView view) {
        return getAppFileUsers(view).stream().map(AppFileUser::getAppFileId).collect(Collectors.toList());
    }

    /**
     * Overwrites the whole cached list. If serialization fails, the error is only logged and the
     * cache keeps its previous value.
     */
    public void setAppFileUser(IFormView view, List<AppFileUser> linkedList) {
        ObjectMapper obj = new ObjectMapper();
        try {
            view.getPageCache().put(PARAM, obj.writeValueAsString(linkedList));
        } catch (JsonProcessingException e) {
            log.error(e);
        }
    }

    /**
     * Writer paired with getIds; the key must match the one later passed to getIds.
     */
    public void setIds(IFormView view, String key, List<Long> linkedList) {
        ObjectMapper obj = new ObjectMapper();
        try {
            view.getPageCache().put(key, obj.writeValueAsString(linkedList));
        } catch (JsonProcessingException e) {
            log.error(e);
        }
    }

    /**
     * Writes the grouped candidates under "groupAppfileUsers", the key getGroupAppFileUser reads.
     */
    public void setGroupAppFileUser(IFormView view, List<GroupAppfileUser> linkedList) {
        ObjectMapper obj = new ObjectMapper();
        try {
            view.getPageCache().put("groupAppfileUsers", obj.writeValueAsString(linkedList));
        } catch (JsonProcessingException e) {
            log.error(e);
        }
    }

    /**
     * Reader for the grouped list; a missing, empty or unreadable cache gives an empty list.
     */
    public List<GroupAppfileUser> getGroupAppFileUser(IFormView view) {
        ObjectMapper obj = new ObjectMapper();
        String appFileJson = view.getPageCache().get("groupAppfileUsers");
        List<GroupAppfileUser> linkedList = Lists.newLinkedList();
        if (HRStringUtils.isNotEmpty(appFileJson)) {
            try {
                linkedList = obj.readValue(appFileJson, new TypeReference<List<GroupAppfileUser>>() {
                });
            } catch (IOException ioException) {
                log.error(ioException);
            }
        }
        return linkedList;
    }

    /**
     * Returns true, meaning the deletion is refused, when some group on the group page holds
     * exactly one candidate whose id is in ids. For example, groups [[5],[6,7]] with ids [5] give
     * true and show the tip, while ids [6] give false. The tip is shown once, for the first such
     * group. Without a group page id in the main view cache, the result is false.
     */
    public boolean deleteHeaderValidator(IFormView opView, IFormView mainView, List<Long> ids) {
        String groupPageId = mainView.getPageCache().get("group_form_page_id");
        if (HRStringUtils.isNotEmpty(groupPageId)) {
            // The group page is looked up from opView by the page id the main view cached, so its
            // own page cache holds the groups.
            IFormView view = opView.getView(groupPageId);
            List<GroupAppfileUser> groupAppFileUser = getGroupAppFileUser(view);
            for (GroupAppfileUser groupAppfileUser : groupAppFileUser) {
                LinkedList<AppfileUserForGroup> headerList = groupAppfileUser.getAppfileUserForGroup();
                if (headerList.size() == 1) {
                    if (ids.contains(headerList.get(0).getAppFileId())) {
                        opView.showTipNotification(ResManager.loadKDString("该候选人为小组内唯一的候选人，不可删除",
                                "ArgIntvBaseEdit_21", "tsc-tsirm-formplugin"));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 为小组面试页面，按候选人信息分组的小组信息列表赋值
     * @param groupAppFileUser
     * @param model
     */
    public static void setGroupInfoByGroupAppFileUserList(List<GroupAppfileUser> groupAppFileUser, IDataModel model, IFormView view) {
        // Group i fills row i of the card entry, so the entry must already have at least as many
        // rows as there are groups.
        for (int i = 0; i < groupAppFileUser.size(); i++) {
            LinkedList<AppfileUserForGroup> groupHeader = groupAppFileUser.get(i).getAppfileUserForGroup();
            // The text Num2ChUtils.toCH gives for the 1-based number i+1 fills the %s of the
            // localized group-name template.
            String groupName = String.format(Locale.ROOT, ResManager.loadKDString("第%s组", "IntvBatchGroupEdit_0", "tsc-tsirm-formplugin"), Num2ChUtils.toCH(i + 1));
            model.setValue("groupname", groupName, i);
            model.setValue("totalnum", groupHeader.size(), i);
            // Clears all 20 id slots of the row to 0 before filling, so ids left from an earlier,
            // larger group do not stay behind; hideGroupHeader treats 0 as an empty slot.
            for (int j = 0; j < 20; j++) {
                model.setValue("groupappresid" + j, 0L, i);
            }
            for (int m = 0; m < groupHeader.size(); m++) {
                AppfileUserForGroup header = groupHeader.get(m);
                model.setValue("picturefield" + m, header.getPhoto(), i);
                model.setValue("username" + m, header.getName(), i);
                model.setValue("groupappresid" + m, header.getAppFileId(), i);
                // Sets "comboInit" to "1" in the page cache just for this setValue, and clears it
                // right after, so code reacting to the combo change can tell a fill from a user
                // edit.
                view.getPageCache().put("comboInit", "1");
                // The combo holds the 1-based group number as text; for example, every candidate
                // in row 0 gets "1".
                model.setValue("combo" + m, String.valueOf(i + 1), i);
                view.getPageCache().put("comboInit", "");
            }
        }
    }

    /**
     * Works on the sub-entry under the first "entryentity" row. For each group row it scans the 20
     * slots: empty slots get their header hidden, and filled slots get header, combo and delete
     * label shown.
     */
    public static void hideGroupHeader(IFormView view) {
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        DynamicObject dynamicObject = dataEntity.getDynamicObjectCollection("entryentity").get(0);
        DynamicObjectCollection group = dynamicObject.getDynamicObjectCollection("subentryentity");
        CardEntry cardEntry = (CardEntry) view.getControl("subentryentity");
        StringBuilder hideLabel = new StringBuilder();
        StringBuilder showLabel = new StringBuilder();
        for (int i = 0; i < group.size(); i++) {
            // Both builders are reset per row, so one group's labels never carry into the next.
            hideLabel.setLength(0);
            showLabel.setLength(0);
            int count = 0;
            // Last filled slot index; it is only used when exactly one slot is filled, where it is
            // that slot.
            int kNum = -1;
            for (int j = 0; j < 20; j++) {
                long appFileId = group.get(i).getLong("groupappresid" + j);
                if (appFileId == 0) {
                    hideLabel.append("cardgroupheader").append(j).append(",");
                } else {
                    // The combo and delete controls added here use j, the index of the current
                    // filled slot.
                    showLabel.append("cardgroupheader").append(j).append(",")
                            .append("cardentrycombo").append(j).append(",")
                            .append("groupdelap").append(j).append(",");
                    count++;
                    kNum = j;
                }
            }
            // A group with one candidate gets that candidate's combo and delete label hidden. For
            // example, slots [11, 0, ...] give count 1 and kNum 0, so cardentrycombo0 and
            // groupdelap0 are hidden.
            if (count == 1) {
                hideLabel.append("cardentrycombo").append(kNum).append(",")
                        .append("groupdelap").append(kNum).append(",");
            } else if (count == 2 && group.size() == 1) {
                hideLabel.append("cardentrycombo").append(0).append(",")
                        .append("groupdelap").append(0).append(",");
                hideLabel.append("cardentrycombo").append(1).append(",")
                        .append("groupdelap").append(1).append(",");
            }
            // The show call must come before the hide call, because keys such as cardentrycombo0
            // can be in both lists and the later hide has to win. split drops the trailing empty
            // piece left by the final comma.
            cardEntry.setChildVisible(true, i, showLabel.toString().split(","));
            cardEntry.setChildVisible(false, i, hideLabel.toString().split(","));
        }
    }

    /**
     * Hides the given children on every row of the top-level entry named by key.
     */
    public void hiddenEntryEle(IFormView view, String key, String[] delEle) {
        IDataModel model = view.getModel();
        CardEntry cardEntry = (CardEntry) view.getControl(key);
        DynamicObjectCollection dynamicObjectCollection = model.getDataEntity(true).getDynamicObjectCollection(key);
        for (int hideRowIndex = 0; hideRowIndex < dynamicObjectCollection.size(); hideRowIndex++) {
            cardEntry.setChildVisible(false, hideRowIndex, delEle);
        }
    }
    
    /**
     * 按 flag 控制分录中相关字段的显示，并设置行政区划与面试地点是否必录：flag 为 true 时不必录，为 false 时必录
     * @param view
     */
    public void locationSwitch(IFormView view, boolean flag) {
        // Row 0 of "entryentity" and every sub-entry row get the IntvCommonInfoEdit field sets
        // shown when flag is true and hidden when it is false. The required flag on administrative
        // division and location is the inverse of flag.
        IDataModel model = view.getModel();
        DynamicObjectCollection entryentity = model.getDataEntity(true).getDynamicObjectCollection("entryentity");
        DynamicObject dynamicObject = entryentity.get(0);
        DynamicObjectCollection group = dynamicObject.getDynamicObjectCollection("subentryentity");
        CardEntry cardEntry = (CardEntry) view.getControl("entryentity");
        cardEntry.setChildVisible(flag, 0, IntvCommonInfoEdit.S_1010_1);
        CardEntry subCardEntry = (CardEntry) view.getControl("subentryentity");
        for (int i = 0; i < group.size(); i++) {
            subCardEntry.setChildVisible(flag, i, IntvCommonInfoEdit.S_1010);
        }
        AdminDivisionEdit adminDivisionEdit = (AdminDivisionEdit) view.getControl("admindivision");
        if (flag) {
            adminDivisionEdit.setMustInput(false);
            TextEdit textEdit = (TextEdit) view.getControl("interviewlocation");
            textEdit.setMustInput(false);
        } else {
            adminDivisionEdit.setMustInput(true);
            TextEdit textEdit = (TextEdit) view.getControl("interviewlocation");
            textEdit.setMustInput(true);
        } 
    }

    /**
     * Unlike hiddenEntryEle, the row count comes from the entry named key under the first
     * "entryentity" row, since that is where the sub-entry lives.
     */
    public void hiddenEntryEle1(IFormView view, String key, String[] delEle) {
        IDataModel model = view.getModel();
        CardEntry cardEntry = (CardEntry) view.getControl(key);
        // 子分录位于第一行 entryentity 之下
        DynamicObjectCollection dynamicObjectCollection = model.getDataEntity(true).getDynamicObjectCollection("entryentity").get(0)
                .getDynamicObjectCollection(key);
        for (int hideRowIndex = 0; hideRowIndex < dynamicObjectCollection.size(); hideRowIndex++) {
            cardEntry.setChildVisible(false, hideRowIndex, delEle);
        }
    }

    /**
     * Sends the custom control a one-entry map; a null or empty value is sent as an empty string.
     * It then shows "intv_intersect_cale" whatever customapKey was.
     */
    public void setIntvCustomapData(IFormView view, String customapKey, String paramKey, String paramValue) {
        CustomControl customcontrol = (CustomControl) view.getControl(customapKey);
        Map customParam = new HashMap();
        customParam.put(paramKey, HRStringUtils.isEmpty(paramValue) ? "" : paramValue);
        customcontrol.setData(customParam);
        view.setVisible(Boolean.TRUE, new String[]{"intv_intersect_cale"});
    }

    /**
     * 【公共】修改变量值，并传递消息模板服务
     * @param parentView
     * @param dataEntity
     */
    public void updateVariable(IFormView parentView, DynamicObject dataEntity) {
        // One variable map is shared by the candidate, interviewer and receptionist updates and
        // grows as each block runs, so the order of the blocks matters. For example, the candidate
        // video address put in the first block stays in the map for the interviewer block when the
        // interviewer address is blank.
        Map<String, Object> variableInfoMap = Maps.newHashMapWithExpectedSize(16);
        variableInfoMap.put("intverviewanswer", ResManager.loadKDString("答复", "IntvMailHelper_28", "tsc-tsirm-business"));
        variableInfoMap.put("logintsivpurl", ResManager.loadKDString("登录人人面试官", "IntvMailHelper_55", "tsc-tsirm-business"));
        // 面试官
        DynamicObjectCollection intverHr = dataEntity.getDynamicObjectCollection("intver");
        if (!intverHr.isEmpty()) {
            // Only the first interviewer's name goes into the variable.
            String hrName = intverHr.get(0).getDynamicObject("fbasedataid").getString("name");
            variableInfoMap.put("interviewername", hrName);
        } else {
            variableInfoMap.put("interviewername", "");
        }
        // 面试地点：国家、城市、详细地址、房间
        DynamicObject addressDetail = dataEntity.getDynamicObject("addressdetail");
        String room = dataEntity.getString("interviewroom");
        // Country, city, detail address and room are each passed through
        // IntvVariableInfoHelper.handel and joined in that order; without an address object, the
        // room is left out too.
        if (!Objects.isNull(addressDetail)) {
            String country = addressDetail.getString("country.name");
            String city = addressDetail.getString("city.name");
            String detailaddr = addressDetail.getString("detailaddr.name");
            variableInfoMap.put("interviewlocation", IntvVariableInfoHelper.handel(country) + IntvVariableInfoHelper.handel(city) + IntvVariableInfoHelper.handel(detailaddr) + IntvVariableInfoHelper.handel(room));
        } else {
            variableInfoMap.put("interviewlocation", "");
        }
        // 面试时间
        Date intvDate = dataEntity.getDate("intvdatetime");
        String groupDuration = dataEntity.getString("groupduration");
        // The time variable stays empty unless both a date and a non-blank duration are present;
        // with one argument, isNoneBlank behaves like isNotBlank.
        if (Objects.isNull(intvDate) || !StringUtils.isNoneBlank(groupDuration)) {
            variableInfoMap.put("interviewtime", "");
        } else {
            variableInfoMap.put("interviewtime", IntvDateUtil.msgIntvDate(intvDate, groupDuration));
        }
        // containsProperty guards entity types that lack the video-address fields, giving an empty
        // string instead.
        String intverVedioAddress = dataEntity.containsProperty("intvervedioaddress") ? dataEntity.getString("intvervedioaddress") : "";
        String candateVedioAddress = dataEntity.containsProperty("candatevedioaddress") ? dataEntity.getString("candatevedioaddress") : "";

        // 修改候选人消息模板
        String appfileMsg = parentView.getPageCache().getBigObject(CfgMsgRecvType.CANDIDATE.getBaseDataId());
        if(HRStringUtils.isNotEmpty(appfileMsg)){
            String appfileMsgPageId = JSON.parseObject(appfileMsg,InterviewPageParamEntity.class).getMsgPageId();
            if(HRStringUtils.isNotEmpty(appfileMsgPageId)){
                IFormView appfileMsgView = parentView.getView(appfileMsgPageId);
                if (StringUtils.isNotBlank(candateVedioAddress)) {
                    variableInfoMap.put("interviewvediolocation", candateVedioAddress);
                }
                // The candidate template gets the map as it stands at this point, without an
                // arrangement table.
                CfgMessageService.updateVariable(appfileMsgView, variableInfoMap);
            }
        }

        // 修改面试官消息模板
        String interviewMsg = parentView.getPageCache().getBigObject(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        if(HRStringUtils.isNotEmpty(interviewMsg)){
            String interviewMsgPageId = JSON.parseObject(interviewMsg,InterviewPageParamEntity.class).getMsgPageId();
            if(HRStringUtils.isNotEmpty(interviewMsgPageId)) {
                IFormView interviewMsgView = parentView.getView(interviewMsgPageId);
                if (StringUtils.isNotBlank(intverVedioAddress)) {
                    variableInfoMap.put("interviewvediolocation", intverVedioAddress);
                }
                //处理变量
                List<Long> appFileUsersIds = INSTANCE.getAppFileUsersIds(parentView);
                // The arrangement table is only built when candidates are cached, and from the
                // first candidate alone.
                if (!appFileUsersIds.isEmpty()) {
                    // The message view's custom parameters are merged with the variables and the
                    // interview method to form the input for the table.
                    Map<String, Object> mailMap= interviewMsgView.getFormShowParameter().getCustomParams();
                    // 获得面试方式
                    mailMap.putAll(variableInfoMap);
                    // Needs at least one "tsirm_intvroundentry" row with an interview method set;
                    // the name comes from row 0.
                    String interviewMethodName = parentView.getModel().getDataEntity(true).getDynamicObjectCollection("tsirm_intvroundentry")
                            .get(0).getDynamicObject("interviewmethod").getString("name");
                    mailMap.put("interviewmethod",interviewMethodName);
                    variableInfoMap.put("interviewarrangelist", IntvMailCommonHelper.assemblyOneInterviewerTable4Preview(AppFileDataHelper.queryAppFileById(appFileUsersIds.get(0)), mailMap));
                }
                CfgMessageService.updateVariable(interviewMsgView, variableInfoMap);
            }
        }

        // 修改接待人消息模板
        String receiverMsg = parentView.getPageCache().getBigObject(CfgMsgRecvType.RECEIVER.getBaseDataId());
        // Same flow as the interviewer block, but the video location is taken from the candidate
        // address, and a table built here replaces the one from the interviewer block.
        if(HRStringUtils.isNotEmpty(receiverMsg)){
            String receptionistMsgPageId = JSON.parseObject(receiverMsg,InterviewPageParamEntity.class).getMsgPageId();
            if(HRStringUtils.isNotEmpty(receptionistMsgPageId)){
                IFormView receptionistMsgView = parentView.getView(receptionistMsgPageId);
                if (StringUtils.isNotBlank(candateVedioAddress)) {
                    variableInfoMap.put("interviewvediolocation", candateVedioAddress);
                }
                List<Long> appFileUsersIds = INSTANCE.getAppFileUsersIds(parentView);
                if (!appFileUsersIds.isEmpty()) {
                    Map<String, Object> mailMap = receptionistMsgView.getFormShowParameter().getCustomParams();
                    // 获得面试方式
                    mailMap.putAll(variableInfoMap);
                    String interviewMethodName = parentView.getModel().getDataEntity(true).getDynamicObjectCollection("tsirm_intvroundentry")
                            .get(0).getDynamicObject("interviewmethod").getString("name");
                    mailMap.put("interviewmethod",interviewMethodName);
                    variableInfoMap.put("interviewarrangelist", IntvMailCommonHelper.assemblyOneInterviewerTable4Preview(AppFileDataHelper.queryAppFileById(appFileUsersIds.get(0)), mailMap));
                }
                CfgMessageService.updateVariable(receptionistMsgView, variableInfoMap);
            }
        }
    }
}
