/*
 * Counter object passed through batch assignment; assignData advances it once per assigned row.
 */
package kd.tsc.tsirm.common.entity;

/**
 * 批量安排面试的分组参数：逐行安排时延续的分组序号。
 */
public class IntvGroupParam {

    private int groupIndex;

    public IntvGroupParam(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * 下一个分组序号（从 1 起）。
     */
    public int nextGroupIndex() {
        // Pre-increments, so a counter built with 0 returns 1, then 2.
        return ++groupIndex;
    }
}
