/*
 * Backs the detail page of a channel recruitment advert. It renders header fields from the bound
 * entity, switches the layout by page state, and gates and follows up toolbar operations. Before
 * an operation runs, a certificate check or operator validation may cancel it. After it runs, the
 * result decides whether the page refreshes, becomes editable, opens an approval detail page, or
 * puts "datachange" = "1" into the parent page's cache. The approval card-list page id, read from
 * the page cache under "tabadvertaudit", links tab selection, which opens that list only while no
 * id is cached, with refresh handling, which forwards a refresh to it.
 */
package kd.tsc.tsirm.formplugin.web.advertising.channel;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertConfigHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPermHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper;
import kd.tsc.tsirm.business.domain.advert.service.state.ChannelDetailViewState;
import kd.tsc.tsirm.business.domain.advert.service.state.PageAdvertContext;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.business.license.VerifyCertTypeEnum;
import kd.tsc.tsirm.formplugin.web.advertising.AdvertFormHelper;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 渠道招聘广告详情页面
 */
public class ChannelAdvDetailPlugin extends HRCoreBaseBillEdit implements TabSelectListener, BeforeF7SelectListener {

    private AdvertPermHelper advertPermHelper = AdvertPermHelper.getInstance();

    /**
     * The class name serves as the prefix of a resource key in afterSaveWithNoAudit.
     */
    private static final String MODULE = ChannelAdvDetailPlugin.class.getName();

    /**
     * 注册UI操作事件监听
     *
     * @param evt
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Registering here routes clicks on the "tbmain" toolbar to beforeItemClick of this
        // plugin.
        Toolbar scoreToolBar = this.getView().getControl("tbmain");
        scoreToolBar.addItemClickListener(this);

        Tab appTabs = this.getView().getControl("tabap");
        appTabs.addTabSelectListener(this);

        // Both F7 fields share beforeF7Select, which tells them apart by property name.
        BasedataEdit recRuscene = (BasedataEdit)getControl("recruscene");
        recRuscene.addBeforeF7SelectListener(this);

        // 工作地点
        BasedataEdit workaddr = (BasedataEdit)this.getControl("workaddr");
        workaddr.addBeforeF7SelectListener(this);
        // Clicks on this vector reach click(), which hides the channel-disabled warning.
        Vector control = (Vector)this.getControl("vectorap");
        control.addClickListener(this);

    }

    /**
     * 数据绑定前监听
     *
     * @param evt
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // The value writes in renderHeadData happen between beginInit and endInit, in the model's
        // init mode. The data-changed flag is then cleared so these derived display values do not
        // count as user edits.
        this.getModel().beginInit();
        this.renderHeadData();

        DynamicObject position = (DynamicObject)this.getModel().getValue("position");

        String customParam = (String)this.getView().getFormShowParameter().getCustomParam("from");
        // A non-empty "from" custom parameter is shown verbatim as a tip.
        if (HRStringUtils.isNotEmpty(customParam)) {
            this.getView().showTipNotification(customParam);
        }

        // 数据加载是否脏数据判定
        this.getModel().setDataChanged(Boolean.FALSE);
        // 设置组织
        AdvertPublishHelper.setPosOrgAndBu(getView(), position);

        this.getModel().endInit();
    }

    /**
     * 头部数据渲染
     */
    private void renderHeadData() {

        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        OrmLocaleValue advName = (OrmLocaleValue)dataEntity.get("fullname");
        // 设置招聘简章
        this.getModel().setValue("title_name", advName);

        // channel here and position below are read without null checks, so both must be set on the
        // entity before binding.
        DynamicObject channel = dataEntity.getDynamicObject("channel");
        this.getModel().setValue("channel_text", channel.get("name"));

        // The warning text is always filled in, but its container is visible only when the
        // channel's enable flag is false.
        String xxx_channel_disable = ResManager.loadKDString("%s渠道已被禁用。", "ChannelAdvDetailPlugin_0", "tsc-tsirm-formplugin", new Object[0]);
        this.getModel().setValue("warntext", String.format(xxx_channel_disable, channel.getString("name")));
        boolean channelStatus = channel.getBoolean("enable");
        this.getView().setVisible(!channelStatus, "channeldisableflex");

        long reward = dataEntity.getLong("reward");
        // !Boolean.FALSE evaluates to true, so the currency sign is visible whether or not a
        // reward is set; only its text depends on the reward.
        this.getView().setVisible(!Boolean.FALSE, "currencysign");
        // Reward labels are filled only for positive values; zero leaves the designed text. The
        // reward template receives the reward as its single argument, for example 500.
        if (reward > 0) {
            String formatVal = IntrecoPageHelper.getRewardTpl(dataEntity);
            Label rewardLabel = (Label)this.getControl("title_reward");
            rewardLabel.setText(String.format(formatVal, reward));
            DynamicObject currency = this.getModel().getDataEntity().getDynamicObject("rewardcurrency");
            this.getView().setVisible(Boolean.TRUE, "currencysign");
            Label label = (Label)this.getControl("currencysign");
            label.setText(currency.getString("sign"));
        }
        long rewardPoint = dataEntity.getLong("rewardpoint");
        if (rewardPoint > 0) {
            String rewardPointText = IntrecoPageHelper.getRewardPointTpl(dataEntity);
            Label rewardPointLabel = (Label)this.getControl("title_rewardpoint");
            rewardPointLabel.setText(rewardPointText);
        }

        // 招聘职位
        DynamicObject position = (DynamicObject)this.getModel().getValue("position");
        // For example, name "Engineer" and number "P001" give "Engineer（P001）", with full-width
        // parentheses.
        String positionName = position.getString("name") + "（" + position.getString("number") + "）";
        this.getModel().setValue("position_name", positionName);
    }

