/*
 * Backs the detail page of a standard résumé: it loads one résumé version into the form, starts it
 * read-only, and lets the user edit four blocks (personal info, contact info, job intention,
 * self-evaluation) and the card entries in place. beforeBindData picks the version to show and
 * fills the model, afterBindData disables every field and reads each block's control keys, and
 * propertyChanged both recomputes derived fields and logs which fields of a block were touched
 * into the page cache. Saves and deletes pass through beforeItemClick or a confirm dialog, are
 * checked against the résumé's data status, and then refresh the parent header view and the label
 * panel.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmDetailHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;
import kd.tsc.tsirm.business.domain.stdrsm.util.ResumeUtil;
import kd.tsc.tsirm.common.util.talentpool.ViewUtils;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.entity.label.AiInsightParamEntity;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbd.common.utils.ResumeDyUtil;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Page plugin for the résumé detail form; the block key lists and the per-block flags are
 * instance-level working state that ties afterBindData, propertyChanged and confirmCallBack
 * together.
 */
public class StdRsmDetailPlugin extends HRCoreBaseBillEdit {
    //登记常驻地信息 key
    private static final List<String> CHECK_FIELDS = ImmutableList.of("rgstprmtrsd", "currentresidence");
    //不参与级别校验的行政区ID列表
    private static final List<Long> ADMINDIVISION_ID_LIST = ImmutableList.of(1005772187937808386L, 1005772187937808385L, 1005772187937808384L);
    //保存个人信息的keyList
    private static List<String> personalInfoKeys;
    //保存联系方式的keyList
    private static List<String> contactInfoKeys;
    //保存求职意向信息的keyList
    private static List<String> jobIntentionKeys;
    //保存自我评价的keyList
    private static List<String> selfEvlutInfoKeys;
    //个人信息key List在快照中存在的标识
    boolean personalInfoIsExit = false;
    //联系方式在快照中存在的标识
    boolean contactInfoIsExit = false;
    //求职意向在快照中存在的标识
    boolean jobIntentionIsExit = false;
    //自我评价在快照中存在的标识
    boolean selfEvlutIsExit = false;

