/*
 * Drives a send-message dialog that hosts two child forms: a recipient form built from talent-pool
 * records and a message-template form. On binding, the dialog stores both child page ids, the
 * recipient list as JSON and a Base64-serialized ISendMessage in its page cache, and later methods
 * use these to reach the child views and restore the sender. Clicking btn_send runs validations in
 * beforeItemClick, which cancel the event and show tips on failure; itemClick then sends only if
 * nothing cancelled it. A suspected-duplicate prompt can pause sending, and closedCallBack resumes
 * it. beforeClosed asks for confirmation when either child form has changes, unless isConfirmClose
 * was set by a deliberate close.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service.ISendMessage;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service.SendMessageFactory;
import kd.tsc.tsirm.common.enums.stdrsm.MsgSceneEnum;
import kd.tsc.tsirm.common.util.talentpool.ViewUtils;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>发送消息插件：加载收件人与消息模板子页面，校验并发送消息</p>
 * 
 */
public class SendMessagePlugin extends HRDynamicFormBasePlugin {
    /**
     * 是否确认弹框离开
     */
    private boolean isConfirmClose = false;
    /**
     * 需要校验云之家的场景
     */
    public static final String NEED_CHECK_YZJ_SCENES = "ABC";
    /**
     * 需要校验邮件的场景
     */
    public static final String NEED_CHECK_EMAIL_SCENES = "BC";
    /**
     * 分享的收件人的字段名
     */
    private static final String SHARE_RECIPIENTS = "mulbasedatafield";

    @Override
    public void registerListener(EventObject e) {
        // Registers the toolbar container so that both beforeItemClick and itemClick are raised
        // for its buttons, including btn_send.
        addItemClickListeners("toolbarap");
    }

    /**
     * Both child forms are built after data binding, because they need the custom params this view
     * was opened with.
     */
    @Override
    public void afterBindData(EventObject e) {
        // 加载页面
        loadPage();
    }

