/*
 * Saves a resume's work-experience rows through RsmHelper.saveExpList, then removes the page-cache
 * entry kept under the entity name; a failed save leaves the cached rows.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;

/**
 * 应聘简历的工作经历（tsirm_srrsmworkexp）。
 */
public class RsmWorkExpHelper {

    /**
     * 保存简历的工作经历：新增的与改过的记录写入库中，并清掉页面缓存中的暂存记录。
     */
    public static void saveRsmWorkExp(List<DynamicObject> exps, Long rsmId, IPageCache pageCache) {
        RsmHelper.saveExpList("tsirm_srrsmworkexp", exps, rsmId);
        pageCache.remove("tsirm_srrsmworkexp");
    }
}
