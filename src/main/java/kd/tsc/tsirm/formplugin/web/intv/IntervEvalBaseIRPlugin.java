/*
 * Backs a card-entry form that lists the interview evaluations of one application as one card row
 * per app file task, with per-interview action buttons on each row. afterCreateNewData loads
 * evaluation rows through dbResult, groups them by appfiletask, orders the groups by interview
 * time and writes each group into a row through setDataModel. registerListener wires the fixed
 * buttons and their digit-suffixed copies to click. click opens the evaluation page or asks for
 * confirmation, and writes its context into the page cache. confirmCallBack and closedCallBack
 * read that context back and refresh, so they depend on click having run first; subclasses supply
 * buttonShow, which afterBindData calls.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Lists;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.intv.service.IntervEvalHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvDetailUtil;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbs.common.enums.SignStatusEnum;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

abstract class IntervEvalBaseIRPlugin extends HRDynamicFormBasePlugin implements ClickListener {
    private static final Log logger = LogFactory.getLog(IntervEvalBasePlugin.class);
    /**
     * Used only as the initial capacity of the maps and lists built here.
     */
    private static final int MAPCOUNT = 16;
    /**
     * Upper bound (exclusive) of the numeric suffixes setButtonKey appends, so suffixes run 0 to
     * 9.
     */
    private static final int BUTTONKEYSIZE = 10;
    private static final String TSRBS_FORMPLUGIN = "tsc-tsrbs-formplugin";
    /**
     * Field keys that setDataModel renames with the evaluation's position for the second and later
     * evaluations of a group.
     */
    private static final Set<String> INTEVALKEYS = new HashSet<>(MAPCOUNT);
    private static final String BUTTON_CANCLE = "cancelIntv";
    /**
     * Rebuilt by setButtonKey; holds every suffixed button key that gets a click listener.
     */
    private Set<String> BUTTON_KEY = new HashSet<>();

    static {
        INTEVALKEYS.add("intver");
        INTEVALKEYS.add("intvcontent");
        INTEVALKEYS.add("invtevlsts");
        INTEVALKEYS.add("intvevlrslt");
        INTEVALKEYS.add("intvevltime");
        INTEVALKEYS.add("generpeople");
        INTEVALKEYS.add("intervpk");
        INTEVALKEYS.add("interviewevl");
        INTEVALKEYS.add("handlestatus");
        INTEVALKEYS.add("currentpermiss");
    }


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Must run before the loop below, because the set starts empty and only setButtonKey fills
        // it.
        setButtonKey();

        Button insteadButton = getView().getControl("insteadbutton");
        insteadButton.addClickListener(this);
        Button uninsteadButton = getView().getControl("uninsteadbutton");
        uninsteadButton.addClickListener(this);
        Button urgeButton = getView().getControl("urgebutton");
        urgeButton.addClickListener(this);
        Button urarrivedButton = getView().getControl("unarrived");
        urarrivedButton.addClickListener(this);
        Button viewBtn = getView().getControl("viewbtn");
        viewBtn.addClickListener(this);
        for (String key : BUTTON_KEY) {
            // Each of the 50 suffixed keys, such as "urgebutton3", is passed to the inherited
            // addClickListeners.
            addClickListeners(key);
        }

    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String sourceKey = source.getKey();

        // Any digit in the key keeps only its last character as the slot suffix, so "urgebutton3"
        // gives "3" while "urgebutton" gives "" and reads the unsuffixed fields.
        if (hasDigit(sourceKey)) {
            sourceKey = sourceKey.substring(sourceKey.length() - 1);
            if ("0".equals(sourceKey)) {
                sourceKey = "0";
            }
        } else {
            sourceKey = "";
        }
        // The clicked card row picks which task's interview fields are read below.
        int currentIndex = getModel().getEntryCurrentRowIndex("myfieldcontainer");

        // The interview primary key is read at the clicked row; a missing value throws on
        // toString.
        String intevPk = getModel().getValue("intervpk" + sourceKey, currentIndex).toString();
        String interviewevl = getModel().getValue("interviewevl" + sourceKey).toString();
        // The left flag marks an interview that may still be edited or marked absent; otherwise
        // the right flag chooses between the "interview ended" and "already evaluated" messages
        // below.
        Pair<Boolean, Boolean> flag = IntervEvalHelper.selectIntvStateByPk(intevPk);
        // Row 2 gives "_2"; both callbacks test for the leading "_" to know a card row was
        // clicked.
        String index = "_" + currentIndex;


        getPageCache().put("myfieldcontainer", index);
        getPageCache().put("intvIndex", sourceKey);
        // Parsed with Long.valueOf, so a non-numeric appfiletask value throws here, before any
        // branch runs.
        Long appFileTaskId = Long.valueOf(getView().getModel().getValue("appfiletask").toString());
        // Checked before the state flag, so viewing opens read-only whatever the interview state.
        if (source.getKey().contains("viewbtn")) {
            QuestionnaireHelper.showTsirmIntvEvlPage(intevPk, interviewevl, "view", this.getClass().getName(),
                    getView(), null, "tsirm_intvevl");
        } else if (flag.getLeft()) {
            // Both button kinds open the evaluation page in edit mode, with this plugin's class
            // name passed to the page.
            if (source.getKey().contains("insteadbutton") || source.getKey().contains("uninsteadbutton")) {
                QuestionnaireHelper.showTsirmIntvEvlPage(intevPk, interviewevl, "edit", this.getClass().getName(),
                        getView(), null, "tsirm_intvevl");
            }
            if (source.getKey().contains("unarrived")) {

                // Cached because confirmCallBack runs later and cannot see these locals.
                getPageCache().put("appFileTaskId", String.valueOf(appFileTaskId));
                getPageCache().put("intevPk", intevPk);

                // The callback id "unarrived" is what confirmCallBack matches to update the
                // sign-in status.
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("unarrived");
                getView().showConfirm(ResManager.loadKDString("是否确定标记候选人未到场？", "IntvTemplatePlugin_4",
                        TSRBS_FORMPLUGIN, new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
            }
        } else {
            if (source.getKey().contains("unarrived")) {
                // In this branch the callback id is the row index such as "_2", which
                // confirmCallBack only uses to refresh.
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(index, this);
                getPageCache().put("pkValue", intevPk);
                if (flag.getRight()) {
                    getView().showConfirm(ResManager.loadKDString("该面试已结束,不可标记未到场", "IntvTemplatePlugin_4",
                            TSRBS_FORMPLUGIN, new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
                } else {
                    getView().showConfirm(ResManager.loadKDString("该面试评价信息已被评价,不可标记未到场", "IntvTemplatePlugin_4",
                            TSRBS_FORMPLUGIN, new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
                }

            }
            // Every click that reaches this branch also gets a "cannot repeat the operation"
            // confirmation, worded by the right flag.
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(index, this);
            getPageCache().put("pkValue", intevPk);
            if (flag.getRight()) {
                getView().showConfirm(ResManager.loadKDString("该面试已结束,不能重复操作", "IntvTemplatePlugin_4",
                        TSRBS_FORMPLUGIN, new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
            } else {
                getView().showConfirm(ResManager.loadKDString("该面试评价信息已被评价,不能重复操作", "IntvTemplatePlugin_4",
                        TSRBS_FORMPLUGIN, new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
            }
        }


    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();


        // Acts only when the user accepted the dialog that click opened with id "unarrived".
        if (MessageBoxResult.Yes.equals(result) && ("unarrived").equals(messageBoxClosedEvent.getCallBackId())) {

            String appFileTaskId = getPageCache().get("appFileTaskId");
            String intevPk = getPageCache().get("intevPk");
            // The state is read again because it may have changed since the click; the absence is
            // only recorded while the left flag still holds.
            Pair<Boolean, Boolean> flag = IntervEvalHelper.selectIntvStateByPk(intevPk);
            if (flag.getLeft()) {
                DynamicObject appFileTask = TsrbsHelper.selectById(Long.valueOf(appFileTaskId), "tsirm_appfiletask");
                // Loads the task by the cached id and sets its sign-in status to the UN_READY
                // code.
                IntvDetailUtil.updateSignInStatus(appFileTask, SignStatusEnum.UN_READY.getCode());
            } else if (flag.getRight()) {
                getView().showTipNotification(ResManager.loadKDString("该面试已结束,不可标记未到场",
                        "CancelIntvConfirmMessagePlugin_4", TSRBS_FORMPLUGIN, new Object[0]));
            } else {
                getView().showTipNotification(ResManager.loadKDString("该面试评价信息已被评价,不可标记未到场",
                        "CancelIntvConfirmMessagePlugin_4", TSRBS_FORMPLUGIN, new Object[0]));
            }
            // Refreshes the form whether or not the status was updated.
            getView().invokeOperation("refresh");
        }
        String intervPk = getPageCache().get("pkValue");
        String currentIndex = getPageCache().get("myfieldcontainer");
        // Any accepted dialog after a card-row click refreshes as well, since click caches the "_"
        // index before every branch.
        if (StringUtils.isNotBlank(currentIndex) && StringUtils.startsWith(currentIndex, "_") && MessageBoxResult.Yes.equals(result)) {
            getView().invokeOperation("refresh");
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String myfieldcontainerIndex = getPageCache().get("myfieldcontainer");
        String intvIndex = getPageCache().get("intvIndex");
        // Without a cached "_" row index the form is just refreshed.
        if (StringUtils.isNotBlank(myfieldcontainerIndex) && StringUtils.startsWith(myfieldcontainerIndex, "_")) {
            String i = StringUtils.substringAfter(myfieldcontainerIndex, "_");
            Map returnData = (Map) closedCallBackEvent.getReturnData();
            // Acts only when the closed page returned a non-empty map whose "change" entry is
            // true.
            if (MapUtils.isNotEmpty(returnData) && MapUtils.getBoolean(returnData, "change")) {
                String interviewcontent = MapUtils.getString(returnData, "interviewcontent");
                Date time = (Date) MapUtils.getObject(returnData, "interviewevaluationtime");
                String intvevlrslt = MapUtils.getString(returnData, "intvevlrslt");
                String intvsts = MapUtils.getString(returnData, "intvsts");
                String interviewstatus = MapUtils.getString(returnData, "interviewstatus");
                String formate = HRDateTimeUtils.format(time, "yyyy-MM-dd HH:mm:ss");
                String currentUserName = IntervEvalHelper.getCurrentUserName();
                String chName = IntervEvalHelper.geti18nStr(currentUserName);
                // Success is shown on the parent view, and the pending actions are sent to it
                // before this form refreshes.
                getView().getParentView().showSuccessNotification(ResManager.loadKDString("保存成功",
                        "IntvTemplatePlugin_3", TSRBS_FORMPLUGIN, new Object[0]));
                getView().sendFormAction(getView().getParentView());
                getView().invokeOperation("refresh");

            }
        } else {
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        String param = (String) getView().getFormShowParameter().getCustomParam("applicationid");
        // dbResult returns an empty list, never null, when the applicationid parameter is blank or
        // loading fails.
        List<Map<String, Object>> mapList = dbResult(param);
        Optional<List<Map<String, Object>>> mapList1 = Optional.of(mapList);
        if (mapList1.isPresent()) {
            List<Map<String, Object>> list = mapList1.get();
            // With no evaluations the label shows the "no interview data" text and no rows are
            // created below.
            if (list.size() == 0) {                //暂无面试数据
                Label label = getView().getControl("labelap2");
                label.setText(ResManager.loadKDString("暂无面试数据", "IntvTemplatePlugin_5", TSRBS_FORMPLUGIN, new Object[0]));
            }
        }
        CardEntry cardEntry = getView().getControl("myfieldcontainer");
        List<Control> controls = cardEntry.getControls();
        // Groups evaluations by appfiletask, giving one card row per task. Both the lookup and the
        // store use String.valueOf of the task value.
        Map<String, List<Map<String, Object>>> map1 = new HashMap(MAPCOUNT);
        for (Map<String, Object> map2 : mapList) {
            List<Map<String, Object>> mapList2 = map1.get(String.valueOf(map2.get("appfiletask")));
            if (null == mapList2) {
                mapList2 = new ArrayList<>(MAPCOUNT);
            }
            mapList2.add(map2);
            map1.put(String.valueOf(map2.get("appfiletask")), mapList2);
        }


        // Rows are built only when at least one task group exists.
        Optional.of(map1).filter(maps -> maps.size() > 0).ifPresent(map -> {
            IDataModel dataModel = getModel();
            // One card row is created for each task group, in a single call.
            dataModel.batchCreateNewEntryRow("myfieldcontainer", map.size());
            int index = 0;
            Map<String, Object> orderMap = new HashMap<>(MAPCOUNT);
            List<Map<String, Object>> orderMapList = new ArrayList<>(MAPCOUNT);
            // Each orderMap holds one entry: a task key mapped to the first evaluation of its
            // group, which is what the sort compares.
            for (Map.Entry<String, List<Map<String, Object>>> entry : map1.entrySet()) {
                orderMap = new HashMap<>(MAPCOUNT);
                orderMap.put(entry.getKey(), entry.getValue().get(0));
                orderMapList.add(orderMap);
            }
            // Sorts groups newest first by the first evaluation's intvtime in "yyyy-MM-dd
            // HH:mm:ss" form; a parse failure or missing value is logged and that pair compares as
            // equal.
            orderMapList.sort((o1, o2) -> {
                int compareResult = 0;
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String intvtime1 = "";
                    for (Map.Entry<String, Object> entry : o1.entrySet()) {
                        Map<String, Object> intvMap = (Map) o1.get(entry.getKey());
                        intvtime1 = intvMap.get("intvtime").toString();
                    }
                    String intvtime2 = "";
                    for (Map.Entry<String, Object> entry : o2.entrySet()) {
                        Map<String, Object> intvMap = (Map) o2.get(entry.getKey());
                        intvtime2 = intvMap.get("intvtime").toString();
                    }
                    Date date1 = simpleDateFormat.parse(intvtime1);
                    Date date2 = simpleDateFormat.parse(intvtime2);
                    compareResult = date2.compareTo(date1);
                } catch (Exception e) {
                    logger.error("IntervEvalBasePlugin.afterCreateNewData.error", e);
                }
                return compareResult;
            });
            // Rows are filled in sorted order, so row 0 receives the group with the latest
            // interview time.
            for (Map<String, Object> orMap : orderMapList) {
                for (Map.Entry<String, Object> entry : orMap.entrySet()) {
                    String orderKey = entry.getKey();
                    List<Map<String, Object>> orderValue = map1.get(orderKey);
                    // Caches the group size under the task key plus "interCount"; a task with
                    // three evaluations stores "3", which buttonShow can read from the same page
                    // cache.
                    getPageCache().put(orderKey + "interCount", String.valueOf(orderValue.size()));
                    int finalI = index;
                    // Every control of the card entry is offered every evaluation of the group for
                    // the current row.
                    controls.forEach(control -> setDataModel(control, orderValue, dataModel, finalI));
                    index++;
                }
            }
        });

    }

    /**
     * True when the text contains at least one digit anywhere, e.g. "intver2" but not "intver".
     */
    public boolean hasDigit(String content) {
        boolean flag = false;
        String REGEXP = ".*\\d+.*";
        Pattern pattern = Pattern.compile(REGEXP);
        Matcher matcher = pattern.matcher(content);
        if (matcher.matches()) {
            flag = true;
        }
        return flag;
    }

    private void setDataModel(Control control, List<Map<String, Object>> rmap, IDataModel dataModel, int finalI) {
        // Walks the group's evaluations in order; controls other than TextEdit are ignored on
        // every pass.
        for (int i = 0; i < rmap.size(); i++) {
            if ((control instanceof TextEdit)) {
                String oringnkey = control.getKey();
                // Digit-suffixed controls are not matched directly; they are filled when an
                // unsuffixed key is renamed below.
                if (hasDigit(oringnkey)) {
                    return;
                }
                // Values are cast to String, so a non-String value under this key throws
                // ClassCastException.
                String value = (String) rmap.get(i).get(oringnkey);
                // "generpeople" is shown through geti18nStr, while "generpeoplenew" takes the raw
                // "generpeople" value.
                if (HRStringUtils.equals(oringnkey, "generpeople")) {
                    value = IntervEvalHelper.geti18nStr(value);
                }
                if (HRStringUtils.equals(oringnkey, "generpeoplenew")) {
                    value = (String) rmap.get(i).get("generpeople");
                }
                if (HRStringUtils.equals(oringnkey, "intvcontent")) {
                    if (HRStringUtils.isEmpty(value)) {
                        value = "";
                    }
                }
                // For the second evaluation (i = 1), "intvcontent" becomes "intvcontent1"; keys
                // outside INTEVALKEYS keep their name, so the last evaluation's value wins for
                // them.
                if (i != 0) {
                    if (INTEVALKEYS.contains(oringnkey)) {
                        oringnkey = control.getKey() + i;
                    }
                }
                String vedioaddress = (String) rmap.get(i).get("intvervedioaddress");
                // Applies to any key containing "intvaddress", including renamed keys.
                if (oringnkey.contains("intvaddress")) {
                    // A video address, when present and non-empty, overrides the interview
                    // address.
                    if (vedioaddress != null && !Objects.equals(vedioaddress, "")) {
                        value = vedioaddress;
                    }
                }
                // Writes to the card row chosen by afterCreateNewData, not to the current row.
                dataModel.setValue(oringnkey, value, finalI);
            }
        }
    }

    /**
     * First numeric suffix used by setButtonKey.
     */
    private static final int BUTTONINDEX = 0;
    private static final List<String> TOADDBUTTONKEY;

    static {
        // Base keys of the per-slot buttons; setButtonKey combines each with every suffix.
        TOADDBUTTONKEY = new ArrayList<>(
                Arrays.asList(new String[]{"insteadbutton", "uninsteadbutton", "urgebutton", "unarrived", "viewbtn"}));
    }

    private void setButtonKey() {
        // Clearing first keeps the set to exactly 5 × 10 = 50 keys, from "insteadbutton0" to
        // "viewbtn9", however often this runs.
        BUTTON_KEY.clear();
        int i = BUTTONINDEX;
        while (i < BUTTONKEYSIZE) {
            for (String toAddButtonKey : TOADDBUTTONKEY) {
                BUTTON_KEY.add(toAddButtonKey + i);
            }
            i++;
        }
    }


    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        CardEntry cardEntry = getView().getControl("myfieldcontainer");
        EntryData entryData = cardEntry.getEntryData();
        DynamicObject[] dataEntitys = entryData.getDataEntitys();
        // Subclasses decide button visibility only after the rows have been bound.
        buttonShow(cardEntry, dataEntitys, getPageCache());
        setButtonKey();

    }

    /**
     * Receives the bound card rows and the page cache that holds the "interCount" entries written
     * in afterCreateNewData.
     */
    public abstract void buttonShow(CardEntry cardEntry, DynamicObject[] dataEntitys, IPageCache pageCache);

    @SuppressFBWarnings("VA_FORMAT_STRING_EXPECTED_MESSAGE_FORMAT_SUPPLIED")
    private List<Map<String, Object>> dbResult(String applicationId) {
        String className = this.getClass().getName();
        List<Map<String, Object>> listMaps = Lists.newArrayList();
        if (HRStringUtils.isNotEmpty(applicationId)) {
            DataSet orderDataSet = null;
            try {
                orderDataSet = IntervEvalHelper.joinDataSet(className, applicationId);
                Iterator<Row> resultin = orderDataSet.iterator();
                while (resultin.hasNext()) {
                    Row next = resultin.next();
                    Map<String, Object> resultMap = new HashMap(16);
                    getIntvevlMap(next, resultMap);
                    IntervEvalHelper.getOtherFields(next, resultMap, applicationId);
                    listMaps.add(resultMap);
                }
            } catch (Exception e) {
                logger.error("IntervEvalBasePlugin.dbResult.error", e);
            } finally {
                try {
                    // The dataset is closed in finally even when iteration fails, and a failure
                    // while closing is logged rather than thrown.
                    Optional.ofNullable(orderDataSet).ifPresent(dataSet -> dataSet.close());
                } catch (Exception e) {
                    logger.error("IntervEvalBasePlugin.dbResult.error release resources", e);
                }
            }
        }
        return listMaps;
    }

    /**
     * Hook that subclasses can override to change how a row is copied into the map; by default it
     * delegates to IntervEvalHelper.getIntvevlMap.
     */
    protected void getIntvevlMap(Row next, Map<String, Object> resultMap) {
        IntervEvalHelper.getIntvevlMap(next, resultMap);
    }
}
