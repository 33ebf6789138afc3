/*
 * Carries the inputs of one employee résumé delivery: a fixed user and delivery type, plus
 * position, advert and résumé ids. Only the résumé id can change after construction.
 */
package kd.sdk.tsc.tsirm.extpoint.cv;

/**
 * 员工简历投递的参数：员工（用户）、职位、广告、简历与投递类型。
 */
public class DeliveryParam {

    private final Long userId;
    private Long positionId;
    private Long advertId;
    private Long cvId;
    private final EmpDeliveryTypeEnum deliveryType;

    /**
     * Full form, for deliveries that name a position, an advert and a résumé.
     */
    public DeliveryParam(Long userId, Long positionId, Long advertId, Long cvId, EmpDeliveryTypeEnum deliveryType) {
        this.userId = userId;
        this.positionId = positionId;
        this.advertId = advertId;
        this.cvId = cvId;
        this.deliveryType = deliveryType;
    }

    /**
     * Short form: the position, advert and résumé ids stay null, and setCvId can fill in the
     * résumé id later.
     */
    public DeliveryParam(EmpDeliveryTypeEnum deliveryType, Long userId) {
        this.deliveryType = deliveryType;
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public Long getAdvertId() {
        return advertId;
    }

    public Long getCvId() {
        return cvId;
    }

    public void setCvId(Long cvId) {
        this.cvId = cvId;
    }

    public EmpDeliveryTypeEnum getDeliveryType() {
        return deliveryType;
    }
}
