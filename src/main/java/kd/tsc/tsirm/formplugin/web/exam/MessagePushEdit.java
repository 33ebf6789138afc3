/*
 * Drives a popup form for sending a written-invitation notice to selected candidate application
 * files. When new data is created, two child forms are embedded into containers: a
 * selected-candidates list and a message template integration form. Their page ids are cached so
 * that later handlers can reach them. Clicking OK checks the send permission and the required
 * template fields, then re-reads the candidate ids, checks handler scope and file status, and only
 * a fully valid set gets operation records written and the template view's "sendmessage" operation
 * invoked. Closing without sending asks for confirmation when the template data or channels
 * changed, unless forceClose has already been set.
 */
package kd.tsc.tsirm.formplugin.web.exam;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.id.ID;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumefilterBusinessHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 消息发送
 */
public class MessagePushEdit extends HRDataBaseEdit {
    /**
     * Container keys: the selected-candidates child form is placed in the first and the message
     * template form in the second.
     */
    private static final String FLEX_PANELAP_SELECT = "flexpanelapselect";
    private static final String FLEX_CFGMSGINTEGRATE = "msg_tpl_flexpanelap1";
    /**
     * Set to true only after the user confirms "exit without saving" or after a successful send,
     * so that the close() which follows skips the change check in beforeClosed.
     */
    private Boolean forceClose = Boolean.FALSE;
    /**
     * Channel list value treated as unchanged, stored comma-wrapped; the second string holds the
     * same two ids in the other order, so either ordering counts as no change.
     */
    String originalMsgChannelStr = ",475773782250774528,475773159430184960,";
    String originalMsgChannelStr1 = ",475773159430184960,475773782250774528,";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 已选候选人
        List<Long> appfileIds = (List<Long>) this.getView().getFormShowParameter().getCustomParam("appFileIdList");

