/*
 * Records a "resume filter feedback" operation for the application files behind a list of
 * screening tasks. The recording itself is delegated to AppFileOpRecordService, with a localized
 * operator label.
 */
package kd.tsc.tsirm.business.domain.operate.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 简历筛选的操作记录。
 */
public class AppfileOpRecordService {

    private static final AppfileOpRecordService INSTANCE = new AppfileOpRecordService();

    public static AppfileOpRecordService getInstance() {
        return INSTANCE;
    }

    /** 为每个已反馈任务的档案记一条“筛选反馈”。 */
    public void addResumeFilterFeedback(List<DynamicObject> tasks) {
        // An empty task list returns early without calling the record service.
        if (tasks.isEmpty()) {
            return;
        }
        // Takes one id per task in list order, so two tasks on the same file pass that file's id
        // twice.
        List<Long> appFileIds = tasks.stream().map(task -> task.getLong("appfile.id")).collect(Collectors.toList());
        AppFileOpRecordService.getInstance().sendOpRecord(ResManager.loadKDString("筛选人", "AppfileOpRecordService_0",
                "tsc-tsirm-business"), OpDefEnum.TSIRM_RESUME_FILTER_FEEDBACK, appFileIds, null);
    }
}