    /**
     * Validation for btn_send runs here, and any check that calls evt.setCancel(true) keeps
     * itemClick from sending. Later checks still run after an earlier one has cancelled, so the
     * user may see several tips at once. Scene "C" (share) first requires at least one share
     * recipient. Scene "D" (invite delivery) goes through doCheckInviteDelivery. Every other scene
     * uses substring tests against the scene constants, so value "B" is checked for both Yunzhijia
     * and email, while "A" is checked only for Yunzhijia. The channel-enabled check runs last in
     * every case.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // 发送校验
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String)this.getView().getFormShowParameter().getCustomParams().get("cfgMsgScene"));

        if ("btn_send".equals(itemKey)) {
            // 分享
            if (HRStringUtils.equals("C", msgSceneEnum.getValue())) {
                // 收件人view
                IFormView recipientView = this.getView().getView(this.getView().getPageCache().get("tsirm_recipients"));
                // 分享的字段值
                DynamicObjectCollection collection = (DynamicObjectCollection)recipientView.getModel().getValue(SHARE_RECIPIENTS);
                // 分享收件人为空时提示
                if (collection.size() == 0) {
                    // Cancelling here stops the send, but the checks below still run.
                    evt.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“分享收件人”。", "SendMessagePlugin_10", "tsc-tsirm-formplugin", new Object[0]));
                    // 收件人view显示错误信息
                    recipientView.showFieldTip(ResumeUtilsHelper.createFieldTip(ResManager.loadKDString("值不能为空", "SendMessagePlugin_11", "tsc-tsirm-formplugin", new Object[0]), SHARE_RECIPIENTS));
                    // The field tip was raised on the child view, so that view's actions are
                    // pushed to the client through this view.
                    this.getView().sendFormAction(recipientView);
                }
            }

            if (StringUtils.equals("D", msgSceneEnum.getValue())) {
                doCheckInviteDelivery(evt);
            }else {
                // When the Yunzhijia check fails, the method returns at once and skips both the
                // email check and the channel-enabled check. That check has already cancelled the
                // event and shown its own tip.
                if ((NEED_CHECK_YZJ_SCENES.contains(msgSceneEnum.getValue()))&& !checkYZJ(evt)) {
                        return;
                    }
                // 校验邮件
                if (NEED_CHECK_EMAIL_SCENES.contains(msgSceneEnum.getValue())) {
                    checkEmail(evt);
                }
            }
            // 检查渠道启用情况
            checkChannelEnable(evt);

        }
    }

    /**
     * 检查通知方式是否有被禁用的
     * @param evt
     */
    private void checkChannelEnable(BeforeItemClickEvent evt) {
        // Reads the comma-separated channel ids chosen on the template child form and reports
        // every channel whose enable flag is false. For example, "12,,34" is split into ids 12 and
        // 34 after the empty piece is dropped. If only 34 is disabled, the tip names just that
        // channel. If both are disabled, their names are joined with '、'.
        IFormView msgIntegrateView = this.getView().getView(this.getPageCache().get("cfgmsgintegrate_pageid"));
        String msgChannelStr=msgIntegrateView.getModel().getDataEntity().getString("msgchannellist");
        // When no channel is selected there is nothing to check; other validators report the
        // missing notification method.
        if(msgChannelStr==null||msgChannelStr.length()<1){
            return;
        }
        String[] msgChannels=msgChannelStr.split(",");
        // This empty default is replaced by the query result below, so the loop can always iterate
        // a map.
        Map<Long, Boolean> channelEnableMap = Maps.newHashMapWithExpectedSize(1);
        if(msgChannels!=null&&msgChannels.length>0) {
            List<Long> msgChannelIdList = Arrays.stream(msgChannels).filter(msgChannel -> msgChannel.length() > 0)
                    .map(msgChannel -> Long.parseLong(msgChannel)).collect(Collectors.toList());
            channelEnableMap=CfgMsgTemplateHelper.batchQueryChannelEnable(msgChannelIdList);
        }
        StringBuilder disabledChannelNameSB = new StringBuilder();
        for(Map.Entry<Long,Boolean> entry:channelEnableMap.entrySet()){
            Long channelId=entry.getKey();
            Boolean enable=entry.getValue();
            // The flag is unboxed, so the map returned by the helper must not hold null values.
            if(!enable){
                String channelName=CfmMsgChannel.getNameByChannelId(channelId);
                // The separator goes only between names, never before the first one.
                if(disabledChannelNameSB.length()<1){
                    disabledChannelNameSB.append(channelName);
                }else {
                    disabledChannelNameSB.append('、');
                    disabledChannelNameSB.append(channelName);
                }
            }
        }
        if(disabledChannelNameSB.length()>0){
            // The localized template holds one %s, and it is filled with the joined names.
            // Locale.ROOT keeps formatting independent of the server locale.
            this.getView().showTipNotification(String.format(Locale.ROOT,ResManager.loadKDString("通知方式%s已禁用，请重新选择。", "SendMessagePlugin_9", "tsc-tsirm-formplugin", new Object[0]),disabledChannelNameSB.toString()));
            evt.setCancel(true);
        }
    }

    /**
     * 邀约中投递
     * @param evt
     */
    private void doCheckInviteDelivery(BeforeItemClickEvent evt) {
        // 校验添加职位与通知方式
        if (!checkFieldValue(evt)) {
            // A failed field check stops the flow here, so the suspected-duplicate query runs only
            // when the add-position, Yunzhijia and email checks all pass.
            evt.setCancel(true);
            return;
        }
        // 检查是否有疑似的
        checkSimilar(evt);
    }

    /**
     * 校验邮件主题
     * @param evt
     * @return 如果校验不通过，返回false
     */
    private boolean checkEmailTopic(BeforeItemClickEvent evt) {
        // Uses the template child form to decide whether the email subject is empty. On failure it
        // cancels the click, shows the notification-method tip and returns false.
        IFormView msgIntegrateView = this.getView().getView(this.getPageCache().get("cfgmsgintegrate_pageid"));
        // 邮件校验
        boolean validEmailTheme = CfgMsgFormService.validEmailthemeIsEmpty(msgIntegrateView);
        if (validEmailTheme) {
            evt.setCancel(true);
            this.getView().showTipNotification("请按要求填写“通知方式”。");
            return false;
        }
        return true;
    }

