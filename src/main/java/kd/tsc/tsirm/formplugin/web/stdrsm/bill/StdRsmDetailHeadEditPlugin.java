/*
 * Loads a stored talent-standard resume into this head form, validates it before any operation,
 * and on save writes the edited values back to the stored record. The record is found by the
 * "stdRsmId" custom parameter: afterCreateNewData copies it into the form's data entity, and
 * beforeDoOperation fetches it again for checking. Before an operation, the record's status and
 * the phone and email values are checked. On "save", the edited values are compared with the
 * stored record; changed values are copied onto it and persisted through the "customsave"
 * operation of "tsirm_stdrsm". After a successful operation the parent head-template view and the
 * stored detail page are refreshed, and closing with unsaved changes asks for confirmation.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmBusiAppHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.util.ResumeUtil;
import kd.tsc.tsirm.common.util.talentpool.ViewUtils;
import kd.tsc.tsrbd.common.utils.ResumeDyUtil;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps no fields; each handler reads the ids it needs from the show parameters or page caches of
 * the views around it, and fetches the stored record fresh each time.
 */
public class StdRsmDetailHeadEditPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void registerListener(EventObject e) {
        // Registering "toolbarap" is what routes its item clicks, including "close", into
        // itemClick below.
        super.registerListener(e);
        //工具栏
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    /**
     * 复制人才标准数据
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The cast requires the opener to pass the id as a Long; any other type fails with a
        // ClassCastException here.
        Long stdRsmId = (Long)showParameter.getCustomParam("stdRsmId");
        DynamicObject rsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // Copying the stored record into the new data entity makes the form open with the record's
        // current values, which the save check later compares against.
        HRDynamicObjectUtils.copy(rsmDy,this.getModel().getDataEntity());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        /**
         * 校验人才标准单据状态是否符合操作条件，不符合则提示并关闭页面
         */
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Long stdRsmId = (Long)showParameter.getCustomParam("stdRsmId");
        // A non-blank result means the record's current status does not allow the operation.
        String checkResult = StdRsmBusiAppHelper.checkStdRsmDataStatus(stdRsmId);
        // Because of trim, a result made only of whitespace counts as a pass.
        if (checkResult.trim().length() > 0) {
            // The error goes to the main view and the parent view is closed; sendFormAction pushes
            // these pending actions to the client for the views they target.
            IFormView mainView = this.getView().getMainView();
            mainView.showErrorNotification(checkResult);
            this.getView().sendFormAction(mainView);
            this.getView().getParentView().close();
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().sendFormAction(this.getView().getParentView());
        } else {
            // checkContactInfo has already cancelled the operation and shown a tip when it fails,
            // so the save logic is simply skipped.
            if (!checkContactInfo(args)) {
                return;
            }
            FormOperate source = (FormOperate)args.getSource();
            String operateKey = source.getOperateKey();
            // Only "save" gets the change check and the write-back; other operation keys go ahead
            // once the checks above pass.
            if(StringUtils.equals("save", operateKey)) {
                /**
                 * 数据未改变，不允许保存。
                 */
                DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
                DynamicObject dataEntity = this.getModel().getDataEntity();
                DataEntityPropertyCollection properties = getModel().getDataEntity().getDynamicObjectType().getProperties();
                // flag ends true as soon as any property other than "tracktime" differs from the
                // stored value; a change to "tracktime" alone does not count as an edit.
                boolean flag = false;
                for (IDataEntityProperty property : properties) {
                    String name = property.getName();
                    if (HRStringUtils.equals(name, "tracktime")) {
                        continue;
                    }
                    Object newValue = dataEntity.get(name);
                    Object oldValue = stdRsmDy.get(name);
                    flag = ResumeDyUtil.isValueChanged(newValue, oldValue);
                    if (flag) {
                        break;
                    }
                }
                // With nothing changed, the form's save is cancelled and the dirty flag cleared
                // before closing, so the close does not see pending changes. The parent view still
                // shows a success message.
                if (!flag) {
                    getModel().setDataChanged(false);
                    args.setCancel(Boolean.TRUE);
                    this.getView().close();
                    this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("保存成功", "IStdRsmService_0", "tsc-tsirm-formplugin"));
                    this.getView().sendFormAction(this.getView().getParentView());
                    return;
                }
                //将字段面板中的字段值写回人才标准
                Container block = (Container)(Object)this.getView().getControl("fieldsetpanelap");
                List<Control> items = block.getItems();
                for(Control item : items){
                    String key = item.getKey();
                    stdRsmDy.set(key,this.getModel().getValue(key));
                }
                //更新人才标准的工作年限
                Date partwt = getModel().getDataEntity().getDate("partwt");
                // The record's "workingyears" is recomputed from the "partwt" date with
                // ResumeAnalysisHelper.calMonthByStartDate on every changed save.
                stdRsmDy.set("workingyears", ResumeAnalysisHelper.calMonthByStartDate(partwt));
                // 调用自定义服务 保存方法
                OperationResult saveResult = OperationServiceHelper.executeOperate("customsave", "tsirm_stdrsm", new DynamicObject[]{stdRsmDy}, OperateOption.create());
                if (!saveResult.isSuccess()) {
                    args.setCancel(Boolean.TRUE);
                    this.getView().showOperationResult(saveResult);
                }
            }
        }
    }
    /**
     * 头部事件
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Only "close" is handled. With unsaved changes the confirm uses the item key as its
        // callback id, which confirmCallBack then looks for.
        if("close".equals(itemKey)) {
            if (getModel().getDataChanged()) {
                this.showCustomConfirm(getModel().getChangeDesc(), itemKey, this);
            } else {
                this.getView().close();
            }
        }
    }
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String resultValue = messageBoxClosedEvent.getResultValue();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        //是--关闭表单
        if(StringUtils.equals("Yes",resultValue) && callBackId.contains("close")){
            this.getView().close();
        }
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        OperationResult result = args.getOperationResult();
        if(result.isSuccess()){
            // Assumes this form's parent is the head template view and its grandparent is the
            // candidate detail view, whose page cache holds the detail page id under
            // "tsirm_stdrsm_detailpageid".
            IFormView candidateDetailView = this.getView().getParentView().getParentView();
            //获取到父视图的头部模板页面
            IFormView headTemplateView = this.getView().getParentView();

            //从详情页缓存中取详情页面id
            String stdRsmDetailPageId = candidateDetailView.getPageCache().get("tsirm_stdrsm_detailpageid");

            IFormView stdRsmDetailView = this.getView().getView(stdRsmDetailPageId);
            // Both views are refreshed and then sent with sendFormAction so the refresh reaches
            // the client.
            headTemplateView.invokeOperation("refresh");
            stdRsmDetailView.invokeOperation("refresh");
            this.getView().sendFormAction(headTemplateView);
            this.getView().sendFormAction(stdRsmDetailView);
        }
    }

    /**
     * 手机号修改时校验格式，格式不正确则在字段上提示
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e){
        String name = e.getProperty().getName();

        // Only "phone" is checked here. An empty or null value is accepted, and a malformed one
        // gets a field tip but the value is not rejected.
        if("phone".equals(name)){
            String phone = (String)e.getChangeSet()[0].getNewValue();
            if(kd.bos.dataentity.utils.StringUtils.isNotEmpty(phone)){
                if(!ResumeUtil.checkPhone(phone)){
                    String message = ResManager.loadKDString("手机号格式不正确", "HeadInfoEdit_1",
                            "tsc-tsirm-formplugin",new Object[0]);
                    this.getView().showFieldTip(ResumeUtilsHelper.createFieldTip(message,"phone"));
                }
            }
        }
    }

    /**
     * 校验基本信息数据合理性
     * @param args
     * @return
     */
    private boolean checkContactInfo(BeforeDoOperationEventArgs args) {
        // Phone must pass ResumeUtil.checkPhone and be at most 46 characters; email gets only a
        // length limit of 100. Each field adds its display name at most once, so the list has at
        // most two entries; for example, a valid phone with a 101-character email lists just the
        // email.
        boolean isCheckOk = true;
        String phone = getModel().getDataEntity().getString("phone");
        String email = getModel().getDataEntity().getString("email");
        List<String> checkFailedFieldList = Lists.newArrayListWithExpectedSize(2);

        if (phone != null && phone.length() > 0) {
            if (!ResumeUtil.checkPhone(phone)) {
                checkFailedFieldList.add(getModel().getProperty("phone").getDisplayName().toString());
            } else if (phone.length() > 46) {
                checkFailedFieldList.add(getModel().getProperty("phone").getDisplayName().toString());
            }
        }
        if (email != null && email.length() > 100) {
            checkFailedFieldList.add(getModel().getProperty("email").getDisplayName().toString());
        }

        // Any failure cancels the operation and shows one tip built from the failing field names
        // by ViewUtils.getCommonTipNotification.
        if (checkFailedFieldList.size() > 0) {
            isCheckOk = false;
            args.setCancel(Boolean.TRUE);
            String commonTipNotification = ViewUtils.getCommonTipNotification(checkFailedFieldList);
            this.getView().showTipNotification(commonTipNotification);
        }

        return isCheckOk;
    }

    /**
     * 显示关闭前的确认框
     *
     * @param detailMessage 保存的内容标题
     * @param itemKey  ID标识
     * @param plugin   插件
     */
    private void showCustomConfirm(String detailMessage, String itemKey, AbstractFormPlugin plugin) {
        // The callback id is the clicked item key, and the given plugin receives confirmCallBack
        // when the box closes.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(itemKey, plugin);
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        // The two buttons are relabelled by their MessageBoxResult values, Cancel to return to
        // editing and Yes to exit directly.
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc"));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "BillView_2", "bos-form-mvc");
        //手工对字符中的\r\n进行处理
        msg = StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
        // detailMessage, which holds the model's change description, is shown beneath the main
        // text.
        plugin.getView().showConfirm(msg, detailMessage, options, ConfirmTypes.Save, confirmCallBacks,btnNameMaps);
    }
}