    @Override
    public void registerListener(EventObject evt) {
        // The toolbar and label item keys go to itemClick and beforeItemClick, and the
        // add/edit/delete labels of the education, work, project, language and relation entries go
        // to click and beforeClick.
        this.addItemClickListeners("advcontoolbarap", "advcontoolbarap1", "advcontoolbarap2", "advcontoolbarap3", "buttonap", "labelap", "labelap1");
        this.addClickListeners("addedulbl", "deledulbl", "editedulbl");
        this.addClickListeners("addworklbl", "editworklbl", "delworklbl");
        this.addClickListeners("addprjlbl", "editprjlbl", "delprjlbl");
        this.addClickListeners("addlanglbl", "editlanglbl", "dellanglbl");
        this.addClickListeners("addrelationlbl", "editrelationlbl", "delrelationlbl");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        // The "id" custom parameter is unboxed by id.toString() further down, so the page must
        // always be opened with it.
        Long id = (Long) fsp.getCustomParam("id");

        long vid;
        Long vidValue = (Long) fsp.getCustomParam("vid");
        // A "vid" parameter means a fixed version is being viewed: all edit buttons and entry
        // panels are hidden. Without it, the live résumé's sourcevid is used and the save/cancel
        // buttons start hidden, leaving only the edit buttons.
        if (Objects.nonNull(vidValue)) {
            vid = vidValue;
            //将vid存入模型
            this.getModel().setValue("vid", vidValue);
            this.getView().setVisible(false, "personalinfoedit",
                    "contactinfoedit", "jobintentionedit",
                    "flexpanelap1", "flexpanelap11",
                    "flexpanelap111", "flexpanelap112", "flexpanelap113",
                    "advcontoolbarap3");
        } else {
            //查询标准简历dy
            DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(id);
            // The live résumé shows the version it was built from, so both branches end with a vid
            // that is passed to getStdRsm below.
            vid = stdRsmDy.getLong("sourcevid");
            this.getView().setVisible(false, "personalinfosave",
                    "personalinfocancel", "contactinfocancel",
                    "contactinfosave", "jobintentioncancel",
                    "jobintentionsave", "selfevlutcancel",
                    "selfevlutsave");
        }
        // The header toolbar is shown only when the caller passes a non-empty "version" parameter.
        String pageParam = (String) fsp.getCustomParam("version");
        if (HRStringUtils.isNotEmpty(pageParam)) {
            this.getView().setVisible(true, "toolbarap");
        } else {
            this.getView().setVisible(false, "toolbarap");
        }
        // The id is cached as text because later events (itemClick, checkStdRsmDataStatus,
        // closedCallBack, the cancel confirm) read it back from the page cache rather than from
        // the show parameters.
        this.getView().getPageCache().put("stdRsmId", id.toString());
        // The prototype service is told which main entity number to read before getStdRsm is
        // called; the returned map groups the version's data by collection name and initPageData
        // copies it into the view.
        IResumeService installedResumeService = (IResumeService) RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        installedResumeService.setMainEntryNumber("tsirm_stdrsm");
        Map<String, DynamicObjectCollection> stdRsmData = installedResumeService.getStdRsm(vid);
        //初始化表单
        StdRsmDetailHelper.initPageData(this.getView(), stdRsmData);
        //查询完把id放入model
        this.getModel().setValue("id", id);
        // Clearing the changed flag after initPageData and the id write keeps the freshly loaded
        // page from counting as unsaved edits.
        this.getModel().setDataChanged(false);

        //岗位及部门关系实体特殊处理
        CardEntry cardEntry = this.getView().getControl("posorgrelentry");
        DynamicObjectCollection posorgrelEntry = this.getModel().getEntryEntity("posorgrelentry");
        // Each position/department card shows exactly one of three title labels, chosen by the
        // row's position type. For example, a row with type id 1020 hides labels 1 and 3, so only
        // label 2 shows; a row with any type other than 1010 or 1020 gets label 3 filled with the
        // type's name and keeps only that one.
        for (int i = 0; i < posorgrelEntry.size(); i++) {
            DynamicObject postype = ((DynamicObject) posorgrelEntry.get(i)).getDynamicObject("postype");
            // A row with no position type has all three labels hidden.
            if (postype == null) {// 为空时显示在标题
                cardEntry.setChildVisible(false, i, "postypelbl1", "postypelbl2", "postypelbl3");
            } else if (postype.getLong("id") == 1010L) {// 现任时显示在本部门现任
                cardEntry.setChildVisible(false, i, "postypelbl2", "postypelbl3");
            } else if (postype.getLong("id") == 1020L) {// 兼任时显示在兼任他部门岗位
                cardEntry.setChildVisible(false, i, "postypelbl1", "postypelbl3");
            } else {
                this.getModel().setValue("postypelbl3", postype.getString("name"), i);//现任他部门岗位
                cardEntry.setChildVisible(false, i, "postypelbl1", "postypelbl2");
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        Map<String, IDataEntityProperty> allFields = this.getModel().getDataEntityType().getAllFields();
        Set<String> fieldKeySet = allFields.keySet();
        // Every model field starts disabled; a block is enabled only when its edit button is used,
        // and setBlockEnable or the cancel confirm disables it again.
        this.getView().setEnable(Boolean.FALSE, fieldKeySet.toArray(new String[0]));

        // Must run before any user edit, since recordPropertyChangedDesc uses these lists to know
        // which block a changed field belongs to.
        initializeBlockKeys();

        // These panels are fixed open: passing false makes them non-collapsible.
        PageUtils.setFlexCollapsible(ImmutableList.of("advconap", "flexpanelwork",
                "flexpanelap3", "flexpanelap", "stdlangabl",
                "advconap2", "advconap1", "stdrelationwork", "advconap3"), false, this.getView());

        Long id = (Long) this.getView().getFormShowParameter().getCustomParam("id");
        // Attachments are looked up by entity number, the résumé id and the panel key, then bound
        // straight to the panel.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tsirm_stdrsm", id, "attachmentpanelap");
        //附件面板控件
        AttachmentPanel panel = this.getControl("attachmentpanelap");
        panel.bindData(attachments);
    }
    /**
     * Reads the direct child controls of each of the four block containers and keeps their keys,
     * so a property key can later be mapped to its block. selfEvlutInfoKeys is assigned last,
     * which is why recordPropertyChangedDesc tests only that list for null.
     */
    private void initializeBlockKeys() {
        // 获取个人信息块控件
        Container personalInfoBlock = this.getControl("personalinfo");
        // 从个人信息块中获取所有的控件项
        List<Control> personalInfoItems = personalInfoBlock.getItems();
        // 将个人信息块中的所有控件的key存储在personalInfoKeys列表中
        personalInfoKeys = personalInfoItems.stream()
                .map(Control::getKey)
                .collect(Collectors.toList());

        // 获取联系信息块控件
        Container contactInfoBlock = this.getControl("contactinfo");
        // 从联系信息块中获取所有的控件项
        List<Control> contactInfoItems = contactInfoBlock.getItems();
        // 将联系信息块中的所有控件的key存储在contactInfoKeys列表中
        contactInfoKeys = contactInfoItems.stream()
                .map(Control::getKey)
                .collect(Collectors.toList());

        // 获取工作意向块控件
        Container jobIntentionBlock = this.getControl("jobintention");
        // 从工作意向块中获取所有的控件项
        List<Control> jobIntentionItems = jobIntentionBlock.getItems();
        // 将工作意向块中的所有控件的key存储在jobIntentionKeys列表中
        jobIntentionKeys = jobIntentionItems.stream()
                .map(Control::getKey)
                .collect(Collectors.toList());

        // 获取自我评估块控件
        Container selfEvlutBlock = this.getControl("selfevlut");
        // 从自我评估块中获取所有的控件项
        List<Control> selfEvlutItems = selfEvlutBlock.getItems();
        // 将自我评估块中的所有控件的key存储在selfEvlutInfoKeys列表中
        selfEvlutInfoKeys = selfEvlutItems.stream()
                .map(Control::getKey)
                .collect(Collectors.toList());
    }

    /**
     * Runs before any toolbar item. A save can be stopped in three ways: the résumé's data status
     * is not normal, a block-specific check fails, or nothing in the block has changed, in which
     * case the save is replaced by a success message and the block returns to read mode.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // 检查标准简历数据状态
        if (!checkStdRsmDataStatus()) {
            // checkStdRsmDataStatus has already shown the error and closed the parent page by this
            // point.
            evt.setCancel(true);
            return;
        }

        // 获取当前点击的按钮的key
        String itemKey = evt.getItemKey();

        // 如果点击的是个人信息保存按钮，检查数据
        if ("personalinfosave".equals(itemKey)) {
            // checkData and checkContactInfo only cancel the event and show a tip; the
            // unchanged-value check below still runs whatever they decide.
            checkData(evt);
        }
        // 如果点击的是联系信息保存按钮，检查联系信息
        else if ("contactinfosave".equals(itemKey)) {
            checkContactInfo(evt);
        }

        // 如果点击的是任何带有"save"的按钮，处理保存逻辑
        if (itemKey.contains("save")) {
            // 获取标准简历ID
            Long id = Long.valueOf(String.valueOf(this.getModel().getValue("id")));
            // 根据ID获取标准简历的动态对象
            DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(id);
            // 获取当前模型的数据实体
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // 初始化一个标志位，用于检查是否有任何字段值发生了变化
            boolean flag = false;
            // 获取当前块的控件
            Container container = this.getControl(itemKey.replace("save", ""));
            // 获取当前块所有的控件项
            List<Control> items = container.getItems();
            // flag is reassigned on every pass and the loop stops at the first change, so after
            // the loop it is true exactly when at least one compared field differs from the stored
            // résumé.
            for (Control item : items) {
                String name = item.getKey();
                // 工作年限显示和跟踪时间不参与比较
                if (HRStringUtils.equals(name, "showworkingyears") || HRStringUtils.equals(name,"tracktime")) {
                    // The displayed working years and the tracking time are left out of the
                    // comparison.
                    continue;
                }
                // 获取当前字段的新值和旧值
                Object newValue = dataEntity.get(name);
                // Values are compared against the record freshly read from the database, not
                // against what the form loaded, so an edit that returns a field to its stored
                // value counts as no change.
                Object oldValue = stdRsmDy.get(name);
                // 使用工具类检查字段值是否发生了变化
                flag = ResumeDyUtil.isValueChanged(newValue, oldValue);
                // 如果有任何一个字段值发生了变化，退出循环
                if (flag) {
                    break;
                }
            }
            // 如果没有字段值发生变化，显示保存成功的消息，并隐藏保存和取消按钮，然后禁用编辑
            if (!flag) {
                // Cancelling prevents the real save operation; to the user the result still looks
                // like a normal successful save.
                evt.setCancel(Boolean.TRUE); // 取消当前点击事件
                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功", "IStdRsmService_0", "tsc-tsirm-formplugin", new Object[0]));
                // 根据当前点击的保存按钮key，获取对应的取消按钮key
                String btnCancelKey = itemKey.replace("save", "cancel");
                // 根据当前点击的保存按钮key，获取对应的编辑按钮key
                String btnEditKey = itemKey.replace("save", "edit");
                // 设置保存和取消按钮为不可见，编辑按钮为可见
                this.getView().setVisible(Boolean.FALSE, itemKey, btnCancelKey);
                this.getView().setVisible(Boolean.TRUE, btnEditKey);
                // 禁用当前块的所有编辑项
                setBlockEnable(this.getView(), itemKey.replace("save", ""), Boolean.FALSE);
            }
        }
    }

    /**
     * 设置块内所有控件的可编辑状态
     */
    private void setBlockEnable(IFormView view, String key, Boolean isEnable) {
        // Only the direct children of the container are switched; nested containers are treated as
        // single keys.
        Container container = view.getControl(key);
        List<Control> items = container.getItems();
        for (Control item : items) {
            view.setEnable(isEnable, item.getKey());
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();// 操作定位
        // The helper handles the clicked item before the checks below, so they only decide whether
        // the header and labels are refreshed afterwards.
        StdRsmDetailHelper.clickEntryEvent(this, itemKey);
        String stdRsmId = this.getView().getPageCache().get("stdRsmId");
        if (HRStringUtils.isEmpty(stdRsmId)) {
            return;
        }
        // A non-empty message from the delete-status check means the résumé is no longer in a
        // state to show, so nothing is refreshed.
        String message = ResumeValidateHelper.stdRsmDeleteDataStatusValidate(this.getView(), Long.parseLong(stdRsmId));
        if (HRStringUtils.isNotEmpty(message)) {
            return;
        }
        //保存的时候刷新列表
        if (itemKey.contains("save")) {
            // The parent view caches the page id of the header template view; that view is
            // refreshed and sendFormAction pushes the change to the client, since it is a
            // different view from this one.
            String headTemplatePageId = this.getView().getParentView().getPageCache().get("tsirm_head_templatepageid");
            IFormView headTemplateView = this.getView().getView(headTemplatePageId);
            headTemplateView.invokeOperation("refresh");
            this.getView().sendFormAction(headTemplateView);
            //刷新标签
            refreshLabelShow();
        }
    }


    @Override
    public void click(EventObject evt) {
        // Every registered click source is a Control, and its key is used both to route the click
        // and as the confirm callback id.
        Control source = (Control) evt.getSource();
        String operateKey = source.getKey();// 操作定位
        // Deletes go through a confirm dialog whose callback id is the button key, e.g.
        // "delworklbl", so confirmCallBack can recognise it by its "del" prefix. All other keys go
        // straight to the helper.
        if (operateKey.startsWith("del")) {
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(operateKey, this);
            // The platform's list-delete text is reused with its {0} placeholder replaced by "1",
            // since a single entry row is deleted at a time.
            String msg = ResManager.loadKDString("删除选中的{0}条记录后将无法恢复，\r\n确定要删除该记录吗？", "AbstractListView_1", "bos-form-mvc", new Object[0]).replace("{0}", "1");
            this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, ConfirmTypes.Delete, confirmCallBacks);
        } else {
            StdRsmDetailHelper.clickEntryEvent(this, operateKey);
        }
    }
    // 刷新标签显示
    private void refreshLabelShow() {
        // 获取父视图
        IFormView pageView = this.getView().getParentView();
        // 如果父视图不为空
        if (null != pageView) {
            // 获取自定义参数：简化的标准简历
            String isSimpleStdRsm = (String) pageView.getFormShowParameter().getCustomParam("isSimpleStdRsm");
            // 获取自定义参数：标准简历ID
            long stdRsmId = (Long) pageView.getFormShowParameter().getCustomParam("id");
            // 通过标准简历ID查询标准简历数据
            DynamicObject stdRsm = StandardResumeDataHelper.queryOne(stdRsmId);
            // 获取标准简历的源ID
            Long appRsmId = stdRsm.getLong("sourcevid");
            // 创建AI洞察参数对象
            AiInsightParamEntity aiInsightParamEntity = new AiInsightParamEntity();
            // 设置AI洞察参数的目标简历ID
            aiInsightParamEntity.setAppRsmId(appRsmId);
            // 设置AI洞察参数的目标key
            aiInsightParamEntity.setTargetKey("flexpanelap2");
            // 设置AI洞察参数的类型ID
            aiInsightParamEntity.setTypeId(LabelTagObjTypeEnum.IN_STDRSM.getId());
            // 设置AI洞察参数的显示我的标签
            aiInsightParamEntity.setShowMyLabel(true);
            // 设置AI洞察参数的可以编辑标签
            aiInsightParamEntity.setCanEditLabel(true);
            // 设置AI洞察参数的是否折叠
            aiInsightParamEntity.setFold(false);
            // 获取自定义参数：数据状态
            String dataStatus = (String) this.getView().getFormShowParameter().getCustomParam("datastatus");
            // 如果数据状态在黑名单中且简化的标准简历为空
            if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus) && isSimpleStdRsm == null) {
                // 设置AI洞察参数的不能编辑标签
                aiInsightParamEntity.setCanEditLabel(false);
            }
            // 如果简化的标准简历不为空
            if (null != isSimpleStdRsm) {
                // 设置AI洞察参数的不能编辑标签
                aiInsightParamEntity.setCanEditLabel(false);
            }
            // 显示标签页
            LabelDataHelper.showAppRsmDefaultLabelPage(pageView, aiInsightParamEntity);
            // 发送窗体动作
            this.getView().sendFormAction(pageView);
        }
    }

