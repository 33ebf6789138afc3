/*
 * Reports whether a position has a saved portrait and answers the portrait page's two operations.
 * Both methods return a BizResult with one of the status codes above, and data carries the
 * portrait JSON only for the portrait-button operation. The editing state is read from the
 * distributed cache and is never written here.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.cache.CacheFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.position.service.enums.PosPortraitOperateEnum;

/**
 * 职位画像：职位是否已有画像（tsirm_posportrait），画像页面的操作。画像页面的状态记在分布式缓存 portrait_status_职位id 中
 * （view 展示、edit 编辑）。
 */
public class PosPortraitHelper {

    /**
     * 操作成功
     */
    private static final Integer CODE_SUCCESS = 200;

    /**
     * 职位已有画像
     */
    public static final Integer CODE_HAVE_PORTRAIT = 201;

    /**
     * 职位还没有画像
     */
    private static final Integer CODE_NO_PORTRAIT = 204;

    /**
     * 画像正在编辑，须先保存画像
     */
    public static final Integer CODE_SAVE_PORTRAIT_FIRST = 409;

    /**
     * 职位是否已有画像：CODE_HAVE_PORTRAIT 或 CODE_NO_PORTRAIT。
     */
    public BizResult<String> getPortraitStatus(Long positionId) {
        // A row counts only when its portrait field is not null, so rows for the position with no
        // portrait mean no portrait.
        boolean hasPortrait = new HRBaseServiceHelper("tsirm_posportrait").queryOriginalArray("id",
                new QFilter[] {new QFilter("position", "=", positionId), new QFilter("portrait", "is not null", null)}).length > 0;
        return new BizResult<>(Boolean.TRUE, hasPortrait ? CODE_HAVE_PORTRAIT : CODE_NO_PORTRAIT, null);
    }

    /**
     * 画像的操作：保存职位时画像还在编辑则为 CODE_SAVE_PORTRAIT_FIRST；点击画像按钮时按职位信息取画像（数据为画像 JSON）。
     */
    public BizResult<String> operate(Long positionId, String positionInfo, PosPortraitOperateEnum operate) {
        // The button operation builds the portrait from the position info passed in and uses
        // neither positionId nor the cache.
        if (operate == PosPortraitOperateEnum.POS_PORTRAIT_BTN) {
            String portrait = PositionLabelServiceHelper.getInstance().getLabelByPositionInfo(positionInfo).toJSONString();
            return new BizResult<>(Boolean.TRUE, CODE_SUCCESS, portrait);
        }
        String status = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().get("portrait_status_" + positionId);
        // Every other operation only checks the cached state: "edit" blocks with 409 and success
        // false, while a missing or different value passes.
        return "edit".equals(status) ? new BizResult<>(Boolean.FALSE, CODE_SAVE_PORTRAIT_FIRST, null)
                : new BizResult<>(Boolean.TRUE, CODE_SUCCESS, null);
    }
}
