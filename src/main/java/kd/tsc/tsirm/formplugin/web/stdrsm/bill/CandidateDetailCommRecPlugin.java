/*
 * Adds a communication-record side panel to a candidate page. The panel container is hidden after
 * binding. It opens by itself when the page arrives from a message ("msg") or a follow-up task
 * ("fol"), and otherwise when the user clicks the record button. Opening builds a parameter object
 * from the page's custom parameters and the resume's full name, then shows the record form inside
 * the panel as a new record. On the candidate detail form, each click is first checked against the
 * resume's current status.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.common.entity.commrec.CommRecPageParam;

import org.apache.commons.lang3.StringUtils;

public class CandidateDetailCommRecPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btn_commrec", "vectorap_close");
    }

    /**
     * 从消息箱或跟进任务箱打开时，自动打开沟通记录
     */
    private void checkTypeOpenCommrecForm() {
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // Without pageOpenType the panel stays closed; any value other than "msg" or "fol" also
        // leaves it closed.
        if (params.get("pageOpenType") == null) {
            return;
        }
        if (params.get("pageOpenType").equals("msg")) {
            this.openCommFrom(false);
        }
        else if (params.get("pageOpenType").equals("fol")) {
            this.openCommFrom(true);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // The panel is hidden on every binding, so it shows only after openCommFrom runs.
        this.getView().setVisible(Boolean.FALSE, "flex_commrecbox");

        checkTypeOpenCommrecForm();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        // A failed status check has already shown the error and closed the page, so neither button
        // is handled.
        if (!checkStdRsmDataStatus()) {
            return;
        }

        Control source = (Control) evt.getSource();
        String key = source.getKey();

        if ("btn_commrec".equals(key)) {
            openCommFrom(false);
        }
        else if ("vectorap_close".equals(key)) {
            this.getView().setVisible(Boolean.FALSE, "flex_commrecbox");
        }

    }

    /**
     * 弹出沟通记录侧拉框
     */
    private void openCommFrom(Boolean isTabFol) {
        // The outer container is made visible before the form is shown inside it.
        this.getView().setVisible(Boolean.TRUE, "flex_commrecbox");
        // 创建界面showForm并设置参数
        FormShowParameter commRecShowParameter = new FormShowParameter();
        OpenStyle commRecOpenStyle = commRecShowParameter.getOpenStyle();
        // The record form is placed in the panel's inner container.
        commRecShowParameter.getOpenStyle().setTargetKey("flex_commrecform");
        commRecShowParameter.setFormId("tsrbs_commrec_form");
        commRecShowParameter.setStatus(OperationStatus.ADDNEW);
        // All page context goes to the record form as one JSON string under "paramJson".
        commRecShowParameter.setCustomParam("paramJson", JSON.toJSONString(getPageParam()));
        if (isTabFol) {
            // Tells the record form to start on its follow-up task page when opened from a task.
            commRecShowParameter.setCustomParam("homePage", "folTask");
        }
        // InContainer renders the form inside the target container instead of as a separate
        // window.
        Optional.ofNullable(commRecOpenStyle).ifPresent((e) -> {
            e.setShowType(ShowType.InContainer);
        });
        this.getView().showForm(commRecShowParameter);
    }

    private CommRecPageParam getPageParam() {
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        CommRecPageParam commRecPageParam = new CommRecPageParam();
        // pageOpenType and commrecId are copied only when present and not empty, using their
        // string form.
        if (params.get("pageOpenType") != null && !params.get("pageOpenType").equals("")) {
            commRecPageParam.setPageOpenType(params.get("pageOpenType").toString());
        }
        if (params.get("commrecId") != null && !params.get("commrecId").equals("")) {
            commRecPageParam.setCommrecId(params.get("commrecId").toString());
        }
        // These values are cast to String, so they must arrive as strings or null.
        if (StringUtils.isNotEmpty((String) params.get("followTaskId"))) {
            commRecPageParam.setFollowTaskId((String) params.get("followTaskId"));
        }
        if (StringUtils.isNotEmpty((String) params.get("openTabPage"))) {
            commRecPageParam.setOpenTabPage((String) params.get("openTabPage"));
        }
        if (kd.bos.util.StringUtils.isNotEmpty(((String) params.get("openTabPage")))) {
            commRecPageParam.setOpenTabPage((String) params.get("openTabPage"));
        }
        // "id" must be present and numeric. For example, an id of 1001 becomes "1001" here and is
        // parsed back to 1001 below to load the resume. A missing id would become "null", and the
        // parse would throw.
        commRecPageParam.setBusinessId(String.valueOf(params.get("id")));
        commRecPageParam.setBusinessType("stdrsm");
        commRecPageParam.setSysMessagePageId("tsirm_candidate_detail");
        commRecPageParam.setBusinessAddUrlInfo("&isSimpleStdRsm=1");

        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(Long.valueOf(String.valueOf(params.get("id"))));
        // The resume's full name is passed as the record's display name.
        commRecPageParam.setAppFileName(stdRsmDy.getString("fullname"));
        return commRecPageParam;
    }

    private boolean checkStdRsmDataStatus() {
        // The check applies only on the candidate detail form; on any other form this returns
        // true.
        if (StringUtils.equals("tsirm_candidate_detail", this.getView().getFormShowParameter().getFormId())) {
            IFormView view = this.getView();
            FormShowParameter parameter = this.getView().getFormShowParameter();
            String dataStatus = (String) parameter.getCustomParam("datastatus");
            Long stdRsmId = (Long) parameter.getCustomParam("id");
            // The validator gets the id and the status the page was opened with; a non-empty
            // result is the message to show.
            String validate = ResumeValidateHelper.validateResumeDetailStatus(stdRsmId, dataStatus);

            if (HRStringUtils.isNotEmpty(validate)) {
                // Shows the message on the main view and closes this page, and false tells click
                // to stop.
                PageUtils.showErrorNotificationAndClosePage(view.getMainView(), view, view, validate);
                return false;
            }
        }
        return true;
    }

}