    public void beforeClick(BeforeClickEvent evt) {
        // Every label click is blocked as soon as the résumé's status check fails.
        if (!checkStdRsmDataStatus()) { // 如果状态不是"正常"
            evt.setCancel(true);
        }
    }

    /**
     * Returns true when the status check returns an empty or blank message. Otherwise it shows the
     * message on the main view, closes the parent page and returns false; the stdRsmId cache entry
     * must exist, because Long.parseLong fails on null.
     */
    private boolean checkStdRsmDataStatus() {
        //判断标准简历是否存在
        String stdRsmId = this.getView().getPageCache().get("stdRsmId");
        //检查简历状态，简历非正常状态，终止流程
        String checkResult = StdRsmBusiAppHelper.checkStdRsmDataStatus(Long.parseLong(stdRsmId));
        if (checkResult.trim().length() > 0) {
            // Each change to another view needs its own sendFormAction so the client receives it.
            IFormView mainView = this.getView().getMainView();
            mainView.showErrorNotification(checkResult);
            this.getView().sendFormAction(mainView);
            this.getView().getParentView().close();
            this.getView().sendFormAction(this.getView().getParentView());
            return false;
        }
        return true;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // Runs when a child form opened from this page closes. With no cached résumé id there is
        // nothing to refresh.
        super.closedCallBack(event);
        //判断标准简历是否存在
        String stdRsmId = this.getView().getPageCache().get("stdRsmId");
        if (HRStringUtils.isEmpty(stdRsmId)) {
            return;
        }
        // 刷新列表数据
        // Read under the key the header's page id is cached with; the doubled underscore found no page.
        String headTemplatePageId = this.getView().getParentView().getPageCache().get("tsirm_head_templatepageid");
        IFormView headTemplateView = this.getView().getView(headTemplatePageId);
        headTemplateView.invokeOperation("refresh");
        this.getView().sendFormAction(headTemplateView);
        // Unlike the item-click path, this also refreshes this page, so data changed in the closed
        // child form shows here.
        this.getView().invokeOperation("refresh");
        // refreshLabelShow rebuilds the label panel "flexpanelap2" in the parent view from the
        // résumé's sourcevid. Labels can be edited only when the parent was opened without
        // "isSimpleStdRsm" and this page's "datastatus" is not the blacklist status; it does
        // nothing when there is no parent view.
        refreshLabelShow();
    }

