// Stand-in for the base-data application's resume-adding result texts.
package kd.tsc.tsrbd.common.constants.rsm;

import kd.bos.dataentity.resource.ResManager;

public class ResumeConstants {

    public static final String RESULT_SUCCESS = ResManager.loadKDString("解析成功", "ResumeConstants_0", "tsc-tsrbd-common");
    public static final String RESULTSUCCESS = ResManager.loadKDString("添加成功", "ResumeConstants_1", "tsc-tsrbd-common");
    public static final String RESULT_SUCCESS_BLACK_LIST = ResManager.loadKDString("添加成功（黑名单）", "ResumeConstants_2", "tsc-tsrbd-common");
    public static final String RESULTFAIL = ResManager.loadKDString("添加失败", "ResumeConstants_3", "tsc-tsrbd-common");
    public static final String RESULT_NOTFULL = ResManager.loadKDString("信息不完整", "ResumeConstants_4", "tsc-tsrbd-common");
}
