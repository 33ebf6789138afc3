/*
 * A read-only feedback view for one resume-filter task, given by the "resTaskId" custom parameter.
 * afterBindData loads the task; for feedback status 1 or 2 it only refreshes the parent and leaves
 * the form unfilled. Otherwise it shows the filter remark or hides it when empty. It styles the
 * remark panel with the background colour and icon of the task's ConclusionStatus, shows the
 * localized status name, and copies the filter opinion into the model.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsirm.common.constants.resumefilter.ResumeFilterConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * 反馈信息 IR插件
 */
public class ResumeFilterFeedbackInfoIRPlugin extends AbstractFormPlugin {
    private static final String RES_TASK_ID = "resTaskId";
    private static final String FILTERREMARKTITLE = "filterremarktitle";
    private static final String FILTERREMARK = "filterremark";
    private static final String FILTEROPINION = "filteropinion";
    private static final String REMARKPANEL = "remarkpanel";
    private static final String REMARKIMG = "remarkimg";
    private static final String REMARKDESC = "remarkdesc";

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Object resTaskId = this.getView().getFormShowParameter().getCustomParam(RES_TASK_ID);
        initView(resTaskId);
    }

    private void initView(Object resTaskId) {
        DynamicObject resFiTaskObject = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.queryOne(resTaskId);
        //筛选反馈状态为 1 或 2 时，只刷新父页面
        int filterfeedbackstatus = resFiTaskObject.getInt("filterfeedbackstatus");
        // The status is compared with the ints 1 and 2; any other status, such as 3, goes on to
        // build the view.
        if (filterfeedbackstatus == Integer.parseInt("1") ||
                filterfeedbackstatus == Integer.parseInt("2")) {
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
            return;
        }

        //筛选备注
        DynamicObject filterrecommendObject = resFiTaskObject.getDynamicObject("resscr");
        if (filterrecommendObject == null || StringUtils.isEmpty(filterrecommendObject.getString("txtfilterremarks"))) {
            this.getView().setVisible(false, FILTERREMARKTITLE);
            this.getView().setVisible(false, FILTERREMARK);
        } else {
            Label remarkLab = this.getControl(FILTERREMARK);
            remarkLab.setText(filterrecommendObject.getString("txtfilterremarks"));
        }

        //筛选反馈结论
        ResumeFilterConstants.ConclusionStatus fbconclusionEnum = ResumeFilterConstants.ConclusionStatus.getEnum(resFiTaskObject.getString("filterfeedbackconclusion"));
        // The panel's metadata gets the conclusion's background colour, and updateView then
        // redraws the panel with it.
        this.getView().updateControlMetadata(REMARKPANEL, ImmutableMap.of("c", fbconclusionEnum.getBackColour()));
        this.getView().updateView(REMARKPANEL);
        Image remarkImage = this.getControl(REMARKIMG);
        remarkImage.setUrl(fbconclusionEnum.getIcon());

        Label remarkDesc = this.getControl(REMARKDESC);
        // The status name serves as the default text and the tag as the resource key for the
        // localized lookup.
        remarkDesc.setText(ResManager.loadKDString(fbconclusionEnum.getStatusName(), fbconclusionEnum.getTag(), "tsc-tsrbs-formplugin", new Object[0]));

        //筛选意见
        this.getModel().getDataEntity().set(FILTEROPINION, resFiTaskObject.getString("filteropinion"));
        this.getView().updateView(FILTEROPINION);

    }
}
