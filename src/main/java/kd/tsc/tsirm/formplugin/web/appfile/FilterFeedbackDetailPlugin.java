/*
 * Shows the screening-feedback history of one application file as card rows and lets the user
 * press a screening handler for feedback. When the form data is created, afterCreateNewData reads
 * the application file id from the show parameter, queries that file's resume-filter tasks
 * left-joined to their filter recommendations, and setRows fills one card row per task. Each
 * card's buttons depend on the feedback status and on a marker in a distributed cache. Clicking
 * the press button checks rights, file status and lock, then emails the handler an HTML notice
 * built by getContentHtml, sends an in-app notice, and stores a per-task, per-handler marker that
 * lasts until the end of the day. The view is then refreshed so setRows reads that marker and
 * shows the pressed button instead of the press button.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import com.google.common.collect.Maps;
import com.google.common.html.HtmlEscapers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.DateUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileService;
import kd.tsc.tsirm.common.util.IntvMailUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

public class FilterFeedbackDetailPlugin extends AbstractFormPlugin {

	private static final Log logger = LogFactory.getLog(FilterFeedbackDetailPlugin.class);

	/**
	 * Control and entry field keys that afterCreateNewData and setRows write to or hide on each
	 * card; the values must match the form's element keys.
	 */
	private static final String KEY_NAME = "lblname";
	private static final String KEY_POSNAME = "lblposname";
	private static final String KEY_FILTERTIME = "filtertime";
	private static final String KEY_LINKNAME = "linkname";
	private static final String KEY_FILTERHANDLER = "filterhandler";
	private static final String KEY_EVALTIME = "evaltime";
	private static final String KEY_FEEDBACKSTATUS = "feedbackstatus";
	private static final String DATE_FEEDBACKTIME = "filterfeedbackcontime";
	private static final String KEY_FILTERIDEA = "filteridea";
	private static final String KEY_FILTERSTATUS = "filterstatus";
	private static final String KEY_PRESSFILETER = "pressfilter";
	private static final String KEY_PRESSFILETERED = "pressfiltered";
	private static final String KEY_INTERVIEW = "interview";
	private static final String KEY_FILETIME = "filetime";
	/**
	 * NOFEEDBACK, APPROPRIATE and NOTIMEFEEDBACK are compared with translateStatus output in
	 * setCardVisible; LABELTEXT is the fixed text that setFullName puts on the name label.
	 */
	private static final String NOFEEDBACK = "未反馈";
	private static final String LABELTEXT = "反馈记录";
	private static final String APPROPRIATE = "合适";
	private static final String NOTIMEFEEDBACK = "超期未反馈";
	/**
	 * Used in click to load the handler's user row by id, for the name and email of the press
	 * mail.
	 */
	public static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");
	/**
	 * Permission id passed to AppFileRightHelper.hasRight before either button acts.
	 */
	public static final String MODIFY_PERM = "4715a0df000000ac";
	private static final String SELECT_PROPS = "id,name,email,phone";
	/**
	 * Appended to a yyyy-MM-dd date by recordTime to get the last second of the current day.
	 */
	private static final String TIMESTR = " 23:59:59";
	private static final String AAA = "aaa";
	/**
	 * Relative list address appended to the domain context URL to form the in-app notice link in
	 * sendMessage.
	 */
	private static final String URL = "/?formId=tsirm_resumefilterir&type=list&list_formId=bos_list";
	/**
	 * Cache region shared by recordTime, which writes the pressed marker, and setRows, which reads
	 * it.
	 */
	private static final String CUSTOM_REGION = "customRegion";
	private static final String LABELAPONE = "labelap1";
	/**
	 * Placeholders in CONTENTHTML, each replaced in getContentHtml.
	 */
	private static final String FILENAME = "${fileName}";
	private static final String RECOMMENDMSG = "${recommendMsg}";
	private static final String NAMEMSG = "${name}";
	private static final String POSITION = "${position}";
	private static final String GROUPNAME = "${groupName}";
	private static final String SEXMAN = "男";
	private static final String SEXUNKNOW = "未知";
	private static final String YEAR = "年";
	private static final String MONTH = "月";
	private static final String SEX = "${sex}";
	private static final String YEARS = "${years}";
	private static final String DTEXT = "d";
	private static final String HTEXT = "h";
	private static final String MINTEXT = "min";
	private static final String EDUCATION = "${education}";
	private static final String UNIVERSITY = "${university}";
	private static final String MAJOR = "${major}";
	private static final String CURTIME = "${curTime}";
	private static final String URLTEXT = "${url}";
	private static final String URLIVP = "${urlivp}";
	/**
	 * Columns read from the resume-filter tasks; resscr is the join key to the filter
	 * recommendation, and createtime drives SELECTORDER, newest first.
	 */
	private static final String SELECT_PROPSONE =
			"id,recruitmentstage,filterhandlepeople,filterfeedbackcontime,filterfeedbackstatus,filterfeedbackconclusion,filteropinion,resscr,createtime";
	private static final String SELECTORDER = "createtime desc";
	/**
	 * Card elements hidden on a row whose recommendation time equals the previous row's.
	 */
	private static final String CARDENTRYFLEXPANELAP = "cardentryflexpanelap1";
	private static final String LABELAP = "labelap4";
	/**
	 * Mail body template; its heading and table captions are fixed text, and getContentHtml fills
	 * each ${...} token, with the feedback link placed in ${url}.
	 */
	private static final String CONTENTHTML =
			"<!doctype html><html>" + "  <head>" + "   <title></title>" + "   <style>"
					+ "a:link,a:visited{text-decoration:none;color:#5582F3}"
					+ "body{margin:2px 0px;line-height:140%;overflow-wrap:break-word}"
					+ ".emphasis_black{color:#000;font-weight:bold}"
					+ ".emphasis_blue{color:#5582F3;font-weight:bold}.emphasis_red{color:red;font-weight:bold}"
					+ "a.replay_a{float:right;height:32px;line-height:32px;background:#5582F3;border-radius:2px;display:block;text-decoration:none;font-size:14px;outline:none;color:white;width:88px;text-align:center}"
					+ ".float_right{float:right}" + ".tbl_candidate{"
					+ "text-align:left;border:1px solid#CCCCCC;font-size:12px;margin:18px auto;width:100%}"
					+ ".interview_table{margin-top:12px}"
					+ ".tbl_candidate tr td{width:12.5%;border-right:1px solid#CCCCCC}" + "</style>" + "  </head>"
					+ "  <body>" + "   <div style=\"" + "font-size: 14px;" + "width: 90%;"
					+ "color:#333333;border-radius: 8px;" + "overflow: hidden;"
					+ "box-shadow: 2px 5px 14px 5px rgba(0, 0, 0, 0.1);" + "margin: auto;" + "\">" + "    <div id=\""
					+ "business_type\" style=\""
					+ "height:54px;background: linear-gradient(225deg, #55E2EE 0%, #437FEC 100%);line-height: 54px;padding-left:30px;"
					+ "font-size: 18px;color: #fff;font-weight: bold;" + "\">" + "     筛选催促通知" + "    </div>"
					+ "    <div style=\"" + "padding: 20px 30px;" + "background: #fff" + "\">" + "     <div id=\""
					+ "header\"> <span id=\"intv_name_sender\">" + "${fileName}，您好"
					+ "</span>    </div>" + "     <div id=\"main_content\">" + "      <p></p>"
					+ "      <p>请您尽快反馈如下简历，若觉得合适，我们将安排面试，谢谢！ </p>" + "      <p>" + "${recommendMsg}" + "</p>"
					+ "      <div class=\"interview_table\">" + "       <div class=\"interview_table_onetable\">"
					+ "        <div>" + "        <div>"
					+ "          <table class=\"tbl_candidate\" cellpadding=\"10\" cellspacing=\"3\" rules=\"rows\">"
					+ "           <tbody>" + "            <tr style=\"background: #F3F3F5;height: 34px\">"
					+ "             <td class=\"intv_user_name\">" + "姓名" + "</td>"
					+ "             <td class=\"intv_position_name\">" + "应聘职位" + "</td>"
					+ "             <td class=\"intv_sex\">" + "性别" + "</td>"
					+ "             <td class=\"intv_education\">" + "学历" + "</td>"
					+ "             <td class=\"intv_university\">" + "毕业院校" + "</td>"
					+ "             <td class=\"intv_major\">" + "专业" + "</td>"
					+ "             <td class=\"intv_work_years\">" + "工作年限</td>" + "<td class=\"intv_work_years\">"
					+ "操作</td>" + "            </tr>" + "            <tr>" + "             <td>" + "${name}"
					+ "<br></td>" + "             <td>" + "${position}" + "<br></td>"
					+ "             <td>" + "${sex}" + "<br></td>" + "             <td>" + "${education}"
					+ "<br></td>" + "             <td>" + "${university}" + " <br></td>" + "             <td>"
					+ "${major}" + "<br></td>" + "             <td>" + "${years}"
					+ "<br></td><td><a href=\"${url}\"  id=\"replay_a\">反馈</a><br></td>" + "             </tr>"
					+ "          </tbody>" + "          </table>" + "         </div>" + "        </div>" + "       </div>"
					+ "       <p></p>" + "       <p style=\"text-align: right;\">" + "${groupName}" + "</p>"
					+ "       <p style=\"text-align: right;\">" + "${curTime}" + "</p>" + "      </div>" + "     </div>"
					+ "     <div id=\"footer\"></div>" + "    </div>" + "   </div>" + "   </body></html>";

	/**
	 * Click listeners go only to the press and interview buttons; the pressed button gets none, so
	 * clicking it does nothing here.
	 */
	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		this.addClickListeners(new String[] {KEY_PRESSFILETER});
		this.addClickListeners(new String[] {KEY_INTERVIEW});
	}

	/**
	 * 监听单击事件
	 */
	@Override
	public void click(EventObject evt) {
		Control evtsource = (Control) evt.getSource();
		String key = evtsource.getKey();

		// The application file id comes from the show parameter set by the opener; the rights
		// check runs first, so a user without rights only sees a notification.
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Long appFileId = (Long) formShowParameter.getCustomParam("appFileId");
		// 校验应聘档案操作权限
		boolean hasRight = AppFileRightHelper.hasRight(appFileId, "tsirm", TSCRequestContext.getUserId(), MODIFY_PERM);
		if (!hasRight) {
			this.getView()
					.showErrorNotification(ResManager.loadKDString("您只能对有权限的应聘档案进行操作", "FilterFeedbackDetail_1",
							"tsc-tsirm-formplugin", new Object[0]));
			return;
		}
		// Lock validation runs for both buttons; any error info counts as the file being in
		// process elsewhere or locked.
		DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileId);
		String filestatus = appFile.getString("filestatus");
		List<Long> appFileIds = new ArrayList<Long>(1);
		appFileIds.add(appFileId);
		ValidateResult vr = AppFileService.getInstance().validateAppFileInProcessAndLocked(appFileIds);
		List<OperateErrorInfo> allErrorInfo = vr.getAllErrorInfo();

		// Pressing needs filestatus A and no validation errors; each failed check shows a message
		// and returns before anything is sent.
		if (KEY_PRESSFILETER.equals(key)) {
			if (!("A").equals(filestatus)) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("只能对流程中的候选人进行催促反馈", "FilterFeedbackDetail_2", "tsc-tsirm-formplugin", new Object[0]));
				return;
			}
			if (!allErrorInfo.isEmpty()) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("候选人已锁定，无法进行催促反馈", "FilterFeedbackDetail_3", "tsc-tsirm-formplugin", new Object[0]));
				return;
			}
			// The clicked card is the entry's current row, and its filterhandler reference gives
			// the user id that receives both the mail and the notice.
			int index = this.getModel().getEntryCurrentRowIndex("entryentity");
			DynamicObject intvEvl = (DynamicObject) this.getModel().getEntryRowEntity("entryentity", index);
			long interviewid = ((DynamicObject) intvEvl.get("filterhandler")).getLong("id");

			// A loaded prefix followed by the current user's name; sendMessage also uses it as the
			// notice tag.
			String title = ResManager.loadKDString("简历筛选催促-来自", "FilterFeedbackDetail_4", "tsc-tsirm-formplugin",
					new Object[0]) + RequestContext.get().getUserName();
			DynamicObject userDynamicObject =
					USER_HELPER.queryOne(SELECT_PROPS, new QFilter[] {new QFilter("id", "=", interviewid)});
			Object emailobj = userDynamicObject.get("email");
			String resscrtaskid = intvEvl.get("resscrtaskid").toString();
			// With no email only an error is shown, but the in-app notice is still sent and the
			// pressed marker still recorded below.
			if (emailobj != null) {
				String email = emailobj.toString();
				List<String> emails = new ArrayList<>();
				emails.add(email);

				String fileName = userDynamicObject.getString("name");
				Object recommendMsg = intvEvl.get("txtfilterremarks");
				// The recommendation remark, copied into txtfilterremarks by setRows, goes into
				// the mail body.
				String contentHtml = getContentHtml(fileName, recommendMsg, appFile, resscrtaskid);
				sendMail(title, contentHtml, emails);

			} else {
				this.getView().showErrorNotification(
						ResManager.loadKDString("催促面试官未设置邮箱！", "FilterFeedbackDetail_5", "tsc-tsirm-formplugin", new Object[0]));
			}
			sendMessage(interviewid, title);

			// recordTime marks this task and handler as pressed for today, and the refresh
			// rebuilds the cards so setRows hides this row's press button; if parsing the
			// end-of-day time fails, the error is logged and no refresh happens.
			try {
				recordTime(Long.parseLong(resscrtaskid), interviewid);
				this.getView().invokeOperation("refresh");

			} catch (ParseException e) {
				logger.error("pressfilter set pressErr", e);
			}

		} else if (KEY_INTERVIEW.equals(key)) {
			// Arranging an interview uses the same status and lock checks as pressing, each with
			// its own message.
			if (!("A").equals(filestatus)) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("只能对流程中的候选人进行安排面试", "FilterFeedbackDetail_10", "tsc-tsirm-formplugin",
								new Object[0]));
				return;
			}
			if (!allErrorInfo.isEmpty()) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("候选人已锁定，无法进行安排面试", "FilterFeedbackDetail_11", "tsc-tsirm-formplugin",
								new Object[0]));
				return;
			}

			int index = this.getModel().getEntryCurrentRowIndex("entryentity");
			DynamicObject intvEvl = (DynamicObject) this.getModel().getEntryRowEntity("entryentity", index);
			long interviewid = ((DynamicObject) intvEvl.get("filterhandler")).getLong("id");

		}
	}

	/**
	 * Stores the pressed marker under the task id followed directly by the handler id, so task 101
	 * and handler 7 give the key 1017, which setRows builds the same way. The lifetime in seconds
	 * runs from now to 23:59:59 today: pressed at 18:00:00, that is 21599 seconds, so the marker
	 * ends with the day and the press button comes back the next day.
	 */
	private void recordTime(Long resscrtaskid, long interviewid) throws ParseException {
		long curTime = System.currentTimeMillis();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String curTimeStr = sdf.format(new Date());
		SimpleDateFormat sdfToday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date todayDate = sdfToday.parse(curTimeStr + TIMESTR);
		DistributeSessionlessCache cache = getDistributeSessionlessCache();
		// 缓存有效期到当天结束
		cache.put(resscrtaskid + "" + interviewid, ResManager.loadKDString("今日已反馈", "FilterFeedbackDetail_9",
				"tsc-tsirm-formplugin", new Object[0]),
				(int) (todayDate.getTime() / 1000 - curTime / 1000));
	}

	/**
	 * Sends a notice-type message to the single handler id, with the current user as sender, the
	 * press title as tag and a link to the resume-filter list. It does not depend on sendMail and
	 * runs whether or not the handler has an email.
	 */
	private void sendMessage(long interviewid, String title) {
		String Msgtitle = ResManager.loadKDString("简历筛选催促", "FilterFeedbackDetail_6", "tsc-tsirm-formplugin",
				new Object[0]);

		MessageInfo message = new MessageInfo();
		message.setType("notice");
		message.setTitle(Msgtitle);

		List<Long> interviewids = new ArrayList<Long>();
		interviewids.add(interviewid);
		message.setUserIds(interviewids);
		message.setSenderId(RequestContext.get().getCurrUserId());
		message.setSenderName(RequestContext.get().getUserName());
		message.setTag(title);
		message.setContent(ResManager.loadKDString("申请人：", "FilterFeedbackDetail_7", "tsc-tsirm-formplugin", new Object[0])
				+ RequestContext.get().getUserName() + ResManager.loadKDString(
						"<br>请你尽快反馈简历筛选结果，若觉得合适，我们将安排面试，谢谢", "FilterFeedbackDetail_8",
						"tsc-tsirm-formplugin", new Object[0]));
		String contentUrl = UrlService.getDomainContextUrl() + URL;
		message.setContentUrl(contentUrl);

		MessageCenterServiceHelper.sendMessage(message);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
	}

	/**
	 * recordTime and setRows must both use this customRegion cache for the pressed marker to be
	 * found.
	 */
	public static DistributeSessionlessCache getDistributeSessionlessCache() {

		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(CUSTOM_REGION);
	}

	/**
	 * Fills CONTENTHTML by plain string replacement and HTML-escapes every value taken from user
	 * or resume data; the date and the two URLs go in unescaped. Values missing from the resume
	 * stay empty strings, and sex stays SEXUNKNOW.
	 */
	private String getContentHtml(String fileName, Object recommendMsg, DynamicObject appFile, String resscrtaskid) {
		String contentHtml = CONTENTHTML;
		contentHtml = contentHtml.replace(FILENAME, escapeHtml(fileName));
		// 未填写推荐留言时替换为空串
		String recommendMsgStr = "";
		// The loaded label is added only when a remark is present and not empty; the whole text,
		// label included, is escaped afterwards.
		if (recommendMsg != null && !recommendMsg.equals("")) {
			recommendMsgStr =
					ResManager.loadKDString("推荐留言:", "FilterFeedbackDetail_12", "tsc-tsirm-formplugin", new Object[0])
							+ recommendMsg;
		}
		contentHtml = contentHtml.replace(RECOMMENDMSG, escapeHtml(recommendMsgStr));
		// 姓名栏信息
		String name = appFile.getString("name");
		contentHtml = contentHtml.replace(NAMEMSG, escapeHtml(name));
		// 应聘职位栏信息
		Object position = ((DynamicObject) (appFile.get("position"))).get("name");
		String positionStr = "";
		if (position != null) {
			positionStr = position.toString();
		}
		contentHtml = contentHtml.replace(POSITION, escapeHtml(positionStr));

		// The group name under the table is the name of the organization that created the
		// position, or empty when that organization is not set.
		String groupName = "";
		if (appFile.getDynamicObject("position").getDynamicObject("createorg") != null) {
			groupName = appFile.getDynamicObject("position").getDynamicObject("createorg").get("name").toString();
		}
		contentHtml = contentHtml.replace(GROUPNAME, escapeHtml(groupName));
		String sexStr = SEXUNKNOW;
		String workingyearsStr = "";
		String highesteducationStr = "";
		String highesteduschoolStr = "";
		String highestspecialtyStr = "";
		// Without a resume, every column that comes from it keeps its default.
		if (appFile.get("appres") != null) {
			if (appFile.getDynamicObject("appres").getDynamicObject("gender") != null) {
				sexStr = appFile.getDynamicObject("appres").getDynamicObject("gender").getString("name");
			}
			// 工作年限与学历
			int workingyears = ((DynamicObject) (appFile.get("appres"))).getInt("workingyears");
			// getWorkYearShow turns the stored number of working years into display text.
			workingyearsStr = ResumeAnalysisHelper.getWorkYearShow(workingyears);
			Object highesteducation = null;
			DynamicObject highesteducationObj =
					((DynamicObject) (appFile.get("appres"))).getDynamicObject("highesteducation");
			if (highesteducationObj != null) {
				highesteducation = highesteducationObj.get("name");
			}
			if (highesteducation != null) {
				highesteducationStr = highesteducation.toString();
			}
			// 毕业院校
			Object highesteduschool = null;
			DynamicObject highesteduschoolObj =
					((DynamicObject) (appFile.get("appres"))).getDynamicObject("highesteduschool");
			if (highesteduschoolObj != null) {
				highesteduschool = highesteduschoolObj.get("name");
			}
			if (highesteduschool != null) {
				highesteduschoolStr = highesteduschool.toString();
			}
			// 专业
			Object highestspecialty = ((DynamicObject) (appFile.get("appres"))).get("highestspecialty");
			if (highestspecialty != null) {
				highestspecialtyStr = highestspecialty.toString();
			}
		}

		contentHtml = contentHtml.replace(SEX, escapeHtml(sexStr));
		contentHtml = contentHtml.replace(YEARS, escapeHtml(workingyearsStr));
		contentHtml = contentHtml.replace(EDUCATION, escapeHtml(highesteducationStr));
		contentHtml = contentHtml.replace(UNIVERSITY, escapeHtml(highesteduschoolStr));
		contentHtml = contentHtml.replace(MAJOR, escapeHtml(highestspecialtyStr));

		// DateUtils.getDate supplies the signature date, and the feedback link opens the detail
		// form of this resume-filter task id.
		contentHtml = contentHtml.replace(CURTIME, DateUtils.getDate());
		String url = IntvMailUtils.getFormDetailUrl("tsirm_resumefilterir",
				resscrtaskid);
		String allUrl = IntvMailUtils.getListUrl("tsirm_resumefilterir");
		contentHtml = contentHtml.replace(URLTEXT, url);
		contentHtml = contentHtml.replace(URLIVP, allUrl);
		return contentHtml;
	}

	/**
	 * Guava's HTML escaper replaces &, <, >, double quotes and single quotes; a null value is
	 * returned as null.
	 */
	private static String escapeHtml(String value) {
		return value == null ? null : HtmlEscapers.htmlEscaper().escape(value);
	}

	/**
	 * Sends over the email channel only; the receivers go in as a list of addresses under the
	 * email parameter, not as user ids.
	 */
	public void sendMail(String title, String content, List<String> receiver) {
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
	 * Builds the card rows once, when the form data is created; if no application file is found,
	 * nothing is set and the entry stays empty.
	 */
	@Override
	public void afterCreateNewData(EventObject evt) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Long appFileId = (Long) formShowParameter.getCustomParam("appFileId");
		DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileId);
		if (appFile != null) {
			// 设置应聘职位
			DynamicObject position = appFile.getDynamicObject("position");
			if (position != null) {
				Label lblPosName = this.getControl(KEY_POSNAME);
				lblPosName.setText(position.getString("name"));
			}
			// 设置简历名称和标题
			DynamicObject appRes = appFile.getDynamicObject("appres");
			setFullName(appRes);

			// Only this file's tasks are read, newest first and at most 1000. Every filter
			// recommendation is read and left-joined on resscr, so a task without a recommendation
			// still gives a row, with a null dtfilterrecommendtime.
			QFilter qFilter = new QFilter("appfile", "=", appFileId);

			// The try-with-resources closes all three data sets when the block exits, including on
			// error.
			try (DataSet rtDataSet = QueryServiceHelper.queryDataSet("FilterFeedbackDetailPlugin_0",
					"tsirm_resumefilter", SELECT_PROPSONE,
					qFilter.toArray(), SELECTORDER, 1000);

					DataSet fcDataSet =
							QueryServiceHelper.queryDataSet("FilterFeedbackDetailPlugin_1",
									"tsirm_filterrecommend", "id,dtfilterrecommendtime", null, null);

					DataSet pageSet =
							rtDataSet.join(fcDataSet, JoinType.LEFT).on("resscr", "id")
									.select(new String[] {"id", "recruitmentstage", "filterhandlepeople",
											"filterfeedbackcontime", "filterfeedbackstatus", "filterfeedbackconclusion",
											"filteropinion", "createtime"},
											"dtfilterrecommendtime".split(","))
									.finish()) {

				// Rows are collected in the TableValueSetter and created in one batch between
				// beginInit and endInit.
				AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
				model.beginInit();
				TableValueSetter vs = new TableValueSetter();
				vs.addField(KEY_FILTERTIME);
				vs.addField(KEY_LINKNAME);
				vs.addField(KEY_FILTERHANDLER);
				vs.addField(KEY_EVALTIME);
				vs.addField(KEY_FEEDBACKSTATUS);
				vs.addField(KEY_FILTERIDEA);
				vs.addField(KEY_FILTERSTATUS);
				vs.addField(DATE_FEEDBACKTIME);
				vs.addField(KEY_FILETIME);
				vs.addField("resscrtaskid");

				// beforeTime carries the formatted recommendation time from one setRows call to
				// the next; index gives each row its position in the batch.
				int index = 0;
				Iterator<Row> iterator = pageSet.iterator();
				String beforeTime = "";
				while (iterator.hasNext()) {
					Row row = iterator.next();
					beforeTime = setRows(row, vs, index++, appFileId, beforeTime);
				}

				model.batchCreateNewEntryRow("entryentity", vs);
				model.endInit();
			} catch (Exception ex) {
				logger.error("FilterFeedbackListPlugin initView method error ", ex);
				throw ex;
			}
		}
	}

	/**
	 * Fills one card row from a joined task row and sets its button visibility. The recommendation
	 * remark comes from two point queries, first the task's resscr and then that recommendation's
	 * txtfilterremarks, so each row adds two queries.
	 */
	private String setRows(Row filterFeedBack, TableValueSetter vs, int rowIndex, long appFileId, String beforeTime) {
		Date createTime = filterFeedBack.getDate("dtfilterrecommendtime");
		CardEntry cardEntry = (CardEntry) this.getView().getControl("entryentity");
		long resscrtaskId = filterFeedBack.getLong("id");
		vs.set("resscrtaskid", resscrtaskId, rowIndex);
		QFilter[] filterCondition = {new QFilter("id", "=", resscrtaskId)};
		DynamicObject dobj = QueryServiceHelper.queryOne("tsirm_resumefilter", "resscr", filterCondition);
		String txtfilterremarks = "";
		if (dobj != null) {
			long filterrecommendId = (long) (dobj.getLong(0));
			QFilter[] commend = {new QFilter("id", "=", filterrecommendId)};
			DynamicObject commendobj =
					QueryServiceHelper.queryOne("tsirm_filterrecommend", "txtfilterremarks", commend);
			if (commendobj != null) {
				txtfilterremarks = commendobj.getString("txtfilterremarks");
			}
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// 筛选时间
		if (createTime != null) {
			// When a row's recommendation time equals the previous row's to the second, the flex
			// panel and label are hidden on the later row, so they appear once per group. With no
			// recommendation time, the current time is shown and beforeTime is left unchanged.
			vs.set(KEY_FILTERTIME, String.format(sdf.format(createTime)), rowIndex);
			if (beforeTime.equals(sdf.format(createTime))) {
				cardEntry.setChildVisible(false, rowIndex, new String[] {CARDENTRYFLEXPANELAP});
				cardEntry.setChildVisible(false, rowIndex, new String[] {LABELAP});
			}
			beforeTime = sdf.format(createTime);
		} else {
			vs.set(KEY_FILTERTIME, String.format(sdf.format(new Date())), rowIndex);
		}

		// 反馈时间
		Date filterfeedbackcontime = filterFeedBack.getDate("filterfeedbackcontime");
		// With no feedback time, the current time is used, so setFileTime gives the time waited so
		// far; for unanswered rows setCardVisible later replaces the shown feedback time with '-'.
		if (filterfeedbackcontime == null) {
			filterfeedbackcontime = new Date();
		}
		vs.set(DATE_FEEDBACKTIME, sdf.format(filterfeedbackcontime), rowIndex);

		if (createTime != null) {
			setFileTime(vs, rowIndex, createTime, filterfeedbackcontime);
		}
		// 环节名称
		vs.set(KEY_LINKNAME, filterFeedBack.getLong("recruitmentstage"), rowIndex);
		// 筛选官
		vs.set(KEY_FILTERHANDLER, filterFeedBack.getLong("filterhandlepeople"), rowIndex);
		// 反馈情况
		Date evalTime = filterFeedBack.getDate("filterfeedbackcontime");
		// This re-reads the feedback time without the current-time substitute, so the evaluation
		// text is set only for rows that have feedback.
		if (evalTime != null) {
			vs.set(KEY_EVALTIME, String.format(
					Locale.ROOT, ResManager.loadKDString("%s 反馈", "FilterFeedbackDetailPlugin_6",
							"tsc-tsirm-formplugin", new Object[0]),
					sdf.format(evalTime)), rowIndex);
		}
		// 结果
		String fiFbStatus = filterFeedBack.getString("filterfeedbackstatus");
		String fiFbConclusion = filterFeedBack.getString("filterfeedbackconclusion");
		// The translated text feeds both the result column and setCardVisible, while
		// transferToStatus gives the card's status code.
		String feedbackStatuss = translateStatus(fiFbStatus, fiFbConclusion);
		vs.set(KEY_FEEDBACKSTATUS, feedbackStatuss, rowIndex);
		// 处理意见
		vs.set(KEY_FILTERIDEA, filterFeedBack.getString("filteropinion"), rowIndex);
		// 卡片上的状态
		vs.set(KEY_FILTERSTATUS, transferToStatus(fiFbStatus, fiFbConclusion), rowIndex);

		// 获取当前处理人今日是否已被催促
		long filterhandlepeople = filterFeedBack.getLong("filterhandlepeople");
		DistributeSessionlessCache cache = getDistributeSessionlessCache();
		String cacheValue = (String) cache.get(resscrtaskId + "" + filterhandlepeople);
		// The remark is written only when it is not empty; click reads it back for the mail.
		if (!"".equals(txtfilterremarks)) {
			vs.set("txtfilterremarks", txtfilterremarks, rowIndex);
		}
		setCardVisible(vs, rowIndex, cardEntry, feedbackStatuss, cacheValue);
		return beforeTime;
	}

	/**
	 * Chooses each card's buttons from the status text. For APPROPRIATE, both press buttons are
	 * hidden and interview stays. For NOFEEDBACK or NOTIMEFEEDBACK, interview is hidden, the
	 * feedback time shows '-', and the cache marker decides: press stays when it is absent,
	 * pressed stays when it is present. Any other result hides all three buttons. The comparison
	 * is against the text returned by translateStatus.
	 */
	private void setCardVisible(TableValueSetter vs, int rowIndex, CardEntry cardEntry, String feedbackStatuss,
			String cacheValue) {
		if (APPROPRIATE.equals(feedbackStatuss)) {
			cardEntry.setChildVisible(false, rowIndex, new String[] {KEY_PRESSFILETER});
			cardEntry.setChildVisible(false, rowIndex, new String[] {KEY_PRESSFILETERED});
		} else if (NOFEEDBACK.equals(feedbackStatuss) || NOTIMEFEEDBACK.equals(feedbackStatuss)) {
			// 设置面试按钮不显示
			cardEntry.setChildVisible(false, rowIndex, new String[] {KEY_INTERVIEW});
			vs.set(DATE_FEEDBACKTIME, "-", rowIndex);
			if (HRStringUtils.isEmpty(cacheValue)) {
				cardEntry.setChildVisible(false, rowIndex, new String[] {KEY_PRESSFILETERED});
			} else {
				cardEntry.setChildVisible(false, rowIndex, new String[] {KEY_PRESSFILETER});
			}
		} else {
			cardEntry.setChildVisible(false, rowIndex, new String[] {KEY_PRESSFILETER});
			cardEntry.setChildVisible(false, rowIndex, new String[] {KEY_INTERVIEW});
			cardEntry.setChildVisible(false, rowIndex, new String[] {KEY_PRESSFILETERED});
		}
	}

	/**
	 * Formats the gap from recommendation to feedback. A nonzero number of whole hours that
	 * divides by 24 shows days only, so 48h gives 2d. Under 24 hours shows hours and minutes, so
	 * 3h25min stays 3h25min. Otherwise it shows days, hours and minutes, so 26h5min gives
	 * 1d2h5min. Seconds are dropped, and in the whole-day case so are minutes: 48h30min also gives
	 * 2d.
	 */
	private void setFileTime(TableValueSetter vs, int rowIndex, Date createTime, Date filterfeedbackcontime) {
		final long nh = 1000 * 60 * 60;
		final long nd = nh * 24;
		final long nm = 60 * 1000;
		long diff = filterfeedbackcontime.getTime() - createTime.getTime();
		long hour = diff / nh;
		String feebackTime;
		if ((hour % 24 == 0) && hour != 0) {
			feebackTime = hour / 24 + DTEXT;
		} else if (hour < 24) {
			feebackTime = diff / nh + HTEXT + diff % nh / nm + MINTEXT;
		} else {
			feebackTime = diff / nd + DTEXT + diff % nd / nh + HTEXT + diff % nd % nh / nm + MINTEXT;
		}
		vs.set(KEY_FILETIME, feebackTime, rowIndex);
	}

	/**
	 * With a non-empty full name, the name label gets the fixed LABELTEXT rather than the name;
	 * with no resume or an empty name, both the label and labelap1 are hidden.
	 */
	private void setFullName(DynamicObject appRes) {
		String fullName = null;
		if (appRes != null) {
			fullName = appRes.getString("fullname");
		}

		if (HRStringUtils.isNotEmpty(fullName)) {
			Label lblName = this.getControl(KEY_NAME);
			lblName.setText(LABELTEXT);
		} else {
			this.getView().setVisible(false, new String[] {KEY_NAME, LABELAPONE});
		}
	}

	/**
	 * For status 3 with a one-character conclusion, the card status code is the next character, so
	 * conclusion 1 gives 2 and 4 gives 5; every other case, including a missing conclusion, gives
	 * 1.
	 */
	private String transferToStatus(String fiFbStatus, String fiFbConclusion) {
		if (fiFbConclusion != null && "3".equals(fiFbStatus) && fiFbConclusion.length() == 1) {
			int offset = 1;
			return Character.toString((char) (fiFbConclusion.charAt(0) + offset));
		} else {
			return "1";
		}
	}

	/**
	 * Status 3 uses conclusions 1 to 4 for suitable, unsuitable, position transfer and pending,
	 * and status 2 means overdue without feedback. Any other status, or an unlisted conclusion,
	 * falls back to the loaded no-feedback text.
	 */
	private String translateStatus(String status, String conclusion) {
		String statusDesc = null;
		if ("3".equals(status)) {
			switch (conclusion) {
				case "1":
					statusDesc = ResManager.loadKDString("合适", "FilterFeedbackDetailPlugin_1", "tsc-tsirm-formplugin",
							new Object[0]);
					break;
				case "2":
					statusDesc = ResManager.loadKDString("不合适", "FilterFeedbackDetailPlugin_2", "tsc-tsirm-formplugin",
							new Object[0]);
					break;
				case "3":
					statusDesc = ResManager.loadKDString("转职位", "FilterFeedbackDetailPlugin_3", "tsc-tsirm-formplugin",
							new Object[0]);
					break;
				case "4":
					statusDesc = ResManager.loadKDString("待定", "FilterFeedbackDetailPlugin_4", "tsc-tsirm-formplugin",
							new Object[0]);
					break;
				default:
					break;
			}
		} else if ("2".equals(status)) {
			statusDesc = ResManager.loadKDString("超期未反馈", "FilterFeedbackDetailPlugin_7", "tsc-tsirm-formplugin",
					new Object[0]);
		}
		if (statusDesc == null) {
			statusDesc = ResManager.loadKDString("未反馈", "FilterFeedbackDetailPlugin_0", "tsc-tsirm-formplugin",
					new Object[0]);
		}
		return statusDesc;
	}

}
