package kd.sdk.tsc.tsirm.extpoint.appfile;

import java.util.List;

/**
 * 变更阶段状态扩展：过滤候选人可变更到的招聘阶段与状态。
 */
public interface IChangeStageStatusService {

    /**
     * 不可变更到的阶段 id。
     *
     * @param appFileIds 应聘档案 id
     * @return 被过滤的阶段 id
     */
    List<String> filterStage(List<String> appFileIds);

    /**
     * 该阶段下不可变更到的状态 id。
     *
     * @param appFileIds 应聘档案 id
     * @param stageId 阶段 id
     * @return 被过滤的状态 id
     */
    List<String> filterStatus(List<String> appFileIds, String stageId);
}
