/*
 * A confirmation popup that shows the text passed in the "message" custom parameter. When its
 * btnok button is clicked, it asks the parent view to run its "refresh" operation and then closes
 * itself.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * description: 筛选推荐确认弹窗
 */
public class ResumeFilterConfirmIRPlugin extends HRCoreBaseBillEdit {

    private static final String TIPS_MESSAGE = "tipsmessage";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //确定按钮事件注册
        Button btnContinue = this.getView().getControl("btnok");
        btnContinue.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        // The cast to Button holds because btnok is the only control that registers this listener.
        if ("btnok".equals(((Button) source).getKey())) {
            refreshParentPage();
            this.getView().close();
        }
    }

    private void refreshParentPage() {
        IFormView parentView;
        // With no parent there is nothing to refresh. sendFormAction pushes the queued refresh to
        // the parent's client.
        if ((parentView = this.getView().getParentView()) != null) {
            parentView.invokeOperation("refresh");
            this.getView().sendFormAction(parentView);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Label lb = this.getControl(TIPS_MESSAGE);
        lb.setText((String) this.getView().getFormShowParameter().getCustomParam("message"));
    }
}
