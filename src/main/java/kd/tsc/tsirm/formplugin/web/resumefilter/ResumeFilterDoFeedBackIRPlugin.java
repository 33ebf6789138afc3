/*
 * A feedback popup. On btnok it validates the chosen filter conclusion. If the conclusion is
 * valid, it returns a map of feedback values to the parent and closes; otherwise it shows a tip
 * and stays open. The returned map starts as a copy of ResumeFilterConstants.DOFEEDBACK_RESULTMAP,
 * with the conclusion, the opinion and status "3" written over it.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.resumefilter.ResumeFilterConstants;
import kd.tsc.tsirm.common.enums.resumefilter.ResumeFilterConclusionEnum;

/**
 * description: 筛选反馈弹窗
 */
public class ResumeFilterDoFeedBackIRPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //确定按钮事件注册
        Button btn_Ok = this.getControl("btnok");
        btn_Ok.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button button = (Button) evt.getSource();

        if ("btnok".equals(button.getKey())) {
            String filterFeedbackConclusion = (String) this.getModel().getValue("filterfeedbackconclusion");
            //筛选结论是否有效
            boolean hasType = ResumeFilterConclusionEnum.checkType(filterFeedbackConclusion);
            //筛选结论没有填写
            if (HRStringUtils.isEmpty(filterFeedbackConclusion) || !hasType) {
                //请反馈筛选结论
                this.getView().showTipNotification(ResManager.loadKDString("请反馈筛选结论", "ResumeFilterDoFeedBackPlugin_0", "tsc-tsrbs-formplugin", new Object[0]));
            } else {
                String filterOpinion = (String) this.getModel().getValue("filteropinion");
                //状态值为 “3” 已反馈
                String filterFeedbackStatus = "3";
                // Copying the shared constant map keeps the puts below from changing it. The three
                // keys set afterwards override any defaults with the same name.
                Map<String, String> feedBackMap = new HashMap<>(ResumeFilterConstants.DOFEEDBACK_RESULTMAP);
                feedBackMap.put("filterfeedbackconclusion", filterFeedbackConclusion);
                feedBackMap.put("filteropinion", filterOpinion);
                feedBackMap.put("filterfeedbackstatus", filterFeedbackStatus);
                //返回父页面
                this.getView().returnDataToParent(feedBackMap);
                // The popup closes only after a valid conclusion; an invalid one leaves it open
                // for correction.
                this.getView().close();
            }
        }
    }
}
