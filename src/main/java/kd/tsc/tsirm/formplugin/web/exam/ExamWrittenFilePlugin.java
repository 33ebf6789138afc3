/*
 * Shows the attachments of one written exam in the "attachmentpanelap" panel. It reads the
 * "examId" parameter that ExamWrittenBaseList passes when a card is clicked. The attachment list
 * is then loaded and bound once the form data is bound.
 */
package kd.tsc.tsirm.formplugin.web.exam;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class ExamWrittenFilePlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        //试卷信息ID
        Long examId = (Long) this.getView().getFormShowParameter().getCustomParam("examId");
        //获取附件控件
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");

        // Attachments are read from form "tsirm_examwrittentpl", not from this form, keyed by the
        // exam id and the panel key.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tsirm_examwrittentpl", examId, "attachmentpanelap");
        attachmentPanel.bindData(attachments);

    }
}
