/*
 * Cancels opening a standard resume page when it is opened in message mode and the resume fails
 * the deletion-state check; any other open type passes through unchanged.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>标准简历是否被删
 *
 */
public class StdRsmIsDeletePlugin  extends HRDynamicFormBasePlugin {
    private static final String PAGE_OPEN_TYPE = "pageOpenType";
    // 页面打开方式-提示
    private static final String PAGE_OPEN_TYPE_MSG = "msg";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {

        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // pageOpenType=msg 表示页面打开方式提示，当type是msg时不是页面打开方式，只是提示
        String pageOpenType=(String)formShowParameter.getCustomParam(PAGE_OPEN_TYPE);
        // Only a pageOpenType equal to msg triggers the check; a missing parameter also returns
        // early.
        if(!PAGE_OPEN_TYPE_MSG.equals(pageOpenType)){
            return;
        }
        // 标准简历的id
        Long stdRsmId = (Long)formShowParameter.getCustomParam("id");
        String message= ResumeValidateHelper.stdRsmDeleteStateValidate(stdRsmId);

        // The helper's message only decides whether to cancel; the text shown to the user is a
        // fixed resource string.
        if (StringUtils.isNotEmpty(message)){
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("任务不存在。","StdRsmIsDeletePlugin_0","tsc-tsirm-formplugin",new Object[0]));
        }
    }

}
