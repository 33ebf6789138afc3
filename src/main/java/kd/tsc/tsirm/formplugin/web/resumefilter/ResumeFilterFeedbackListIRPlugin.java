/*
 * Shows the resume-screening history of one application file as cards, one card per screening
 * task, and lets the user urge the screening handler or start interview arrangement from a card.
 * Before binding, initView joins screening tasks with their recommendations, creates that many
 * card rows and has setViewData fill each one while moving a shared row counter and the previous
 * card's recommendation time. Clicking the urge button checks the file's status and lock, emails
 * the handler and sends an in-app notice. It then stores a marker in the distributed cache until
 * the end of the day and refreshes. On reload, setViewData reads that same cache key to show the
 * already-urged button instead of the urge button.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.google.common.html.HtmlEscapers;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileService;
import kd.tsc.tsirm.common.constants.resumefilter.ResumeFilterConstants;
import kd.tsc.tsirm.common.util.IntvMailUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * Form plugin whose state is mostly the entry model and the cache; the appFileId custom parameter
 * must be set on the show parameter, since both beforeBindData and click unbox it.
 */
public class ResumeFilterFeedbackListIRPlugin extends AbstractFormPlugin {
    private static final Log LOG = LogFactory.getLog(ResumeFilterFeedbackListIRPlugin.class);

    // 日期的格式
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Columns read from the screening task query; resscr is selected only so the join in initView
     * can match it against the recommendation id.
     */
    private static String RESUME_TASK_SELECT_FIELD = "id,resscr,recruitmentstage,filterfeedbackconclusion,filterhandlepeople,filterfeedbackstatus,filterfeedbackcontime,filteropinion";

    // 倒序
    private static final String SORT_ORDER = " desc";

    /**
     * Card field that receives the conclusion status code, as opposed to filterfeedbackstatus,
     * which receives its localized name.
     */
    private static final String FL_FEEBACK_STATUS = "flfeebackstatus";

    /**
     * Unit suffixes used when setViewData formats elapsed time, giving texts such as 2d1h30min or
     * 5h7min.
     */
    private static final String DTEXT = "d";
    private static final String HTEXT = "h";
    private static final String MINTEXT = "min";

    private static final String KEY_FILETIME = "filetime";
    // 安排面试
    private static final String KEY_INTERVIEW = "interview";
    // 筛选催促
    private static final String KEY_PRESSFILETER = "pressfilter";
    // 筛选流程展开的子面板
    private static final String OP_FLEX = "cardentryflexpanelap1";
    // 流程，已催办
    private static final String KEY_PRESSFILETERED = "pressfiltered";

    // 推荐备注内容
    private static final String TXT_FILTERREMARKS = "txtfilterremarks";

    private static final int LIMIT_SIZE = 50;

    private static final String APP_FILE_ID = "appFileId";

    /**
     * Elapsed-time text a card keeps when its row has no recommendation time, because the
     * calculation in setViewData then never runs.
     */
    private static final String TIMESTRS = "12.5h";

    /*
     * 提示标签
     */
    private static final String PAGE_TIPSTAG_PROPERTIES = "tipstag";

    // 查询用户字段
    private static final String SELECTQFilter = "id,name,email,phone";

    // 消息跳转地址
    private static final String MESSURL = "/?formId=tsirm_resumefilterir&type=list&list_formId=bos_list";

    private static final String BR = "<br>";

    private static final String TIMESTR = " 23:59:59";

    /**
     * Value stored in the cache when a handler is urged; setViewData only checks whether the
     * cached value is empty, not what it says.
     */
    private static final String TODAYED = "今日已反馈";

    /**
     * NOFEEDBACK, APPROPRIATE and NOTIMEFEEDBACK are compared against the localized status name in
     * setViewData to choose which card buttons stay visible.
     */
    private static final String NOFEEDBACK = "未反馈";

    private static final String APPROPRIATE = "合适";

    private static final String NOTIMEFEEDBACK = "超期未反馈";

    /**
     * Cache region shared by the writer in click and the reader in setViewData; both must use this
     * name for the urged marker to be seen.
     */
    private static final String CUSTOMREGION = "customRegion";

    private static final String ERRORMES = "ResumeFilterFeedbackListPluginSetredisError";

    /**
     * Placeholders in the mail template; getContentHtml replaces each one with an escaped value,
     * except the URL ones, which are inserted as built.
     */
    private static final String FILENAME = "${fileName}";
    private static final String RECOMMENDMSG = "${recommendMsg}";
    private static final String NAMEMSG = "${name}";
    private static final String POSITION = "${position}";
    private static final String GROUPNAME = "${groupName}";