    /**
     * Handles both the block-cancel and the entry-delete confirmations; any result other than
     * "Yes" does nothing.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String resultValue = messageBoxClosedEvent.getResultValue();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        //是否点击确认按钮
        if (StringUtils.equals("Yes", resultValue)) {
            //判断是取消
            if (callBackId.contains("cancel")) {
                //获取对应的块的key
                String blockKey = callBackId.replace("cancel", "");
                // The cache key matches the one used by recordPropertyChangedDesc, e.g.
                // "personalinfocancel" gives "personalinfo_changeDec"; writing null drops that
                // block's list of edited fields.
                String replace = callBackId.replace("cancel", "_changeDec");
                //清除保存的编辑记录
                this.getView().getPageCache().put(replace, null);
                //将对应块的字段快照标识为存在
                if ("personalinfo".equals(blockKey)) {
                    // Setting the block's flag before the values are restored below keeps those
                    // restoring setValue calls from being logged by recordPropertyChangedDesc,
                    // which skips any block whose flag is true.
                    personalInfoIsExit = true;
                } else if ("contactinfo".equals(blockKey)) {
                    contactInfoIsExit = true;
                } else if ("jobintention".equals(blockKey)) {
                    jobIntentionIsExit = true;
                } else if ("selfevlut".equals(blockKey)) {
                    selfEvlutIsExit = true;
                }
                //根据当前点击的取消按钮key，获取对应的编辑按钮key
                String btnEditKey = callBackId.replace("cancel", "edit");
                //根据当前点击的取消按钮key，获取对应的保存按钮key
                String btnSaveKey = callBackId.replace("cancel", "save");
                //隐藏取消，保存按钮
                this.getView().setVisible(Boolean.FALSE, callBackId, btnSaveKey);
                //展示编辑按钮
                this.getView().setVisible(Boolean.TRUE, btnEditKey);
                //获取对应块控件key
                Container container = this.getControl(blockKey);
                //获取块的所有子控件key
                List<Control> items = container.getItems();
                //获取当前简历id
                Long stdRsmId = Long.valueOf(this.getView().getPageCache().get("stdRsmId"));
                //重新加载数据库的值
                DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(stdRsmId);
                //循环所有的子控件key
                for (Control item : items) {
                    // Each field is disabled again and reset to the value stored in the database,
                    // which undoes every unsaved edit in the block.
                    String itemKey = item.getKey();
                    //将当前key设置为不可编辑
                    this.getView().setEnable(Boolean.FALSE, itemKey);
                    // Displayed working years is not a stored column of its own, so the helper
                    // rebuilds it from the reloaded record.
                    if ("showworkingyears".equals(itemKey)) {
                        //工作年限特殊处理
                        StdRsmDetailHelper.setWorkingYears(this.getModel(), stdRsmDy);
                    } else {
                        //重新拿到之前保存的值
                        this.getModel().setValue(itemKey, stdRsmDy.get(itemKey));
                    }
                }
            } else if (callBackId.startsWith("del")) {
                //检查简历状态
                IFormView view = this.getView();
                FormShowParameter parameter = this.getView().getFormShowParameter();
                // The status check here uses the show parameters (id and datastatus), not the page
                // cache; a failure shows the error and closes the page instead of deleting.
                String dataStatus = (String) parameter.getCustomParam("datastatus");
                Long stdRsmId = (Long) parameter.getCustomParam("id");
                String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);
                if (HRStringUtils.isNotEmpty(validate)) {
                    PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view.getParentView(), validate);
                    return;
                }
                //执行分录删除
                StdRsmDetailHelper.clickEntryEvent(this, callBackId);
                // 刷新列表数据
                // Read under the key the header's page id is cached with; the doubled underscore found no page.
                String headTemplatePageId = this.getView().getParentView().getPageCache().get("tsirm_head_templatepageid");
                IFormView headTemplateView = this.getView().getView(headTemplatePageId);
                headTemplateView.invokeOperation("refresh");
                this.getView().sendFormAction(headTemplateView);
                // As after a save, the header list and the label panel are refreshed once the row
                // is gone.
                refreshLabelShow();
            }
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        //记录已经编辑过的字段
        recordPropertyChangedDesc(e);
        // Every change is first offered to the edit log. Only four property names get extra
        // handling here, and each returns after it.
        String propertyName = e.getProperty().getName();
        if ("birthday".equals(propertyName)) {
            // Only the first row of the change set is read; it is treated as this field's new
            // value.
            Date newBirthday = (Date) e.getChangeSet()[0].getNewValue();
            // Age is derived from the new birthday and written back, which in turn fires
            // propertyChanged for "age".
            int newAge = ResumeUtil.calculateAge(newBirthday);
            this.getModel().setValue("age", newAge);
            return;
        } else if ("partwt".equals(propertyName)) {
            Date newPartwt = (Date) e.getChangeSet()[0].getNewValue();
            // The start date of work gives a month count, stored in "workingyears", and the same
            // count is turned into the display text for "showworkingyears".
            int newWorkingYears = ResumeAnalysisHelper.calMonthByStartDate(newPartwt);
            this.getModel().setValue("workingyears", newWorkingYears); // 工作年限
            this.getModel().setValue("showworkingyears", ResumeAnalysisHelper.getWorkYearShow(newWorkingYears)); // 显示工作年限
            return;
        } else if ("phone".equals(propertyName)) {
            String phone = (String) e.getChangeSet()[0].getNewValue();
            if (StringUtils.isNotEmpty(phone)) {
                // A phone that fails the format check gets a format tip; the length tip is shown
                // only for a well-formed phone longer than 46 characters. Empty phones are not
                // checked.
                if (!ResumeUtil.checkPhone(phone)) {
                    String message = ResManager.loadKDString("手机号格式不正确", "HeadInfoEdit_1", "tsc-tsirm-formplugin", new Object[0]);
                    this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(message, "phone"));
                } else if (phone.length() > 46) {
                    String message = ResManager.loadKDString("输入内容不能超过%s字符", "StdRsmEdit_0", "tsc-tsirm-formplugin",
                            new Object[0]);
                    // The resource text holds a %s, filled with the limit in the root locale so
                    // the digits do not depend on the user's locale.
                    this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(String.format(Locale.ROOT, message, 50), "phone"));
                }
            }
            return;
        } else if ("email".equals(propertyName)) {
            String email = (String) e.getChangeSet()[0].getNewValue();
            // A null email is allowed; only values over 100 characters get a tip, and the value is
            // still kept in the model.
            if (email != null && email.length() > 100) {
                String message = ResManager.loadKDString("输入内容不能超过%s字符", "StdRsmEdit_0", "tsc-tsirm-formplugin",
                        new Object[0]);
                this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(String.format(Locale.ROOT, message, 100), "email"));
            }
            return;
        }
    }

    /**
     * 记录各信息块的编辑记录，放在缓存
     */
    private void recordPropertyChangedDesc(PropertyChangedArgs e) {
        //编辑的字段 key
        String key = e.getProperty().getName();
        //编辑的字段标识名
        String changeName = e.getProperty().getDisplayName().toString();
        // The block key lists are filled in afterBindData; the "vid" set in beforeBindData of a page opened with a version came
        // here before them and threw on null (the share link's detail page, SR8). No block is edited before they exist.
        if (selfEvlutInfoKeys == null) {
            // Returning while the lists are null means changes made during loading, such as "vid"
            // in beforeBindData, are never logged. Once filled, a key is logged under the first
            // block whose key list contains it, and only while that block's flag is false. For
            // example, editing fields shown as A, then B, then A again in the personal block
            // leaves "A，B" in "personalinfo_changeDec".
            return;
        }
        //判断编辑的属性是否为"个人信息"块的属性，并且该属性不在快照中
        if (personalInfoKeys.contains(key) && !personalInfoIsExit) {
            // 从视图的缓存中获取个人信息块的更改描述
            String personalInfoChangeDec = this.getView().getPageCache().get("personalinfo_changeDec");
            // 如果个人信息块的更改描述为空（即这是第一次修改个人信息块）
            if (personalInfoChangeDec == null) {
                // 直接将更改的字段显示名设置为个人信息块的更改描述
                personalInfoChangeDec = changeName;
            } else {
                // 如果个人信息块的更改描述不为空，检查更改的字段是否已经在描述中
                if (!personalInfoChangeDec.contains(changeName)) {
                    // 如果更改的字段不在描述中，则将其添加到描述的末尾，使用特定的分隔符分隔
                    personalInfoChangeDec = personalInfoChangeDec + '，' + changeName;
                }
            }
            // 更新视图缓存中的个人信息块更改描述
            this.getView().getPageCache().put("personalinfo_changeDec", personalInfoChangeDec);
        }
        //判断编辑的属性是否为"联系方式"块的属性，并且该属性不在快照中
        else if (contactInfoKeys.contains(key) && !contactInfoIsExit) {
            // 从视图的缓存中获取联系信息块的更改描述
            String contactInfoChangeDec = this.getView().getPageCache().get("contactinfo_changeDec");
            // 如果联系信息块的更改描述为空（即这是第一次修改联系信息块）
            if (contactInfoChangeDec == null) {
                // 直接将更改的字段显示名设置为联系信息块的更改描述
                contactInfoChangeDec = changeName;
            } else {
                // 如果联系信息块的更改描述不为空，检查更改的字段是否已经在描述中
                if (!contactInfoChangeDec.contains(changeName)) {
                    // 如果更改的字段不在描述中，则将其添加到描述的末尾，使用特定的分隔符分隔
                    contactInfoChangeDec = contactInfoChangeDec + '，' + changeName;
                }
            }
            // 更新视图缓存中的联系信息块更改描述
            this.getView().getPageCache().put("contactinfo_changeDec", contactInfoChangeDec);
        }
        // 判断编辑的属性是否为“工作意向”块的属性，并且该属性不在快照中
        else if (jobIntentionKeys.contains(key) && !jobIntentionIsExit) {
            // 从视图的缓存中获取工作意向块的更改描述
            String jobIntentionChangeDec = this.getView().getPageCache().get("jobintention_changeDec");
            // 如果工作意向块的更改描述为空（即这是第一次修改工作意向块）
            if (jobIntentionChangeDec == null) {
                // 直接将更改的字段显示名设置为工作意向块的更改描述
                jobIntentionChangeDec = changeName;
            } else {
                // 如果工作意向块的更改描述不为空，检查更改的字段是否已经在描述中
                if (!jobIntentionChangeDec.contains(changeName)) {
                    // 如果更改的字段不在描述中，则将其添加到描述的末尾，使用特定的分隔符分隔
                    jobIntentionChangeDec = jobIntentionChangeDec + '，' + changeName;
                }
            }
            // 更新视图缓存中的工作意向块更改描述
            this.getView().getPageCache().put("jobintention_changeDec", jobIntentionChangeDec);
        }
        // 判断编辑的属性是否为“自我评价”块的属性，并且该属性不在快照中
        else if (selfEvlutInfoKeys.contains(key) && !selfEvlutIsExit) {
            // 从视图的缓存中获取自我评价块的更改描述
            String selfEvlutChangeDec = this.getView().getPageCache().get("selfevlut_changeDec");
            // 如果自我评价块的更改描述为空（即这是第一次修改自我评价块）
            if (selfEvlutChangeDec == null) {
                // 直接将更改的字段显示名设置为自我评价块的更改描述
                selfEvlutChangeDec = changeName;
            } else {
                // 如果自我评价块的更改描述不为空，检查更改的字段是否已经在描述中
                if (!selfEvlutChangeDec.contains(changeName)) {
                    // 如果更改的字段不在描述中，则将其添加到描述的末尾，使用特定的分隔符分隔
                    selfEvlutChangeDec = selfEvlutChangeDec + '，' + changeName;
                }
            }
            // 更新视图缓存中的自我评价块更改描述
            this.getView().getPageCache().put("selfevlut_changeDec", selfEvlutChangeDec);
        }
    }
    /**
     * 个人信息保存前检查
     */
    private void checkData(BeforeItemClickEvent args) {
        // 创建一个新的ArrayList，用于存储验证失败的字段列表，该列表的初始容量为2
        List<String> fieldList = Lists.newArrayListWithExpectedSize(2);

        // 遍历预定义的字段列表以进行检查
        for (String fieldKey : CHECK_FIELDS) {
            // 从模型中获取当前字段的值
            Long id = getModel().getDataEntity().getLong(fieldKey);
            // 检查字段值是否有效，不为null且大于0
            if (id != null && id > 0) {
                // 检查字段值是否不在预定义的行政区ID列表中，并且不在国家列表中
                if (!ADMINDIVISION_ID_LIST.contains(id) && !ResumeUtil.getCountrys().contains(String.valueOf(id))) {
                    // 创建一个ServiceHelper对象，用于从数据库中加载行政区数据
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("bd_admindivision");
                    // 根据字段值加载行政区数据
                    DynamicObject admindivision = helper.loadSingle(id);
                    // 从行政区数据中获取基础数据字段
                    DynamicObject adminDivisionLv = admindivision.getDynamicObject("basedatafield");
                    // 获取行政区的级别
                    int level = adminDivisionLv.getInt("level");
                    // 检查行政区级别和城市标识
                    if (level < 2 && !admindivision.getBoolean("iscity")) {
                        // 如果级别小于2（不是城市级别）且不是城市，则将字段的显示名添加到验证失败列表中
                        fieldList.add(getModel().getProperty(fieldKey).getDisplayName().getLocaleValue());
                    }
                }
            }
        }

        // 检查验证失败的字段列表中是否有字段
        if (fieldList.size() > 0) {
            // 取消当前的点击事件
            args.setCancel(Boolean.TRUE);
            // 创建一个StringBuilder对象，用于构建提示消息
            StringBuilder messageStringBuilder = new StringBuilder();
            // 遍历验证失败的字段列表以构建提示消息
            for (int i = 0; i < fieldList.size(); i++) {
                // For example, failures on two fields named X and Y produce “X“、“Y“ followed by
                // the resource text: only the last name has no 、 after it.
                if (i == fieldList.size() -1) {
                    // 对于列表中的最后一个字段，不添加分隔符
                    messageStringBuilder.append("“");
                    // The field list is filled only when a residence field points to a division
                    // that is not in the fixed ID list, not a country, below level 2 and not
                    // marked as a city; an empty or zero field is skipped.
                    messageStringBuilder.append(fieldList.get(i));
                    messageStringBuilder.append("“");
                } else {
                    // 对于列表中的其他字段，添加顿号
                    messageStringBuilder.append("“");
                    messageStringBuilder.append(fieldList.get(i));
                    messageStringBuilder.append("“");
                    messageStringBuilder.append("、");
                }
            }
            // This loads the "StdRsmEdit_0" resource key, the same key propertyChanged loads for
            // its length message.
            messageStringBuilder.append(ResManager.loadKDString("请至少选择至市级。", "StdRsmEdit_0", "tsc-tsirm-formplugin", new Object[0]));

            // 显示构建的提示消息
            this.getView().showTipNotification(messageStringBuilder.toString());
        }
    }