        FormShowParameter selectedAppfileParam = getHeadShowForm(appfileIds);
        this.getView().showForm(selectedAppfileParam);
        // itemClick reads this cache key to locate the selected-candidates view and pick up any
        // edits made to the candidate list.
        getView().getPageCache().put("tsirm_selectedappfile", selectedAppfileParam.getPageId());
        // 模板选择
        FormShowParameter formShowParameter = getMsgShowForm(appfileIds);
        // checkField, beforeClosed and sendMsg all find the template view through this cache key,
        // so it must be stored before any of them run.
        getView().getPageCache().put("cache_msg_tpl_page_id", formShowParameter.getPageId());
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("btnok".equals(itemKey)) {
            //校验 1. 通知方式不能为空 2. 邮件主题不能为空 3. 有无发送权限
            evt.setCancel(!AppFileHelper.hasPerm(AppFileOperateEnum.SENDMSG, getView()) || checkField());
        }
    }

    /**
     * 关闭确认
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        if (forceClose) {
            return;
        }

        // Relies on the page id cached in afterCreateNewData; the channel field and data-changed
        // flag of the embedded template form decide whether to prompt.
        IFormView msgTplView = getView().getView((String)getPageCache().get("cache_msg_tpl_page_id"));
        String msgChannelStr =  (String)msgTplView.getModel().getDataEntity().getString("msgchannellist");
        // Changed only when the value matches neither accepted ordering; an empty or differently
        // ordered value with other ids counts as a change.
        boolean msgChannelChange = !StringUtils.equals(originalMsgChannelStr, msgChannelStr )
                && !StringUtils.equals(originalMsgChannelStr1, msgChannelStr);


        // With edited template data, the channel note is appended to the platform's change
        // description; otherwise only a channel change prompts. In both cases the close is
        // cancelled until the user answers the dialog, and when nothing changed the close goes
        // ahead.
        if (msgTplView.getModel().getDataChanged()) {
            String changeDesc = msgTplView.getModel().getChangeDesc();
            if (msgChannelChange) {
                changeDesc = changeDesc + ResManager.loadKDString("，通知方式","MessagePushEdit_4", "tsc-tsirm-business",new Object[0]);
            }
            showDataChangedConfirm(changeDesc);
            this.getModel().setDataChanged(true);
            e.setCancel(true);
        } else {
            if (msgChannelChange) {
                showDataChangedConfirm(ResManager.loadKDString("单据头变动字段：通知方式","MessagePushEdit_5","tsc-tsirm-business",new Object[0]));
                this.getModel().setDataChanged(true);
                e.setCancel(true);
            }
        }
    }

    /**
     * 消息弹框回调
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        final String callBackId = messageBoxClosedEvent.getCallBackId();
        final String resultValue = messageBoxClosedEvent.getResultValue();
        // Only the "datachange" dialog's Yes ("exit directly") closes the form; Cancel ("back to
        // edit") leaves it open with nothing reset.
        if (StringUtils.equals("datachange",callBackId) && StringUtils.equals("Yes",resultValue)) {
            forceClose = Boolean.TRUE;
            this.getView().close();
        }
    }

    /**
     * 确认提醒
     * @param msgDetail
     */
    private void showDataChangedConfirm(String msgDetail) {
        // Button captions are keyed by MessageBoxResult values, so confirmCallBack receives "Yes"
        // for the exit button.
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑","BillView_0","bos-form-mvc",new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出","BillView_1","bos-form-mvc",new Object[0]));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        // The callback id must match the "datachange" id tested in confirmCallBack.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("datachange", this);
        String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。","BillView_2","bos-form-mvc",new Object[0]);
        getView().showConfirm(msg, msgDetail, options,ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
    }

    /**
     *  校验 1. 通知方式不能为空 2. 邮件主题不能为空
     */
    private boolean checkField() {
        // Returns true on failure: an empty channel list fails first, and if channels are set, an
        // empty email subject in the template view fails.
        String msgTplPageId = (String)getPageCache().get("cache_msg_tpl_page_id");
        IFormView msgTplView = getView().getView(msgTplPageId);
        String msgChannelStr =  (String)msgTplView.getModel().getDataEntity().getString("msgchannellist");
        if (ObjectUtils.isNotEmpty(msgChannelStr)) {
            boolean isMsgThemeIsNull = CfgMsgFormService.validEmailthemeIsEmpty(msgTplView);
            if (isMsgThemeIsNull ) {
                getView().showTipNotification(ResManager.loadKDString("请按要求填写“邮件主题”。","MessagePushEdit_1","tsc-tsirm-business",new Object[0]));
                return true;
            } else {
                return false;
            }

        } else {
            getView().showTipNotification(ResManager.loadKDString("请按要求填写“通知方式”。","MessagePushEdit_2","tsc-tsirm-business",new Object[0]));
            return true;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("btnok".equals(evt.getItemKey())) {
            // 已选候选人
            List<Long> appfileIds;
            // Prefers the ids held in the child view's page cache as JSON; an empty or
            // unparsable-to-empty list falls back to the ids passed in when the form opened.
            String childViewPageId = getView().getPageCache().get("tsirm_selectedappfile");
            if(StringUtils.isNotEmpty(childViewPageId)){
                String appfileListResult = getView().getView(childViewPageId).getPageCache().get("appFileIds");
                appfileIds = CollectionUtils.isEmpty(getSelectedAppFileIds(appfileListResult)) ?
                        (List<Long>) this.getView().getFormShowParameter().getCustomParam("appFileIdList") : getSelectedAppFileIds(appfileListResult);
            }else{
                appfileIds = (List<Long>) this.getView().getFormShowParameter().getCustomParam("appFileIdList");
            }

            // The extra handler-permission check applies only when the opener passed "chanrgrange"
            // equal to "1".
            String myHandle = (String)getView().getFormShowParameter().getCustomParam("chanrgrange");
            if (HRStringUtils.isNotEmpty(myHandle) && HRStringUtils.equals("1", myHandle) && !AppFilePermissionHelper.inMyHandPermission(appfileIds)) {
                getView().showErrorNotification(ResManager.loadKDString("交付人权限发生变化，无法执行发通知。", "MessagePushEdit_7", "tsc-tsirm-business", new Object[]{}));
                return;
            }

            // Left holds files that may proceed and right those that may not; any failure blocks
            // the whole send, including the valid files.
            Pair<List<Long>, List<Long>> result = ResumefilterBusinessHelper.checkFileGetEffectiveList(appfileIds);
            List<Long> success = result.getLeft();
            List<Long> fail = result.getRight();
            if (CollectionUtils.isEmpty(fail)) {
                sendMsg(success);
            } else {
                DynamicObject[] appFiles = AppFileHelper.queryAppFiles(fail, "id,number,name,filestatus");
                // One failed file gives a single tip. Several give a result form titled with
                // counts: for example, 5 ids with 3 valid produce "共5条数据，可以继续进行3条，失败的2条", listing
                // each failure as "number ： tip".
                if (appFiles.length == 1) {
                    String name = appFiles[0].getString("name");
                    String statusDesc = AppFileHelper.getFileStatusDesc(appFiles[0]);
                    String tips = String.format(AppFileResManagerHelper.getFileStatusErrorTip(),
                            name, statusDesc, AppFileOperateEnum.getOpName(AppFileOperateEnum.SENDMSG.getOpRightKey()));
                    getView().showTipNotification(tips);
                } else {
                    String titleMsg = String.format(ResManager.loadKDString("共%s条数据，可以继续进行%s条，失败的%s条", "MessagePushEdit_1", "tsc-tsirm-formplugin", new Object[0]), appfileIds.size(), success.size(), fail.size());

                    List<String> failTips = new ArrayList<>(fail.size());
                    for (DynamicObject appFile : appFiles) {
                        String name = appFile.getString("name");
                        String statusDesc = AppFileHelper.getFileStatusDesc(appFile);
                        String number = appFile.getString("number");
                        StringBuilder tip = new StringBuilder(number);
                        tip.append(" ： ");
                        tip.append(String.format(AppFileResManagerHelper.getFileStatusErrorTip(), name, statusDesc, AppFileOperateEnum.getOpName(AppFileOperateEnum.SENDMSG.getOpRightKey())));
                        failTips.add(tip.toString());
                    }
                    FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMsg, failTips, false);
                    getView().showForm(formShowParameter);
                }
            }
        }

    }

    /**
     * 生成消息记录,发送消息。
     * @param appFileIdList
     */
    private void sendMsg(List<Long> appFileIdList) {
        String msgTplPageId = (String)getPageCache().get("cache_msg_tpl_page_id");
        IFormView msgTplView = getView().getView(msgTplPageId);

        // setParam puts the receivers into this parameter map and caches it before the operation
        // runs, so the send sees the final candidate list.
        Map<String, Object> customParams = msgTplView.getFormShowParameter().getCustomParams();
        setParam(customParams, appFileIdList, msgTplView);
        OperationResult operationResult =  msgTplView.invokeOperation("sendmessage");
        // forceClose is set before close() so that beforeClosed does not prompt; sendFormAction
        // pushes the success notification to the main view. On failure nothing happens and the
        // form stays open.
        if (operationResult.isSuccess()) {
            forceClose = Boolean.TRUE;
            IFormView mainView = this.getView().getMainView();
            mainView.showSuccessNotification(ResManager.loadKDString("发送成功。","MessagePushEdit_3","tsc-tsirm-business",new Object[0]));
            this.getView().sendFormAction(mainView);
            this.getView().close();
        }
    }
    /**
     * 单据已选候选人
     */
    private FormShowParameter getHeadShowForm(List<Long> appfileIds) {
        FormShowParameter selectedAppfileParam = new FormShowParameter();
        selectedAppfileParam.setFormId("tsirm_selectedappfile");
        selectedAppfileParam.setShowTitle(false);
        selectedAppfileParam.getOpenStyle().setShowType(ShowType.InContainer);
        selectedAppfileParam.getOpenStyle().setTargetKey(FLEX_PANELAP_SELECT);
        // Ids travel as a JSON string, which the child later exposes under the same "appFileIds"
        // key read in itemClick; the remaining entries are Boolean flags read by the child form.
        selectedAppfileParam.setCustomParam("appFileIds", SerializationUtils.toJsonString(appfileIds));
        selectedAppfileParam.setCustomParam("cardentryfixrowap1", Boolean.FALSE);
        selectedAppfileParam.setCustomParam("deleteap", Boolean.FALSE);
        selectedAppfileParam.setCustomParam("cardentryfixrowap", Boolean.FALSE);
        selectedAppfileParam.setCustomParam("labelap", Boolean.TRUE);
        return selectedAppfileParam;
    }

    /**
     * 通知消息模板集成单据
     */
    private FormShowParameter getMsgShowForm(List<Long> appfileIds) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(FLEX_CFGMSGINTEGRATE);
        // The preset parameters tell the template form which scene and receiver type to offer
        // templates for.
        formShowParameter.setFormId(CfgMsgTemplateConstants.MSG_TEMPLATE_INTEGRATE);
        formShowParameter.setCustomParams(getPreParam(appfileIds));
        return formShowParameter;
    }

    /**
     * 预置参数
     */
    private Map<String, Object> getPreParam(List<Long> appfileIds) {
        Map<String, Object> customParams = new HashMap<>(16);
        // Company, position, organisation and file name come only from the first entry, so at
        // least one id is expected.
        List<Map<String, Object>> appfileInfoMapList = AppFileHelper.getPositionByAppFileIds(appfileIds);
        Map<String, Object> appfileInfoMap = appfileInfoMapList.get(0);
        customParams.put("msgSceneType", CfgMsgScenes.WRITTEN_INVITATION.getBaseDataId()); // 笔试邀约消息场景
        customParams.put("msgReceiverType", CfgMsgRecvType.CANDIDATE.getBaseDataId()); // 候选人
        customParams.put("companyname", appfileInfoMap.get("companyname"));
        customParams.put("positionname", appfileInfoMap.get("positionname"));
        customParams.put("adminorg", appfileInfoMap.get("adminorg"));
        customParams.put("appfilename", appfileInfoMap.get("appfilename"));

        return customParams;
    }

    /**
     * 写入操作记录并设置消息接收人参数
     * @param customParams
     * @param appfileIds
     * @param msgTplView
     */
    private void setParam(Map<String, Object> customParams, List<Long> appfileIds,IFormView msgTplView) {
        // Position info is fetched again for the ids that passed validation; setOpRecord adds
        // "oprecordid" to each map of this same list, so every receiver entry carries its
        // operation record id.
        List<Map<String, Object>> appfileInfoMapList = AppFileHelper.getPositionByAppFileIds(appfileIds);
        setOpRecord(appfileInfoMapList,msgTplView); // 操作记录在此。
        customParams.put("bizentity", "tsirm_appfilemdl");
        customParams.put("receiver_list",appfileInfoMapList);

        // Stores the updated parameters on the template view before sendMsg invokes its operation.
        msgTplView.cacheFormShowParameter();
    }

    private void setOpRecord(List<Map<String, Object>> appfileInfos,IFormView msgTplView) {
        // One record is built per file, and all of them are sent in a single message-queue call
        // after the loop.
        List<OprecordMessageModel> opRecordMessageModelList = Lists.newArrayListWithCapacity(appfileInfos.size());
        for (Map<String, Object> appfileInfo : appfileInfos) {
            // The unboxing cast expects each info map to hold a non-null Long under "bizobj".
            long bizObjId = (Long)appfileInfo.get("bizobj");
            OprecordMessageModel oprecordMessageModel = new OprecordMessageModel();

            // The same generated id becomes the record's model id and the map's "oprecordid",
            // linking each receiver to its record.
            long modelId = ID.genLongId();
            oprecordMessageModel.setModelId(modelId);
            // 操作人
            oprecordMessageModel.setOperator(RequestContext.get().getCurrUserId());
            oprecordMessageModel.setOperatorname(RequestContext.get().getUserName());
            // 单据名称
            oprecordMessageModel.setBizobjname((String)appfileInfo.get("appfilename"));
            oprecordMessageModel.setBizentry("tsirm_appfilemdl");
            oprecordMessageModel.setBizobj(bizObjId);
            String opNumber = OpDefEnum.SEND_NOTICE_APPFILE.getCode();
            // The template has four %s slots, filled by generateOprText with operator, channels,
            // candidate and scene.
            String oprText = ResManager.loadKDString("%s通过%s对候选人%s发起了%s。","MessagePushScene_2","tsc-tsirm-business",new Object[0]);
            oprecordMessageModel.setOpnumber(opNumber);
            oprecordMessageModel.setOptime(new Date());
            oprecordMessageModel.setOprtext(generateOprText(oprText, (String)appfileInfo.get("appfilename"), msgTplView));
            opRecordMessageModelList.add(oprecordMessageModel);

            appfileInfo.put("oprecordid", modelId);
        }
        // 写操作记录
        OprecordMQ.sendOpRecordChangeMessage(opRecordMessageModelList);
    }

    /**
     * 生成操作记录文本
     * @param oprText
     * @param bizObjName
     * @param msgIntegrateView
     */
    private String generateOprText(String oprText,String bizObjName,IFormView msgIntegrateView) {
        // 操作人姓名
        String operatorJName = RequestContext.get().getUserName();
        // Because the stored value is comma-wrapped, splitting yields empty pieces that the trim
        // check skips; for example, ",A,B," gives "", "A" and "B".
        String msgChannelStr =  (String)msgIntegrateView.getModel().getDataEntity().getString("msgchannellist");
        String[] msgChannels = msgChannelStr.split(",");
        StringBuilder channelNameSB = new StringBuilder();
        for (String msgChannel : msgChannels) {
            if (msgChannel.trim().length() > 0) {
                Long channelId = Long.parseLong(msgChannel);
                String channelName = CfmMsgChannel.getNameByChannelId(channelId);
                // Channel names are joined with "、"; two channels named N1 and N2 give "N1、N2",
                // and no channels give an empty string.
                if (channelNameSB.length() < 1) {
                    channelNameSB.append(channelName);
                } else {
                    channelNameSB.append("、");
                    channelNameSB.append(channelName);
                }
            }
        }
        // The scene text is fixed as "笔试邀约", matching the written-invitation scene preset in
        // getPreParam.
        String result = String.format(oprText,operatorJName,channelNameSB,bizObjName,"笔试邀约");//bizObjName 单据名称
        return result;
    }

    public List<Long>  getSelectedAppFileIds(String appFileIdListStr){
        // A null or empty string gives an immutable empty list, which makes itemClick fall back to
        // the opener's ids.
        if (HRStringUtils.isEmpty(appFileIdListStr)) {
            return Collections.emptyList();
        }


        return SerializationUtils.fromJsonStringToList(appFileIdListStr, Long.class);
    }
}