    private static final String SEXUNKNOW = "未知";
    private static final String SEXMAN = "男";
    private static final String SEXWOMAN = "女";
    private static final String YEAR = "年";
    private static final String MONTH = "月";
    private static final String SEX = "${sex}";
    private static final String YEARS = "${years}";
    private static final String EDUCATION = "${education}";
    private static final String UNIVERSITY = "${university}";
    private static final String MAJOR = "${major}";
    private static final String CURTIME = "${curTime}";
    private static final String URL = "${url}";
    private static final String URLIVP = "${urlivp}";
    /**
     * Mail markup with the placeholders above; getContentHtml fills its own inline copy of this
     * markup, so edits here do not reach the sent mail.
     */
    private static final String CONTENTHTML =
            "<!doctype html>" + "<html>" + "  <head>" + "   <title></title>" + "   <style>" + "a:link,"
                    + "a:visited{text-decoration:" + "none;color:#5582F3}body{margin:2px 0px;" + "line-height:140%;"
                    + "overflow-wrap:break-word}" + ".emphasis_black{color:#000;font-weight:bold}" + ".emphasis_blue"
                    + "{color:#5582F3;font-weight:bold}" + ".emphasis_red{color:red;" + "font-weight:bold}a.replay_a{"
                    + "float:right;height:32px;" + "line-height:32px;background:#5582F3;"
                    + "border-radius:2px;display:block;" + "text-decoration:none;"
                    + "font-size:14px;outline:none;" + "color:white;width:88px;"
                    + "text-align:center}.float_right{float:" + "right}.tbl_candidate{" + "text-align:left;" + "border:"
                    + "1px solid#CCCCCC;" + "font-size:12px;"
                    + "margin:18px auto;" + "width:100%}.interview_table{"
                    + "margin-top:12px}.tbl_candidate " + "tr td{width:12.5%;" + "border-right:"
                    + "1px solid" + "#CCCCCC}" + "</style>" + "  </head>" + "  <body>"
                    + "   <div style=\"font-size: 14px;width: 90%;"
                    + "color:#333333;border-radius: 8px;overflow: hidden;"
                    + "box-shadow: 2px 5px 14px 5px rgba(0, 0, 0, 0.1);"
                    + "margin: auto;\">" + "    <div id=\"business_type\" "
                    + "style=\"height:54px;"
                    + "background: linear-gradient(225deg, #55E2EE 0%, #437FEC 100%);"
                    + "line-height: 54px;padding-left:30px;" + "font-size: 18px;"
                    + "color: #fff;font-weight: bold;\">     筛选催促通知    </div>"
                    + "    <div style=\"padding: 20px 30px;background: #fff\">     "
                    + "<div id=\"header\"> " + "<span id=\"intv_name_sender\">${fileName}，您好</span>    </div>     "
                    + "<div id=\"main_content\">"
                    + "      <p></p>      <p>请您尽快反馈如下简历，若觉得合适，我们将安排面试，谢谢！ </p>      "
                    + "<p>${recommendMsg}</p>      <div class=\"interview_table\">       " + "<div class=\"interview_table_onetable\">" + "        <div>        <div>"
                    + "          <table class=\"tbl_candidate\" cellpadding=\"10\" cellspacing=\"3\" rules=\"rows\">"
                    + "           <tbody>" + "            <tr style=\"background: #F3F3F5;height:"
                    + " 34px\">" + "             <td class=\"intv_user_name\">姓名</td>"
                    + "             <td class=\"intv_position_name\">应聘职位</td>"
                    + "" + "             <td class=\"intv_sex\">性别</td>             "
                    + "<td class=\"intv_education\">学历</td>             "
                    + "<td class=\"intv_university\">毕业院校</td>"
                    + "             <td class=\"intv_major\">专业</td>" + "" + "             "
                    + "<td class=\"intv_work_years\">工作年限</td><td class=\"intv_work_years\">操作</td>" + "            </tr>" + ""
                    + "            <tr>             <td>${name}<br></td>"
                    + "             <td>${position}<br></td>"
                    + "             <td>${sex}<br></td>             "
                    + "<td>${education}<br></td>"
                    + "             <td>${university} <br></td>             <td>${major}<br></td>             "
                    + "" + "<td>${years}<br></td><td><a href=\"${url}\"  id=\"replay_a\">反馈</a><br></td>             "
                    + "</tr>" + "          </tbody>"
                    + "          </table>" + "         "
                    + "</div>" + "        </div>       "
                    + "</div>       <p></p>       <p style=\"text-align: right;"
                    + "\">${groupName}</p>       "
                    + "<p style=\"text-align: right;\">${curTime}</p>      "
                    + "</div>     </div>     <div id=\"footer\"></div>    </div>   </div>   </body></html>";

    /**
     * Query helper over the bos_user entity, used by click to look up the urged handler's name and
     * email.
     */
    public static final HRBaseServiceHelper userHelper = new HRBaseServiceHelper("bos_user");

