/*
 * Edit form for recommending the selected application files to users, who then filter the resumes.
 * afterCreateNewData embeds the selected-file list and the message template form and caches both
 * page ids. Presentees come either from the user F7 (at most 10) or from "filterhrperson", which
 * is converted to user ids through the HRPI service. propertyChanged pushes the remark and
 * processor name into the template's parameters. On "btnok", beforeItemClick checks permissions
 * and locks. itemClick checks emails, then checkAppfileAndRepeatThenSend checks app-file locks and
 * repeat recommendations before saving. Each popup resumes the chain through a closedCallBack
 * action id.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.metadata.edit.MulPersonEdit;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.util.SecurityUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumefilterBusinessHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageService;
import kd.tsc.tsrbd.common.enums.CfmMsgChannel;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

public class FilterRecommendEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * One helper instance is shared by the email, user-query and repeat-recommend checks below.
     */
    private ResumeFilterHelper resumeFilterHelper = ResumeFilterHelper.getInstance();

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        MulPersonEdit mulPersonEdit = this.getView().getControl("filterhrperson");
        // beforeF7Select acts only when the F7 being opened is the user tree list.
        mulPersonEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        // 打开已经选中的申请文件列表
        List<Long> ids = ResumefilterBusinessHelper.getAppFileIds(this.getView());
        // With no selected application files, neither embedded form is opened and no page ids are
        // cached.
        if (ids.isEmpty()) {
            return;
        }
        FormShowParameter formShowPatameter = ResumefilterBusinessHelper.getSelectedAppFileShowParameter(ids);
        // The cached page id lets later code find the embedded list view under this key.
        this.getView().getPageCache().put("tsirm_selectedappfile", formShowPatameter.getPageId());
        this.getView().showForm(formShowPatameter);
        // 获取申请文件中设置得筛选邮件模板
        FormShowParameter msgtplform = ResumefilterBusinessHelper.getResumeFilterMsgTpl(ids);
        this.getView().getPageCache().put("cache_msg_tpl_page_id", msgtplform.getPageId());// 缓存form的page id
        this.getView().showForm(msgtplform);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getModel().setValue("txtfilterremarks", " ");
    }

    /**
     * Turns the user tree F7 into a multi-select lookup. Its selection arrives in closedCallBack
     * as "userListCloseCallBack" and fills "presentee".
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter formShowPatameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        if ("bos_usertreelistf7".equals(formShowPatameter.getFormId())) {
            formShowPatameter.setMultiSelect(true);
            formShowPatameter.setLookUp(true);
            CloseCallBack closeCallBack = new CloseCallBack(this, "userListCloseCallBack");
            formShowPatameter.setCloseCallBack(closeCallBack);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Each action id is set by a CloseCallBack created in this class, so every popup opened
        // here resumes in its own handler. Unknown ids are ignored.
        switch (closedCallBackEvent.getActionId()) {
            case "userListCloseCallBack":
                handlePresenteeClosedCallBackEvent(closedCallBackEvent);
                break;
            case "checkemail":
                handleCheckEmailClosedCallBackEvt(closedCallBackEvent);
                break;
            case "repeatRecommend":
                handleRepeatRecommClosedClassBackEvt(closedCallBackEvent);
                break;
            case "lockAppfileTip":
                handleLockAppfileClosedClassBackEvt(closedCallBackEvent);
                break;
            default:
                break;
        }
    }

    @Override
    public void itemClick(final ItemClickEvent evt) {
        super.itemClick(evt);
        // Only the OK item starts the send chain; beforeItemClick has already had the chance to
        // cancel it.
        if (!"btnok".equals(evt.getItemKey())) {
            return;
        }
        Boolean isSendChannelMsg = CfgMessageService.isSendChannelMsg(getView(), CfmMsgChannel.EMAIL);
        // The email check runs only when the email message channel is enabled for this view.
        // Otherwise the chain goes straight to the lock and repeat checks.
        if (isSendChannelMsg) {
            DynamicObjectCollection presenteeList = (DynamicObjectCollection) this.getModel().getValue("presentee");// 人员选择器
            String presenteeWithoutEmail = resumeFilterHelper.getPresenteeWithoutEmail(presenteeList);
            // A non-empty name string means at least one presentee lacks email. The modal opened
            // here resumes in handleCheckEmailClosedCallBackEvt, so the return skips sending for
            // now.
            if (HRStringUtils.isNotEmpty(presenteeWithoutEmail)) {
                FormShowParameter formShowPatameter = generateCheckEmailForm(presenteeWithoutEmail);
                this.getView().showForm(formShowPatameter);
                return;
            }
        }
        checkAppfileAndRepeatThenSend();
    }

    /**
     * Runs the last steps before saving. If checkAppfileLocked returns a FormShowParameter, the
     * lock tip form is shown first and resumes through "lockAppfileTip". A true left value with no
     * form goes on to the repeat check. Otherwise the right value is shown as a tip message and
     * nothing is saved.
     */
    public void checkAppfileAndRepeatThenSend() {
        Pair<Boolean, Object> oprParam = ResumefilterBusinessHelper.checkAppfileLocked(ResumefilterBusinessHelper.getAppFileIds(this.getView()));
        Object rightParam = oprParam.getRight();
        // The form test comes before the boolean, so a returned form wins even when the left value
        // is true.
        if ((null != rightParam) && (rightParam instanceof FormShowParameter)) {
            FormShowParameter parameter = (FormShowParameter) rightParam;
            parameter.setCloseCallBack(new CloseCallBack(this, "lockAppfileTip"));
            this.getView().showForm(parameter);
        } else if ((Boolean) oprParam.getLeft()) {
            // 判断有无重复推荐弹窗
            List<Long> appFileIds = ResumefilterBusinessHelper.getAppFileIds(this.getView());
            // Presentee ids are read inside checkRepeatRecommend, so the presentee set in the
            // model at this moment is what gets compared.
            Pair<Boolean, FormShowParameter> pair = checkRepeatRecommend(appFileIds);
            if ((Boolean) pair.getLeft()) {
                this.getView().showForm((FormShowParameter) pair.getRight());
            } else {
                // Null means no repeat list; every selected file is saved for the current
                // presentees.
                ResumefilterBusinessHelper.saveModelAndClosePage(null, this.getView());
            }
        } else {
            this.getView().showTipNotification(String.valueOf(oprParam.getRight()));
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // 关闭时不检查数据变更
        evt.setCheckDataChange(false);
    }

    public void handlePresenteeClosedCallBackEvent(ClosedCallBackEvent closedCallBackEvent) {
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        // A cancelled F7 or an empty selection leaves "presentee" unchanged. More than 10
        // selections show a tip and also leave it unchanged, so 11 rows set nothing at all.
        if ((listSelectedRows == null) || listSelectedRows.isEmpty()) {
            return;
        } else if (listSelectedRows.size() > 10) {
            this.getView().showTipNotification(ResManager.loadKDString("最多只能选择10个要推荐给的人", "FilterRecommendEdit_1", "tsc-tsirm-formplugin", new Object[0]));
            return;
        }
        // 代码走到这里： listSelectedRows.size() <=10 根据Id获取用户
        List<Long> userIds = new ArrayList();
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            // The primary key of a user row is taken to be a Long; the cast fails on any other key
            // type.
            long userFid = ((Long) listSelectedRow.getPrimaryKeyValue());
            userIds.add(userFid);
        }
        DynamicObject[] dynamicObjects = resumeFilterHelper.queryBosUserByQFilter(userIds);
        // 构造处理人
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (int i = 0; i < dynamicObjects.length; i++) {
            dynamicObjectCollection.add(dynamicObjects[i]);
        }
        // The queried users replace the whole presentee value rather than being appended.
        this.getModel().setValue("presentee", dynamicObjectCollection);
    }

    public void handleRepeatRecommClosedClassBackEvt(ClosedCallBackEvent closedCallBackEvent) {
        // A repeat-recommend dialog closed without data stops here and nothing is saved.
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        String successPkIdStr = (String) returnData.get("successPkIds");
        List<Long> notRepeatRecommendList = (List<Long>) returnData.get("repeatRecommendList");
        // "successPkIds" holds a JSON list of app-file ids. When it is present, it is parsed into
        // Longs and passed on, so only those files are saved. Otherwise the two-argument overload
        // is used.
        if (HRStringUtils.isNotEmpty(successPkIdStr)) {
            ResumefilterBusinessHelper.saveModelAndClosePage(notRepeatRecommendList, this.getView(), SerializationUtils.fromJsonStringToList(successPkIdStr, Long.class));
        } else {
            ResumefilterBusinessHelper.saveModelAndClosePage(notRepeatRecommendList, this.getView());
        }
    }

    public void handleCheckEmailClosedCallBackEvt(ClosedCallBackEvent closedCallBackEvent) {
        // Only the exact string "btnok" from the no-email dialog continues; closing it any other
        // way ends the chain.
        if (!"btnok".equals(closedCallBackEvent.getReturnData())) {
            return;
        }
        // Resumes after the email step; the email check is not repeated.
        checkAppfileAndRepeatThenSend();
    }

    public void handleLockAppfileClosedClassBackEvt(ClosedCallBackEvent closedCallBackEvent) {
        @SuppressWarnings("unchecked")
        List<Long> appfileList = (List<Long>) closedCallBackEvent.getReturnData();
        if (null == appfileList) {
            return;
        }
        // The repeat check covers only those remaining files, not all the selected ones.
        Pair<Boolean, FormShowParameter> pair = checkRepeatRecommend(appfileList);
        if ((Boolean) pair.getLeft()) {
            FormShowParameter parameter = (FormShowParameter) pair.getRight();
            // The remaining ids travel as JSON in "successPkIds" so the repeat dialog's result can
            // bring them back to handleRepeatRecommClosedClassBackEvt.
            parameter.setCustomParam("successPkIds", SerializationUtils.toJsonString(appfileList));
            this.getView().showForm(parameter);
        } else {
            ResumefilterBusinessHelper.saveModelAndClosePage(null, this.getView(), appfileList);
        }
    }

    public FormShowParameter generateCheckEmailForm(String presenteeWithoutEmail) {
        // Builds the modal "tsirm_notifynoemail" parameters from the current presentees and the
        // selected files, with the callback "checkemail".
        List<Long> presenteeIdList = ResumefilterBusinessHelper.getPresenteeIds(getView());
        List<Long> appFileIds = ResumefilterBusinessHelper.getAppFileIds(this.getView());

        Map<String, Object> customParamMap = new HashMap(16);
        customParamMap.put("presenteeWithoutEmailList", presenteeWithoutEmail);
        customParamMap.put("presenteeIdList", presenteeIdList);
        customParamMap.put("appfileids", appFileIds);

        CloseCallBack closeCallBack = new CloseCallBack(this, "checkemail");
        FormShowParameter formShowPatameter =
                GenerateFormShowParamUtils.generateFormShowParameter("tsirm_notifynoemail", true, customParamMap, ShowType.Modal, closeCallBack);
        return formShowPatameter;
    }

    /**
     * 校验是否存在重复推荐
     */
    public Pair<Boolean, FormShowParameter> checkRepeatRecommend(List<Long> appFileIds) {
        // 返回Pair<是否弹窗，弹窗参数>，true需弹窗
        List<Long> presenteeIdList = ResumefilterBusinessHelper.getPresenteeIds(getView());
        // With no presentee id list there is nothing to compare, so no popup is needed.
        if (null == presenteeIdList) {
            return Pair.of(Boolean.FALSE, null);
        }
        List<Long> repeatRecommendList = resumeFilterHelper.generateRepeatRecommendList(presenteeIdList, appFileIds);
        // A non-empty list opens the modal "tsirm_notifyrepeatrecom", which gets the list as a
        // JSON string. Its result comes back under "repeatRecommend".
        if (!repeatRecommendList.isEmpty()) {
            Map<String, Object> customParam = new HashMap(16);
            customParam.put("repeatRecommendList", SerializationUtils.toJsonString(repeatRecommendList));
            CloseCallBack closeCallBack = new CloseCallBack(this, "repeatRecommend");
            FormShowParameter checkRepeatRecomForm =
                    GenerateFormShowParamUtils.generateFormShowParameter("tsirm_notifyrepeatrecom", true, customParam, ShowType.Modal, closeCallBack);
            return Pair.of(Boolean.TRUE, checkRepeatRecomForm);
        }
        return Pair.of(Boolean.FALSE, null);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        // 修改处理人或筛选备注时，同步更新消息模板中的对应内容
        String name = evt.getProperty().getName();
        // Only the first change row is read, which assumes single-row changes for these fields.
        ChangeData changeData = evt.getChangeSet()[0];
        if (HRStringUtils.equals(name, "txtfilterremarks")) {
            // A blank or null remark is reset to a single space, the same placeholder
            // afterBindData sets.
            if (changeData.getNewValue() == null || HRStringUtils.isBlank(changeData.getNewValue().toString())) {
                this.getModel().setValue("txtfilterremarks", " ");
            }
            FormShowParameter msgTplParameter = CfgMessageService.getMsgTplParameter(getView());
            // The remark is HTML-encoded before it goes to the template; a blank result becomes "
            // ", so "filtermark" is never empty.
            String encodedRemark = changeData.getNewValue() == null ? null : SecurityUtils.htmlEncode(changeData.getNewValue().toString());
            msgTplParameter.setCustomParam("filtermark",
                    HRStringUtils.isBlank(encodedRemark) ? " " : encodedRemark);
            IFormView msgTplView = getView().getView(msgTplParameter.getPageId());
            // Caching the changed show parameter on the template view is what makes the new
            // "filtermark" visible to that page.
            msgTplView.cacheFormShowParameter();
        } else if (HRStringUtils.equals(name, "presentee")) {
            DynamicObjectCollection newValue = (DynamicObjectCollection) this.getModel().getValue("presentee");
            String processorName = ResManager.loadKDString("{筛选处理人姓名}", "FilterRecommendEdit_2", "tsc-tsirm-business", new Object[0]);
            // The processor name is taken from the first presentee only. With two users selected,
            // only the first one's name goes into "filterprocessor"; with none, the localized
            // placeholder text is sent.
            if (CollectionUtils.isNotEmpty(newValue)) {
                DynamicObject user = newValue.get(0).getDynamicObject("fbasedataid");
                processorName = user.getString("name");
            }
            FormShowParameter msgTplParameter = CfgMessageService.getMsgTplParameter(getView());
            msgTplParameter.setCustomParam("filterprocessor", processorName);
            IFormView msgTplView = getView().getView(msgTplParameter.getPageId());
            msgTplView.cacheFormShowParameter();
            // 改了处理人，有筛选备注就发送筛选备注过去
            if ((this.getModel().getValue("txtfilterremarks") != null)
                    && !HRStringUtils.isBlank(this.getModel().getValue("txtfilterremarks").toString())) {
                // msgTplView即子页面
                getView().sendFormAction(msgTplView);
            } else {
                this.getModel().setValue("txtfilterremarks", " ");
                getView().sendFormAction(msgTplView);
            }
        } else if (HRStringUtils.equals(name, "filterhrperson")) {
            DynamicObjectCollection presenteeList = (DynamicObjectCollection) this.getModel().getValue("filterhrperson");
            // Each "filterhrperson" row gives an employee id, which is sent under the "employee"
            // key to HRPI getUserIdByPersonInfo.
            List<Long> ids = presenteeList.stream()
                    .map(presentHr -> presentHr.getLong("fbasedataid_id"))
                    .collect(Collectors.toList());
            Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(16);
            idMaps.put("employee", ids);
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
            // On success, each value in "data" maps "user" to a user id; for example, two mapped
            // employees give two user ids that replace "presentee". On failure "presentee" stays
            // unchanged and no message is shown.
            if ((Boolean) result.get("success")) {
                Map<Long, Map<String, Long>> data = (Map<Long, Map<String, Long>>) result.get("data");
                List<Long> intverIds = data.values().stream().map(stringLongMap -> stringLongMap.get("user"))
                        .collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(10)));
                this.getModel().setValue("presentee", intverIds.toArray());
            }
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        if ("btnok".equals(itemKey)) {
            // The permission result sets the cancel flag first; the lock check below runs either
            // way and can only force it to cancel.
            evt.setCancel(!AppFileHelper.hasPerm(AppFileOperateEnum.FILTER, this.getView()));
            List<Long> appFileIds = ResumefilterBusinessHelper.getAppFileIds(this.getView());
            List<String> msgList = AppFileFlowLockHelper.checkAppFileIsGrayLock(appFileIds, AppFileOperateEnum.FILTER.getOpName().getDescription());
            // Any gray-lock message cancels the click. With two or more messages, the first is
            // shown as a toast confirm title and the second as its text; with one message, it is
            // shown as an error.
            if (ObjectUtils.isNotEmpty(msgList)) {
                evt.setCancel(Boolean.TRUE);
                if (msgList.size() > 1) {
                    this.getView().showConfirm(msgList.get(0),
                            msgList.get(1),
                            MessageBoxOptions.Toast,
                            ConfirmTypes.Default, null);
                } else {
                    this.getView().showErrorNotification(msgList.get(0));
                }
            } else {
                String myHandle = (String) this.getView().getFormShowParameter().getCustomParam("chanrgrange");
                // With no lock messages, a "chanrgrange" of "1" also requires the files to still
                // be in the user's own handling scope; otherwise the click is cancelled with an
                // error.
                if (HRStringUtils.isNotEmpty(myHandle) && HRStringUtils.equals("1", myHandle) && !AppFilePermissionHelper.inMyHandPermission(appFileIds)) {
                    evt.setCancel(Boolean.TRUE);
                    this.getView().showErrorNotification(ResManager.loadKDString("交付人权限发生变化，无法执行推荐筛选。",
                            "FilterRecommendEdit_3", "tsc-tsirm-formplugin", new Object[0]));
                }
            }
        }
    }
}
