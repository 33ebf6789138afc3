package kd.tsc.tsirm.business.domain.position.service;

import com.google.common.collect.ImmutableList;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;

/**
 * 职位数据的查询。
 */
public class PositionDataHelper {

    /**
     * 当前用户能否查看该职位：职位在其行政组织、组织与密级的权限范围内，或当前用户是职位负责人。
     */
    public static boolean hasPositionPerm(Long positionId) {
        QFilter permFilter = PositionPermService.getInstance(null).getHavePermPositionQFilter();
        QFilter deliveryFilter = PositionPermService.getInstance(ImmutableList.of(PositionPermEnum.DELIVERY)).getHavePermPositionQFilter();
        return isPositionIn(positionId, permFilter) || isPositionIn(positionId, deliveryFilter);
    }

    private static boolean isPositionIn(Long positionId, QFilter permFilter) {
        QFilter filter = new QFilter("id", "=", positionId);
        if (permFilter != null) {
            filter.and(permFilter);
        }
        return new HRBaseServiceHelper("tsirm_position").queryOriginalArray("id", new QFilter[] {filter}).length > 0;
    }
}
