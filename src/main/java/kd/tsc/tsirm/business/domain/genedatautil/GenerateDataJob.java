/*
 * Saves one test position record in tsirm_position for each index from from to to-1, one save call
 * each, with number TEST<i> and name 测试职位<i>; as a Runnable it can be handed to a thread or
 * executor.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 生成测试职位：序号 from 到 to-1 各一个职位（tsirm_position）。
 */
public class GenerateDataJob implements Runnable {

    private final int from;

    private final int to;

    public GenerateDataJob(int from, int to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_position");
        // from = 0 and to = 3 give TEST0, TEST1 and TEST2; from >= to saves nothing.
        for (int i = from; i < to; i++) {
            DynamicObject position = helper.generateEmptyDynamicObject();
            position.set("number", "TEST" + i);
            position.set("name", "测试职位" + i);
            helper.saveOne(position);
        }
    }
}
