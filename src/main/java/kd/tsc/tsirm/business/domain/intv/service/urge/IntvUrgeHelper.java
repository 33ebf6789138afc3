package kd.tsc.tsirm.business.domain.intv.service.urge;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 催促面试官评价：给面试任务的面试官发消息。
 */
public class IntvUrgeHelper {

    private IntvUrgeHelper() {
    }

    /**
     * 面试进行中时给面试任务的面试官发催评价消息；不能催促时给出提示。
     */
    public static IntvUrgeResultEntity urgeIntvevl(List<Long> appFileTaskIds, DynamicObject intvTask) {
        IntvUrgeResultEntity result = new IntvUrgeResultEntity();
        DynamicObject task = appFileTaskIds.isEmpty() ? null : new HRBaseServiceHelper("tsirm_appfiletask").queryOne(appFileTaskIds.get(0));
        if (task == null || !"A".equals(task.getString("taskstatus")) || intvTask == null || intvTask.getDynamicObject("interviewer") == null) {
            result.showMessages.add(ResManager.loadKDString("面试已结束，无需催促。", "IntvUrgeHelper_0", "tsc-tsirm-business"));
            return result;
        }
        MessageInfo message = new MessageInfo();
        List<Long> receivers = new ArrayList<>(1);
        receivers.add(intvTask.getLong("interviewer.id"));
        message.setUserIds(receivers);
        message.setTitle(ResManager.loadKDString("请尽快填写面试评价", "IntvUrgeHelper_1", "tsc-tsirm-business"));
        message.setContent(String.format(ResManager.loadKDString("请尽快填写%s的面试评价。", "IntvUrgeHelper_2", "tsc-tsirm-business"),
                task.getString("application.name")));
        MessageCenterServiceHelper.sendMessage(message);
        result.setUtgeCheckRes(true);
        return result;
    }
}
