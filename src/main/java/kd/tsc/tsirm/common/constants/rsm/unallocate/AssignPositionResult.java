/*
 * Immutable result of one failed position assignment: the application resume id and the reason
 * text, both final and set only by the constructor.
 */
package kd.tsc.tsirm.common.constants.rsm.unallocate;

/**
 * 分配职位失败的一条结果：应聘简历与原因。
 */
public class AssignPositionResult {

    private final Long rsmId;
    private final String message;

    public AssignPositionResult(Long rsmId, String message) {
        this.rsmId = rsmId;
        this.message = message;
    }

    public Long getRsmID() {
        return rsmId;
    }

    public String getMessage() {
        return message;
    }
}