    /**
     * Only the pressfilter and interview controls get click listeners, so click only has to handle
     * those two keys.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"pressfilter"});
        this.addClickListeners(new String[]{"interview"});
    }

    @Override
    public void click(EventObject evt) {

        // The card that was clicked is found afterwards through the entry's current row, not
        // through this control.
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Both branches below use the file, its status and the lock check, so they are loaded
        // before the key is tested.
        Long appFileId = (Long)formShowParameter.getCustomParam(APP_FILE_ID);
        DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileId);
        // The validation service takes a list; it is given this single file, and any error it
        // returns is treated as the candidate being locked.
        List<Long> appFileIds = new ArrayList<>(2);
        appFileIds.add(appFileId);
        ValidateResult validateResult = AppFileService.getInstance().validateAppFileInProcessAndLocked(appFileIds);
        List<OperateErrorInfo> allErrorInfo = validateResult.getAllErrorInfo();
        // Both actions are allowed only when filestatus is "A", which the error messages describe
        // as a candidate still in process.
        String filestatus = appFile.getString("filestatus");

        if (KEY_PRESSFILETER.equals(key)) {
            if (!"A".equals(filestatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("只能对流程中的候选人进行催促反馈",
                        "ResumeFilterBillList_9", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }

            if (allErrorInfo.size() != 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("候选人已锁定，无法进行催促反馈",
                        "ResumeFilterBillList_10", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }

            // The current row of entryentity is the card whose button was pressed; its hidden
            // resscrtaskid and filterhandlepeople fields identify the task and the person to urge.
            int index = this.getModel().getEntryCurrentRowIndex("entryentity");

            DynamicObject intvEvl = getModel().getEntryRowEntity("entryentity", index);
            // filterhandlepeople holds a user reference; its id is the key for the user lookup,
            // the in-app notice recipient and the cache key.
            long interviewid = ((DynamicObject)intvEvl.get("filterhandlepeople")).getLong("id");
            String title = ResManager.loadKDString("简历筛选催促-来自", "ResumeFilterBillList_11",
                    "tsc-tsirm-formplugin", new Object[0]) + RequestContext.get().getUserName();

            // Reads the handler's user record by id; the result is used without a null check, so
            // the handler must exist in bos_user.
            DynamicObject userDynamicObject = userHelper.queryOne(SELECTQFilter,
                    new QFilter[]{new QFilter("id", "=", interviewid)});
            String email = userDynamicObject.getString("email");
            // resscrtaskid was written into the card by setViewData; it feeds both the mail's
            // detail link and the cache key.
            String resscrtaskid = intvEvl.get("resscrtaskid").toString();

            // Mail goes out only when the handler has an email; without one the user gets an
            // error, but the in-app notice, cache marker and refresh below still happen.
            if (!HRStringUtils.isEmpty(email)) {
                List<String> emails = new ArrayList<>();
                emails.add(email);
                String fileName = userDynamicObject.getString("name");
                // The card's recommendation remark, if setViewData filled it, becomes the optional
                // message line of the mail.
                Object recommendMsg = intvEvl.get(TXT_FILTERREMARKS);
                String contentHtml = getContentHtml(fileName, recommendMsg, appFile, resscrtaskid);
                // 调用方法发送邮件
                sendMail(title, contentHtml, emails);
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("催促面试官未设置邮箱！",
                        "ResumeFilterBillList_12", "tsc-tsirm-formplugin", new Object[0]));
            }

            // The in-app notice is sent whether or not the email was sent, addressed to the same
            // handler id and linking to the screening list.
            MessageInfo message = new MessageInfo();
            message.setType("notice");
            String titleMsg = ResManager.loadKDString("简历筛选催促", "ResumeFilterBillList_13",
                    "tsc-tsirm-formplugin", new Object[0]);
            message.setTitle(titleMsg);

            List<Long> interviewids = new ArrayList<>();
            interviewids.add(interviewid);

            message.setUserIds(interviewids);
            message.setSenderId(RequestContext.get().getCurrUserId());
            message.setSenderName(RequestContext.get().getUserName());
            message.setTag(title);
            message.setContent(ResManager.loadKDString("申请人：", "ResumeFilterBillList_14",
                    "tsc-tsirm-formplugin", new Object[0]) + RequestContext.get().getUserName() + BR + ResManager.loadKDString(
                            "请你尽快反馈简历筛选结果，若觉得合适，我们将安排面试，谢谢！",
                    "ResumeFilterBillList_15", "tsc-tsirm-formplugin", new Object[0]));

            // The notice links to the screening list form under the current domain's context URL.
            String contentUrl = UrlService.getDomainContextUrl() + MESSURL;
            message.setContentUrl(contentUrl);

            MessageCenterServiceHelper.sendMessage(message);

            // TTL in seconds runs from now to the last moment of today; for example at 18:00:00
            // the end is 23:59:59.999, and 86399 minus 64800 gives 21599 seconds.
            long curTime = System.currentTimeMillis();
            LocalDateTime endOfDay = LocalDateTime.now().with(LocalTime.MAX);
            Date todayDate = Date.from(endOfDay.atZone(ZoneId.systemDefault()).toInstant());

            // 当天内记录已催促，缓存到当日结束
            DistributeSessionlessCache cache = getDistributeSessionlessCache();
            // The key is the task id followed by the handler id as text, so task 101 and handler 7
            // give "1017"; setViewData builds the same key to decide which button to show.
            cache.put(resscrtaskid + "" + interviewid, TODAYED, (int)(todayDate.getTime() / 1000 - curTime / 1000));
            // Refreshing rebuilds the cards, so the card now finds the cached marker and shows
            // pressfiltered instead of pressfilter.
            this.getView().invokeOperation("refresh");

        } else if (KEY_INTERVIEW.equals(key)) {

            // Arranging an interview is gated by the same two checks as urging: status "A" and no
            // lock errors.
            if (!"A".equals(filestatus)) {
                this.getView().showErrorNotification(ResManager.loadKDString("只能对流程中的候选人进行安排面试",
                        "ResumeFilterBillList_16", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }

            if (allErrorInfo.size() != 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("候选人已锁定，无法进行安排面试",
                        "ResumeFilterBillList_17", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }

        }
    }

    /**
     * Builds the urge mail body by replacing each placeholder in an inline template; fileName is
     * the recipient's user name and resscrtaskid is the task the feedback link opens.
     */
    public String getContentHtml(String fileName, Object recommendMsg, DynamicObject appFile, String resscrtaskid) {
        String contentHtml =
                "<!doctype html>" + "<html>" + "  <head>" + "   <title></title>" + "   <style>" + "a:link,"
                        + "a:visited{text-decoration:" + "none;color:#5582F3}body{margin:2px 0px;" + "line-height:140%;"
                        + "overflow-wrap:break-word}" + ".emphasis_black{color:#000;font-weight:bold}" + ".emphasis_blue"
                        + "{color:#5582F3;font-weight:bold}" + ".emphasis_red{color:red;" + "font-weight:bold}a.replay_a{"
                        + "float:right;height:32px;" + "line-height:32px;background:#5582F3;"
                        + "border-radius:2px;display:block;" + "text-decoration:none;"
                        + "font-size:14px;outline:none;" + "color:white;width:88px;"
                        + "text-align:center}.float_right{float:" + "right}.tbl_candidate{" + "text-align:left;"
                        + "border:" + "1px solid#CCCCCC;" + "font-size:12px;"
                        + "margin:18px auto;" + "width:100%}.interview_table{"
                        + "margin-top:12px}.tbl_candidate " + "tr td{width:12.5%;" + "border-right:"
                        + "1px solid" + "#CCCCCC}" + "</style>" + "  </head>" + "  <body>"
                        + "   <div style=\"font-size: 14px;width: 90%;"
                        + "color:#333333;border-radius: 8px;overflow: hidden;"
                        + "box-shadow: 2px 5px 14px 5px rgba(0, 0, 0, 0.1);"
                        + "margin: auto;\">" + "    <div id=\"business_type\" "
                        + "style=\"height:54px;"
                        + "background: linear-gradient(225deg, #55E2EE 0%, #437FEC 100%);"
                        + "line-height: 54px;padding-left:30px;" + "font-size: 18px;"
                        + "color: #fff;font-weight: bold;\">     筛选催促通知    </div>"
                        + "    <div style=\"padding: 20px 30px;background: #fff\">     "
                        + "<div id=\"header\"> " + "<span id=\"intv_name_sender\">${fileName}，您好</span>    </div>     "
                        + "<div id=\"main_content\">"
                        + "      <p></p>      <p>请您尽快反馈如下简历，若觉得合适，我们将安排面试，谢谢！ </p>      "
                        + "<p>${recommendMsg}</p>      <div class=\"interview_table\">       " + "<div class=\"interview_table_onetable\">" + "        <div>        <div>"
                        + "          <table class=\"tbl_candidate\" cellpadding=\"10\" cellspacing=\"3\" rules=\"rows\">"
                        + "           <tbody>" + "            <tr style=\"background: #F3F3F5;height:"
                        + " 34px\">" + "             <td class=\"intv_user_name\">姓名</td>"
                        + "             <td class=\"intv_position_name\">应聘职位</td>"
                        + "" + "             <td class=\"intv_sex\">性别</td>             "
                        + "<td class=\"intv_education\">学历</td>             "
                        + "<td class=\"intv_university\">毕业院校</td>"
                        + "             <td class=\"intv_major\">专业</td>" + "" + "             "
                        + "<td class=\"intv_work_years\">工作年限</td><td class=\"intv_work_years\">操作</td>" + "            </tr>" + ""
                        + "            <tr>             <td>${name}<br></td>"
                        + "             <td>${position}<br></td>"
                        + "             <td>${sex}<br></td>             "
                        + "<td>${education}<br></td>"
                        + "             <td>${university} <br></td>             <td>${major}<br></td>             "
                        + "" + "<td>${years}<br></td><td><a href=\"${url}\"  id=\"replay_a\">反馈</a><br></td>             "
                        + "</tr>" + "          </tbody>"
                        + "          </table>" + "         "
                        + "</div>" + "        </div>       "
                        + "</div>       <p></p>       <p style=\"text-align: right;"
                        + "\">${groupName}</p>       "
                        + "<p style=\"text-align: right;\">${curTime}</p>      "
                        + "</div>     </div>     <div id=\"footer\"></div>    </div>   </div>   </body></html>";
        // Every text value goes through escapeHtml before insertion, so names and remarks with
        // characters such as < or & appear as text rather than markup.
        contentHtml = contentHtml.replace(FILENAME, escapeHtml(fileName));
        String recommendMsgStr = "";
        // A missing or empty remark leaves the paragraph empty; otherwise the localized label is
        // prefixed to the escaped remark.
        if (recommendMsg == null || recommendMsg.equals("")) {
            recommendMsgStr = "";
        } else {
            recommendMsgStr = ResManager.loadKDString("推荐留言：", "ResumeFilterBillList_18",
                    "tsc-tsirm-formplugin", new Object[0]) + escapeHtml(String.valueOf(recommendMsg));
        }
        contentHtml = contentHtml.replace(RECOMMENDMSG, recommendMsgStr);

        // String.replace throws NullPointerException on a null replacement, so a null name here,
        // which escapeHtml passes through, would fail the whole mail.
        String name = appFile.getString("name");
        contentHtml = contentHtml.replace(NAMEMSG, escapeHtml(name));
        // Without a position, both the position cell and the group name at the bottom of the mail
        // stay empty; the group comes from the position's creating organization.
        DynamicObject position = (DynamicObject)appFile.get("position");
        String positionStr = "";
        String groupName = "";
        if (position != null) {
            positionStr = position.get("name").toString();
            if (appFile.getDynamicObject("position").getDynamicObject("createorg") != null) {
                groupName = appFile.getDynamicObject("position").getDynamicObject("createorg").get("name").toString();
            }
        }
        contentHtml = contentHtml.replace(POSITION, escapeHtml(positionStr));
        contentHtml = contentHtml.replace(GROUPNAME, escapeHtml(groupName));

        // When the file has no resume record, sex shows as the unknown text and the other resume
        // cells stay empty.
        String sexStr = SEXUNKNOW;
        String workingyearsStr = "";
        String highesteducationStr = "";
        String highesteduschoolStr = "";
        String highestspecialtyStr = "";
        if (appFile.get("appres") != null) {
            if (appFile.getDynamicObject("appres").getDynamicObject("gender") != null) {
                sexStr = appFile.getDynamicObject("appres").getDynamicObject("gender").getString("name");
            }
            // The integer work years are turned into display text by ResumeAnalysisHelper before
            // insertion.
            int workingyears = ((DynamicObject)appFile.get("appres")).getInt("workingyears");
            workingyearsStr = ResumeAnalysisHelper.getWorkYearShow(workingyears);

            Object highesteducation = null;
            DynamicObject highesteducationObj = ((DynamicObject)appFile.get("appres")).getDynamicObject("highesteducation");
            if (highesteducationObj != null) {
                highesteducation = highesteducationObj.get("name");
            }
            if (highesteducation != null) {
                highesteducationStr = highesteducation.toString();
            }
            Object highesteduschool = null;
            DynamicObject highesteduschoolObj = ((DynamicObject)appFile.get("appres")).getDynamicObject("highesteduschool");
            if (highesteduschoolObj != null) {
                highesteduschool = highesteduschoolObj.get("name");
            }
            if (highesteduschool != null) {
                highesteduschoolStr = highesteduschool.toString();
            }
            // The specialty is read as a plain value, not a reference, so its toString is inserted
            // directly.
            Object highestspecialty = ((DynamicObject)appFile.get("appres")).get("highestspecialty");
            if (highestspecialty != null) {
                highestspecialtyStr = highestspecialty.toString();
            }
        }
        contentHtml = contentHtml.replace(SEX, escapeHtml(sexStr));
        contentHtml = contentHtml.replace(YEARS, escapeHtml(workingyearsStr));
        contentHtml = contentHtml.replace(EDUCATION, escapeHtml(highesteducationStr));
        contentHtml = contentHtml.replace(UNIVERSITY, escapeHtml(highesteduschoolStr));
        contentHtml = contentHtml.replace(MAJOR, escapeHtml(highestspecialtyStr));
        // The date is LocalDate's ISO text (year-month-day) in the server's default zone.
        contentHtml = contentHtml.replace(CURTIME, LocalDate.now().toString());
        // The detail URL points at the given screening task on tsirm_resumefilterir; the list URL
        // is built for the same form.
        String url = IntvMailUtils.getFormDetailUrl("tsirm_resumefilterir", resscrtaskid);
        String allUrl = IntvMailUtils.getListUrl("tsirm_resumefilterir");
        contentHtml = contentHtml.replace(URL, url);
        contentHtml = contentHtml.replace(URLIVP, allUrl);
        return contentHtml;
    }

