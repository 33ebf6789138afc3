/*
 * A plain mutable holder for one assignment rule: a mode text, a keyword and a position id, all
 * null until set.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.entity;

/**
 * 简历分配规则：分配方式、关键词、职位。
 */
public class RsmAssignRuleDto {

    /**
     * The mode is kept as free text, and nothing here restricts its values.
     */
    private String distributedMode;
    private String keyword;
    private Long positionId;

    public String getDistributedMode() {
        return distributedMode;
    }

    public void setDistributedMode(String distributedMode) {
        this.distributedMode = distributedMode;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }
}