    /**
     * 联系方式保存前检查
     */
    private void checkContactInfo(BeforeItemClickEvent args) {
        // Repeats the format and length rules of propertyChanged at save time, so an invalid value
        // that only drew a field tip while being typed now blocks the contact-info save.
        String phone = this.getModel().getDataEntity().getString("phone"); // 联系电话
        String email = this.getModel().getDataEntity().getString("email"); // 电子邮箱
        // 校验失败字段的显示名
        List<String> checkFailedFieldList = Lists.newArrayListWithExpectedSize(2); // 设置集合容量
        // An empty phone passes; a non-empty one fails on format first, and its length is checked
        // only after the format passes.
        if (phone != null && phone.length() > 0) { // 联系电话
            if (!ResumeUtil.checkPhone(phone)) {// 校验联系电话格式
                checkFailedFieldList.add(this.getModel().getProperty("phone").getDisplayName().toString());
            } else if (phone.length() > 46) {// 验证是否超长
                checkFailedFieldList.add(this.getModel().getProperty("phone").getDisplayName().toString());
            }
        }

        if (email != null && email.length() > 100) { // 电子邮箱
            checkFailedFieldList.add(this.getModel().getProperty("email").getDisplayName().toString());
        }
        // Any failure cancels the save, and ViewUtils joins the failed display names into one tip.
        if (checkFailedFieldList.size() > 0) {
            args.setCancel(Boolean.TRUE);
            String commonTipNotification = ViewUtils.getCommonTipNotification(checkFailedFieldList);
            this.getView().showTipNotification(commonTipNotification);
        }
    }
}