    /**
     *  校验云之家
     * @return 如果校验不通过，返回false
     */
    private boolean checkYZJ(BeforeItemClickEvent evt) {
        // The helper inspects the selected channels on the template child form. A true result
        // means the Yunzhijia requirement is not met, so the click is cancelled and a tip is
        // shown.
        IFormView msgIntegrateView = this.getView().getView(this.getPageCache().get("cfgmsgintegrate_pageid"));
        // 云之家校验
        boolean validMsgChannel = CfgMsgFormService.validMsgChannelContainsYZJ(msgIntegrateView);
        if (validMsgChannel) {
            evt.setCancel(true);
            this.getView().showTipNotification("请按要求填写“通知方式”。");
            return false;
        }
        return true;
    }

    /**
     *  校验邮件
     * @return 如果校验不通过，返回false
     */
    private boolean checkEmail(BeforeItemClickEvent evt) {
        // Same pattern as checkYZJ, but the helper validates the email channel settings. A true
        // result cancels the click.
        IFormView msgIntegrateView = this.getView().getView(this.getPageCache().get("cfgmsgintegrate_pageid"));
        // 邮件校验
        boolean validMsgChannel = CfgMsgFormService.validMsgChannel(msgIntegrateView);
        if (validMsgChannel) {
            evt.setCancel(true);
            this.getView().showTipNotification("请按要求填写“通知方式”。");
            return false;
        }
        return true;
    }

    /**
     * 检查是否有疑似的
     * @param evt
     */
    private void checkSimilar(BeforeItemClickEvent evt) {
        // 收件人view
        IFormView recipientView = this.getView().getView(this.getView().getPageCache().get("tsirm_recipients"));
        // 从收件人页面缓存获取收件人
        List<Recipient> recipientList =JSON.parseArray(recipientView.getPageCache().get("recipients"), Recipient.class);
        // 收件人里面的候选人id list
        List<Long> stdRsmIdList = recipientList.stream().map(recipient -> recipient.getId()).collect(Collectors.toList());
        // 标准人才库数据
        Map<Long,DynamicObject> stdRsmMap = StandardResumeDataHelper.batchQueryStdRsmToMap(stdRsmIdList);
        // 互为疑似的候选人
        Map<Long, List<Long>> similarListEachOther =SimilarServiceHelper.querySimilarListEachOther(stdRsmIdList);
        // 弹窗提示语text
        String title = ResManager.loadKDString("以下为疑似候选人，发送后可能会造成重复邀请，是否继续发送？", "SendMessagePlugin_3", "tsc-tsirm-formplugin", new Object[0]);
        // Each group of mutually suspected candidates adds two detail lines, a heading and a name
        // list, which is why the list is sized at twice the recipient count.
        String msgDetailTitle = ResManager.loadKDString("互为疑似候选人：", "SendMessagePlugin_4", "tsc-tsirm-formplugin", new Object[0]);
        // 消息提示的明细
        List<String> msgDetailList = Lists.newArrayListWithExpectedSize(stdRsmMap.size()*2);
        // 拆分疑似数据
        for (Map.Entry<Long,List<Long>> entry : similarListEachOther.entrySet()) {
            msgDetailList.add(msgDetailTitle);
            Long key = entry.getKey();
            List<Long> value = entry.getValue();
            // The key candidate is placed at the front of its group, so a group keyed 5 with
            // similars [8, 9] prints as 5、8、9, ending with '；'. Every id in a group must be
            // present in stdRsmMap, or the name lookup fails.
            value.add(0,key);
            StringBuilder similarMsg = new StringBuilder();
            for (int i=0; i<value.size(); i++) {
                DynamicObject stdRsm = stdRsmMap.get(value.get(i));
                String name = stdRsm.getString("fullname");
                String number = stdRsm.getString("number");
                similarMsg.append(name).append('(').append(number).append(')');
                if (i == value.size()-1) {
                    similarMsg.append('；');
                } else {
                    similarMsg.append('、');
                }
            }
            msgDetailList.add(similarMsg.toString());
        }
        // 疑似候选人提示
        if (similarListEachOther.size() > 0) {
            // With any suspected pair, the send is cancelled and an OK/Cancel box opens. The
            // callback id "similarbox" lets closedCallBack resume sending if the user confirms.
            evt.setCancel(true);
            CloseCallBack closeCallBack = new CloseCallBack(this, "similarbox");
            ViewUtils.openOptionBox(this.getView(), closeCallBack, title, msgDetailList, MessageBoxOptions.OKCancel);
        }
    }

