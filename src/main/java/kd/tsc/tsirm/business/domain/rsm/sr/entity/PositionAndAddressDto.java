/*
 * A plain mutable holder for a resume's id and number together with a position's name and id and
 * an address id. Every field starts null, and each getter returns exactly what was last set.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.entity;

/**
 * 待分配简历的职位名称、工作地，用于分配职位。
 */
public class PositionAndAddressDto {

    /**
     * The resume is held both by its Long id and by its number text.
     */
    private Long rsmID;
    private String rsmNumber;
    private String positionName;
    /**
     * The address is held only by id; the position is held by id and also by name.
     */
    private Long addressId;
    private Long positionId;

    public Long getRsmID() {
        return rsmID;
    }

    public void setRsmID(Long rsmID) {
        this.rsmID = rsmID;
    }

    public String getRsmNumber() {
        return rsmNumber;
    }

    public void setRsmNumber(String rsmNumber) {
        this.rsmNumber = rsmNumber;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public Long getAddressId() {
        return addressId;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }
}
