/*
 * Drives a home-page calendar card for interview arrangements. It shows a 6-by-7 grid of date
 * labels, a dot under each day that has interviews, and a card list of the interviews on the
 * selected day. The model fields dateshowmonth and dateshowday hold the shown month and the
 * selected day. setDateFlex rebuilds the grid for a month and then marks days through
 * getMonthHaveDateDay, while getIntviewAgmtData fills the card list for one day and writes the
 * record ids and candidate names to the page cache in card-row order. The click and confirm
 * handlers read those cached lists back by the current entry row index.
 */
package kd.tsc.tsirm.formplugin.web.home;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.home.ArgIntvServiceImp;
import kd.tsc.tsirm.business.domain.intv.service.home.TssrmServiceCache;
import kd.tsc.tsirm.formplugin.web.home.bean.IntvDataBean;
import kd.tsc.tsrbd.common.utils.DateUtils;

public class IntvCaleCardPlugin extends AbstractFormPlugin implements ClickListener {
    private static final Log LOGGER = LogFactory.getLog(IntvCaleCardPlugin.class);
    /**
     * Day-of-week captions indexed 0 = Sunday to 6 = Saturday, which matches grid column j because
     * every grid row starts on a Sunday.
     */
    private static final ArrayList<String> WEEK_NUM_LIST = new ArrayList<>(7);
    /**
     * Each formatter is used only inside a synchronized block on itself, since SimpleDateFormat
     * keeps mutable state and is not thread-safe.
     */
    private SimpleDateFormat datefm_yMd = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat datefm_M = new SimpleDateFormat("MM");
    private SimpleDateFormat datefm_d = new SimpleDateFormat("dd");
    private static final int LIST_LIMIT_LENGTH = 30;
    /**
     * Loads a single tsirm_argintv record by id when an interview is cancelled in confirmCallBack.
     */
    private HRBaseServiceHelper tsrbsArgIntvServiceHelper = new HRBaseServiceHelper("tsirm_argintv");
    private ArgIntvServiceImp argIntvService = TssrmServiceCache.get(ArgIntvServiceImp.class);
    /**
     * Page-cache keys for JSON lists that run parallel to the card rows: entry i of each list
     * belongs to card row i.
     */
    private static final String PAGE_CACHE_KEY_ARGINTVIDSOFDAY = "argIntvIdsOfDay";
    private static final String PAGE_CACHE_KEY_INTERVIEWEENAMESOFDAY = "intervieweeNamesOfDay";
    /**
     * Map codes A, B and C of the evaluation status and the organization form to the text shown on
     * a card; any other code yields null, which leaves that card field empty.
     */
    private static final Map<String, String> EVL_STATE = new HashMap<>(3);
    private static final Map<String, String> EVLORG_FRM = new HashMap<>(3);

    static {
        WEEK_NUM_LIST.add(ResManager.loadKDString("周日", "IntvCaleCardPlugin_0", "tsc-tssrm-formplugin"));
        WEEK_NUM_LIST.add(ResManager.loadKDString("周一", "IntvCaleCardPlugin_1", "tsc-tssrm-formplugin"));
        WEEK_NUM_LIST.add(ResManager.loadKDString("周二", "IntvCaleCardPlugin_2", "tsc-tssrm-formplugin"));
        WEEK_NUM_LIST.add(ResManager.loadKDString("周三", "IntvCaleCardPlugin_3", "tsc-tssrm-formplugin"));
        WEEK_NUM_LIST.add(ResManager.loadKDString("周四", "IntvCaleCardPlugin_4", "tsc-tssrm-formplugin"));
        WEEK_NUM_LIST.add(ResManager.loadKDString("周五", "IntvCaleCardPlugin_5", "tsc-tssrm-formplugin"));
        WEEK_NUM_LIST.add(ResManager.loadKDString("周六", "IntvCaleCardPlugin_6", "tsc-tssrm-formplugin"));
        EVL_STATE.put("A", "全部未评价");
        EVL_STATE.put("B", "全部已评价");
        EVL_STATE.put("C", "部分评价");
        EVLORG_FRM.put("A", "集体面试");
        EVLORG_FRM.put("B", "小组面试");
        EVLORG_FRM.put("C", "个人面试");
    }