    /**
     * 数据绑定后监听
     *
     * @param evt
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 根据页面状态切换页面展示
        ChannelDetailViewState pageViewState = new ChannelDetailViewState();
        PageAdvertContext pageAdvertContext = new PageAdvertContext(pageViewState, getView());
        // ChannelDetailViewState and PageAdvertContext pick the controls and layout for the
        // current page state.
        pageAdvertContext.changePageByState();
        // 数据加载是否脏数据判定
        this.getModel().setDataChanged(Boolean.FALSE);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        DynamicObject advert = this.getModel().getDataEntity(true);
        // A FORBIDDEN certificate result cancels "startadvert" with an error. WARNING and EXCEED
        // results only show a tip, from beforeItemClick, and do not cancel.
        if ("startadvert".equals(operateKey)) {
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            // An empty result or one without "infoType" lets the operation proceed.
            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
                String infoType = (String)verifyCert.get("infoType");
                if (VerifyCertTypeEnum.FORBIDDEN.getValue().equals(infoType)) {
                    this.getView().showErrorNotification((String)verifyCert.get("message"));
                    args.setCancel(true);
                }
            }
        }
        if (HRStringUtils.equals(operateKey, "advpreview")) {
            // Preview runs from here and does not cancel the "advpreview" operation itself.
            AdvertBusinessHelper.previewAdvert(getView(), advert.getLong("id"));
        } else if (HRStringUtils.equals(operateKey, "savewithnoaudit")) {
            // A failed operator validation cancels "savewithnoaudit" before it reaches the server.
            boolean validResult = AdvertPublishHelper.validateOperator(this.getView());
            if (!validResult) {
                args.setCancel(true);
            }
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // 获取操作编码
        String operationKey = evt.getOperationKey();

        if ("startadvert".equals(operationKey)) {
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
                String infoType = (String)verifyCert.get("infoType");
                if (VerifyCertTypeEnum.WARNING.getValue().equals(infoType)
                    || VerifyCertTypeEnum.EXCEED.getValue().equals(infoType)) {
                    this.getView().showTipNotification((String)verifyCert.get("message"));
                }
            }
        }

        // For "edit" and "waitpubmodify", a channel that needs no audit requires taking the
        // "modify" view lock, and failing to get it cancels the click. A channel that needs audit
        // skips the lock.
        if (HRStringUtils.equals(operationKey, "edit")
            || HRStringUtils.equals(operationKey, "waitpubmodify")) {
            DynamicObject advert = this.getModel().getDataEntity(true);
            if (!AdvertConfigHelper.needAuditByChannel(advert)) {
                boolean lock = IntrecoPageHelper.isTakeViewLock(getView(), "modify");
                if (!lock) {
                    evt.setCancel(true);
                }
            }
            // 数据有更改，关闭和退出弹窗提醒
        } else if (HRStringUtils.equals(operationKey, "close")) {
            // 数据验证是否有变更
            boolean dataChanged = this.getModel().getDataChanged();
            // 只在查看状态下提醒
            if (dataChanged && IntrecoPageHelper.getPageStatus(this.getView()).getValue() == OperationStatus.VIEW
                .getValue()) {
                AdvertBusinessHelper.showCustomConfirm(this.getModel().getChangeDesc(), this, this.getView());
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        int resultValue = messageBoxClosedEvent.getResult().getValue();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Both a Yes answer and the callback id "datachange" are required; any other dialog or
        // answer is ignored.
        if (resultValue == MessageBoxResult.Yes.getValue() && StringUtils.equals("datachange", callBackId)) {
            this.getView().invokeOperation("close");
        }
    }

    /**
     * 操作执行结束后事件
     *
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 获取点击按钮标识
        String operateKey = args.getOperateKey();
        // 获取操作结果
        OperationResult operationResult = args.getOperationResult();
        // 结束投放
        if (HRStringUtils.equals(operateKey, "stopadvert")
            || HRStringUtils.equals(operateKey, "refreashadvert")) {
            // 数据刷新
            this.getView().invokeOperation("refresh");
            // 给父页面设置刷新数据标志
            if (operationResult.isSuccess()) {
                // The parent flag is set only on success and only when a parent view exists;
                // returning early skips nothing else, since this branch ends here.
                IFormView parentView = this.getView().getParentView();
                if (parentView == null) {
                    return;
                }
                parentView.getPageCache().put("datachange", "1");
            }
        } else if (HRStringUtils.equals(operateKey, "savewithnoaudit")) {
            afterSaveWithNoAudit(operationResult);

        } else if (HRStringUtils.equals(operateKey, "refresh")) {
            afterRefresh();
        } else if (HRStringUtils.equals(operateKey, "startadvert")) {
            afterEnable(operationResult);
        } else if (HRStringUtils.equals(operateKey, "waitpubmodify")) {
            // 变成编辑界面
            afterModify(operationResult);
        } else if (HRStringUtils.equals(operateKey, "edit")) {
            afterApplicationModify(operationResult);
        }

    }

    /**
     * 选项卡切换事件
     *
     * @param evt
     */
    @Override
    public void tabSelected(TabSelectEvent evt) {

        String tabKey = evt.getTabKey();
        String cardListPageId = getPageCache().get("tabadvertaudit");

        // The approval card list opens only on the first selection of this tab, while no page id
        // is cached; later selections reuse the opened page.
        if (HRStringUtils.equals(tabKey, "tabadvertaudit") && HRStringUtils.isEmpty(cardListPageId)) {
            AdvertFormHelper.getInstance().openAdvApprovalCardList(getView(), this.getModel().getValue("id"));
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String name = evt.getProperty().getName();
        // Only the first entry of the change set is used. Every helper receives the property name
        // and decides for itself whether the change concerns it.
        ChangeData changeData = evt.getChangeSet()[0];
        // 是否奖励开关状态改变
        AdvertBusinessHelper.isRewardSwitch(name, changeData, this.getView());
        AdvertPublishHelper.salaryTypePropertyChange(name, getView());
        AdvertPublishHelper.currencyPropertyChange(name, getView());
        AdvertPublishHelper.otherPropertyChange(name, getView());
        AdvertPublishHelper.rangeDatePropertyChange(name, getView());

    }

    /**
     * 基础资料F7选择前初始化过滤条件
     *
     * @param evt BeforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property = evt.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter)evt.getFormShowParameter();

        DynamicObject createOrg = this.getModel().getDataEntity().getDynamicObject("advertbuorg");
        // The advert's business org is passed along with the property name so the helper can build
        // the F7 filter for that field.
        AdvertPublishHelper.initAdvertF7Element(formShowParameter, property, createOrg);

    }

    /**
     * 窗口关闭回调监听
     *
     * @param closedCallBackEvent 回调事件对象
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 处理审批回调
        AdvertApprovalHelper.solveApprovalCallBack(this.getView(), closedCallBackEvent);
    }

    /**
     * 保存不审核操作结果提示处理
     *
     * @param operationResult 操作结果
     */
    private void afterSaveWithNoAudit(OperationResult operationResult) {
        // A successful result, or one whose sponsor is "cancel", switches the page to view status,
        // notifies, flags the parent and refreshes; any other result does nothing.
        if (operationResult.isSuccess() || HRStringUtils.equals(operationResult.getSponsor(), "cancel")) {
            // 切换为查看状态
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            // 操作结果提示
            this.getView().showSuccessNotification(operationResult.getMessage());
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                // 设置标记
                parentView.getPageCache().put("datachange", "1");
            }
            // 数据刷新
            this.getView().invokeOperation("refresh");

            // Without an interaction context the method stops after the refresh, and no approval
            // page opens.
            if (null == operationResult.getInteractionContext()) {
                return;
            }
            // 返回的数据
            Map<String, String> param = operationResult.getInteractionContext().getCustShowParameter();
            // A non-empty "id" in the returned show parameters is the approval bill id; its detail
            // page opens in view status with a "from" tip that the page's beforeBindData-style
            // handling can display.
            if (MapUtils.isNotEmpty(param) && HRStringUtils.isNotEmpty(param.get("id"))) {
                String billId = param.get("id");
                // 打开审核详情界面
                Map<String, Object> approvalParam = Maps.newHashMapWithExpectedSize(1);
                approvalParam.put("from",
                    ResManager.loadKDString("发起审批。", MODULE + "_0", "tsc-tsirm-formplugin", new Object[0]));
                AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(getView(), Long.valueOf(billId),
                    OperationStatus.VIEW, null, approvalParam);
            }
        }
    }

