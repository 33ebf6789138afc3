/*
 * Shows the interview evaluations for one application feedback task as cards in the
 * "myfieldcontainer" card entry, and handles the buttons and combo actions on each card. The task
 * id comes from the "applicationid" custom parameter. afterCreateNewData loads rows through
 * dbResult and groups them by appfiletask into one card each, newest interview first. setDataModel
 * then fills the text fields, and the second and later interviews in a card use keys with a
 * numeric suffix. Clicks and combo changes open evaluation pages, urge evaluators, cancel the
 * interview or open modal edit forms. The page cache carries the card row ("_" plus index) and the
 * interview suffix from click to confirmCallBack and closedCallBack, which patch the card through
 * IntervEvalHelper.refreshPage. Subclasses decide button visibility in buttonShow.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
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
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.intv.service.IntervEvalHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeHelper;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvDetailUtil;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbs.business.domain.base.BaseHelper;
import kd.tsc.tsrbs.common.enums.EvalResultEnum;
import kd.tsc.tsrbs.common.enums.EvalStatusEnum;
import kd.tsc.tsrbs.common.enums.InterviewStatusEnum;
import kd.tsc.tsrbs.common.enums.SignStatusEnum;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Module           :TSC-面试管理
 * 面试评价基础表单插件, 评价信息可在此查看
 *
 */
abstract class IntervEvalBasePlugin extends HRDynamicFormBasePlugin implements ClickListener {

    /**
     * Receives only the dbResult failures; the exception is logged, not rethrown.
     */
    private static final Log logger = LogFactory.getLog(IntervEvalBasePlugin.class);

    // 修改答复按钮
    private static final String UPDATE_REPLY = "33F86+T2GCAY";
    // 取消面试按钮
    private static final String CARD_CANCEL = "1U+1+J+KGD5X";
    // 修改总结果按钮
    private static final String UPDATE_TOTAL_RESULT = "33F8=CSJ9FSZ";

    /**
     *
     * HashMap size
     */
    private static final int MAPCOUNT = 16;

    /**
     * Field keys that repeat for each interview inside one card. For row i greater than 0,
     * setDataModel writes them as key plus i, and closedCallBack builds the same suffixed names
     * from the cached interview suffix.
     */
    private final Set<String> INTEVALKEYS = new HashSet<>(Arrays.asList("intver", "intvcontent",
            "invtevlsts","intvevlrslt", "intvevltime", "generpeople", "insteval", "repevl","intervpk","interviewevl","handlestatus","currentpermiss"));

    /**
     * Serves both as the combofield value that starts the cancel flow and as the callback id of
     * its confirm box, so confirmCallBack can tell that box apart from the row-indexed ones.
     */
    private static final String BUTTON_CANCLE = "cancelIntv";
    /**
     * Static and shared by all instances. setButtonKey fills it during afterBindData, and
     * registerListener attaches click listeners to whatever keys it holds at that moment.
     */
    public static final Set<String> BUTTON_KEY = new HashSet<>();
    //待添加button
    private static final List<String> TOADDBUTTONKEY = new ArrayList<>(Arrays.asList("insteadbutton","uninsteadbutton", "urgebutton", "unarrived", "viewbtn"));

    /**
     * Parent form ids. When the opening parent is one of these, afterCreateNewData records it in
     * the page cache under "tssrm_assessment"; this class never reads that entry back.
     */
    private final Set<String>  PAGE_EXTRANCE = new HashSet<>(Arrays.asList("tso_hirerecommend", "tso_hirejobrank"));

