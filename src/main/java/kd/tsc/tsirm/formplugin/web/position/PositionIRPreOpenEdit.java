/*
 * Edit-form plugin that checks, before the form opens, that the current user has the screening or
 * interview task it was opened from. preOpenForm reads the fromView and taskId custom parameters
 * and cancels opening with a localized message unless the matching task exists. After data
 * binding, three controls are hidden: a flex panel and two tabs.
 */
package kd.tsc.tsirm.formplugin.web.position;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.position.service.PositionIRPreOpenFormHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * description: 面试任务、筛选任务 form plugin
 */
public class PositionIRPreOpenEdit extends HRDataBaseEdit {

    private static final String AUDTIRECORD_TAB = "audtirecord";
    private static final String CHANNELADVERT_TAB = "channeladverttab";
    private static final String JOB_REC_PRO_FLEX = "flexpanelap4";

    /**
     * 在此事件中校验筛选任务或面试任务是否存在
     * @param event 参数
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        Map<String, Object> customParamMap = event.getFormShowParameter().getCustomParams();
        String fromView = (String) customParamMap.get("fromView");
        // The cast needs the parameter stored as a Long; another numeric type such as Integer
        // throws ClassCastException.
        Long taskId = (Long) customParamMap.get("taskId");

        // Opening is cancelled when fromView is empty, taskId is null or 0, or fromView is neither
        // "intv" nor "resumeFilter". Only a known view whose helper confirms the task lets the
        // form open.
        if (!StringUtils.isEmpty(fromView) && !Objects.isNull(taskId) && 0L != taskId) {
            if ("intv".equals(fromView)) {
                if (!PositionIRPreOpenFormHelper.isCurrentUserIntvTaskExists(taskId)) {
                    event.setCancelMessage(ResManager.loadKDString("用户无面试任务。",
                            "PositionIRPreOpenEdit_1", "tsc-tsirm-formplugin", new Object[0]));
                    event.setCancel(true);
                }
            } else if ("resumeFilter".equals(fromView)) {
                if (!PositionIRPreOpenFormHelper.isCurrentUserResumeFilterExists(taskId)) {
                    event.setCancelMessage(ResManager.loadKDString("用户无筛选任务。",
                            "PositionIRPreOpenEdit_0", "tsc-tsirm-formplugin", new Object[0]));
                    event.setCancel(true);
                }
            } else {
                event.setCancelMessage(ResManager.loadKDString("用户无筛选或面试任务。",
                        "PositionIRPreOpenEdit_2", "tsc-tsirm-formplugin", new Object[0]));
                event.setCancel(true);
            }
        } else {
            event.setCancelMessage(ResManager.loadKDString("用户无筛选或面试任务。",
                    "PositionIRPreOpenEdit_2", "tsc-tsirm-formplugin", new Object[0]));
            event.setCancel(true);
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        // Hidden on every bind, whatever the task source, so these controls never show in this
        // form.
        this.getView().setVisible(Boolean.FALSE, JOB_REC_PRO_FLEX, AUDTIRECORD_TAB, CHANNELADVERT_TAB);
    }
}
