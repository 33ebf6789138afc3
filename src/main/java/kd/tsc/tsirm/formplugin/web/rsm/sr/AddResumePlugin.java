/*
 * Form logic for adding candidates by uploading resume files, where each file is parsed into a
 * candidate row that can be checked and corrected before it is saved. Up to 20 uploaded URLs, or
 * one local JSON resume from the buttonap button, become ResumeInfo results. Each result becomes
 * an AppResumeBo, which is Base64-serialised into the page cache under a generated id; the grid
 * row keeps only that id plus the display fields. Preview, re-analysis, row deletion and edits to
 * name, phone or email all find the cached object through that id. A successful submit
 * re-validates the rows, saves each parsed row, and opens a modal result form.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.CellStyle;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.service.AddResumeBizServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsirm.common.constants.rsm.ResumeConstants;
import kd.tsc.tsirm.common.constants.rsm.sr.RsmConstants;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.enums.rsm.RsmSourceEnum;
import kd.tsc.tsrbs.common.enums.rsm.YesOrNotEnum;

import org.apache.commons.lang3.time.StopWatch;

/**
 * The Consumer interface supplies accept, which handles BeforeF7ViewDetailEvent; the other
 * interfaces supply the upload, hyperlink and F7-select callbacks used below.
 */
public class AddResumePlugin extends HRDynamicFormBasePlugin implements UploadListener, HyperLinkClickListener,
    Consumer<BeforeF7ViewDetailEvent>, BeforeF7SelectListener {

  private static final Log LOG = LogFactory.getLog(AddResumePlugin.class);
  /**
   * One helper instance per plugin, obtained through getInstance; it fetches and parses files and
   * builds resume objects.
   */
  private AddResumeBizServiceHelper addResumeBizServiceHelper = AddResumeBizServiceHelper.getInstance();

  @Override
  public void registerListener(EventObject eo) {
    // The same label control is both the click target and the upload target for resume files.
    Label label = this.getView().getControl("uploadresume");
    label.addClickListener(this);
    label.addUploadListener(this);

    EntryGrid entryGrid = this.getView().getControl("resumelistlentryentity");
    entryGrid.addHyperClickListener(this);
    BasedataEdit telentPoolMgtBd = (BasedataEdit)this.getControl("talentpoolmgt");
    telentPoolMgtBd.addBeforeF7SelectListener(this);

    // click only acts on buttonap and position; a click on btn_mainaddrsm reaches only the base
    // class handler.
    this.addClickListeners("buttonap", "btn_mainaddrsm", "position");
    this.addItemClickListeners("toolbarap");

  }

  @Override
  public void beforeBindData(EventObject eo) {

    TextEdit positionEdit = (TextEdit)this.getControl("position");
    BasedataEdit talentPoolMgt = (BasedataEdit)this.getControl("talentpoolmgt");

    // 从人才库进来将人才库设置为必录，否则将职位设置为必录
    boolean isFromTalentPool = checkIsFromTalentPool();
    positionEdit.setMustInput(!isFromTalentPool);
    talentPoolMgt.setMustInput(isFromTalentPool);
    this.getView().setVisible(isFromTalentPool, "talentpoolmgt");
  }

  /**
   * Compares the openFormSource custom parameter with the talent pool form id; a missing parameter
   * or any other value gives false.
   */
  private boolean checkIsFromTalentPool() {

    String openFormSource = (String)this.getView().getFormShowParameter().getCustomParam("openFormSource");
    if ("tsirm_talentpoolmgt".equals(openFormSource)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void accept(BeforeF7ViewDetailEvent positionViewDetailEvent) {
    BasedataEdit source = (BasedataEdit)positionViewDetailEvent.getSource();
    String fieldKey = source.getFieldKey();
    if ("position".equals(fieldKey)) {
      positionViewDetailEvent.setCancel(true);

      BaseShowParameter baseShow = new BaseShowParameter();
      baseShow.setFormId("tsirm_position_view");
      baseShow.getOpenStyle().setShowType(ShowType.MainNewTabPage);
      baseShow.setStatus(OperationStatus.VIEW);

      baseShow.setPkId(positionViewDetailEvent.getPkId());
      this.getView().showForm(baseShow);
    }
  }

  // 初始化职位数据
  @Override
  public void afterCreateNewData(EventObject eo) {
    super.afterCreateNewData(eo);

    RsmService.setPositionData(this.getView());
  }

  @Override
  public void afterUpload(UploadEvent evt) {
    StopWatch stopWatch=new StopWatch();
    stopWatch.start();

    // 单次最多上传20份简历
    int resumeCount = evt.getUrls().length;
    if(resumeCount > 20){
      this.getView()
          .showErrorNotification(String.format(Locale.ROOT, SrRsmKDString.rsmMost20(), 20));
      return;
    }

    List<ResumeInfo> resumeInfoList=new ArrayList<>(resumeCount);
    for (Object url : evt.getUrls()) {
      String resumeUrl = url.toString();

      ResumeInfo resumeInfo=addResumeBizServiceHelper.getInputStreamByResumeUrl(resumeUrl);
      resumeInfoList.add(resumeInfo);
    }
    generateResumeFileList(resumeInfoList);

    stopWatch.stop();
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);

    Control source = (Control)evt.getSource();
    if (HRStringUtils.equals(source.getKey(), "buttonap")) {
      // The local JSON resume is wrapped in a one-element list so it follows the same row-building
      // path as uploaded files.
      List<ResumeInfo> resumeInfoList=new ArrayList<>(1);
      ResumeInfo resumeInfo=addResumeBizServiceHelper.getLocalJsonResume();
      resumeInfoList.add(resumeInfo);
      generateResumeFileList(resumeInfoList);
    }else if (HRStringUtils.equals(source.getKey(), "position")) {
      RsmService.openPositionF7Click(this.getView(), new CloseCallBack(this, "tsirm_position"));
    }
  }

  /**
   * 将简历封装到ResumeInfo结果集中处理
   * @param resumeInfoList
   */
  private void generateResumeFileList(List<ResumeInfo> resumeInfoList){
    for (ResumeInfo resumeInfo:resumeInfoList){
      if(resumeInfo.getResultStatus()==200){
        DynamicObject rsm = addResumeBizServiceHelper.generateResumeInfo(resumeInfo);
        AppResumeBo resumeBo=new AppResumeBo(rsm);
        addResumeBizServiceHelper.loadExpEntity(resumeInfo, resumeBo);
        loadResumeResult(resumeBo, resumeInfo);
      }else {
        DynamicObject rsm = addResumeBizServiceHelper.generateResumeInfo(resumeInfo);
        AppResumeBo resumeBo=new AppResumeBo(rsm);
        loadResumeResult(resumeBo, resumeInfo);
      }

    }
    validate();
  }

  private void loadResumeResult(AppResumeBo resumeBo, ResumeInfo resumeInfo){
    // The cast is needed because beginInit and endInit belong to AbstractFormDataModel and not to
    // IDataModel.
    IDataModel dataModel = this.getModel();
    AbstractFormDataModel model = (AbstractFormDataModel)dataModel;
    model.beginInit();
    TableValueSetter vs = new TableValueSetter();
    vs.addField("pagecacheid");
    vs.addField("resultstatus");
    vs.addField("resumestoadd");
    vs.addField("id");
    vs.addField("filename");
    vs.addField("fullname");
    vs.addField("phone");
    vs.addField("email");
    vs.addField("result");
    // The order of addField calls must match the order of values in addRow below, because
    // TableValueSetter pairs them by position.
    vs.addField("viewresume");

    // 综合判定分析结果
    String operationName = getOperationName(resumeInfo);

    // The whole business object is kept in the page cache and the row stores only cacheId.
    // Preview, submit and field edits later deserialise the object from this key, so the key must
    // stay in step with the row's pagecacheid.
    String cacheString = SerializationUtils.serializeToBase64(resumeBo);
    String cacheId =
        NumberGenerater.getInstance().generaterNextNumber(HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()), "TR");
    this.getPageCache().put(cacheId, cacheString);
    DynamicObject rsm = resumeBo.getRsm();
    // resultstatus is stored as a string such as "200", and the later comparisons against
    // String.valueOf(200) and String.valueOf(500) depend on this.
    vs.addRow(new Object[] {cacheId, String.valueOf(resumeInfo.getResultStatus()), rsm.get("resumestoadd"),
        rsm.get("id"), resumeInfo.getFileName(), rsm.get("fullname"), rsm.get("phone"), rsm.get("email"),
        resumeInfo.getResult(), operationName});
    model.batchCreateNewEntryRow("resumelistlentryentity", vs);
    model.endInit();
    // Refreshes the grid so the row created in the batch appears on the page.
    this.getView().updateView("resumelistlentryentity");
  }

  // 上传简历列表超链接：解析成功的简历点击预览，解析失败的简历点击重新分析；
  // 点击删除，弹出删除提示，确认后删除列表行并从附件库中删除简历附件
  @Override
  public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
    EntryGrid entryGrid = (EntryGrid)hyperLinkClickEvent.getSource();
    DynamicObject[] dynamicObject = entryGrid.getEntryData().getDataEntitys();
    int rowIndex = hyperLinkClickEvent.getRowIndex();
    String pageCacheId = dynamicObject[rowIndex].getString("pagecacheid");
    String resumePath = dynamicObject[rowIndex].getString("resumestoadd");
    String resultstatus = dynamicObject[rowIndex].getString("resultstatus");

    //解析成功
    if (resultstatus.equals(String.valueOf(200))) {
      if (HRStringUtils.equals("viewresume", hyperLinkClickEvent.getFieldName())) {
        String cacheStringNew = getPageCache().get(pageCacheId);
        AppResumeBo resumeBo =
            (AppResumeBo)SerializationUtils.deSerializeFromBase64(cacheStringNew);
        // Builds the custom parameters for the preview header from the cached object. The cache id
        // and row index travel along so the preview can refer back to this row.
        Map<String, Object> returnData = generateReviewHeadData(rowIndex, pageCacheId, resumeBo);

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_previewresume");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParams(returnData);
        showParameter.setCustomParam("dataSource", "1");
        showParameter.setCloseCallBack(new CloseCallBack(this, "tsirm_previewresume"));
        this.getView().showForm(showParameter);
      }
    }else { //分析不成功
      if (HRStringUtils.equals("viewresume", hyperLinkClickEvent.getFieldName())) {
        //简历文件不存在、简历格式不支持
        if(HRStringUtils.isEmpty(resumePath)){
          return;
        }
        // The file is fetched and parsed again. On success the cache entry and every row field are
        // replaced. On failure the row keeps its old cache id and only the result text and link
        // caption change.
        ResumeInfo newResumeInfo = addResumeBizServiceHelper.getInputStreamByResumeUrl(resumePath);

        DynamicObject newRsm = addResumeBizServiceHelper.generateResumeInfo(newResumeInfo);
        AppResumeBo resumeBo = new AppResumeBo(newRsm);
        if(newResumeInfo.getResultStatus() == 200){
          //更新当前页面对应行的相关数据
          updatePageCacheAndPageData(rowIndex, pageCacheId, resumePath, newResumeInfo, resumeBo);
        }
        else {
          getModel().setValue("result", newResumeInfo.getResult(), rowIndex);
          getModel().setValue("viewresume", SrRsmKDString.reAnalysis(), rowIndex);
        }

      }
    }
    // The row index, cache id and file path are saved in the page cache because the confirm
    // callback only receives the dialog result. deleteConfirmCallBack reads these keys back.
    if (HRStringUtils.equals("removeresume", hyperLinkClickEvent.getFieldName())) {
      this.getPageCache().put("^delete_pageCacheId", pageCacheId);
      this.getPageCache().put("delete_rowIndex", String.valueOf(rowIndex));
      this.getPageCache().put("delete_resumePath", resumePath);
      getView().showConfirm(SrRsmKDString.rsmDeleteTips(), MessageBoxOptions.YesNo, ConfirmTypes.Delete,
          new ConfirmCallBackListener("removeresume", this));
    }
  }

  private void updatePageCacheAndPageData(int rowIndex, String pageCacheId, String resumePath, ResumeInfo newResumeInfo,
      AppResumeBo resumeBo) {
    addResumeBizServiceHelper.loadExpEntity(newResumeInfo, resumeBo);
    DynamicObject rsm = resumeBo.getRsm();
    getPageCache().remove(pageCacheId);
    String newCacheString = SerializationUtils.serializeToBase64(resumeBo);
    String newPageCacheId =
        NumberGenerater.getInstance().generaterNextNumber(HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()), "TR");
    getPageCache().put(newPageCacheId, newCacheString);
    // 保存到页面数据上
    getModel().setValue("pagecacheid", newPageCacheId, rowIndex);
    getModel().setValue("resumestoadd", resumePath, rowIndex);
    getModel().setValue("resultstatus", newResumeInfo.getResultStatus(), rowIndex);
    getModel().setValue("filename", newResumeInfo.getFileName(), rowIndex);
    getModel().setValue("fullname", rsm.getString("fullname"), rowIndex);
    getModel().setValue("phone", rsm.getString("phone"), rowIndex);
    getModel().setValue("email", rsm.getString("email"), rowIndex);
    getModel().setValue("result", newResumeInfo.getResult(), rowIndex);
    String operationName = getOperationName(newResumeInfo);
    getModel().setValue("viewresume", operationName, rowIndex);
  }

  /**
   * Status 200 gives the preview link text; any other status gives the re-analyse text.
   */
  private static String getOperationName(ResumeInfo resumeInfo) {
    String operationName;
    if (resumeInfo.getResultStatus() == 200) {
      operationName = SrRsmKDString.rsmPreview();
    } else {
      operationName = SrRsmKDString.reAnalysis();
    }
    return operationName;
  }

  /**
   * The school and education basedata may be absent, and their keys are then left out of the map.
   * The other values are read as strings and may be null.
   */
  private static Map<String, Object> generateReviewHeadData(int rowIndex, String pageCacheId, AppResumeBo resumeBo) {
    Map<String, Object> returnData = new HashMap<>(1);
    returnData.put("pagecacheid", pageCacheId);
    returnData.put("rowIndex", rowIndex);
    DynamicObject rsm = resumeBo.getRsm();
    returnData.put("fullname", rsm.getString("fullname"));
    returnData.put("age", rsm.getString("age"));
    returnData.put("gender", rsm.getString("gender"));
    returnData.put("workingyears", rsm.getString("workingyears"));
    returnData.put("photo", rsm.getString("photo"));
    returnData.put("resumestoadd", rsm.getString("resumestoadd"));
    DynamicObject highestEduSchool = rsm.getDynamicObject("highesteduschool");
    if (highestEduSchool != null) {
      returnData.put("schoolname", highestEduSchool.getString("name"));
    }
    DynamicObject highestEduCation = rsm.getDynamicObject("highesteducation");
    if (highestEduCation != null) {
      returnData.put("education", highestEduCation.getString("name"));
    }
    returnData.put("specialtyname", rsm.getString("highestspecialty"));
    returnData.put("companyname", rsm.getString("recentcompany"));
    returnData.put("positionname", rsm.getString("recentposition"));
    return returnData;
  }

  @Override
  public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    super.confirmCallBack(messageBoxClosedEvent);
    String callBackId = messageBoxClosedEvent.getCallBackId();
    messageBoxClosedEvent.getCustomVaule();

    switch (callBackId) {
      case "removeresume":
        // hyperLinkClick confirmCallBack
        deleteConfirmCallBack(messageBoxClosedEvent);
        break;
      case "close":
        // itemclick confirmCallBack
        pageCloseConfirmCallBack(messageBoxClosedEvent);
        break;
    }
  }

  @Override
  public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
    super.closedCallBack(closedCallBackEvent);
    Object returnData = closedCallBackEvent.getReturnData();
    String closeActionId = closedCallBackEvent.getActionId(); // 参数：关闭时传递的actionId
    if(HRStringUtils.equals("tsirm_position", closeActionId)){
      RsmService.selectedPositionClosedCallBack(this.getView(), returnData);
      return;
    }
    //右上角X关闭时，无btnSign参数
    if (HRObjectUtils.isEmpty(returnData)){
      if ("tsirm_addcandidateresult".equals(closedCallBackEvent.getActionId())){
        this.getView().close();
      }
      return;
    }
    // The round trip through a JSON string turns whatever object was returned into a JSONObject,
    // so btnsign and the preview helpers can read keys from it.
    JSONObject map = JSON.parseObject(JSON.toJSONString(returnData));
    String btnSign = map.getString("btnsign");
    
    //判断是否退出预览页面
    RsmService.previewResumeExit(this.getView(), map);

    //判断是否删除
    RsmService.previewResumeDelete(this.getView(), map);



    if(HRStringUtils.equals(btnSign, "againaddcandidate")){
      // The grid entries are cleared before createNewData, which starts a fresh record;
      // afterCreateNewData then sets the position data again.
      RsmService.cleanEntryData(this.getModel());
      getModel().createNewData();
      getPageCache().remove("pagecacheid");
    }
    if(HRStringUtils.equals(btnSign, "endaddcandidate")){
      this.getView().close();
    }
  }

  // 上传简历保存候选人数据入库，打开“本次添加的候选人”界面
  @Override
  public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    getView().showLoading(new LocaleString(SrRsmKDString.pleaseWait()));
    try {
      handleAfterDoOperation(afterDoOperationEventArgs);
    } finally {
      getView().hideLoading();
      stopWatch.stop();
    }

  }

  public void handleAfterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
    // Only a successful submit operation continues. The checks run in this order: rows exist, rows
    // pass validation, and a position is found unless the page was opened from the talent pool. In
    // the talent pool case positionDt may be null from here on.
    String opKey = afterDoOperationEventArgs.getOperateKey();
    if (afterDoOperationEventArgs.getOperationResult().isSuccess() && HRStringUtils.equals(opKey, "submit")) {

      // 校验提交操作判断是否可以提交
      if (this.judgeResumeEmpty()) {
        getView().hideLoading();
        LOG.warn("AddResumePlugin.judgeResumeEmpty() false return");
        return;
      }

      if (!this.validate()) {
        getView().hideLoading();
        LOG.warn("AddResumePlugin.validate() false return");
        return;
      }

      /* 获取AddRsm页面数据 职位信息、简历处理方式 */
      DynamicObject dataEntity = this.getView().getModel().getDataEntity();
      // 获取职位相关信息
      Long positionId = dataEntity.getLong("positionid");
      // Looks up the position by the positionid on the page's main entity.
      DynamicObject positionDt = RsmPositionHelper.queryOneById(positionId);

      if (!checkIsFromTalentPool() && HRObjectUtils.isEmpty(positionDt)) {
        getView().showTipNotification(SrRsmKDString.needPosition());
        getView().hideLoading();
        return;
      }

      handleAfterCheck(dataEntity, positionDt);
    }
  }

  private void handleAfterCheck(DynamicObject dataEntity, DynamicObject positionDt) {

    EntryGrid entryGrid = this.getView().getControl("resumelistlentryentity");
    EntryData entryData = entryGrid.getEntryData();
    DynamicObject[] analysisResultArrays = entryData.getDataEntitys();
    List<AppResumeBo> resumeBoList=new ArrayList<>(analysisResultArrays.length);

    // 获取各个简历信息集合
    for (DynamicObject entryEntity : analysisResultArrays) {
      if (HRStringUtils.equals(String.valueOf(200), entryEntity.get("resultstatus").toString())) {

        /* 处理缓存数据 */
        String pageCacheId = entryEntity.getString("pagecacheid");
        AppResumeBo resumeBo =
            (AppResumeBo)SerializationUtils.deSerializeFromBase64(this.getView().getPageCache().get(pageCacheId));
        // Works on the copy from copyResumeBo; the delivery record and experience handling below
        // are applied to that copy.
        resumeBo = ResumeUtilsHelper.copyResumeBo(resumeBo);

        // 生成投递信息
        DynamicObject deliveryDt = generateDeliveryDt();

        /* 构造投递信息 */
        // 投递信息放置于resumeBo对象中
        if (HRObjectUtils.isEmpty(positionDt)) {
          // Without a position, the delivery is marked with isfiledisplay set to NON.
          deliveryDt.set("isfiledisplay", YesOrNotEnum.NON.toString());
        }
        resumeBo.setDelivery(deliveryDt);

        // 处理AppResumeBo中的简历经历信息
        RsmService.handlerRsmExpInfo(resumeBo);
        resumeBoList.add(resumeBo);
      }
    }
    DynamicObject telentPool = dataEntity.getDynamicObject("talentpoolmgt");
    // 0 stands for no talent pool; handleRsmAnalysisSuccess treats 0 as an ordinary parsed resume
    // rather than a talent pool one.
    Long telentPoolId=0L;
    if (null != telentPool){
      telentPoolId = telentPool.getLong("id");
    }
    List<DynamicObject> analysisResultListResult =
        saveResumeAndGenerateResult(analysisResultArrays, resumeBoList, positionDt, telentPoolId);
    // The grid's row objects are serialised after the save step has written each row's outcome
    // into them, so the result form shows the saved status, result text and appfile.
    String analysisResultListBase64 = SerializationUtils.serializeToBase64(analysisResultListResult);
    openAddResumeResult(analysisResultListBase64, positionDt);
  }

  @Override
  public void itemClick(ItemClickEvent evt) {
    String itemKey = evt.getItemKey();
    if (HRStringUtils.equals(itemKey, "close")) {
      judgeIsUnSubmitResume();
    }
  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    if ("talentpoolmgt".equals(beforeF7SelectEvent.getProperty().getName())) {
      List<QFilter> qFilterList = new ArrayList<>(1);
      ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
      listShowParameter.setCaption(SrRsmKDString.addToTalentPool());
      // 如果使用树
      listShowParameter.getTreeFilterParameter().setQFilters(qFilterList);
      // 过滤列表
      List<QFilter> listFilter = new ArrayList<QFilter>(1);
      QFilter qFilter = new QFilter("issyspreset", "!=", "1");
      listFilter.add(qFilter);
      listShowParameter.getListFilterParameter().setQFilters(listFilter);
      listShowParameter.setCustomParam("pageNumber", "tsirm_stdrsm");
      listShowParameter.setCustomParam("permissionItem", "1Y+/5TTR4HPX");
    }
  }

  // 校验是否上传简历
  private boolean judgeResumeEmpty() {
    EntryGrid entryGrid = this.getView().getControl("resumelistlentryentity");
    EntryData entryData = entryGrid.getEntryData();
    DynamicObject[] analysisResultArrays = entryData.getDataEntitys();
    if (analysisResultArrays.length == 0) {
      getView().showTipNotification(SrRsmKDString.pleaseUploadRsm());
      return true;
    }
    return false;
  }

  // 判断是否存在未提交的简历
  private void judgeIsUnSubmitResume() {
    EntryGrid entryGrid = this.getView().getControl("resumelistlentryentity");
    EntryData entryData = entryGrid.getEntryData();
    DynamicObject[] analysisResultArrays = entryData.getDataEntitys();
    boolean flag = false;
    for (DynamicObject entryEntity : analysisResultArrays) {
      if (HRStringUtils.equals(String.valueOf(200), entryEntity.getString("resultstatus"))) {
        flag = true;
        break;
      }
    }
    if (flag) {
      getView().showConfirm(SrRsmKDString.rsmCloseTips(), MessageBoxOptions.YesNo, ConfirmTypes.Delete,
          new ConfirmCallBackListener("close", this));
    } else {
      getView().close();
    }
  }

  /**
   * Opens the result form modally. A null position is passed as "0", and its close callback id is
   * the one closedCallBack uses to close this page.
   */
  private void openAddResumeResult(String analysisResultListBase64, DynamicObject positionDy) {

    FormShowParameter showParameter = new FormShowParameter();
    showParameter.setFormId("tsirm_addcandidateresult");
    showParameter.getOpenStyle().setShowType(ShowType.Modal);
    showParameter.setCustomParam("resumelistlentryentity", analysisResultListBase64);
    long positionId;
    if(null==positionDy){
      positionId = 0L;
    }else {
      positionId = positionDy.getLong("id");
    }

    showParameter.setCustomParam("position", String.valueOf(positionId));
    showParameter.setCloseCallBack(new CloseCallBack(this, "tsirm_addcandidateresult"));
    this.getView().showForm(showParameter);

  }

  /* 入库保存操作，并生成每行简历的保存结果 */
  private static List<DynamicObject> saveResumeAndGenerateResult(DynamicObject[] analysisResultArrays,
      List<AppResumeBo> resumeBoList, DynamicObject positionDt, Long telentPoolId) {

    Map<Long, AppResumeBo> analysisResultMap = Maps.newHashMapWithExpectedSize(resumeBoList.size());
    for (AppResumeBo resumeBo:resumeBoList){
      analysisResultMap.put(resumeBo.getRsm().getLong("id"), resumeBo);
    }

    // Arrays.asList gives a list over the same row objects, so the changes made in the loop below
    // show up in the returned list.
    List<DynamicObject> analysisResultList = Arrays.asList(analysisResultArrays);

    for (DynamicObject analysisResult : analysisResultArrays) {
      if (HRStringUtils.equals(String.valueOf(200), analysisResult.getString("resultstatus"))) {
        handleRsmAnalysisSuccess(analysisResultMap, analysisResult, positionDt,telentPoolId);
      } else if (HRStringUtils.equals(String.valueOf(500), analysisResult.getString("resultstatus"))){
        LOG.error("AddResumePlugin.saveResumeAndGenerateResult() analysis fail,so add fail");
        analysisResult.set("resultstatus", 500);
        analysisResult.set("result", ResumeConstants.RESULTFAIL);
        analysisResult.set("appfile", null);
      }
    }
    if(positionDt!=null){
      // 更新职位候选人数
      AddResumeService.updatePositionCandidateNumber(positionDt);
    }
    return analysisResultList;
  }

  /** 简历分析成功,入库服务层处理 */
  private static void handleRsmAnalysisSuccess(Map<Long, AppResumeBo> analysisResultMap,
      DynamicObject analysisResult, DynamicObject positionDt,Long telentPoolId) {
    AppResumeBo resumeBo = analysisResultMap.get(analysisResult.getLong("id"));
    if(telentPoolId!=null && telentPoolId!=0L){
      resumeBo.getRsm().set("rsmsource", RsmSourceEnum.TALENT.getCode());
      resumeBo.setTalentId(telentPoolId);
    }
    else {
      resumeBo.getRsm().set("rsmsource", RsmSourceEnum.ANALYSIS.getCode());
    }
    SaveCandidateResult saveCandidateResult = AddResumeHandleService.getInstance()
            .handle(resumeBo, positionDt, Boolean.TRUE, ResumeTypeEnum.ANALYSIS);

    if (saveCandidateResult.isSuccess()) {
      analysisResult.set("resultstatus", 200);
      boolean isBlackList = BlacklistHelper.isBlacklist(saveCandidateResult.getStdRsmId());
      String result = isBlackList ? ResumeConstants.RESULT_SUCCESS_BLACK_LIST : ResumeConstants.RESULTSUCCESS;
      analysisResult.set("result", result);
      analysisResult.set("appfile",saveCandidateResult.getAppFileId());
    }else {
      LOG.error("AddResumePlugin.saveResumeAndGenerateResult() fail");
      analysisResult.set("resultstatus", 500);
      analysisResult.set("result", ResumeConstants.RESULTFAIL);
      analysisResult.set("appfile",saveCandidateResult.getAppFileId());
    }
  }



  @Override
  public void propertyChanged(PropertyChangedArgs eo) {
    ChangeData[] changeDataArr = eo.getChangeSet();
    if (changeDataArr != null && changeDataArr.length != 0) {
      String propertyName = eo.getProperty().getName();
      if (HRStringUtils.equals("email", propertyName)) {
        String pageCacheId = changeDataArr[0].getDataEntity().getString("pagecacheid");
        Object emailO = changeDataArr[0].getNewValue();
        String email =Objects.toString(emailO,"");
        validate();
        putChangedIntoChche(pageCacheId, "email", email);
      }else if (HRStringUtils.equals("phone", propertyName)) {
        String pageCacheId = changeDataArr[0].getDataEntity().getString("pagecacheid");
        Object phoneO = changeDataArr[0].getNewValue();
        String phoneStr = Objects.toString(phoneO, "");
        validate();
        putChangedIntoChche(pageCacheId, "phone", phoneStr);
      }else if (HRStringUtils.equals("fullname", propertyName)) {
        String pageCacheId = changeDataArr[0].getDataEntity().getString("pagecacheid");
        Object fullNameO = changeDataArr[0].getNewValue();
        String fullName =Objects.toString(fullNameO,"");
        validate();
        putChangedIntoChche(pageCacheId, "fullname", fullName);
      }
    }
  }

  /**
   * The result and Yes are compared through their string forms; any other answer leaves the page
   * open.
   */
  private void pageCloseConfirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    if (HRStringUtils.equals(messageBoxClosedEvent.getResult().toString(), MessageBoxResult.Yes.toString())) {
      getView().close();
    }
  }

  private void deleteConfirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    // On Yes the row is deleted at the saved index, its cached object is removed by the saved
    // cache id, and the file at the saved path is deleted through the attachment file service. On
    // No nothing changes, and the saved keys stay until the next remove click overwrites them.
    if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
      getModel().deleteEntryRow("resumelistlentryentity",
          Integer.parseInt(this.getPageCache().get("delete_rowIndex")));
      getPageCache().remove(getPageCache().get("^delete_pageCacheId"));

      FileService fs = FileServiceFactory.getAttachmentFileService();
      fs.delete(getPageCache().get("delete_resumePath"));

      getView().showSuccessNotification(SrRsmKDString.deleteSuccess());
    }
  }

  // 生成delivery存储投递信息
  private DynamicObject generateDeliveryDt() {
    IDataModel model = this.getModel();
    DynamicObject dataEntity = model.getDataEntity();
    //渠道
    DynamicObject recruchnlMedia = dataEntity.getDynamicObject("recruchnlmedia");
    //应聘方式
    DynamicObject appMthd = dataEntity.getDynamicObject("appmthd");
    //简历获取方式
    DynamicObject resacqMthd = dataEntity.getDynamicObject("resacqmthd");
    //渠道名
    DynamicObject recruchnlnm = dataEntity.getDynamicObject("recruchnlnm");
    return AddResumeService.generateDeliveryDt(recruchnlMedia, appMthd, resacqMthd, recruchnlnm);
  }

  private boolean validate() {
    // Walks the rows while keeping track of the row index. Rows with id 0 are skipped. Status 500
    // rows are coloured and locked, and other rows get the contact check before the name check.
    // Only the first non-empty tip is shown. For example, if row 0 has no phone or email and row 1
    // has a bad email, the tip shown is the one asking for a phone or email.
    EntryGrid entryGrid = this.getView().getControl("resumelistlentryentity");
    EntryData entryData = entryGrid.getEntryData();
    DynamicObject[] analysisResultArrays = entryData.getDataEntitys();
    boolean validResult=true;
    int rowIndex = -1;
    String tip = "";
    for (DynamicObject entryEntity : analysisResultArrays) {
      rowIndex = rowIndex + 1;
      String resultStatus = entryEntity.getString("resultstatus");

      if (
      0L != entryEntity.getLong("id") && checkStatucAndSetColor(resultStatus, rowIndex, entryGrid)) {
        String email = entryEntity.getString("email");
        String phone = entryEntity.getString("phone");
        // The values are trimmed first, so a phone or email made only of spaces counts as empty.
        String checkContactTip = checkContact(rowIndex, email.trim(), phone.trim());
        if (HRStringUtils.isNotEmpty(checkContactTip) && HRStringUtils.isEmpty(tip)) {
          tip = checkContactTip;
        }

        // checkContact may already have set the result to success; checkFullName runs after it and
        // can overwrite that with the incomplete-data result.
        String fullName = entryEntity.getString("fullname");
        String checkFullNameTip = checkFullName(rowIndex, entryEntity, fullName);
        if (HRStringUtils.isNotEmpty(checkFullNameTip) && HRStringUtils.isEmpty(tip)) {
          tip = checkFullNameTip;
        }
      }
    }
    if (HRStringUtils.isNotEmpty(tip)) {
      getView().showTipNotification(tip);
      validResult = false;
    }
    return validResult;
  }

  /**
   * Status "500" colours the result with the NON flag, locks the row and returns false. Every
   * other value, null included, colours it with the YES flag and returns true.
   */
  private boolean checkStatucAndSetColor(String resultStatus, int rowIndex, EntryGrid entryGrid) {
    if (HRStringUtils.equals(String.valueOf(500), resultStatus)) {
      changeResultForeColor(rowIndex, YesOrNotEnum.NON.value());
      int[] rowIndexs = new int[1];
      rowIndexs[0] = rowIndex;
      entryGrid.setRowLock(true, rowIndexs);
      return false;
    } else {
      changeResultForeColor(rowIndex, YesOrNotEnum.YES.value());
      return true;
    }
  }

  /**
   * An empty name sets the incomplete-data result and returns a tip. A file name that is too long
   * returns a tip but leaves the result column unchanged. The length is counted by getWordCount,
   * so characters outside single-byte range count double.
   */
  private String checkFullName(int rowIndex, DynamicObject entryEntity, String fullName) {
    if (HRStringUtils.isEmpty(fullName)) {
      getModel().setValue("result", ResumeConstants.RESULT_NOTFULL, rowIndex);
      changeResultForeColor(rowIndex, YesOrNotEnum.NON.value());
      return SrRsmKDString.nameNull();
    }

    // 文件名是否超过dt字段限制，超过系统限制
    String fileName = entryEntity.getString("filename");
    if (getWordCount(fileName) > RsmConstants.MAX_FILENAME_LENGTH) {
      return SrRsmKDString.fileNameTooLength();
    }
    return "";
  }

  /**
   * Each later failure overwrites both the tip and the result. If phone and email are both
   * invalid, the email error wins, and an email that is too long overrides an email format error.
   * Only when every check passes is the result set to success and coloured with the YES flag.
   */
  private String checkContact(int rowIndex, String email, String phone) {
    String tip = "";
    if (HRStringUtils.isEmpty(email) && HRStringUtils.isEmpty(phone)) {
      getModel().setValue("result", ResumeConstants.RESULT_NOTFULL, rowIndex);
      changeResultForeColor(rowIndex, YesOrNotEnum.NON.value());
      tip = SrRsmKDString.phoneOrEmailMust();
    }
    // 根据校验规则识别不符合的情况
    if (HRStringUtils.isNotEmpty(phone) && !ResumeAnalysisHelper.checkPhone(phone)) {
      tip = SrRsmKDString.phoneError();
      getModel().setValue("result", tip, rowIndex);
      changeResultForeColor(rowIndex, YesOrNotEnum.NON.value());
    }
    if (HRStringUtils.isNotEmpty(email) && !ResumeAnalysisHelper.checkEmail(email)) {
      tip = SrRsmKDString.emailError();
      getModel().setValue("result", tip, rowIndex);
      changeResultForeColor(rowIndex, YesOrNotEnum.NON.value());
    }
    /* 校验email长度是否超限 */
    if (HRStringUtils.isNotEmpty(email) && email.length() > RsmConstants.MAX_EMAIL_LENGTH) {
      tip = SrRsmKDString.emailLengthError();
      getModel().setValue("result", tip, rowIndex);
      changeResultForeColor(rowIndex, YesOrNotEnum.NON.value());
    }
    if (HRStringUtils.isNotEmpty(tip)) {
      return tip;
    }
    getModel().setValue("result", ResumeConstants.RESULT_SUCCESS, rowIndex);
    changeResultForeColor(rowIndex, YesOrNotEnum.YES.value());
    return "";
  }

  // 设置结果列字体颜色
  private void changeResultForeColor(int rowIndex, int flag) {
    EntryGrid entryGrid = this.getView().getControl("resumelistlentryentity");
    List<CellStyle> cellStyleList = new ArrayList<>();
    CellStyle cellStyle = new CellStyle();
    cellStyle.setFieldKey("result");
    cellStyle.setRow(rowIndex);
    if (flag == YesOrNotEnum.YES.value()) {
      cellStyle.setForeColor("#26B175");
    } else {
      cellStyle.setForeColor("#FD6C6A");
    }
    cellStyleList.add(cellStyle);
    entryGrid.setCellStyle(cellStyleList);
  }

  // 获取字符串长度，非单字节字符（如中文）算2个，单字节字符算一个
  private static int getWordCount(String inputStr) {
    String chinese = "[^\\x00-\\xff]";
    String group = "**";
    inputStr = inputStr.replaceAll(chinese, group);
    return inputStr.length();
  }

  /**
   * Deserialises the cached object, sets only the named field among email, phone and fullname, and
   * stores it again under the same id. If deserialisation gives null, nothing is written.
   */
  private void putChangedIntoChche(String pageCacheId, String fieldName, String newValue) {
    AppResumeBo resumeBo =
        (AppResumeBo)SerializationUtils.deSerializeFromBase64(this.getView().getPageCache().get(pageCacheId));
    if (resumeBo != null) {
      DynamicObject resumeDt = resumeBo.getRsm();
      if (HRStringUtils.equals("email", fieldName)) {
        resumeDt.set("email", newValue);

      }
      if (HRStringUtils.equals("phone", fieldName)) {
        resumeDt.set("phone", newValue);
      }
      if (HRStringUtils.equals("fullname", fieldName)) {
        resumeDt.set("fullname", newValue);
      }
      String cacheString = SerializationUtils.serializeToBase64(resumeBo);
      this.getPageCache().put(pageCacheId, cacheString);

    }
  }




}
