/*
 * Drives an interview evaluation page whose questionnaire is drawn and filled in by a custom
 * control. On load, initData reads the questionnaire's dimensions, questions and options, merges
 * any saved answers, serializes the tree to JSON and pushes it to the control. The Save and Submit
 * buttons do not save directly: they send a command to the control, and its reply arrives in
 * customEvent. customEvent caches the reply and invokes the operation, which beforeDoOperation
 * checks against the stored status and routes through OPERATE_KEY. The page-cache flag "isUpdata"
 * records unsaved edits, and beforeClosed reads it to decide whether to ask before closing.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvevlansHelper;
import kd.tsc.tsirm.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question.IQuestionHandlerStrategy;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question.QuestionContext;
import kd.tsc.tsrbd.common.entity.evalform.InspectDimensGroup;
import kd.tsc.tsrbd.common.entity.evalform.OptionGroup;
import kd.tsc.tsrbd.common.entity.evalform.SubjectGroup;

import org.apache.commons.lang3.StringUtils;

/**
 * 面试评估基础表单插件
 */
public class IntvEvlBaseEdit extends HRDataBaseEdit implements ClickListener, UploadListener {
	/**
	 * Also used as the callback id of the submit confirmation, so confirmCallBack sees this key
	 * when the user confirms a submit.
	 */
	private final static String KEY_BTNSAVE = "btnsave";
	public static final String CHANGE = "change";
	public static final String INTVSTS = "intvsts";
	public static final String CONFIRM = "confirm";
	/**
	 * The OPERATE_KEY field initializer runs before this constructor body, so the map already
	 * exists when the two handlers are put into it.
	 */
	public IntvEvlBaseEdit() {
		super();
		OPERATE_KEY.put("save", this::save);
		OPERATE_KEY.put("submit", this::submit);
	}