    /**
     * Guava's escaper rewrites &, <, >, double and single quotes, so "a<b" becomes "a&lt;b"; null
     * comes back as null.
     */
    private static String escapeHtml(String value) {
        return value == null ? null : HtmlEscapers.htmlEscaper().escape(value);
    }

    /**
     * Sends the title and HTML content through the message center's email channel, passing the
     * recipient list under the "email" parameter key.
     */
    public static void sendMail(String title, String content, List<String> receiver) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMessageTitle(new LocaleString(title));
        messageInfo.setMessageContent(new LocaleString(content));
        messageInfo.setNotifyType(MessageChannels.EMAIL.getNumber());
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        map.put("email", receiver);
        messageInfo.setParams(map);
        MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * Returns the distributed sessionless cache for CUSTOMREGION, so the urged marker is seen by
     * other sessions and users loading the same cards.
     */
    public static DistributeSessionlessCache getDistributeSessionlessCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(CUSTOMREGION);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Unboxing to long throws NullPointerException if the form was opened without the
        // appFileId custom parameter.
        long appFileId = (Long)formShowParameter.getCustomParam(APP_FILE_ID);

        initView(appFileId);
    }

    /*
     * 拼接数据到分录
     */
    private void initView(Long appFileId) {

        // Only screening tasks of this application file are read, newest createtime first, so the
        // first card is the most recent task.
        QFilter[] filterCondition = new QFilter[]{new QFilter("appfile", "=", appFileId)};
        // 查询筛选任务数据集
        DataSet rtDataSet = QueryServiceHelper.queryDataSet("tsirm_resumefilter",
                "tsirm_resumefilter", RESUME_TASK_SELECT_FIELD,
                filterCondition, "createtime" + SORT_ORDER);

        // 查询筛选推荐数据集
        DataSet fcDataSet = QueryServiceHelper.queryDataSet("tsirm_filterrecommend",
                "tsirm_filterrecommend",
                "id,dtfilterrecommendtime,txtfilterremarks", null,
                null);
        // 左连接取数据

        DataSet pageSet =
                rtDataSet.join(fcDataSet, JoinType.LEFT).on("resscr", "id").select(LEFT_FIELD, RIGHT_FIELD).finish();

        // Counting with Iterators.size consumes the data set it reads, so the count is taken on a
        // copy and pageSet stays unread for the loop below.
        DataSet dataSet = pageSet.copy();
        int size = Iterators.size(dataSet);
        // With no tasks, only the tip label text is set and no card rows are created.
        if (size == 0) {

            Label tipsTagLabel = this.getControl(PAGE_TIPSTAG_PROPERTIES);
            tipsTagLabel
                    .setText(
                            ResManager
                                    .loadKDString("暂无筛选数据",
                                            "FilterFeedbackListPlugin_2", "tsc-tsrbs-formplugin", new Object[0]));
            return;
        }
        // One card row is created per task up front; rowIndex holds their indexes and defIndex
        // picks the current one as setViewData runs.
        int[] rowIndex = this.getModel().batchCreateNewEntryRow("entryentity", size);

        // A mutable counter shared by setViewData and setItemViewData; setViewData increments it
        // once per row after filling that card.
        AtomicInteger defIndex = new AtomicInteger(0);
        CardEntry cardEntry = (CardEntry)this.getControl("entryentity");
        // Holds the previous card's formatted recommendation time, starting empty so the first
        // card with a time never matches it.
        String beforeTime = "";
        while (pageSet.hasNext()) {
            Row row = pageSet.next();
            beforeTime = setViewData(row, rowIndex, defIndex, cardEntry, appFileId, beforeTime);
        }

    }

    /*
     * 设置分录的值
     *
     * @param propertiesKey 前端分录的key
     *
     * @param t 值
     *
     * @param rowIndex 批次插入分录数组，启动的行
     *
     * @param defIndex 起始卡片的数量，每次循环自增
     *
     * @param cardEntry 卡片实体
     *
     * @param ignore 忽略的值，为数值0时控件隐藏
     *
     * @param ext 日期格式化后追加的文本
     */
    private <T> void setItemViewData(String propertiesKey, T t, int[] rowIndex, AtomicInteger defIndex, CardEntry cardEntry,
            Object ignore, String ext) {
        // A null value, or an ignore argument that is a number equal to zero, hides the control
        // instead of setting it; ignore is cast to Long, and every call in this file passes null,
        // so only null values hide.
        if (t != null && (!(ignore instanceof Number) || (((Long)ignore).longValue() != 0))) {
            // Dates are formatted in the server's default zone with milliseconds dropped, so
            // 09:05:03.456 becomes 09:05:03, then ext is appended.
            if (t instanceof Date) {
                // 如果是Date，格式化为 yyyy-MM-dd HH:mm:ss 且去掉毫秒
                this.getModel().setValue(propertiesKey,
                        DateTimeFormatter.ofPattern(DATE_PATTERN)
                                .format(((Date)t).toInstant().atZone(ZoneId.systemDefault())
                                        .toLocalDateTime().withNano(0))
                                + ext,
                        rowIndex[defIndex.get()]);
            } else if (t instanceof LocalDateTime) {
                // 如果是LocalDateTime，格式化为 yyyy-MM-dd HH:mm:ss 且去掉毫秒
                this.getModel().setValue(propertiesKey,
                        DateTimeFormatter.ofPattern(DATE_PATTERN).format(((LocalDateTime)t).withNano(0)) + ext,
                        rowIndex[defIndex.get()]);
            } else {
                // 如果不是Date类型直接往模型赋值
                this.getModel().setValue(propertiesKey, t, rowIndex[defIndex.get()]);
            }
        } else {
            // 值为空或忽略值为0，则设置控件隐藏
            cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{propertiesKey});
        }
    }

    /**
     * Columns kept from the task side of the join; resscr is not among them, which is why
     * setViewData queries the task again for it.
     */
    private static final String[] LEFT_FIELD = new String[]{"id", "recruitmentstage", "filterhandlepeople",
            "filterfeedbackstatus", "filterfeedbackcontime", "filteropinion", "filterfeedbackconclusion"};

    /**
     * Only the recommendation time is kept from the recommendation side of the join.
     */
    private static final String[] RIGHT_FIELD = new String[]{"dtfilterrecommendtime"};

    /*
     * 拼接每个卡片的值
     */
    private String setViewData(Row row, int[] rowIndex, AtomicInteger defIndex, CardEntry cardEntry, long appFileId, String beforeTime) {

        // Null when the task had no matching recommendation; the hiding and elapsed-time steps
        // below are then skipped.
        Date createTime = row.getDate("dtfilterrecommendtime");
        // This formatter produces the text compared with beforeTime, using the same pattern as the
        // displayed time.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);

        // 筛选任务id
        long resscrtaskId = row.getLong("id");
        // 筛选任务
        setItemViewData("resscrtaskid", resscrtaskId, rowIndex, defIndex, cardEntry, null, "");

        // 备注
        QFilter[] filterCondition = new QFilter[]{new QFilter("id", "=", resscrtaskId)};
        // 查询筛选推荐id
        DynamicObject dobj = QueryServiceHelper.queryOne("tsirm_resumefilter", "resscr", filterCondition);
        String txtfilterremarks = "";
        if (dobj != null) {
            long filterrecommendId = dobj.getLong(0);
            QFilter[] commend = new QFilter[]{new QFilter("id", "=", filterrecommendId)};
            // 查询筛选推荐的备注

            DynamicObject commendobj = QueryServiceHelper.queryOne("tsirm_filterrecommend", TXT_FILTERREMARKS, commend);
            if (commendobj != null) {
                txtfilterremarks = commendobj.getString(0);
            }

        }

        // 推荐时间与上一条相同则隐藏
        if (createTime != null) {
            // Consecutive cards with the same recommendation time share one header: the repeat
            // card hides labelap41 and cardentryflexpanelap8, while a new time hides
            // cardentryflexpanelap11 instead.
            if (beforeTime.equals(sdf.format(createTime))) {
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{"labelap41"});
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{"cardentryflexpanelap8"});
            } else {
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{"cardentryflexpanelap11"});
            }
            // Updated only when this row has a time, so a row without one does not break the
            // comparison between its neighbours.
            beforeTime = sdf.format(createTime);
        }

        // 推荐环节
        setItemViewData("recruitmentstage", row.getLong("recruitmentstage") + "", rowIndex, defIndex, cardEntry, null, "");
        // 推荐时间
        if (row.getDate("dtfilterrecommendtime") != null) {
            // The value is pre-formatted into a string, so setItemViewData takes its plain branch
            // rather than the Date branch.
            setItemViewData("dtfilterrecommendtime",
                    DateTimeFormatter.ofPattern(DATE_PATTERN)
                            .format(
                                    row
                                            .getDate("dtfilterrecommendtime")
                                            .toInstant()
                                            .atZone(ZoneId.systemDefault())
                                            .toLocalDateTime()
                                            .withNano(0)),
                    rowIndex, defIndex, cardEntry, null, "");
        }

        // 筛选处理人
        setItemViewData("filterhandlepeople", row.getLong("filterhandlepeople"), rowIndex, defIndex, cardEntry, null, "");

        ResumeFilterConstants.ConclusionStatus conclusionStatus;
        // Feedback status "2" wins over any stored conclusion and shows as the overdue status;
        // otherwise the conclusion code is mapped through the enum.
        if ("2".equals(row.get("filterfeedbackstatus"))) { // 超时未反馈
            conclusionStatus = ResumeFilterConstants.ConclusionStatus.CONCLUSION_OUTTIME;
        } else {
            conclusionStatus = ResumeFilterConstants.ConclusionStatus.getEnum(row.getString("filterfeedbackconclusion"));
        }

        // The card gets the localized status name here and the raw status code in
        // FL_FEEBACK_STATUS below.
        setItemViewData("filterfeedbackstatus", ResManager.loadKDString(conclusionStatus.getStatusName(), conclusionStatus.getTag(), "tsc-tsrbs-formplugin", new Object[0]), rowIndex, defIndex, cardEntry, null, "");

        setItemViewData(FL_FEEBACK_STATUS, conclusionStatus.getCode(), rowIndex, defIndex, cardEntry, null, "");

        String feebackTime = TIMESTRS;

        // With no feedback time yet, the current time is used, so the elapsed time keeps growing
        // until feedback arrives.
        Date filterfeedbackcontime = row.getDate("filterfeedbackcontime");
        if (filterfeedbackcontime == null) {
            filterfeedbackcontime = new Date();
        }

        // 推荐时间不为空
        if (row.getDate("dtfilterrecommendtime") != null) {
            long nh = 1000 * 60 * 60;
            long nd = 1000 * 60 * 60 * 24;
            long nm = 1000 * 60;

            // Elapsed time from recommendation to feedback: whole days give only days (48h15m
            // gives "2d"), under a day gives hours and minutes (5h7m gives "5h7min"), otherwise
            // days, hours and minutes (49h30m gives "2d1h30min").
            long diff = filterfeedbackcontime.getTime() - row.getDate("dtfilterrecommendtime").getTime();
            long hour = diff / nh;

            // The hour != 0 test sends a gap under one hour to the second branch, so 40 minutes
            // gives "0h40min" rather than "0d".
            if (hour % 24 == 0 && hour != 0) {
                feebackTime = hour / 24 + DTEXT;
            } else if (hour < 24) {
                feebackTime = (diff / nh) + HTEXT + ((diff % nh) / nm) + MINTEXT;
            } else {
                feebackTime =
                        (diff / nd) + DTEXT + ((diff % nd) / nh) + HTEXT + (((diff % nd) % nh) / nm) + MINTEXT;
            }
        }

        setItemViewData(KEY_FILETIME, feebackTime, rowIndex, defIndex, cardEntry, null, "");
        // Same localized name as the status field; the branches below compare it with the Chinese
        // constants to pick visible buttons.
        String feedbackStatuss = ResManager.loadKDString(
                conclusionStatus.getStatusName(), conclusionStatus.getTag(),
                "tsc-tsrbs-formplugin", new Object[0]);

        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        String formId = this.getView().getFormShowParameter().getParentFormId();
        // In view mode, or when opened from the screening list itself, no action buttons are shown
        // and a not-yet-answered card shows "-" as its feedback time.
        if ((OperationStatus.VIEW.equals(operationStatus)) || ("tsirm_resumefilterir".equals(formId))) {
            // 查看状态或父页面为筛选列表时隐藏操作按钮
            if (NOFEEDBACK.equals(feedbackStatuss) || NOTIMEFEEDBACK.equals(feedbackStatuss)) {
                setItemViewData("filterfeedbackcontime", "-", rowIndex, defIndex, cardEntry, null, "");
            } else {
                setItemViewData("filterfeedbackcontime", filterfeedbackcontime, rowIndex, defIndex, cardEntry, null, "");
            }

            cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{KEY_PRESSFILETER});
            cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{KEY_PRESSFILETERED});
            cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{KEY_INTERVIEW});
        } else {
            // 按反馈结果显示操作按钮
            if (APPROPRIATE.equals(feedbackStatuss)) {
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{KEY_PRESSFILETER});
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{KEY_PRESSFILETERED});
                setItemViewData("filterfeedbackcontime", filterfeedbackcontime, rowIndex, defIndex, cardEntry, null, "");

            } else if (NOFEEDBACK.equals(feedbackStatuss) || NOTIMEFEEDBACK.equals(feedbackStatuss)) {
                // Reads the marker written by click under the same task-plus-handler key; an empty
                // value means the handler has not been urged today.
                DistributeSessionlessCache cache = getDistributeSessionlessCache();
                String cacheValue = (String)cache.get(resscrtaskId + "" + row.getLong("filterhandlepeople"));

                // Pending cards never offer an interview; they show exactly one of the urge and
                // already-urged buttons depending on the cache.
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{KEY_INTERVIEW});
                if (HRStringUtils.isEmpty(cacheValue)) {
                    cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{KEY_PRESSFILETERED});
                } else {
                    cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{KEY_PRESSFILETER});
                }
                setItemViewData("filterfeedbackcontime", "-", rowIndex, defIndex, cardEntry, null, "");

            } else {

                // Any other conclusion hides all three buttons and shows the feedback time.
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{KEY_PRESSFILETER});
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{KEY_INTERVIEW});
                cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{KEY_PRESSFILETERED});
                setItemViewData("filterfeedbackcontime", filterfeedbackcontime, rowIndex, defIndex, cardEntry, null, "");

            }
        }

        // 在录用审批中隐藏操作面板
        if (null != this.getView().getParentView()) {
            IFormView parentView = this.getView().getParentView().getParentView();
            if (null != parentView) {
                String entityId = parentView.getEntityId();
                if ("tsirm_hireapprovalsg".equals(entityId)) {
                    cardEntry.setChildVisible(false, rowIndex[defIndex.get()], new String[]{OP_FLEX});
                }
            }
        }

        // An empty opinion is shown as "-", while a null opinion stays null and is hidden by
        // setItemViewData.
        String filteropinion = row.getString("filteropinion");
        if ("".equals(filteropinion)) {
            filteropinion = "-";
        }
        // 将推荐备注，可以为空
        if (!"".equals(txtfilterremarks)) {
            setItemViewData(TXT_FILTERREMARKS, txtfilterremarks, rowIndex, defIndex, cardEntry, null, "");
        }

        // 筛选意见
        setItemViewData("filteropinion", filteropinion, rowIndex, defIndex, cardEntry, null, "");

        // Advancing must come last, since every setValue and visibility call above targets
        // rowIndex at the current counter value.
        defIndex.getAndIncrement();
        // Returned so initView can pass it to the next row's call as its previous recommendation
        // time.
        return beforeTime;
    }

}