    /**
     * <pre>
     *     启用操作后的处理
     * </pre>
     *
     * @param operationResult 操作结果
     */
    private void afterEnable(OperationResult operationResult) {
        // When the result shows its own message, the enable tip, the parent flag and the refresh
        // are all skipped.
        if (operationResult.isShowMessage()) {
            return;
        }
        AdvertBusinessHelper.showEnableAdvTip(getView(), operationResult);
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            // 设置标记
            parentView.getPageCache().put("datachange", "1");
        }
        // 数据刷新
        this.getView().invokeOperation("refresh");
    }

    /**
     * <pre>
     *     修改发布\待发布状态渠道招聘广告时操作后的处理
     * </pre>
     *
     * @param operationResult 操作结果
     */
    private void afterModify(OperationResult operationResult) {
        if (!operationResult.isSuccess()) {
            // 失败的操作
            return;
        }
        // On success, the message carries the approval bill id as text. For example, "0" switches
        // this page to edit mode, while "123456" opens bill 123456 in edit status with the
        // callback "close_approval_detail" and waitpubmodify = "1".
        long billId = Long.parseLong(operationResult.getMessage());
        if (billId == 0) {
            // 无审批单--切换为编辑页面
            AdvertPublishHelper.changePageForEdit(this.getView());
        } else {
            // 有审批单--打开审批详情界面
            Map<String, Object> param = Maps.newHashMapWithExpectedSize(1);
            param.put("waitpubmodify", "1");
            AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(getView(), Long.valueOf(billId),
                OperationStatus.EDIT, new CloseCallBack(this, "close_approval_detail"), param);
        }
    }

    /**
     * <pre>
     *     刷新操作后处理
     * </pre>
     */
    private void afterRefresh() {
        String cardListPageId = getPageCache().get("tabadvertaudit");
        // Until the audit tab has opened its card list there is nothing to refresh.
        if (HRStringUtils.isEmpty(cardListPageId)) {
            return;
        }
        IFormView cardListPageView = getView().getView(cardListPageId);
        cardListPageView.invokeOperation("refresh");
        // The card list is refreshed through its own view, and sendFormAction pushes that view's
        // pending actions to the client.
        this.getView().sendFormAction(cardListPageView);
    }

    /**
     * <pre>
     *     编辑操作后的处理
     * </pre>
     *
     * @param operationResult 操作结果
     */
    private void afterApplicationModify(OperationResult operationResult) {
        if (operationResult.isSuccess()) {

            // 成功的操作
            long billId = Long.parseLong(operationResult.getMessage());
            // This follows the same rule as afterModify, a bill id of 0 meaning edit in place, but
            // opens the approval page without the waitpubmodify parameter.
            if (billId == 0) {
                // 无审批单--切换为编辑页面
                AdvertPublishHelper.changePageForEdit(this.getView());
            } else {
                // 有审批单--打开审批详情界面
                AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(getView(), Long.valueOf(billId),
                    OperationStatus.EDIT, new CloseCallBack(this, "close_approval_detail"));
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if ("vectorap".equals(key)) {
            // Clicking the vector hides the channel-disabled warning; renderHeadData shows it
            // again on the next bind while the channel stays disabled.
            this.getView().setVisible(false, "channeldisableflex");
        }
    }

}