	public static final String INTVEVLRSLT = "intvevlrslt";
	private static final Log logger = LogFactory.getLog(IntvEvlBaseEdit.class);
	/**
	 * Maps an operation key to the extra check run in beforeDoOperation; only "save" and "submit"
	 * are registered, and any other operation key passes through without a handler.
	 */
	private final HashMap<String, Consumer<BeforeDoOperationEventArgs>> OPERATE_KEY = new HashMap(4);

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);

		// 根据id 字段不一样去找到对应的控件，然后注册点击事件监听器
		addClickListeners(KEY_BTNSAVE);
		addClickListeners("btnsubmit", "btnsave");
		// Registering for uploads lets afterUpload mark the page as changed.
		AttachmentPanel panel = this.getView().getControl("attachmentpanelap");
		panel.addUploadListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject evt) {
		// A new record goes through the same initialization as a loaded one.
		initData();
	}

	@Override
	public void afterLoadData(EventObject evt) {
		// ADDNEW is only the starting status; for view and edit pages, pageTypeHandle later
		// replaces it with VIEW or EDIT.
		this.getView().setStatus(OperationStatus.ADDNEW);
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		initHandle(customParams);
	}

	/**
	 * Initialization runs only when the page was opened with custom parameters; with an empty map
	 * the form is left untouched. Passing null to messageHandle shows nothing.
	 */
	public void initHandle(Map<String, Object> customParams) {
		if (customParams.size() > 0) {
			initData();
			this.getModel().getDataEntity();
			messageHandle(null);
		}
	}

	/**
	 * An error appears only for a non-null message, and never for the "already evaluated" text,
	 * which is suppressed on purpose.
	 */
	public void messageHandle(String message) {
		if (message != null && !HRStringUtils.equals(message, ResManager.loadKDString("面试信息“已被评价”。",
				"IntvEvlBaseEdit_0", "tsc-tsirm-formplugin", new Object[0]))) {
			this.getView().showErrorNotification(message);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// The status is checked against the record re-read by id, not against the page model, so a
		// change made elsewhere since the page opened is caught; a non-null message means the
		// operation is not allowed.
		FormOperate operate = (FormOperate) args.getSource();
		DynamicObject intvObj = this.getModel().getDataEntity();
		DynamicObject byId = IntvEvlHelper.getInstance().findById(intvObj.getLong("id"));
		String message = IntvEvlHelper.getInstance().checkIntvEvlStatus(byId);
		messageHandle(args, operate, message);
	}

	/**
	 * On a status message, the action buttons are hidden and the operation is cancelled. Otherwise
	 * the mapped handler runs, but on the agent entity the "agent_evl" operation must return true
	 * first or the operation is cancelled.
	 */
	public void messageHandle(BeforeDoOperationEventArgs args, FormOperate operate, String message) {
		if (message != null) {
			this.getView().setVisible(Boolean.FALSE, "btnsubmit", "btnsave", "btncancel");
			this.getView().showErrorNotification(message);
			args.setCancel(true);
		} else {
			Consumer<BeforeDoOperationEventArgs> consumer = (Consumer) OPERATE_KEY.get(operate.getOperateKey());
			if (consumer != null) {
				if ("tsirm_intvevl_agent".equals(getView().getEntityId())
						&& !IntvOperateUtils.invokeOperate(getView(), "agent_evl")) {
					args.setCancel(true);
					return;
				}

				consumer.accept(args);
			}

		}
	}

	@Override
	public void click(EventObject evt) {
		// Each button click sends a fresh random int under the command key, so repeated clicks
		// send differing data to the control. The control's event named "save" or "submit" is
		// handled in customEvent.
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		// 当点击保存时
		if (HRStringUtils.equals(key, KEY_BTNSAVE)) {
			CustomControl customcontrol = (CustomControl) this.getControl("customcontrolap");
			Map<String, Object> data = new HashMap<>();
			data.put("save", new SecureRandom().nextInt());
			customcontrol.setData(data);

			// 点击提交时
		} else if (HRStringUtils.equals(key, "btnsubmit")) {
			CustomControl customcontrol = (CustomControl) this.getControl("customcontrolap");
			Map<String, Object> data = new HashMap<>();
			data.put("submit", new SecureRandom().nextInt());
			customcontrol.setData(data);
		}

	}

	@Override
	public void customEvent(CustomEventArgs evt) {
		// 事件参数非空、来自自定义控件且为编辑页面时处理
		if (HRStringUtils.isNotEmpty(evt.getEventArgs()) && HRStringUtils.equals(evt.getKey(), "customcontrolap")
				&& HRStringUtils.equals(getUrlParam("sourceType"), "edit")) {
			this.getPageCache().put("customlabeldata", evt.getEventArgs());
			this.operateHandle(evt.getEventName());
		}
	}

	/**
	 * A "cache" event only marks the page as changed; "save" and "submit" invoke the operation of
	 * the same name with the cached data attached.
	 */
	public void operateHandle(String eventName) {
		if (eventName.equals("save")) {
			this.opSave("save", this.createOperateOption());
		} else if (HRStringUtils.equals(eventName, "submit")) {
			this.opSave("submit", this.createOperateOption());
		} else if (HRObjectUtils.equals(eventName, "cache")) {
			this.getPageCache().put("isUpdata", "1");
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		String fieldName = evt.getProperty().getName();
		this.changeHandle(fieldName);
	}

	/**
	 * Editing the result or the content marks the page as changed. A result change also hides the
	 * tip that submit shows when the result is empty.
	 */
	public void changeHandle(String fieldName) {
		if (HRStringUtils.equals(fieldName, INTVEVLRSLT)) {
			this.getView().setVisible(Boolean.FALSE, "intvrsetip");
			this.getPageCache().put("isUpdata", "1");
		} else if (HRStringUtils.equals(fieldName, "interviewcontent")) {
			this.getPageCache().put("isUpdata", "1");
		}
	}

	@Override
	public void afterUpload(UploadEvent evt) {
		// An uploaded attachment counts as an unsaved change for the close prompt.
		this.getPageCache().put("isUpdata", "1");
	}

	@Override
	public void afterRemove(UploadEvent evt) {

	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {

		if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
			if (HRStringUtils.equals(KEY_BTNSAVE, messageBoxClosedEvent.getCallBackId())) {
				if ("tsirm_intvevl_agent".equals(getView().getEntityId())
						&& !IntvOperateUtils.invokeOperate(getView(), "agent_evl")) {
					return;
				}
				OperateOption operateOption = this.createOperateOption();
				// submit only tests whether this variable is present; the value "true" itself is
				// not read.
				operateOption.setVariableValue(CONFIRM, "true");
				this.opSave("submit", operateOption);

			} else if (HRStringUtils.equals("closeConfirm", messageBoxClosedEvent.getCallBackId())) {
				getPageCache().put("isConfirmedClose", "1");
				getView().close();
			}
		}

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		String operateKey = evt.getOperateKey();
		// The map goes back to the parent after every operation. "change" stays false unless a
		// submit succeeded, and only then are the evaluation fields added.
		Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
		map.put(CHANGE, false);
		if (HRStringUtils.equals(operateKey, "submit")) {
			OperationResult opResult = evt.getOperationResult();

			if (opResult != null && opResult.isSuccess()) {
				// 提交成功，回传评估结果
				map.put(CHANGE, true);
				Object evlCont = this.getModel().getValue("interviewcontent");
				Object intvRslt = this.getModel().getValue("intvevlrslt");
				Object intvEvlTime = this.getModel().getValue("interviewevaluationtime");
				Object interviewstatus = this.getModel().getValue("interviewstatus");
				// The arranged interview is re-read so the parent receives its interview status as
				// stored after the submit.
				Long argId = this.getModel().getDataEntity().getDynamicObject("argintv").getLong("id");
				DynamicObject dynamicObject = ArgIntvHelper.selectById(argId, "tsirm_argintv");
				Object intvsts = dynamicObject.get("interviewstatus");
				map.put("interviewcontent", evlCont);
				map.put("intvevlrslt", intvRslt);
				map.put("interviewevaluationtime", intvEvlTime);
				map.put("interviewstatus", interviewstatus);
				map.put(INTVSTS, intvsts);
				// Hides the platform's own success message for this submit.
				evt.getOperationResult().setShowMessage(false);
				// Errors in the follow-up recording are only logged, so a failure here does not
				// undo or fail the submit that already succeeded.
				try {
					IntvOpRecordService.getInstance().intvOp(Collections.singletonList(this.getModel().getDataEntity(true)));
					long appfileTaskID = getModel().getDataEntity().getDynamicObject("appfiletask").getLong("id");
					DynamicObject[] queryAppfiletasks = IntvAppfileTaskHelper.getInstance().
							getAppfileTasks("id,application,intvevlstatus,argintv", new QFilter("id", "=", appfileTaskID));
					// The query filters on a single id, so the first row is the task itself.
					DynamicObject queryAppfiletask = queryAppfiletasks[0];
					DynamicObject application = queryAppfiletask.getDynamicObject("application");
					String title = queryAppfiletask.getDynamicObject("argintv").getString("interviewtitle");
					String intvevlstatus = queryAppfiletask.getString("intvevlstatus");
					// Evaluation status "A" maps to pass, "B" to fail, and any other non-empty
					// code, such as "C", to pending. A null or empty status records nothing.
					if(null != intvevlstatus && intvevlstatus.length() != 0){
						String status =null;
						if(intvevlstatus.equals("A")){
							status = ResManager.loadKDString("通过", "evaluaIionResult_0", "tsc-tsirm-formplugin");
						}else if(intvevlstatus.equals("B")){
							status = ResManager.loadKDString("不通过", "evaluaIionResult_1", "tsc-tsirm-formplugin");
						}else{
							status = ResManager.loadKDString("待定", "evaluaIionResult_2", "tsc-tsirm-formplugin");
						}
						IntvOpRecordService.getInstance().autoPathOR(application,status,title);
					}
				} catch (Exception e) {
					logger.error("【interview evaluation error】 : ", e);
				}
			}
			// 重置修改标记
			this.getPageCache().put("isUpdata", "0");
		} else if (HRStringUtils.equals(operateKey, "save")) {
			this.getPageCache().put("isUpdata", "0");
		}
		this.getView().returnDataToParent(map);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent evt) {
		// Clearing the model's changed flag keeps the platform from showing its own prompt, so
		// only the page-cache checks below decide. Closing goes ahead if the user already
		// confirmed, nothing changed, or the page is a preview or select page.
		evt.setSkipNoField(true);
		this.getModel().setDataChanged(false);
		if (HRStringUtils.equals(getPageCache().get("isConfirmedClose"), "1")
				|| HRStringUtils.equals(getPageCache().get("isUpdata"), "0")
				|| HRStringUtils.equals(getUrlParam("sourceType"), "preview")
				|| HRStringUtils.equals(getUrlParam("sourceType"), "select")) {
		} else {
			// The close is cancelled and the user is asked; a Yes reaches confirmCallBack under
			// "closeConfirm", which closes the page.
			evt.setCancel(true);
			this.getView().showConfirm(ResManager.loadKDString(
					"检测到您有更改内容，是否不保存直接退出？\r\n" + "若不保存，将丢失这些更改。",
					"IntvEvlBaseEdit_1", "tsc-tsirm-formplugin", new Object[0]),
					MessageBoxOptions.OKCancel, new ConfirmCallBackListener("closeConfirm", IntvEvlBaseEdit.this));
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// The questionnaire id passed as "evlFormId" is copied into the model.
		Object intvevlqunrID = this.getView().getFormShowParameter().getCustomParam("evlFormId");
		this.getModel().setValue("intvevlqunrid", intvevlqunrID);
		// 隐藏评估结论提示
		this.getView().setVisible(Boolean.FALSE, "intvrsetip");


		/**
		 * 设置页面缓存
		 */
		setCurPageCache();

		/*
		设置评估填写界面
		 */
		fillEvlForm();
		// Only for interview status "C", attachments stored under the agent entity for this
		// evaluation's id are loaded and written straight into the panel's "v" property through
		// the client proxy.
		String intverviewStatus = getModelValStr("interviewstatus");
		if ("C".equals(intverviewStatus)) {
			Object intvevlId = getModelVal("id");
			List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tsirm_intvevl_agent", intvevlId, "attachmentpanelap");
			AttachmentPanel attachPanel = (AttachmentPanel) this.getView().getControl("attachmentpanelap");
			IClientViewProxy proxy = attachPanel.getView().getService(IClientViewProxy.class);
			proxy.setFieldProperty(attachPanel.getKey(), "v", attachments);
		}
	}

	/**
	 * 设置页面缓存
	 */
	private void setCurPageCache() {
		// Both flags start at "0": no unsaved edits and no confirmed close.
		this.getPageCache().put("isUpdata", "0");
		this.getPageCache().put("isConfirmedClose", "0");
	}

	/**
	 * 设置评估填写界面
	 *
	 */
	private void fillEvlForm() {
		// The JSON comes from pageTypeHandle. It is sent under "initDataView" on view pages and
		// "initData" otherwise, and an empty result becomes "[]". For example, an unknown
		// sourceType yields "" and the control receives "[]".
		String pageType = this.getUrlParam("sourceType");
		String evlId = this.getUrlParam("evlId");
		String evlFormId = this.getUrlParam("evlFormId");
		String customEvtName = "initData";
		Gson gson = new Gson();
		String evlJson = pageTypeHandle(pageType, evlId, evlFormId, gson, customEvtName);

		CustomControl customcontrol = (CustomControl) this.getControl("customcontrolap");
		Map<String, Object> customParam = new HashMap<>();
		if ("view".equals(pageType)) {
			customEvtName = "initDataView";
		}
		customParam.put(customEvtName, HRStringUtils.isEmpty(evlJson) ? "[]" : evlJson);
		customcontrol.setData(customParam);
	}

	/**
	 * Builds the JSON for four page types. Preview takes its content from the "previewData"
	 * parameter. Select shows the questionnaire without answers. View and edit merge the saved
	 * answers, with view read-only and edit editable. Any other type returns "".
	 */
	public String pageTypeHandle(String pageType, String evlId, String evlFormId, Gson gson, String customEvtName) {
		String evlJson = "";
		if (HRStringUtils.equals(pageType, "preview")) {
			// 预览页面数据从参数中获取
			Map<String, String> previewData = (Map<String, String>) this.getView().getFormShowParameter().getCustomParam("previewData");
			this.getModel().setValue("evltitle", previewData.get("name"));
			this.getModel().setValue("evldesc", previewData.get("desc"));
			evlJson = previewData.get("content");
			this.getView().setVisible(Boolean.TRUE, "operatepanel", "btnclose");
			Map<String, Object> cstylesMap = new HashMap<>(16);
			// The same fixed cstyles value is applied to the control and panel on preview and
			// select pages.
			cstylesMap.put("cstyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtwb2ludGVyLWV2ZW50czogbm9uZTt9In0=");
			this.getView().updateControlMetadata("customcontrolap", cstylesMap);
			this.getView().updateControlMetadata("flexpanelap7", cstylesMap);
		} else if (HRStringUtils.equals(pageType, "select")) {
			List<InspectDimensGroup> evlConfigData = getEvlConfigData(evlFormId);
			// 设置评估标题
			setEvlFormTitle(evlFormId);
			evlJson = gson.toJson(evlConfigData, List.class);
			Map<String, Object> cstylesMap = new HashMap<>(16);
			cstylesMap.put("cstyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtwb2ludGVyLWV2ZW50czogbm9uZTt9In0=");
			this.getView().updateControlMetadata("customcontrolap", cstylesMap);
			this.getView().updateControlMetadata("flexpanelap7", cstylesMap);
		} else if (HRStringUtils.equals(pageType, "view")) {
			List<InspectDimensGroup> evlConfigData = getEvlConfigData(evlFormId);
			// 设置评估标题
			setEvlFormTitle(evlFormId);
			evlConfigData = setResToEvlFormSys(evlId, evlFormId, evlConfigData);
			evlJson = gson.toJson(evlConfigData, List.class);
			getView().setVisible(Boolean.FALSE, "btnsubmit", "btnsave", "btncancel");
			getView().setVisible(Boolean.TRUE, "operatepanel", "btnclose");
			// Disabling the panel is what makes the view page read-only, together with VIEW
			// status.
			getView().setEnable(Boolean.FALSE, "flexpanelap7");
			getView().setStatus(OperationStatus.VIEW);
		} else if (HRStringUtils.equals(pageType, "edit")) {
			List<InspectDimensGroup> evlConfigData = getEvlConfigData(evlFormId);
			// 设置评估标题
			setEvlFormTitle(evlFormId);
			evlConfigData = setResToEvlFormSys(evlId, evlFormId, evlConfigData);
			evlJson = gson.toJson(evlConfigData, List.class);
			getView().setVisible(Boolean.FALSE, "btnclose");
			getView().setVisible(Boolean.TRUE, "operatepanel", "btnsubmit", "btnsave", "btncancel");
			getView().setStatus(OperationStatus.EDIT);
		}
		return evlJson;
	}

	/**
	 * 设置评估标题
	 *
	 * @param evlFormId
	 */
	public void setEvlFormTitle(String evlFormId) {
		// The title and description are left unchanged when no questionnaire is found.
		DynamicObject evlFormData = QuestionnaireHelper.findQuestionnaireById(evlFormId);
		if (evlFormData != null) {
			this.getModel().setValue("evltitle", evlFormData.getString("name"));
			this.getModel().setValue("evldesc", evlFormData.getString("description"));
		}
	}

	/**
	 * 获取地址栏参数
	 */
	private String getUrlParam(String attr) {
		// A null or empty parameter becomes "" so callers can compare strings without a null
		// check; any other value is turned into text.
		Object res = this.getView().getFormShowParameter().getCustomParam(attr);
		return HRObjectUtils.isEmpty(res) ? "" : res + "";
	}

	/**
	 * 获取配置信息
	 *
	 * @param evlId
	 * @return
	 */
	public List<InspectDimensGroup> getEvlConfigData(String evlId) {
		// Builds a three-level tree: dimensions, their questions and each question's options. The
		// subjects and options lists are scratch buffers. Each is copied into a new sorted list
		// before being cleared, so the cleared buffer never empties what was stored. Options with
		// seq 3, 1, 2 end up ordered 1, 2, 3.
		DynamicObject[] inspects = QuestionnaireHelper.findInspectDimOpByQuestionnaireId(evlId);
		// 表单包含多个维度组
		List<InspectDimensGroup> evalForm = new ArrayList<>(inspects.length);
		// 每个维度组包含多个评估题目
		List<SubjectGroup> subjects = new ArrayList<>();
		// 每个问题中包含多个选项
		List<OptionGroup> options = new ArrayList<>();
		for (DynamicObject inspect : inspects) {
			InspectDimensGroup inspectDimensGroup = new InspectDimensGroup();
			// 给每个维度设置Id
			inspectDimensGroup.setId(inspect.getString("id"));
			// 给维度添加主标题
			inspectDimensGroup.setTitle(inspect.getString("name"));
			// 给维度添加副标题
			inspectDimensGroup.setDescription(inspect.getString("description"));
			// 维度添加序
			inspectDimensGroup.setIndex(inspect.getInt("index"));
			DynamicObjectCollection questionentry = inspect.getDynamicObjectCollection("questionentry");
			for (DynamicObject question : questionentry) {
				SubjectGroup subjectGroup = new SubjectGroup();
				subjectGroup.setqId(question.getString("id"));
				subjectGroup.setqTitle(question.getString("questioncontent"));
				subjectGroup.setqDesc(question.getString("questiondesc"));
				subjectGroup.setIsReqComment(question.getBoolean("requiredcomment"));
				subjectGroup.setIsRequired(question.getBoolean("required"));
				// The stored question type code is turned into a type name through the strategy
				// map. setResToEvlFormSys uses that name, for example "simpleAnswer", to decide
				// how to apply an answer.
				subjectGroup.setType(((IQuestionHandlerStrategy) QuestionContext.getStrategyMap()
						.get(question.getString("questiontype")))
						.getQuestionTypeName());
				subjectGroup.setIsHaveComment(question.getBoolean("enablecomment"));
				subjectGroup.setIndex(question.getInt("seq"));
				DynamicObjectCollection optionsubentry = question.getDynamicObjectCollection("optionsubentry");
				addOptionGroup(optionsubentry, options);
				subjectGroup.setItems(options.stream().sorted(Comparator.comparing(OptionGroup::getIndex)).collect(Collectors.toList()));
				options.clear();
				subjects.add(subjectGroup);
			}
			// Questions are ordered by seq and dimensions, on return, by index.
			inspectDimensGroup.setContent(subjects.stream().sorted(Comparator.comparing(SubjectGroup::getIndex)).collect(Collectors.toList()));
			subjects.clear();
			evalForm.add(inspectDimensGroup);
		}
		return evalForm.stream().sorted(Comparator.comparing(InspectDimensGroup::getIndex)).collect(Collectors.toList());
	}

	/**
	 * Appends to the list without clearing it; getEvlConfigData clears it after each question.
	 */
	private void addOptionGroup(DynamicObjectCollection optionsubentry, List<OptionGroup> options) {
		// 设置每个问题中包含多个选项的数据格式
		for (DynamicObject option : optionsubentry) {
			OptionGroup optionGroup = new OptionGroup();
			optionGroup.setsId(option.getString("id"));
			optionGroup.setName(option.getString("optionname"));
			optionGroup.setIndex(option.getInt("seq"));
			options.add(optionGroup);
		}
	}

	/**
	 * 设置问卷数据
	 *
	 * @param evlId
	 * @param evlConfigData
	 * @return
	 */
	private List<InspectDimensGroup> setResToEvlFormSys(String evlId, String evlFormId, List<InspectDimensGroup> evlConfigData) {
		// Modifies the groups in evlConfigData in place and returns the same list. Each answer row
		// must name a dimension and question present in the list, since both lookups call get,
		// which throws if nothing matches.
		DynamicObject[] resDatas = IntvevlansHelper.findIntevVlans(evlId, evlFormId);
		for (DynamicObject resData : resDatas) {
			String inspectdimId = resData.getString("inspectdim");
			String inspectquId = resData.getString("inspectqu");

			InspectDimensGroup inspectDimensGroup = evlConfigData.stream()
					.filter(inspectItem -> HRStringUtils.equals(inspectItem.getId(), inspectdimId))
					.findFirst()
					.get();
			SubjectGroup subjectGroup = inspectDimensGroup.getContent().stream()
					.filter(subjectItem -> HRStringUtils.equals(subjectItem.getqId(), inspectquId)).findFirst().get();

			String subjectType = subjectGroup.getType();
			this.subjecyTypeHandle(resData, subjectGroup, subjectType);
		}
		return evlConfigData;
	}

	/**
	 * For "simpleAnswer" questions only the text answer is copied. For every other type the
	 * comment is copied and the chosen option is marked checked; that option must exist in the
	 * question's items.
	 */
	public void subjecyTypeHandle(DynamicObject resData, SubjectGroup subjectGroup, String subjectType) {
		if (HRStringUtils.equals(subjectType, "simpleAnswer")) {
			subjectGroup.setSubAnswer(resData.getString("subanswer"));
		} else {
			subjectGroup.setSubComment(resData.getString("comment"));
			String optionId = resData.getString("suboption");
			OptionGroup optionGroup = subjectGroup.getItems().stream()
					.filter(optionItem -> HRStringUtils.equals(optionItem.getsId(), optionId))
					.findFirst().get();
			optionGroup.setChecked(Boolean.TRUE);
		}
	}

	/**
	 * Mapped with no checks, so a save passes once the status and agent checks in messageHandle
	 * allow it.
	 */
	private void save(BeforeDoOperationEventArgs args) {
	}

	/**
	 * Parses the data the control last sent. If the control reports "isTestPass" and a result is
	 * chosen, the first attempt asks for confirmation and is cancelled; the confirmed re-invoke
	 * carries the confirm variable and goes through. In every other case the unfilled items are
	 * listed and the submit is cancelled.
	 */
	private void submit(BeforeDoOperationEventArgs args) {
		FormOperate operate = (FormOperate) args.getSource();
		String customlabeldata = (String) this.getPageCache().get("customlabeldata");
		Gson gson = new Gson();
		Map<String, Object> evlResData = (Map) gson.fromJson(customlabeldata, Map.class);
		Object intvevlrslt = this.getModel().getValue(INTVEVLRSLT);
		// 根据不同的面试结果是否隐藏面试结果提示
		this.visibleHandle(intvevlrslt);
		// intvRes is true when the result is empty.
		Boolean intvRes = HRObjectUtils.isEmpty(this.getModel().getValue(INTVEVLRSLT));
		if ((Boolean) (Boolean) evlResData.get("isTestPass") && !intvRes) {
			RefObject<String> afterConfirm = new RefObject();
			if (!operate.getOption().tryGetVariableValue(CONFIRM, afterConfirm)) {
				ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(KEY_BTNSAVE, this);
				this.getView().showConfirm(ResManager.loadKDString("提交后不可修改，请确认提交",
						"IntvEvlBaseEdit_3", "tsc-tsirm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
				args.setCancel(true);
			}
		} else {
			ArrayList<String> dimensArr = new ArrayList<>();
			dimensArr = getDimensArrHandle(evlResData, intvRes, dimensArr);
			this.getView().showTipNotification(ResManager.loadKDString("请按要求填写评价维度%s",
					"IntvEvlBaseEdit_2", "tsc-tsirm-formplugin", new Object[]{StringUtils.join(dimensArr, "、")}));
			args.setCancel(true);
		}
	}

	/**
	 * Starts from the control's "notFillDimens" list when present and appends the
	 * evaluation-conclusion label when the result is empty. For example, ["A","B"] with no result
	 * is shown as "A、B、评价结论".
	 */
	public ArrayList<String> getDimensArrHandle(Map<String, Object> evlResData, Boolean intvRes, ArrayList<String> dimensArr) {
		if (evlResData.get("notFillDimens") != null) {
			dimensArr = (ArrayList) evlResData.get("notFillDimens");
		}
		if (intvRes) {
			dimensArr.add(ResManager.loadKDString("评价结论",
					"IntvEvlBaseEdit_4", "tsc-tsirm-formplugin", new Object[0]));
		}
		return dimensArr;
	}

	public void visibleHandle(Object intvevlrslt) {
		// Only shows the tip; it is hidden again by initData and by a change to the result field.
		if (HRObjectUtils.isEmpty(intvevlrslt)) {
			this.getView().setVisible(Boolean.TRUE, "intvrsetip");
		}
	}

	private void opSave(String option, OperateOption operateOption) {
		// Invoking the operation runs beforeDoOperation and afterDoOperation for it.
		this.getView().invokeOperation(option, operateOption);
	}

	private OperateOption createOperateOption() {
		// Forwards the control data cached by customEvent as an operation variable.
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("customlabeldata", (String) this.getPageCache().get("customlabeldata"));
		return operateOption;
	}

}
