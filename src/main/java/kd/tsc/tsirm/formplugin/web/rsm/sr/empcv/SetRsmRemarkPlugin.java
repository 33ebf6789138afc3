/*
 * Saves the remark typed in this dialog onto the CV named by the empCvId parameter, stamps its
 * update time, refreshes the parent view and closes the dialog.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr.empcv;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.pc.helper.RsmPubScopeHelper;

/**
 * @description ：简历备注插件类
 */
public class SetRsmRemarkPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Runs on any Donothing operation without checking the operation result.
        if (args.getSource() instanceof Donothing) {
            rsmRemarkHandle();
            this.refreshParentViewHandle();
        }
    }

    /**
     * 简历备注的处理方法
     */
    private void rsmRemarkHandle() {
        //获取参数
        Long empCvId = (Long) this.getView().getFormShowParameter().getCustomParam("empCvId");
        //获取简历
        DynamicObject empCv = RsmPubScopeHelper.selectEmpCvById(empCvId);
        //赋值
        empCv.set("rsmremark", this.getModel().getValue("rsmremark"));
        // The update time is stamped on every save, even when the remark text is unchanged.
        empCv.set("rsmupdatetime", new Date());
        //更新数据
        RsmPubScopeHelper.updateEmpCv(empCv);
    }

    /**
     * 刷新父视图处理.
     */
    private void refreshParentViewHandle() {
        // Only the direct parent is refreshed; its actions are pushed to the client before the
        // dialog closes.
        IFormView parentView = this.getView().getParentView();
        parentView.invokeOperation("refresh");
        //推送父视图指令
        this.getView().sendFormAction(parentView);
        //关闭当前视图
        this.getView().close();
    }
}
