/*
 * Runs the page that invites a candidate to fill in or update a resume. On creation it loads the
 * resume given by "objId", fills the model and builds an update link. It then embeds a
 * message-template form in "templatepanel" and caches that form's page ID. Submit and close
 * operations run only if InviteUpdateService checks pass. After submit it submits and sends the
 * email, and confirm callbacks keyed "submit" or "close" close the view.
 */
package kd.tsc.tsirm.formplugin.web.rsm.rsmupdate;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.InviteUpdateService;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.RsmInviteUpdateService;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;

/**
 * 通知修改简历插件，选定人员后，通过此页面通知候选人填写、修改简历
 */
public class RsmInviteUpdatePlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();

        // The value is unboxed to long, so the opener must pass "objId" as a Long.
        long objId = (Long)formShowParameter.getCustomParam("objId");
        DynamicObject rsmDy = RsmHelper.findOne(objId);
        RsmInviteUpdateService.setDataModel(this.getView(), rsmDy);

        String linkUrl = InviteUpdateService.getRsmUpdateLink(objId, "rsm",
                "tsirm_srrsmupdatemain", Maps.newLinkedHashMapWithExpectedSize(0));
        // 初始化内嵌页面，并对特殊字段进行替换
        Map<String, Object> params = RsmInviteUpdateService.initOpenMsgTempFormParams(rsmDy, linkUrl);
        FormShowParameter showParameter = FormShowHelper.createFormShowParameter(
                "tsrbd_cfgmsgintegrate", "templatepanel", ShowType.InContainer, params);
        getView().showForm( showParameter );
        // Stores the embedded template's page ID under "temp_pageid" so it can be looked up from
        // the page cache later.
        getView().getPageCache().put("temp_pageid", showParameter.getPageId() );
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if( args.getSource() instanceof FormOperate){
            FormOperate operate = (FormOperate)args.getSource();
            String opKey = operate.getOperateKey();
            if( "submit".equals(opKey) )
                args.setCancel( !InviteUpdateService.beforeSubmitDoOpCheck(getView()) );
            else if("close".equals(opKey)){
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("close",this);
                // Close is cancelled when the check returns false. The "close" listener routes any
                // confirmation the check raises to confirmCallBack.
                args.setCancel(  !InviteUpdateService.beforeCloseDoOpCheck( getView(),confirmCallBackListener) );
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String opKey = afterDoOperationEventArgs.getOperateKey();
        if( "submit".equals(opKey) ){
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("submit",this);
            RsmInviteUpdateService.submitAndSendEmail(getView(), confirmCallBackListener);
        }else if( "close".equals(opKey) ){
            getView().close();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();

        // After a "submit" callback the view closes whatever the answer was.
        if( "submit".equals(callBackId) ){
            getView().close();
        }else if("close".equals(callBackId) ){
            // Only a Yes answer closes the page; any other result leaves it open.
            if( messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes) )
                getView().close();
        }
    }
}