    /**
     * Registers the month arrows, the today button and the card cancel button; the day labels,
     * card title and list links are registered in registerListener.
     */
    @Override
    public void initialize() {
        // "cancleintvap" was handled in click but never registered, so cancelling from a card did nothing
        this.addClickListeners("flexleft", "flexright", "turntotoday", "cancleintvap");
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Label flex;
        // Registers the 42 day labels date_0_0 to date_5_6; click routes every key starting with
        // date_ to clickDate.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                flex = this.getControl("date_" + i + "_" + j);
                flex.addClickListener(this);
            }
        }
        final Container flexIntv = this.getControl("intvtitleap");
        flexIntv.addClickListener(this);

        final Label getMore = this.getControl("tomorelistap");
        getMore.addClickListener(this);


        final Label getInterviewList = this.getControl("interviewarrangelist");
        getInterviewList.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        // The first display selects today: it builds today's month grid and lists today's
        // interviews.
        Date date = new Date();
        this.setDateFlex(date);
        this.getIntviewAgmtData(date);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String changeName = evt.getProperty().getName();
        // Only the permission filter triggers work here: the grid stays, but the marked days and
        // the day list are queried again with the new filter for the current selection.
        if (changeName.equals("permissionsselected")) {
            this.getMonthHaveDateDay();
            this.getIntviewAgmtData((Date) this.getModel().getValue("dateshowday"));
        }
    }

    @Override
    public void customEvent(CustomEventArgs evt) {
        // An external refresh repeats the same two queries as a change of the permission filter.
        if (HRStringUtils.equals("refreshFromGridContainer", evt.getKey())) {
            this.getMonthHaveDateDay();
            this.getIntviewAgmtData((Date) this.getModel().getValue("dateshowday"));
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (key.equals("flexleft") || key.equals("flexright")) {
            this.tabDateMonth(key);
        } else if (key.startsWith("date_")) {
            this.clickDate(key);
        } else if (key.equals("turntotoday")) {
            // Both fields are set before setDateFlex so that the rebuilt grid highlights today as
            // the selected day.
            this.getModel().setValue("dateshowmonth", new Date());
            this.getModel().setValue("dateshowday", new Date());
            this.getIntviewAgmtData(new Date());
            this.setDateFlex(new Date());
        } else if (HRStringUtils.equals(key, "intvtitleap")) {
            // The title of a card opens that interview's detail; the entry's current row index
            // picks the record id from the cached list, which is in card-row order.
            int currentIndex = this.getModel().getEntryCurrentRowIndex("intventryentity");
            long currUserId = RequestContext.get().getCurrUserId();
            // Opening the detail requires the query permission on tsirm_appfiletask for the
            // current user; without it an error notification is shown and nothing opens.
            String functionNumber = "47150e89000000ac";
            String appNumber = "tsirm";
            String entityNumber = "tsirm_appfiletask";
            boolean b = PermissionServiceHelper.checkPermission(currUserId, appNumber, entityNumber, functionNumber);
            if (!b) {
                this.getView().showErrorNotification(ResManager.loadKDString("无\"面试管理\"的查询权限，请联系管理员。", "IntvCaleCardPlugin_10", "tsc-tsirm-business"));
                return;
            }
            final FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tsirm_argintvdetail");
            String argIntvIdsOfDay = this.getPageCache().get(PAGE_CACHE_KEY_ARGINTVIDSOFDAY);
            List<Long> argIntvIdListOfDay = JSON.parseArray(argIntvIdsOfDay, Long.class);
            showParameter.setCustomParam("arg_intv_id", argIntvIdListOfDay.get(currentIndex));
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        } else if (HRStringUtils.equals(key, "cancleintvap")) {
            // Builds the confirm text from the cached candidate name of the current row, the
            // selected day as yyyy-MM-dd and the row's interview-stage text; the answer arrives in
            // confirmCallBack under the id callBackId.
            int currentIndex = this.getModel().getEntryCurrentRowIndex("intventryentity");
            final ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("callBackId", this);
            String intervieweeNamesOfDay = this.getPageCache().get(PAGE_CACHE_KEY_INTERVIEWEENAMESOFDAY);

            List<String> intervieweeNameListOfDay = JSON.parseArray(intervieweeNamesOfDay, String.class);
            String name = intervieweeNameListOfDay.get(currentIndex);
            String time = "";
            synchronized (datefm_yMd) {
                time = datefm_yMd.format(this.getModel().getValue("dateshowday"));
            }
            String intvLink = (String) this.getModel().getValue("intvlinktext", currentIndex);
            String confirmMessage = String.format(ResManager.loadKDString("是否确认取消%s%s的%s？", "IntvCaleCardPlugin_7", "tsc-tssrm-formplugin"), name, time, intvLink);
            this.getView().showConfirm(confirmMessage, MessageBoxOptions.OKCancel, confirmCallBackListener);
        }

        // This check sits outside the else-if chain, so it runs for every key, but only
        // interviewarrangelist matches it.
        if (HRStringUtils.equals(key, "interviewarrangelist")) {
            this.openTsrbsArgIntvListView();
        }

    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        int result = evt.getResult().getValue();
        // 点击确认按钮，进行后续业务处理； 如取消则不做处理
        if (result == MessageBoxResult.Yes.getValue() && evt.getCallBackId().equals("callBackId")) {
            // The current row is read again here, so it must still be the row whose cancel button
            // was clicked; the record id comes from the cached list in card-row order.
            int currentIndex = this.getModel().getEntryCurrentRowIndex("intventryentity");
            String argIntvIdsOfDay = this.getPageCache().get(PAGE_CACHE_KEY_ARGINTVIDSOFDAY);
            List<Long> argIntvIdListOfDay = JSON.parseArray(argIntvIdsOfDay, Long.class);
            Long argIntvId = argIntvIdListOfDay.get(currentIndex);
            DynamicObject dynamicObject = this.tsrbsArgIntvServiceHelper.queryOne(argIntvId);
            ArgIntvHelper argIntvHelper = new ArgIntvHelper();
            Boolean isCancelSucc = argIntvHelper.setCancelStatus(dynamicObject);
            final CardEntry cardEntry = this.getView().getControl("intventryentity");
            // On success only this row's visibility changes: the cancelled marker appears and the
            // cancel button hides, without reloading the day's list.
            if (isCancelSucc) {
                cardEntry.setChildVisible(true, currentIndex, new String[]{"alreadycancle"});
                cardEntry.setChildVisible(false, currentIndex, new String[]{"cancleintvap"});
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("面试取消失败，请重试！", "IntvCaleCardPlugin_8", "tsc-tssrm-formplugin"));
            }

        }
    }

    private void openTsrbsArgIntvListView() {
        // Opens the standard list of tsirm_appfiletask in view mode in a new main tab, with an
        // empty custom parameter map.
        final ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("bos_list");
        showParameter.setBillFormId("tsirm_appfiletask");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        final Map<String, Object> customParamMap = new HashMap<>(10);
        showParameter.setCustomParams(customParamMap);
        showParameter.setCaption(ResManager.loadKDString("面试管理", "IntvCaleCardPlugin_0", "tsc-tsirm-formplugin"));
        this.getView().showForm(showParameter);
    }

    //页签点击 title
    private void tabDateMonth(String key) {
        Date date = (Date) this.getModel().getValue("dateshowmonth");
        // A null month field leaves the grid unchanged.
        if (date != null) {
            int month = 0;
            if ("flexleft".equals(key)) {
                month = -1;
            } else if ("flexright".equals(key)) {
                month = 1;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar field 2 is MONTH and 5 is DAY_OF_MONTH, so the shown month moves by one and
            // is pinned to its first day. Example: 31 January plus one month is clamped by
            // Calendar to the end of February, then set to 1 February.
            calendar.add(2, month);
            calendar.set(5, 1);
            this.getModel().setValue("dateshowmonth", calendar.getTime());
            this.setDateFlex(calendar.getTime());
        }
    }

    //获取日历中指定行列对应的日期
    private Date getDay(int row, int col) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) this.getModel().getValue("dateshowmonth"));
        // Fields 11 to 14 clear the hour, minute, second and millisecond, so dates from this
        // method compare as whole days.
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        calendar.set(5, 1);
        // Field 7 is DAY_OF_WEEK, with Sunday = 1. Stepping back weekday days from the 1st and
        // then forward (row-1)*7+col days puts row 1, col 1 on the Sunday that starts the first
        // grid week. Example: if the 1st is a Wednesday, weekday is 4, so the 1st minus 4 days is
        // the Saturday before, and col 1 adds one day to reach Sunday. Callers pass a 1-based row
        // and column, while control keys use 0-based ones.
        int weekday = calendar.get(7);
        calendar.add(5, 0 - weekday);
        calendar.add(5, (row - 1) * 7 + col);
        return calendar.getTime();
    }

    //获取当前时间行列
    private int[] getRegion(Date day) {
        // Takes the whole-day difference from the grid's first Sunday and splits it into a 0-based
        // row and column. Example: a day 10 days after that Sunday gives row 1, column 3, i.e. key
        // date_1_3.
        Date firstDay = this.getDay(1, 1);
        long diff = (day.getTime() - firstDay.getTime()) / 1000L / 60L / 60L / 24L;
        int dayDiff = (int) diff;
        return new int[]{dayDiff / 7, dayDiff % 7};
    }

    //点击flex日期
    private void clickDate(String dateKey) {
        // Restores the previously selected label to the plain style, or to the blue text used for
        // today if that day was today.
        Date preDayDate = (Date) this.getModel().getValue("dateshowday");
        int[] currRegion = this.getRegion(preDayDate);
        String currKey = "date_" + currRegion[0] + "_" + currRegion[1];
        this.updateLabelColor(currKey, "inherit", "#333333");
        synchronized (this.datefm_yMd) {
            if (HRStringUtils.equals(this.datefm_yMd.format(new Date()), this.datefm_yMd.format(preDayDate))) {
                this.updateLabelColor(currKey, "inherit", "#5582F3");
            }
        }
        // The key date_r_c holds 0-based indexes, so 1 is added for getDay; the column index also
        // picks the weekday caption.
        String[] region = dateKey.replace("date_", "").split("_");
        Date curDayDate = this.getDay(Integer.parseInt(region[0]) + 1, Integer.parseInt(region[1]) + 1);
        this.getModel().setValue("weektext", WEEK_NUM_LIST.get(Integer.parseInt(region[1])));
        this.updateLabelColor(dateKey, "#5582F3", "#FFFFFF");
        // 获取当前的时间下的面试安排数据
        this.getIntviewAgmtData(curDayDate);
        // dateshowday is set before any month switch below, so the rebuilt grid of the new month
        // highlights this day.
        this.getModel().setValue("dateshowday", curDayDate);
        Date curMonth = (Date) this.getModel().getValue("dateshowmonth");
        String curMonthNum = "";
        synchronized (this.datefm_M) {
            curMonthNum = this.datefm_M.format(curMonth);
            // Months are compared only by their two-digit number. When the clicked cell belongs to
            // the previous or next month, the matching arrow is clicked so the grid moves to that
            // month. The direction comes from whether the shown month's date lies before the
            // clicked day.
            if (!this.datefm_M.format(curDayDate).equals(curMonthNum)) {
                if (curMonth.before(curDayDate)) {
                    Vector rightMonth = this.getView().getControl("flexright");
                    rightMonth.click();
                } else {
                    Vector leftMonth = this.getView().getControl("flexleft");
                    leftMonth.click();
                }
            }
        }
    }

    //设置日期页签
    private void setDateFlex(Date date) {

        // The highlighted day is dateshowday once model data is loaded, otherwise the current
        // time.
        Date current = new Date();
        if (this.getModel().isDataLoaded()) {
            current = (Date) this.getModel().getValue("dateshowday");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // max is the number of days in the month. The grid starts week days before the 1st, and
        // each of the 42 cells first adds one day, so cell 0 is the Sunday on or before the 1st,
        // the same cell getDay(1, 1) returns.
        calendar.set(5, 1);
        int week = calendar.get(7);
        int max = calendar.getActualMaximum(5);
        calendar.add(5, 0 - week);
        int index = 0;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j <= 6; j++) {
                calendar.add(5, 1);
                // Each cell's date and tips labels are rebuilt as fresh metadata with default
                // styling and pushed with updateControlMetadata. This replaces any earlier
                // selection or dot colour before getMonthHaveDateDay marks the dots again.
                LabelAp dateLabel = new HRLabelAp.Builder("date_" + i + "_" + j).build();
                LabelAp tipsLabel = new HRLabelAp.Builder("tips_" + i + "_" + j).build();
                synchronized (this.datefm_d) {
                    dateLabel.setName(new LocaleString(this.datefm_d.format(calendar.getTime())));
                }
                dateLabel.setForeColor("#000");
                dateLabel.setWidth(new LocaleString("38px"));
                dateLabel.setHeight(new LocaleString("38px"));
                dateLabel.setLineHeight("35px");
                dateLabel.setTextAlign("center");
                dateLabel.setRadius("50%");
                dateLabel.setBackColor("inherit");
                tipsLabel.setBackColor("#ffffff");
                synchronized (this.datefm_yMd) {
                    // The selected day gets white text on a blue circle and sets the weekday
                    // caption.
                    if (this.datefm_yMd.format(current.getTime()).equals(this.datefm_yMd.format(calendar.getTime()))) {
                        dateLabel.setForeColor("#FFFFFF");
                        dateLabel.setBackColor("#5582F3");
                        this.getModel().setValue("weektext", WEEK_NUM_LIST.get(j));
                    }
                }
                // Cells outside the month are greyed: the first week-1 cells precede the 1st, and
                // cells with an index above week+max-2 follow the last day. Example: a 30-day
                // month starting on Wednesday has week 4, so indexes 0 to 2 and 33 onward are
                // grey, and day 30 sits at index 32.
                if (index < week - 1) {
                    dateLabel.setForeColor("#ccc");
                }
                if (index - week - max + 2 > 0) {
                    dateLabel.setForeColor("#ccc");
                }
                synchronized (this.datefm_yMd) {
                    // Today, when it is not the selected day, gets blue text without the circle;
                    // this check runs after the grey rules, so its colour takes precedence.
                    if (!HRStringUtils.equals(this.datefm_yMd.format(current.getTime()), this.datefm_yMd.format(calendar.getTime()))
                            && HRStringUtils.equals(this.datefm_yMd.format(new Date()), this.datefm_yMd.format(calendar.getTime()))) {
                        dateLabel.setForeColor("#5582F3");
                    }
                }
                this.getView().updateControlMetadata(dateLabel.getKey(), dateLabel.createControl());
                this.getView().updateControlMetadata(tipsLabel.getKey(), tipsLabel.createControl());
                ++index;
            }
        }
        this.getMonthHaveDateDay();
    }

    //获取当前月，有面试安排的天
    private void getMonthHaveDateDay() {
        String firstDate = "";
        String lastDay = "";
        synchronized (this.datefm_yMd) {
            // The query range covers all 42 cells, including the visible days of the neighbouring
            // months.
            firstDate = this.datefm_yMd.format(this.getDay(1, 1));
            lastDay = this.datefm_yMd.format(this.getDay(6, 7));
        }
        String type = (String) this.getModel().getValue("permissionsselected");
        DynamicObject[] dynamicObjects = argIntvService.listArgIntv(type, firstDate, lastDay);
        Set<String> hasDateDays = Sets.newHashSetWithExpectedSize(dynamicObjects.length);
        // Only the first group of the first round supplies the day. The first ten characters of
        // its date, the yyyy-MM-dd part, form the set entry, so several interviews on one day give
        // one entry; values shorter than ten characters are skipped.
        for (DynamicObject intv : dynamicObjects) {
            DynamicObjectCollection rounds = intv.getDynamicObjectCollection("tsirm_intvroundentry");
            DynamicObject round = rounds.get(0);
            DynamicObject group = round.getDynamicObjectCollection("tsirm_intvgroupentry").get(0);
            String date = group.getString("intvdate");
            if (HRStringUtils.isNotEmpty(date) && date.length() >= 10) {
                hasDateDays.add(date.substring(0, 10));
            }
        }
        this.updateMonthStyle(hasDateDays);
    }

    // 清除旧的月份样式，设置新的样式
    private void updateMonthStyle(Set<String> hasDateDays) {
        // All 42 dots are first reset to white, so days from a previous month or filter do not
        // stay marked.
        this.clearMonthStyle();
        Iterator<String> iterator = hasDateDays.iterator();
        while (iterator.hasNext()) {
            String date = iterator.next();
            int[] currRegion = new int[0];
            try {
                synchronized (this.datefm_yMd) {
                    // Each date string is parsed back and mapped to its grid cell; that cell's
                    // tips label then gets a blue background with no foreground value.
                    currRegion = this.getRegion(this.datefm_yMd.parse(date));
                }
            } catch (ParseException ex) {
                LOGGER.error(ex);
            }
            String currKey = "tips_" + currRegion[0] + "_" + currRegion[1];
            this.updateLabelColor(currKey, "#5582F3", null);
        }
    }

    //清除旧的月份样式
    private void clearMonthStyle() {
        for (int i = 0; i < 6; ++i) {
            for (int j = 0; j < 7; ++j) {
                String key = "tips_" + i + "_" + j;
                this.updateLabelColor(key, "#ffffff", null);
            }
        }
    }

    //获取面试安排记录
    private void getIntviewAgmtData(Date date) {
        String type = (String) this.getModel().getValue("permissionsselected");
        // The query yields one row per interviewer of a group, so rows with the same group id are
        // merged into one card whose interviewer list grows. Example: three rows for one group
        // with interviewers X, Y and Z give one card listing X, Y, Z.
        DynamicObjectCollection dynamicObjects = argIntvService.listArgIntv(type, date);
        List<Long> argIntvIdsOfDay = new ArrayList<>(dynamicObjects.size());
        List<String> intervieweeNamesOfDay = new ArrayList<>(dynamicObjects.size());
        List<IntvDataBean> intvDataBeans = new ArrayList<>(dynamicObjects.size());
        // 用于判重，没有的新增intvDataBean
        Map<String, Integer> group2IndexMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject intv : dynamicObjects) {
            String groupId = intv.getString("tsirm_intvroundentry.tsirm_intvgroupentry.id");
            String intver = intv.getString("tsirm_intvroundentry.tsirm_intvgroupentry.intver.fbasedataid.name");
            if (!group2IndexMap.containsKey(groupId)) {
                IntvDataBean intvDataBean = new IntvDataBean();
                String arranger = intv.getString("interviewarranger.name");
                intvDataBean.setArranger(arranger);
                intvDataBean.setIntvOrgFrm(intv.getString("intvorgfrm"));
                intvDataBean.setInterviewTitle(intv.getString("interviewtitle"));
                intvDataBean.setIntvMethodName(intv.getString("tsirm_intvroundentry.interviewmethod.name"));
                intvDataBean.setIntvThemeName(intv.getString("tsirm_intvroundentry.interviewtheme.name"));
                intvDataBean.setIntvLinkName(intv.getString("recruitmentstage.name"));
                // The start time is stored in seconds; the formatted time is cut to its first five
                // characters.
                String startTime = DateUtils.secondToTime(intv.getInt("tsirm_intvroundentry.tsirm_intvgroupentry.intvstarttime")).substring(0, 5);
                intvDataBean.setIntvStartTime(startTime);
                String interviewStatus = intv.getString("interviewstatus");
                intvDataBean.setInterviewStatus(interviewStatus);
                String intvEvlSts = intv.getString("intvevlsts");
                intvDataBean.setIntvEvlSts(intvEvlSts);
                List<String> intvers = new ArrayList<>();
                intvers.add(intver);
                intvDataBean.setIntvers(intvers);
                intvDataBeans.add(intvDataBean);
                group2IndexMap.put(groupId, intvDataBeans.size() - 1);
                // The id and candidate name are added only together with a new card, which keeps
                // both cached lists the same length and order as the cards, and thus as the entry
                // rows.
                argIntvIdsOfDay.add(intv.getLong("id"));
                // the candidates' names were never added, so the cancel confirm read an empty list
                intervieweeNamesOfDay.add(intv.getString("tsirm_intvroundentry.tsirm_intvgroupentry.groupcandate.fbasedataid.name"));
            } else {
                IntvDataBean intvDataBean = intvDataBeans.get(group2IndexMap.get(groupId));
                List<String> intvers = intvDataBean.getIntvers();
                intvers.add(intver);
            }
        }
        // The lists are stored as JSON because the page cache holds strings; each call replaces
        // the previous day's lists.
        this.getPageCache().put(PAGE_CACHE_KEY_ARGINTVIDSOFDAY, JSON.toJSONString(argIntvIdsOfDay));
        this.getPageCache().put(PAGE_CACHE_KEY_INTERVIEWEENAMESOFDAY, JSON.toJSONString(intervieweeNamesOfDay));
        this.setDateForEntry(intvDataBeans);
    }

    /**
     * 将之前查询到的每日面试安排记录展示到卡片中
     */
    public void setDateForEntry(final List<IntvDataBean> intvDataBeans) {
        // Existing rows are deleted first, so the new rows take indexes 0 to n-1 in list order,
        // matching the cached lists and the bounds entryLeftLineShow compares with.
        this.getModel().deleteEntryData("intventryentity");
        int listCount = intvDataBeans.size();
        if (listCount > 0) {
            int[] rowIndex = this.getModel().batchCreateNewEntryRow("intventryentity", listCount);
            final CardEntry cardEntry = this.getView().getControl("intventryentity");
            for (int i = 0; i < listCount; i++) {
                IntvDataBean intvData = intvDataBeans.get(i);

                // The more link is hidden on every card.
                cardEntry.setChildVisible(false, rowIndex[i], new String[]{"tomorelistap"});
                this.getModel().setValue("intvtimetext", intvData.getIntvStartTime(), rowIndex[i]);
                int inteversNum = intvData.getIntvers().size();

                String intversText;
                // Up to three interviewers are joined with commas. Beyond that, the first three
                // are followed by a suffix carrying the full count; five names, for example, give
                // A,B,C plus the suffix with 5.
                if (intvData.getIntvers().size() <= 3) {
                    intversText = StringUtils.join(intvData.getIntvers().toArray(), ",");
                } else {
                    intversText = StringUtils.join(intvData.getIntvers().subList(0, 3).toArray(), ",") + ResManager.loadKDString("等%s位", "IntvCaleCardPlugin_9", "tsc-tssrm-formplugin", new Object[]{inteversNum});
                }


                this.getModel().setValue("intvertext", intversText, rowIndex[i]);
                this.getModel().setValue("arrangertext", intvData.getArranger(), rowIndex[i]);
                this.getModel().setValue("intvmethodtext", intvData.getIntvMethodName(), rowIndex[i]);
                this.getModel().setValue("intvtitle", intvData.getInterviewTitle(), rowIndex[i]);
                this.getModel().setValue("intvogrtypetext", intvData.getIntvThemeName(), rowIndex[i]);
                this.getModel().setValue("intvlinktext", intvData.getIntvLinkName(), rowIndex[i]);
                // Codes missing from the maps give null and leave the text empty.
                this.getModel().setValue("intvorgfrmtext", EVLORG_FRM.get(intvData.getIntvOrgFrm()), rowIndex[i]);
                this.getModel().setValue("intvevlstate", EVL_STATE.get(intvData.getIntvEvlSts()), rowIndex[i]);

                //设置各状态显示
                this.setStatusSytle(intvData.getInterviewStatus(), cardEntry, rowIndex[i]);
                //控制面试取消按钮显示
                this.cancleIntvIsShow(intvData, cardEntry, rowIndex[i]);
                //控制icon是否显示
                this.iconShowState(intvData, cardEntry, rowIndex[i]);
                //控制左侧线的显示
                this.entryLeftLineShow(cardEntry, rowIndex[i], listCount);
            }
        }
    }

    /**
     * 不同的面试状态样式不一样
     *
     * @param interviewStatus 面试状态
     * @param cardEntry       卡片分录控件
     * @param rowIndex        当前操作的行
     */
    private void setStatusSytle(String interviewStatus, CardEntry cardEntry, int rowIndex) {
        // Hides the status elements that do not match, keeping statusa, statusb or statusc for
        // status A, B or C; an empty or other status hides all three.
        if (HRStringUtils.isNotEmpty(interviewStatus)) {
            if (HRStringUtils.equals("A", interviewStatus)) {
                cardEntry.setChildVisible(false, rowIndex, new String[]{"statusb", "statusc"});
            } else if (HRStringUtils.equals("B", interviewStatus)) {
                cardEntry.setChildVisible(false, rowIndex, new String[]{"statusa", "statusc"});
            } else if (HRStringUtils.equals("C", interviewStatus)) {
                cardEntry.setChildVisible(false, rowIndex, new String[]{"statusa", "statusb"});
            } else {
                cardEntry.setChildVisible(false, rowIndex, new String[]{"statusa", "statusb", "statusc"});
            }
        } else {
            cardEntry.setChildVisible(false, rowIndex, new String[]{"statusa", "statusb", "statusc"});
        }
    }

    // 控制面试取消按钮样式
    private void cancleIntvIsShow(IntvDataBean intvData, CardEntry cardEntry, int i) {
        // The cancelled marker and the cancel button are alternatives. Only when the evaluation
        // status is A and the interview status is C is the cancel button hidden, leaving the
        // marker; in every other case the marker is hidden.
        if (!intvData.getIntvEvlSts().equals("A")) {
            cardEntry.setChildVisible(false, i, new String[]{"alreadycancle"});  //隐藏已取消状态
        } else {
            if (!intvData.getInterviewStatus().equals("C")) {
                cardEntry.setChildVisible(false, i, new String[]{"alreadycancle"});  //隐藏状态
            } else {
                cardEntry.setChildVisible(false, i, new String[]{"cancleintvap"});
            }
        }
    }

    // 设置icon样式
    private void iconShowState(IntvDataBean intvData, CardEntry cardEntry, int i) {
        // Keeps one icon per evaluation status: incompleteicon for A, completedicon for B, and
        // partiallycompletedicon for anything else.
        if (intvData.getIntvEvlSts().equals("A")) {
            cardEntry.setChildVisible(false, i, new String[]{"partiallycompletedicon", "completedicon"});  //部分完成icon 和完成icon无显示
        } else if (intvData.getIntvEvlSts().equals("B")) {
            cardEntry.setChildVisible(false, i, new String[]{"partiallycompletedicon", "incompleteicon"});  //部分完成icon 和未完成icon无显示
        } else {
            cardEntry.setChildVisible(false, i, new String[]{"incompleteicon", "completedicon"});  //未完成icon 和完成icon无显示
        }
    }

    //设置左侧线的样式
    private void entryLeftLineShow(CardEntry cardEntry, int i, int listCount) {
        // Shapes the connecting line on the left of the list. The first row hides the blue top and
        // white bottom, the last row hides the white top and blue bottom, and middle rows hide
        // both white pieces. A single row is both first and last, so all four pieces are hidden. i
        // is the entry row index, which equals the list position because the rows were recreated
        // from 0.
        if (i == listCount - 1 || i == 0) {
            if (i == listCount - 1) {
                cardEntry.setChildVisible(false, i, new String[]{"lwhitetop", "lbluebot"});
            }
            if (i == 0) {
                cardEntry.setChildVisible(false, i, new String[]{"lbluetop", "lwhitebot"});
            }
        } else {
            cardEntry.setChildVisible(false, i, new String[]{"lwhitetop", "lwhitebot"});
        }
    }


    //更新字体样式
    private void updateLabelColor(String key, String bgcolor, String frcolor) {
        // Sends a partial metadata update with bc as the background and fc as the foreground
        // colour; the tips dots pass null for fc.
        Map<String, Object> map = new HashMap<>(16);
        map.put("bc", bgcolor);
        map.put("fc", frcolor);
        this.getView().updateControlMetadata(key, map);
    }
}
