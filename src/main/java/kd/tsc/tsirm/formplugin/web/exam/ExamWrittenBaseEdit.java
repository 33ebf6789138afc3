/*
 * Edit form for one written exam record. New records get the applicant file from the "appFileId"
 * parameter and the written exam type. The exam time field gets a "please input" hint, and uploads
 * of more than five files at once are refused. registerListener attaches this plugin to the
 * "attachmentpanelap" panel, which is what makes beforeUpload run.
 */
package kd.tsc.tsirm.formplugin.web.exam;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.BeforeUploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.exam.service.ExamKDStringService;
import kd.tsc.tsirm.common.enums.exam.ExamTypeEnum;
import kd.tsc.tsrbs.business.domain.common.service.FieldCommonHelper;

public class ExamWrittenBaseEdit extends HRDataBaseEdit implements UploadListener {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        AttachmentPanel attachmentPanel = getView().getControl("attachmentpanelap");
        attachmentPanel.addUploadListener(this);
    }

    /**
     * 设置档案、试卷类型
     * 通过状态来判断是否是新增操作，新增再进行赋值
     *
     * @param evt 创建数据事件
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        int status = getView().getFormShowParameter().getStatus().getValue();
        // Records opened for viewing or editing keep their loaded values; only new ones receive
        // these defaults.
        if (status == OperationStatus.ADDNEW.getValue()) {
            Long appFileId = (Long) getView().getFormShowParameter().getCustomParam("appFileId");
            this.getModel().setValue("appfile", appFileId);
            // Setting the written type code is what lets ExamWrittenBaseList, which filters on
            // that code, list the record.
            this.getModel().setValue("examtype", ExamTypeEnum.DIC_EXAMTYPE_WRITTEN.getCode());
        }
    }

    /**
     * 考试时间的个性化emptyinfo属性
     *
     * @param evt
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Map<String, Object> inputTip = FieldCommonHelper.getEmptyEipInfo(ExamKDStringService.getPleaseInputMsg());
        getView().updateControlMetadata("examtime", inputTip);
    }

    /**
     * 限制上传附件的最多个数
     *
     * @param evt 限制上传事件
     */
    @Override
    public void beforeUpload(BeforeUploadEvent evt) {
        //判断上传文件数量是否大于5
        if (evt.getAttachInfos().size() > 5) {
            // The count is taken from this upload event: choosing six files cancels the whole
            // batch, while five pass.
            this.getView().showErrorNotification(ResManager.loadKDString("上传文件数量不允许超过5个，请重新选择", "ExamWrittenBaseEdit_3", "tsc-tsirm-formplugin", new Object[0]));
            evt.setCancel(true);
        }
    }
}
