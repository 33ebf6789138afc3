/*
 * Saves count test application files on one position, one save call each, through a helper bound
 * to tsirm_appfilemdl; each file gets a generated name, the position id and file status A, and as
 * a Runnable the job can be handed to a thread or executor.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 生成测试候选人：在一个职位上生成 count 个流程中的应聘档案（tsirm_appfilemdl）。
 */
public class GenerateCandidateJob implements Runnable {

    private final int count;

    private final String positionId;

    public GenerateCandidateJob(int count, String positionId) {
        this.count = count;
        this.positionId = positionId;
    }

    @Override
    public void run() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfilemdl");
        // positionId is trimmed and parsed once, before the loop; a null or non-numeric id throws
        // before anything is saved.
        long position = Long.parseLong(positionId.trim());
        // A count of zero or less saves nothing; names follow 测试候选人<position>-<i>, e.g. position
        // 1001 and i = 2 give 测试候选人1001-2.
        for (int i = 0; i < count; i++) {
            DynamicObject appFile = helper.generateEmptyDynamicObject();
            appFile.set("name", "测试候选人" + position + "-" + i);
            appFile.set("position", position);
            appFile.set("filestatus", "A");
            helper.saveOne(appFile);
        }
    }
}