    @Override
    public void registerListener(EventObject eventObject) {
        // The five unsuffixed buttons each get this plugin as their click listener, so all card
        // clicks go through click().
        super.registerListener(eventObject);
        Button buttonap = (Button)this.getView().getControl("insteadbutton");
        buttonap.addClickListener(this);
        Button buttonap1 = (Button)this.getView().getControl("uninsteadbutton");
        buttonap1.addClickListener(this);
        Button urgeButton = (Button)this.getView().getControl("urgebutton");
        urgeButton.addClickListener(this);
        //未到场
        Button urarrivedButton = (Button)this.getView().getControl("unarrived");
        urarrivedButton.addClickListener(this);
        //查看评价
        Button viewBtn = (Button)this.getView().getControl("viewbtn");
        viewBtn.addClickListener(this);

         // Adds the suffixed copies ("urgebutton1" to "viewbtn9") that belong to the second and
         // later interviews inside a card.
         for (String key : BUTTON_KEY) {
            this.addClickListeners(key);
        }
        this.addClickListeners("vedioaddressap");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control source = (Control) evt.getSource();
        String sourceKey = source.getKey();
        // The video address link is handled on its own and returns early, so it never reaches the
        // interview state lookup below.
        if ("vedioaddressap".equals(sourceKey)) {
            // Reads both video addresses from the card row currently selected in the card entry
            // and passes them to the display form as custom parameters.
            int index = this.getModel().getEntryCurrentRowIndex("myfieldcontainer");
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("myfieldcontainer");
            String candateVedioAddressCopy = entryEntity.get(index).getString("candatevedioaddresscopy");
            String intvervedioaddresscopy= entryEntity.get(index).getString("intvervedioaddresscopy");
            // 弹出视频地址页面
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
            map.put("interviewervideoaddressv", intvervedioaddresscopy);
            map.put("candidatevdeioaddressv", candateVedioAddressCopy);
            formShowParameter.setCustomParams(map);
            //form ID
            formShowParameter.setFormId("tsirm_vedioaddressshow");
            this.getView().showForm(formShowParameter);
            return;
        }

        //提取数字
        if(hasDigit(sourceKey)){
             sourceKey = sourceKey.substring(sourceKey.length()-1);
         }else {
             sourceKey="";
         }
        //取当前的面试模板行索引
        int currentIndex = this.getModel().getEntryCurrentRowIndex("myfieldcontainer");
        // Calls toString on the raw model values, so the card must hold a value for both fields.
        Object obj1 = this.getModel().getValue("intervpk"+sourceKey);
        String intevPk = obj1.toString();
        Object obj2 = this.getModel().getValue("interviewevl"+sourceKey);
        String interviewevl = obj2.toString();

        // The left value decides whether operations are allowed. When it is false, the right value
        // chooses which refusal message is shown: true means the interview has ended, false means
        // it has already been evaluated.
        Pair<Boolean,Boolean> flag = IntervEvalHelper.selectIntvStateByPk(intevPk);

        // Cached as "_" plus the row index, with the interview suffix cached separately, so that
        // confirmCallBack and closedCallBack can later refresh exactly this card and interview.
        // The "_" prefix sets this value apart from the plain index that propertyChanged writes.
        String index = "_"+currentIndex;
        this.getPageCache().put("myfieldcontainer",index);
        this.getPageCache().put("intvIndex",sourceKey);
        Long appFileTaskId = Long.valueOf(this.getView().getModel().getValue("appfiletask").toString());
        String operationKey = source.getKey();
        // Viewing is allowed whatever the interview state, so it is handled before the state
        // check.
        if (operationKey.contains("viewbtn")){
            QuestionnaireHelper.showTsirmIntvEvlPage(intevPk, interviewevl, "view", this.getClass().getName(), this.getView(),  null,
                    "tsirm_intvevl");
            return;
        }
        if (flag.getLeft()) {
            // "uninsteadbutton" also contains "insteadbutton", so both buttons enter this branch.
            // The inner test separates the plain edit page from the agent evaluation, which first
            // runs the "agent_evl" operation and stops if it fails.
            if (operationKey.contains("insteadbutton")){
                //编辑
                if (operationKey.contains("uninsteadbutton")) {
                    QuestionnaireHelper.showTsirmIntvEvlPage(intevPk, interviewevl, "edit", this.getClass().getName(), this.getView(), null,
                            "tsirm_intvevl");
                } else {
                    if (!IntvOperateUtils.invokeOperate(this.getView(), "agent_evl")) {
                        return;
                    }
                    QuestionnaireHelper.showTsirmIntvEvlPage(intevPk, interviewevl, "edit", this.getClass().getName(), this.getView(), null,
                            "tsirm_intvevl_agent");
                }
            }
            if (operationKey.contains("urgebutton")){
                // Urging needs the "urge_evl" operation to succeed. It then looks up the
                // evaluation record's interview task, which stays null if that record is not
                // found, and urges for this single application task.
                if (!IntvOperateUtils.invokeOperate(this.getView(), "urge_evl")) {
                    return;
                }
                List<Long> appFileTaskIds=new ArrayList<>();
                appFileTaskIds.add(appFileTaskId);
                DynamicObject intvEvl = BaseHelper.selectById(Long.valueOf(intevPk),"tsirm_intvevl");
                DynamicObject intvtask = null;
                if (intvEvl != null) {
                    intvtask = intvEvl.getDynamicObject("intvtask");
                }

                IntvUrgeResultEntity intvUrgeResulIntvevl = IntvUrgeHelper.urgeIntvevl(appFileTaskIds, intvtask);
                if (intvUrgeResulIntvevl.isUtgeCheckRes()){
                    this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("催促成功", "UergeEvlMessagePlugin_1", "tsc-tsirm-formplugin", new Object[0]));
                }else {
                    // All failure messages are concatenated with no separator into the single "%s"
                    // slot of the localized error text.
                    StringBuilder stringBuilder=new StringBuilder();
                    for (String errorMsg : intvUrgeResulIntvevl.showMessages) {
                        stringBuilder.append(errorMsg);
                    }
                    this.getView().getParentView().showErrorNotification(String.format(Locale.ROOT,ResManager.loadKDString("催促失败：%s", "UergeEvlMessagePlugin_4", "tsc-tsirm-formplugin", new Object[0]),stringBuilder));
                }
                // Pushes the notification queued on the parent view back to that view's client.
                this.getView().sendFormAction(this.getView().getParentView());

            }
            if (operationKey.contains("unarrived")){
                // Marks the candidate's sign-in as not arrived, then refreshes this page so the
                // card shows the new status.
                DynamicObject appFileTask = TsrbsHelper.selectById(appFileTaskId,"tsirm_appfiletask");
                IntvDetailUtil.updateSignInStatus(appFileTask,SignStatusEnum.UN_READY.getCode());
                this.getView().invokeOperation("refresh");
            }
        } else {
            // The row index string is used as the callback id. The state is re-read in
            // confirmCallBack only when OK is pressed and a "pkValue" is cached.
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(index, this);
            if (operationKey.contains("urgebutton")) {
                if (flag.getRight()) {
                    this.getView().showConfirm(ResManager.loadKDString("该面试已结束,不能催促评价", "IntvTemplatePlugin_11", "tsc-tsirm-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, confirmCallBackListener);
                } else {
                    this.getView().showConfirm(ResManager.loadKDString("该面试评价信息已被评价,不能催促评价", "IntvTemplatePlugin_11", "tsc-tsirm-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, confirmCallBackListener);
                }
            } else {
                if (flag.getRight()) {
                    this.getView().showConfirm(ResManager.loadKDString("该面试已结束,不能重复操作", "IntvTemplatePlugin_4", "tsc-tsirm-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, confirmCallBackListener);
                } else {
                    this.getView().showConfirm(ResManager.loadKDString("该面试评价信息已被评价,不能重复操作", "IntvTemplatePlugin_4", "tsc-tsirm-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, confirmCallBackListener);
                }
            }
        }
    }

    /**
     * 刷新父view的父view
     */
    private void refreshParentView() {
        // Goes up two levels, so it requires both the parent and the grandparent view to exist.
        IFormView iFormView = this.getView().getParentView().getParentView();
        iFormView.invokeOperation("refresh");
        this.getView().sendFormAction(iFormView);
    }
    /**
     * 取消面试等二次确认回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // The cancel branch runs only for the confirm box opened from the combofield with callback
        // id BUTTON_CANCLE, and only on Yes. The "cancel_intv" operation must succeed before any
        // data is changed.
        if (HRStringUtils.equals(BUTTON_CANCLE, messageBoxClosedEvent.getCallBackId())) {
            if (MessageBoxResult.Yes.equals(result)) {
                if (!IntvOperateUtils.invokeOperate(this.getView(), "cancel_intv")) {
                    return;
                }
                Long appFileTaskId = Long.valueOf(getView().getModel().getValue("appfiletask").toString());

                DynamicObject appFileTaskDT = IntervEvalHelper.queryAppFileTask(appFileTaskId);
                // 检查该报名反馈是否正在面试中
                boolean appFileIntvChangeResult = IntvCheckHelper.checkAppFileIntv(appFileTaskId).getResult();
                if (!appFileIntvChangeResult) {
                    this.getView().getParentView().showErrorNotification(ResManager.loadKDString("取消失败，面试已结束",
                            "CancelIntvConfirmMessagePlugin_3","tsc-tsirm-formplugin", new Object[0]));
                    //刷新parent的view,刷新获取最新的面试状态
                    this.getView().sendFormAction(this.getView().getParentView());
                    //刷新本页面数据
                    this.getView().invokeOperation("refresh");
                    return;
                }

                // Cancels for the one application task. A false result is reported with the same
                // "interview ended" message as the check above.
                Boolean cancelStatus = IntvDetailUtil.cancelIntv(null, Collections.singletonList(appFileTaskDT),Boolean.TRUE);
                if (cancelStatus){
                    this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("取消成功",
                            "CancelIntvConfirmMessagePlugin_2","tsc-tsirm-formplugin", new Object[0]));
                }else {
                    this.getView().getParentView().showErrorNotification(ResManager.loadKDString("取消失败，面试已结束",
                            "CancelIntvConfirmMessagePlugin_3","tsc-tsirm-formplugin", new Object[0]));
                }
                //刷新parent的view,刷新获取最新的面试状态
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
        // Every confirm callback, the cancel one included, reaches this point. Without a cached
        // "pkValue" the whole page is simply refreshed.
        String pkValue = getPageCache().get("pkValue");
        if (HRStringUtils.isEmpty(pkValue)) {
            this.getView().invokeOperation("refresh");
            return;
        }
        String currentIndex = getPageCache().get("myfieldcontainer");
        // Only an index written by click carries the "_" prefix. For "_2", card row 2 is
        // re-queried and repainted, and only when the user pressed Yes.
        if (!StringUtils.isBlank(currentIndex) && StringUtils.startsWith(currentIndex, "_")) {
            if (MessageBoxResult.Yes.equals(result)) {
                String intvIndex = getPageCache().get("intvIndex");
                Map<String, Object> resultMap = IntervEvalHelper.selectIntvByPk(pkValue, intvIndex);
                CardEntry cardEntry = (CardEntry) this.getView().getControl("myfieldcontainer");
                IDataModel dataModel = this.getModel();
                currentIndex = StringUtils.substringAfter(currentIndex, "_");
                int i = Integer.parseInt(currentIndex);
                IntervEvalHelper.refreshPage(cardEntry, dataModel, i, resultMap, intvIndex);
            }
        }
    }
    /**
     * 关闭回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Both cache values were written by the click that opened the evaluation page. intvIndex
        // is "" for the first interview in a card, so the result keys come out as "intvcontent",
        // "intvcontent1" and so on.
        String myfieldcontainerIndex = getPageCache().get("myfieldcontainer");
        String intvIndex = getPageCache().get("intvIndex");
        // When the last cached index has no "_" prefix, the close came from a form opened by
        // propertyChanged. Those forms are not patched in place; the page just refreshes.
        if (!StringUtils.isBlank(myfieldcontainerIndex) && StringUtils.startsWith(myfieldcontainerIndex, "_")) {
            String currentIndex = StringUtils.substringAfter(myfieldcontainerIndex, "_");
            Map returnData = (Map) closedCallBackEvent.getReturnData();
            // The card is patched only when the closed page returns a non-empty map that has
            // "change" set.
            if (MapUtils.isNotEmpty(returnData) && MapUtils.getBoolean(returnData, "change")) {
                String interviewcontent = MapUtils.getString(returnData, "interviewcontent");
                Date time = (Date) MapUtils.getObject(returnData, "interviewevaluationtime");
                String intvevlrslt = MapUtils.getString(returnData, "intvevlrslt");
                String intvstatus = MapUtils.getString(returnData, "intvsts");
                String interviewstatus = MapUtils.getString(returnData, "interviewstatus");
                // Converts the returned status and result codes to enum values through valuesOf.
                // The evaluation time is formatted as "yyyy-MM-dd HH:mm:ss", and the evaluator
                // shown is the current user.
                String evalTime = HRDateTimeUtils.format(time, "yyyy-MM-dd HH:mm:ss");
                String formatInfo = IntervEvalHelper.geti18nStr(IntervEvalHelper.getCurrentUserName());
                Map<String, Object> resultMap = new HashMap<>(MAPCOUNT);
                resultMap.put("intvsts", InterviewStatusEnum.valuesOf(intvstatus));
                resultMap.put("intvcontent" + intvIndex, interviewcontent);
                resultMap.put("invtevlsts" + intvIndex, EvalStatusEnum.valuesOf(interviewstatus));
                resultMap.put("intvevltime" + intvIndex, evalTime);
                resultMap.put("intvevlrslt" + intvIndex, EvalResultEnum.valuesOf(intvevlrslt));
                resultMap.put("generpeople" + intvIndex, formatInfo);

                CardEntry cardEntry = (CardEntry) this.getView().getControl("myfieldcontainer");
                IDataModel dataModel = this.getModel();
                int parseInt = Integer.parseInt(currentIndex);
                // Repaints the one card in place, then refreshes the page, notifies the parent and
                // pushes the update to the parent view.
                IntervEvalHelper.refreshPage(cardEntry, dataModel, parseInt, resultMap, intvIndex);
                this.getView().invokeOperation("refresh");
                this.getView().getParentView().showSuccessNotification(
                        ResManager.loadKDString("保存成功", "IntvTemplatePlugin_3", "tsc-tsirm-formplugin", new Object[0]));
                this.getView().sendFormAction(this.getView().getParentView());
            }
        } else {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 打开页面的时候就触发该方法，绑上页面中的具体数据
     *
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 从表单参数中获取报名反馈ID
        String param = (String) formShowParameter.getCustomParam("applicationid");
        IFormView parentView = this.getView().getParentView();
        if(parentView!=null){
            String pageEntrance = parentView.getEntityId();
            // Records the opening parent form only when it is one of the PAGE_EXTRANCE ids.
            if (HRStringUtils.isNotEmpty(pageEntrance)&&PAGE_EXTRANCE.contains(pageEntrance)) {
                getPageCache().put("tssrm_assessment", pageEntrance);
            }
        }

        List<Map<String, Object>> mapList = dbResult(param);
        Optional<List<Map<String, Object>>> mapList1 = Optional.of(mapList);
        List<Map<String, Object>> list = mapList1.get();
        if (list.size() == 0) {
            Label label = (Label) this.getView().getControl("labelap2");
            label.setText(ResManager.loadKDString("暂无面试数据", "IntvTemplatePlugin_5", "tsc-tsirm-formplugin", new Object[0]));
        }
        CardEntry cardEntry = (CardEntry) this.getView().getControl("myfieldcontainer");
        List<Control> controls = cardEntry.getControls();
        // Groups the rows by their appfiletask value; each group becomes one card. Because a
        // HashMap is used, the order of the groups here is arbitrary until the sort below.
        Map<String, List<Map<String, Object>>> map1 = Maps.newHashMapWithExpectedSize(mapList.size());
        for (Map<String, Object> map2 : mapList) {
            List<Map<String, Object>> maps = map1.get(String.valueOf(map2.get("appfiletask")));
            if (maps == null) {
                maps = new ArrayList<>();
            }
            maps.add(map2);
            map1.put(String.valueOf(map2.get("appfiletask")), maps);

        }

        Optional.of(map1).filter(maps -> maps.size() > 0)
                .ifPresent((Map<String, List<Map<String, Object>>> map) -> {
                    IDataModel dataModel = this.getModel();
                    // Creates all card rows in one batch, one per group. The rows are filled in
                    // sorted order, with the index counting from 0.
                    dataModel.batchCreateNewEntryRow("myfieldcontainer", map1.size());
                    int index = 0;
                    List<Map<String, Object>> orderMapList = com.google.common.collect.Lists.newArrayListWithCapacity(map1.size());
                    // Each orderMap holds exactly one entry: the group key mapped to the group's
                    // first row, which supplies the time used for sorting.
                    for (Map.Entry<String, List<Map<String, Object>>> entry : map1.entrySet()) {
                        Map<String, Object> orderMap = new HashMap<>(MAPCOUNT);
                        orderMap.put(entry.getKey(), entry.getValue().get(0));
                        orderMapList.add(orderMap);
                    }

                    // 排序二次处理
                    orderMapList.sort((o1, o2) -> {
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String  intvtime1 = "";
                            for (Map.Entry<String, Object> entry1  : o1.entrySet()) {
                                intvtime1 =((Map<?, ?>) o1.get(entry1.getKey())).get("intvtime").toString();
                            }

                            String  intvtime2 = "";
                            for (Map.Entry<String, Object> entry2  : o2.entrySet()) {
                                intvtime2 =((Map<?, ?>) o2.get(entry2.getKey())).get("intvtime").toString();

                            }
                            Date date1 = simpleDateFormat.parse(intvtime1);
                            Date date2 = simpleDateFormat.parse(intvtime2);
                            return date2.compareTo(date1);
                        } catch (Exception e) {
                            return 0;
                        }
                    });

                    // 排好序后生成页面
                    for (Map<String, Object> orMap : orderMapList) {
                        for (Map.Entry<String, Object> entry : orMap.entrySet()) {
                            String orderKey = entry.getKey();
                            List<Map<String, Object>> orderValue = map1.get(orderKey);

                            // Caches how many interviews each card holds under the appfiletask id
                            // plus "interCount", for example "interCount" holding "3" for three
                            // interviews.
                            this.getPageCache().put(orderKey + "interCount", String.valueOf(orderValue.size()));
                            int finalI = index;
                            // Every control in the card template is offered every row of the
                            // group. setDataModel decides which controls take a value and under
                            // which key.
                            controls.forEach(control -> {
                                setDataModel(control, orderValue, dataModel, finalI);
                            });
                            index++;
                        }
                    }

                });
    }
    //判断string中是否含有数字
    public boolean hasDigit(String content) {
        boolean flag = false;
        // The pattern must match the whole string and requires at least one digit anywhere.
        // "viewbtn3" and "intvcontent2" match, "viewbtn" does not, and an empty string returns
        // false.
        Pattern pattern = Pattern.compile(".*\\d+.*");
        Matcher matcher = pattern.matcher(content);
        if (matcher.matches()) {
            flag = true;
        }
        return flag;
    }


    /**
     * 动态表单赋值
     */
    private void setDataModel(Control control, List<Map<String, Object>> rmap, IDataModel dataModel, int finalI) {

        // Only TextEdit controls whose key has no digit are filled. Their suffixed siblings, such
        // as "intvcontent1", are reached by renaming the key for rows after the first. Controls
        // with digits return at once, so they are never written directly.
        for (int i = 0; i < rmap.size(); i++) {
            String oringnkey = control.getKey();
            if (control instanceof TextEdit) {
                //特殊处理后面的设置值
                if(hasDigit(oringnkey)) {
                    return;
                }
                // The cast needs the stored value to be a String or null. For "generpeople" the
                // name is passed through geti18nStr, and an empty interview content becomes "".
                String value = (String) rmap.get(i).get(oringnkey);
                if (HRStringUtils.equals(oringnkey, "generpeople")) {
                    value = IntervEvalHelper.geti18nStr(value);
                } else if (HRStringUtils.equals(oringnkey, "intvcontent")) {
                    if (HRStringUtils.isEmpty(value)) {
                        value = "";
                    }
                }
                // Row 0 keeps the plain key. Row 2 of "intvcontent" is written to "intvcontent2"
                // on card row finalI. Keys outside INTEVALKEYS keep their name, so later rows
                // overwrite earlier ones.
                if ( (i != 0) && (INTEVALKEYS.contains(oringnkey) )) {
                        oringnkey = control.getKey()+i;
                }
                dataModel.setValue(oringnkey, value, finalI);
            }
        }
    }


    /**
     * 按钮显示控制，由子类实现
     */
    public  abstract  void buttonShow(CardEntry cardEntry, DynamicObject[] dataEntitys, IPageCache cache);

    /**
     * 生成带序号的按钮标识
     */
    private void setButtonKey(){
           // Builds five base keys times suffixes 1 to 9, which gives 45 keys. Because the target
           // is a set, calling it on every bind adds no duplicates.
           for(int i =1;i< 10;i++){
            for (String toAddButtonKey : TOADDBUTTONKEY) {
                BUTTON_KEY.add(toAddButtonKey + i);
            }
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        CardEntry cardEntry = (CardEntry) this.getView().getControl("myfieldcontainer");
        EntryData entryData = cardEntry.getEntryData();
        DynamicObject[] dataEntitys = entryData.getDataEntitys();
        // Button visibility is decided by the subclass after the card rows are bound. The shared
        // key set is filled afterwards.
        buttonShow(cardEntry, dataEntitys, this.getPageCache());
        setButtonKey();
    }

    /**
     * 获取面试评价数据
     *
     * @return List<Map<String, Object>>
     */
    @SuppressFBWarnings(value = "VA_FORMAT_STRING_EXPECTED_MESSAGE_FORMAT_SUPPLIED")
    private List<Map<String, Object>> dbResult(String appfiletaskId) {
        // The concrete subclass name is passed to joinDataSet, so each subclass can get its own
        // query.
        String className = this.getClass().getName();
        List<Map<String, Object>> listMaps = Lists.newArrayList();
        DataSet orderDataSet = null;
        if (HRStringUtils.isNotEmpty(appfiletaskId)) {
            try {
                 orderDataSet = IntervEvalHelper.joinDataSet(className, appfiletaskId);
                // Each joined row becomes one map. getIntvevlMap fills the evaluation fields, and
                // subclasses may override it. getOtherFields then adds the remaining fields for
                // the task.
                for (Row next : orderDataSet) {
                    Map<String, Object> resultMap = new HashMap<>(MAPCOUNT);
                    getIntvevlMap(next, resultMap);
                    IntervEvalHelper.getOtherFields(next,  resultMap,  appfiletaskId);
                    listMaps.add(resultMap);
                }
            } catch (Exception e) {
                // A failure partway through is only logged. The rows collected so far are still
                // returned.
                logger.error("IntervEvalBasePlugin.dbResult.error", e);
            }finally {
                try {
                    // The DataSet is closed on every path. A failure while closing is logged so
                    // that it cannot replace the result.
                    Optional.ofNullable(orderDataSet).ifPresent(DataSet::close);
                } catch (Exception e) {
                    logger.error("IntervEvalBasePlugin.dbResult.error release resources", e);
                }

            }
        }
        return listMaps;
    }


    /**
     * Overridable hook. By default it copies the evaluation columns of one row into the map
     * through IntervEvalHelper.
     */
    protected void  getIntvevlMap(Row next, Map<String, Object> resultMap){
        IntervEvalHelper.getIntvevlMap(next, resultMap);
    }
    /**
     * 监听combofield控件，若其状态改变执行传参
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyName = propertyChangedArgs.getProperty().getName();
        // Runs for every property change. It overwrites the cached card index with the plain row
        // index, without a "_" prefix, so a later closedCallBack skips the in-place patch and
        // refreshes instead.
        Long appFileTaskId = Long.valueOf(this.getView().getModel().getValue("appfiletask").toString());
        int currentIndex = this.getModel().getEntryCurrentRowIndex("myfieldcontainer");
        getPageCache().put("myfieldcontainer", String.valueOf(currentIndex));
        if(HRStringUtils.equals("combofield", propertyName)) {
            String checkPermResult = this.getPageCache().get("property_changed_perm_checked_result");
            // When a permission check result is already cached, all combofield handling is
            // skipped.
            if (HRStringUtils.isNotEmpty(checkPermResult)) {
                return;
            }
            // Only the first change in the change set is read. "A", "B", BUTTON_CANCLE and "D"
            // each start a different action, and any other value does nothing.
            String operationValue =  propertyChangedArgs.getChangeSet()[0].getNewValue().toString();
            String pageId = (String) this.getView().getFormShowParameter().getCustomParam("pageId");
            // 修改签到状态
            if (HRStringUtils.equals(operationValue, "A")){
                // The sign-in status form opens without a permission check. Each modal uses its
                // form id as the close callback id, and closing it lands in closedCallBack.
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("tsirm_modifysignstatus");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("appfiletask", appFileTaskId);
                CloseCallBack closeCallBack = new CloseCallBack(this, "tsirm_modifysignstatus");
                showParameter.setCloseCallBack(closeCallBack);
                this.getView().showForm(showParameter);
            }
            if (HRStringUtils.equals(operationValue, "B")){
                //校验权限
                long currUserId = RequestContext.get().getCurrUserId();
                // Checks the current user against the permission item UPDATE_REPLY on
                // "tsirm_appfiletask" before the reply form opens.
                boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_appfiletask", UPDATE_REPLY);
                if (!hasPerm) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无\"面试管理\"的\"修改答复状态\"权限，请联系管理员。","IntervEvalBasePlugin_6","tsc-tsirm-formplugin", new Object[0]));
                    return ;
                }
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("tsirm_modifyreply");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("appfiletask", appFileTaskId);
                showParameter.setCustomParam("pageId", pageId);
                CloseCallBack closeCallBack = new CloseCallBack(this, "tsirm_modifyreply");
                showParameter.setCloseCallBack(closeCallBack);
                this.getView().showForm(showParameter);
            }
            if (HRStringUtils.equals(operationValue, BUTTON_CANCLE)) {
                //校验权限
                long currUserId = RequestContext.get().getCurrUserId();
                // Only a confirm box is opened here. The actual cancel happens in confirmCallBack
                // after Yes.
                boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_appfiletask", CARD_CANCEL);
                if (!hasPerm) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无\"面试管理\"的\"取消面试\"权限，请联系管理员。","IntervEvalBasePlugin_7","tsc-tsirm-formplugin", new Object[0]));
                    return ;
                }

                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(BUTTON_CANCLE, this);
                // 二次确认
                this.getView().showConfirm(
                        ResManager.loadKDString("是否确认取消面试","CancelAppFileIntvPlugin_1","tsc-tsirm-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel,
                        confirmCallBackListener);
            }

            //修改总结果
            if (HRStringUtils.equals(operationValue, "D")){
                //校验权限
                long currUserId = RequestContext.get().getCurrUserId();
                // Checks the UPDATE_TOTAL_RESULT permission item. On success the overall result
                // form opens with the task and the caller's pageId.
                boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, "tsirm", "tsirm_appfiletask", UPDATE_TOTAL_RESULT);
                if (!hasPerm) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无\"面试管理\"的\"修改总结果\"权限，请联系管理员。","IntervEvalBasePlugin_8","tsc-tsirm-formplugin", new Object[0]));
                    return ;
                }
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("tsirm_modifytotalresult");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("appfiletask", appFileTaskId);
                showParameter.setCustomParam("pageId", pageId);
                CloseCallBack closeCallBack = new CloseCallBack(this, "tsirm_modifytotalresult");
                showParameter.setCloseCallBack(closeCallBack);
                this.getView().showForm(showParameter);
            }
        }

    }
}