    /**
     * 校验添加职位字段是否为空及通知方式
     *
     * @param evt
     * @return 校验通过返回true
     */
    private boolean checkFieldValue(BeforeItemClickEvent evt) {
        // Returns false without cancelling the event itself; doCheckInviteDelivery cancels on a
        // false result. The Yunzhijia and email checks that follow do cancel on their own.
        IFormView recipientView = this.getView().getView(this.getView().getPageCache().get("tsirm_recipients"));
        // 添加职位的字段值
        String position = (String)recipientView.getModel().getValue("addposition");
        if (StringUtils.isEmpty(position)) {
            this.getView().showTipNotification("请按要求填写“添加职位”。");
            // 收件人view显示错误信息
            recipientView.showFieldTip(ResumeUtilsHelper.createFieldTip("值不能为空", "addposition"));
            // Pushes the child view's field tip to the client through this parent view.
            this.getView().sendFormAction(recipientView);
            return false;
        }
        if(!checkYZJ(evt)){
            return false;
        }
        if(!checkEmail(evt)){
            return false;
        }
        return true;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Reached only when beforeItemClick did not cancel, so every validation for the current
        // scene has passed.
        String itemKey = evt.getItemKey();
        if (StringUtils.equals("btn_send", itemKey)) {
            sendMessage();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Two dialogs report back here: the suspected-duplicate option box and the in-process
        // result box.
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // 执行发送消息
        if (StringUtils.equals("similarbox", actionId)) {
            // A non-null return value is taken as the user confirming the suspected-duplicate box,
            // so the send that beforeItemClick cancelled runs now.
            if (null != returnData) {
                sendMessage();
            }
        } else if (StringUtils.equals("inprocessbox", actionId)) {
            // 关闭发送消息窗口
            isConfirmClose = true;
            // The flag must be set before close(), otherwise beforeClosed would check for changes
            // again and could block the close with another prompt.
            this.getView().close();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Skips the unsaved-changes prompt when the close was triggered on purpose, after a send
        // or a confirmed exit.
        if (isConfirmClose) return;
        String msgTemplatePageId = this.getPageCache().get("cfgmsgintegrate_pageid");
        String recipientsPageId = this.getPageCache().get("tsirm_recipients");

        // Both child views must still be open, because their page ids from the cache are used
        // directly to read their models.
        IDataModel recipientsModel = this.getView().getView(recipientsPageId).getModel();
        IDataModel msgTemplateModel = this.getView().getView(msgTemplatePageId).getModel();

        // 判断子视图是否有变更数据
        boolean recipientsDataChanged = recipientsModel.getDataChanged();
        boolean msgTemplateDataChanged = msgTemplateModel.getDataChanged();

        String msgDetail = "";
        // 子视图变更数据的拼接字符
        StringBuilder changeDescRecipientView = new StringBuilder();
        // 子视图收件人是不是存在变更
        if (recipientsDataChanged) {
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String) customParams.get("cfgMsgScene"));
            // The recipient child keeps a text list of changed field keys, and it must be non-null
            // whenever its model reports a change.
            String changedFields = this.getView().getView(recipientsPageId).getPageCache().get("datachangedfields");
            // 收件人
            if (changedFields.contains("candidate")) {
                // Turns the scene's flexible candidate label into a plain field name by dropping
                // the "(%s)" placeholder.
                changeDescRecipientView.append('：').append(msgSceneEnum.getCandidateFlexName().replace("(%s)", ""));
            }
            // 添加职位
            if (changedFields.contains("addposition")) {
                // Builds a fragment that starts with a full-width colon and separates names with
                // '，'. For example, if both fields changed, the result is "：<candidate
                // label>，<add-position name>".
                if (changeDescRecipientView.length() > 0) {
                    changeDescRecipientView.append('，');
                } else {
                    changeDescRecipientView.append('：');
                }
                changeDescRecipientView.append(recipientsModel.getProperty("addposition").getDisplayName());
            }
        }
        // 按两个子视图的变更情况拼接变更明细
        if (recipientsDataChanged && msgTemplateDataChanged) {
            changeDescRecipientView.append('，');
            // The template model's change description is merged by replacing every full-width
            // colon with the recipient fragment plus a trailing '，'. Since the fragment starts
            // with a colon, the recipient field names are placed before the template's own changed
            // fields.
            msgDetail = msgTemplateModel.getChangeDesc().replaceAll("：", changeDescRecipientView.toString());
        } else if (recipientsDataChanged && !msgTemplateDataChanged){
            // With only recipient changes, the fragment gets the "header changed fields" prefix so
            // it reads like the platform's own change description.
            changeDescRecipientView.insert(0, ResManager.loadKDString("单据头变动字段", "SendMessagePlugin_2", "tsc-tsirm-formplugin", new Object[0]));
            msgDetail =changeDescRecipientView.toString();
        } else if (!recipientsDataChanged && msgTemplateDataChanged) {
            msgDetail = msgTemplateModel.getChangeDesc();
        }
        if (StringUtils.isNotEmpty(msgDetail)){
            // An empty detail means nothing changed, so the close goes ahead. Otherwise the close
            // is cancelled and confirmCallBack decides.
            e.setCancel(true);
            showDataChangedConfirm(msgDetail);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // The "datachanged" id matches the listener created in showDataChangedConfirm, where Yes
        // is labelled "exit directly". Any other result keeps the dialog open for editing.
        String callBackId = messageBoxClosedEvent.getCallBackId();
        String resultValue = messageBoxClosedEvent.getResultValue();
        // 数据变更关闭参数弹框
        if (StringUtils.equals("datachanged", callBackId)) {
            if (StringUtils.equals("Yes", resultValue)) {
                isConfirmClose = true;
                this.getView().close();
            }
        } else if (StringUtils.equals("resultMsg", callBackId)) { // 结果弹框
            // For "resultMsg", only the Cancel result closes the dialog, and it sets the flag
            // first so beforeClosed does not prompt.
            if (StringUtils.equals("Cancel", resultValue)) {
                isConfirmClose = true;
                this.getView().close();
            }
        }
    }

    /**
     * 消息发送
     */
    private void sendMessage() {
        // 发送类
        ISendMessage sendMessage = (ISendMessage) SerializationUtils
                .deSerializeFromBase64(this.getPageCache().get("isendmessage"));
        // The sender is restored from the cache entry written in loadMessageTempatePage, so that
        // method must have run earlier on this page.
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String)this.getView().getFormShowParameter().getCustomParams().get("cfgMsgScene"));
        // The sender works on this view and reports through cache entries read below:
        // inProcessMsgTitle on this view, and sendRecently on the template child.
        boolean sendSuccess = sendMessage.send(this.getView());
        if (sendSuccess) {
            // 更新活化字段
            updateStdRsmActivationInfo(msgSceneEnum);
            IFormView msgIntegrateView = this.getView().getView(this.getPageCache().get("cfgmsgintegrate_pageid"));
            String sendRecentlyIds= msgIntegrateView.getPageCache().get("sendRecently");
            String inProcessMsgTitle = this.getView().getPageCache().get("inProcessMsgTitle");
            // A full success means there is no in-process title and no recently-sent ids. In that
            // case the parent is notified, its pending actions are pushed, and the dialog closes
            // without a prompt.
            if (null == inProcessMsgTitle && !StringUtils.isNotEmpty(sendRecentlyIds)) {
                IFormView parentView = this.getView().getParentView();
                parentView.showSuccessNotification(ResManager.loadKDString("发送成功", "SendMessagePlugin_0", "tsc-tsirm-formplugin", new Object[0]));
                isConfirmClose = true;
                this.getView().sendFormAction(parentView);
                this.getView().close();
            } else {
                // For a partial failure, the dialog stays open and shows a result box. Closing
                // that box through the "inprocessbox" callback closes the dialog.
                showInProcessMsgBox(inProcessMsgTitle, sendRecentlyIds);
            }
        }
    }

    /**
     * 更新标准人才库活化信息
     * @param msgSceneEnum 发送场景
     */
    private void updateStdRsmActivationInfo(MsgSceneEnum msgSceneEnum) {
        String recipientsPageId = this.getView().getPageCache().get("tsirm_recipients");
        IFormView recipientsView = this.getView().getView(recipientsPageId);
        List<Recipient> recipientList = JSON.parseArray(recipientsView.getPageCache().get("recipients"), Recipient.class);
        // Duplicate recipient ids are removed so each talent-pool record is updated once.
        List<Long> stdRsmIds = recipientList.stream().map(recipient -> recipient.getId()).distinct().collect(Collectors.toList());
        // 更新标准人才库字段值
        StandardResumeDataHelper.updateStdRsmActivationInfo(msgSceneEnum.getBtnNum(), stdRsmIds);
    }

    /**
     * 打开投递中窗口
     */
    private void showInProcessMsgBox(String inProcessMsgTitle, String sendRecentlyIds) {
        // 投递中明细
        String inProcessMsgDetailTitle2 = ResManager.loadKDString("以下收件人对应的职位，招聘进行中或被淘汰：", "SendMessagePlugin_6", "tsc-tsirm-formplugin", new Object[0]);;
        // The result box lists failures in up to two sections: recipients whose position is in
        // process or eliminated, and recipients sent to within the last minute.
        String inProcessMsgDetailTitle3 = ResManager.loadKDString("1min内请勿重复发送，请稍后再试：", "SendMessagePlugin_7", "tsc-tsirm-formplugin", new Object[0]);;
        String inProcessMsgDetail = this.getView().getPageCache().get("inProcessMsgDetail");
        String msgTitle = "";
        List<String> msgDetaiList = Lists.newArrayListWithExpectedSize(5);
        msgDetaiList.add(ResManager.loadKDString("发送失败原因：", "SendMessagePlugin_5", "tsc-tsirm-formplugin", new Object[0]));
        String title = ResManager.loadKDString("共发送%s个候选人，发送成功%s条，发送失败%s条。", "SendMessagePlugin_8", "tsc-tsirm-business", new Object[0]);
        // totalNum is written to the cache during the send and must be a valid integer here.
        int totalNum = Integer.parseInt(this.getView().getPageCache().get("totalNum"));
        // 既有招聘进行中的，又有1min内重复发送的
        if (null != inProcessMsgTitle && StringUtils.isNotEmpty(sendRecentlyIds)) {
            int inProcessNum = Integer.parseInt(this.getView().getPageCache().get("inProcessNum"));
            String[] split = sendRecentlyIds.split(",");
            int length = split.length;
            // Failed count is in-process plus recent. For example, totalNum 10, inProcessNum 2 and
            // sendRecentlyIds "5,7,9" give 10 sent, 5 succeeded and 5 failed.
            msgTitle = String.format(title, totalNum,
                    totalNum - (inProcessNum + length), inProcessNum + length);
            msgDetaiList.add(inProcessMsgDetailTitle2);
            msgDetaiList.add(inProcessMsgDetail);
            msgDetaiList.add(inProcessMsgDetailTitle3);
            msgDetaiList.add(getSendRecentlyMsgDetail(sendRecentlyIds));
        } else if (null != inProcessMsgTitle) { // 只有在投递中的
            int inProcessNum = Integer.parseInt(this.getView().getPageCache().get("inProcessNum"));
            // In-process only: with totalNum 10 and inProcessNum 2, the title reads 10 sent, 8
            // succeeded, 2 failed.
            msgTitle = String.format(title, totalNum,
                    totalNum - inProcessNum, inProcessNum);
            msgDetaiList.add(inProcessMsgDetailTitle2);
            msgDetaiList.add(inProcessMsgDetail);
        } else if (StringUtils.isNotEmpty(sendRecentlyIds)) { // 只剩下1min的
            String[] split = sendRecentlyIds.split(",");
            int length = split.length;
            // Recent sends only: each comma-separated id counts as one failure, so "5,7" out of 10
            // gives 8 succeeded and 2 failed.
            msgTitle = String.format(title, totalNum,
                    totalNum - length, length);
            msgDetaiList.add(inProcessMsgDetailTitle3);
            msgDetaiList.add(getSendRecentlyMsgDetail(sendRecentlyIds));
        }
        CloseCallBack closeCallBack = new CloseCallBack(this, "inprocessbox");
        // Only an OK button is offered, and closing the box reaches closedCallBack with
        // "inprocessbox", which closes the dialog.
        ViewUtils.openOptionBox(this.getView(), closeCallBack, msgTitle, msgDetaiList, MessageBoxOptions.OK);
    }

    /**
     * 获取1分钟内发送过的消息，消息明细在1分钟内请勿重复发送，请稍后再试：XXXX
     * @param sendRecentlyIds 1分钟内发送过的id
     * @return 消息明细
     */
    private String getSendRecentlyMsgDetail(String sendRecentlyIds) {
        // Every piece must parse as a long, so an empty piece such as one from "5,,7" would throw.
        String [] sendRecentlyIdArray = sendRecentlyIds.split(",");
        List<Long> sendRecentlyIdList = Lists.newArrayListWithCapacity(sendRecentlyIdArray.length);
        for (String sendRecentlyId : sendRecentlyIdArray) {
            sendRecentlyIdList.add(Long.valueOf(sendRecentlyId));
        }
        Map<Long, DynamicObject> stdRsmMap = StandardResumeDataHelper.batchQueryStdRsmToMap(sendRecentlyIdList);
        StringBuilder msgDetail = new StringBuilder();
        for (int i=0; i<sendRecentlyIdList.size(); i++) {
            // Names appear in the order of the id string, joined with '、' and ending with '。'.
            // Each id must resolve to a record in the query result.
            DynamicObject stdRsm = stdRsmMap.get(sendRecentlyIdList.get(i));
            String name = stdRsm.getString("fullname");
            String number = stdRsm.getString("number");
            msgDetail.append(name).append('(').append(number).append(')');
            if (i == sendRecentlyIdList.size() - 1) {
                msgDetail.append('。');
            } else {
                msgDetail.append('、');
            }
        }
        return msgDetail.toString();
    }

    /**
     * 加载页面
     */
    private void loadPage() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The scene name must match a MsgSceneEnum constant exactly, or valueOf throws.
        MsgSceneEnum msgSceneEnum = MsgSceneEnum.valueOf((String)customParams.get("cfgMsgScene"));
        List<Long> stdRsmIdList = (List)customParams.get("stdRsmIdList");
        // 标准人才库数据
        List<DynamicObject> stdRsmList = Lists.newArrayListWithCapacity(stdRsmIdList.size());
        // 批量获取标准人才库
        DynamicObject[]  dysTemp = StandardResumeDataHelper.batchQuerySelectFieldsyById(stdRsmIdList, "fullname, phone, photo, email");
        // 按传入的stdRsmId的顺序排列
        stdRsmIdList.forEach(stdRsmId -> Arrays.stream(dysTemp)
                .filter(dynamicObject -> stdRsmId.longValue() == dynamicObject.getLong("id"))
                .forEach(dynamicObject -> stdRsmList.add(dynamicObject)));
        // 加载收件人页面
        loadRecipientsPage(stdRsmList, msgSceneEnum);
        // 加载消息模板页面
        loadMessageTempatePage(msgSceneEnum);
    }

    /**
     * 加载收件人页面
     * @param stdRsmList 标准人才库数据
     * @param msgSceneEnum 消息发送场景
     */
    private void loadRecipientsPage(List<DynamicObject> stdRsmList, MsgSceneEnum msgSceneEnum) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The child form opens inside the "flexpanelap" container, and its form id depends on the
        // scene.
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flexpanelap");
        formShowParameter.setFormId(msgSceneEnum.getRecipientFormId());
        List<Recipient> recipientList = Lists.newArrayListWithExpectedSize(stdRsmList.size());
        stdRsmList.forEach( dynamicObject -> createRecipient(recipientList, dynamicObject));
        // The recipients are kept as JSON in this view's cache and also passed to the child as a
        // custom param, so the child starts with the same list.
        this.getPageCache().put("recipients", JSON.toJSONString(recipientList));
        formShowParameter.setCustomParam("recipients", recipientList);
        // The generated page id is cached so later methods can find the child view through
        // getView(pageId).
        this.getView().getPageCache().put("tsirm_recipients",formShowParameter.getPageId());
        this.getView().showForm(formShowParameter);
    }

    /**
     * 创建收件人
     * @param recipientList 当前存在的收件人列表
     * @param dynamicObject 标准人才库
     */
    private void createRecipient(List<Recipient> recipientList, DynamicObject dynamicObject) {
        String name = dynamicObject.getString("fullname");
        Long id = dynamicObject.getLong("id");
        String photo = dynamicObject.getString("photo");
        String phone = dynamicObject.getString("phone");
        String email = dynamicObject.getString("email");
        // Only the fields requested in loadPage's batch query are read here.
        recipientList.add(new Recipient(photo, name, id, phone, email));
    }

    /**
     * 加载消息模板页面
     * @param msgSceneEnum 消息发送场景
     */
    private void loadMessageTempatePage(MsgSceneEnum msgSceneEnum) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The template form opens inside the "flexpanelap1" container.
        formShowParameter.getOpenStyle().setTargetKey("flexpanelap1");
        formShowParameter.setFormId(CfgMsgTemplateConstants.MSG_TEMPLATE_INTEGRATE);
        // 创建发送类
        ISendMessage sendMessage = SendMessageFactory.createMsgScene(msgSceneEnum);
        // sendMessage 序列化到缓存
        this.getPageCache().put("isendmessage", SerializationUtils.serializeToBase64(sendMessage));
        // 创建详情页面初始化参数
        Map<String, Object> paramMap = sendMessage.setParam(this.getView());
        // The sender builds the template form's initial params from this view, which is why it is
        // created before the form is shown.
        formShowParameter.setCustomParams(paramMap);
        String pageId = formShowParameter.getPageId();
        // This page id is the key that all channel, email and Yunzhijia checks and the send flow
        // use to reach the template child.
        this.getPageCache().put("cfgmsgintegrate_pageid", pageId);
        this.getView().showForm(formShowParameter);
    }

    private void showDataChangedConfirm(String msgDetail) {
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        // Relabels the Cancel button as "back to edit" and Yes as "exit directly"; confirmCallBack
        // closes only on Yes.
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc", new Object[0]));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("datachanged", this);
        String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "BillView_2", "bos-form-mvc", new Object[0]);
        // The change detail built in beforeClosed is shown as the confirm's detail text, and the
        // answer comes back under the "datachanged" id.
        this.getView().showConfirm(msg, msgDetail, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
    }
}
