/*
 * Saves a resume's language-ability rows through RsmHelper.saveExpList, then removes the
 * page-cache entry kept under the entity name; a failed save leaves the cache in place.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;

/**
 * 应聘简历的语言能力（tsirm_srrsmlangabl）。
 */
public class RsmLangAblHelper {

    /**
     * 保存简历的语言能力：新增的与改过的记录写入库中，并清掉页面缓存中的暂存记录。
     */
    public static void saveRsmLangAbl(List<DynamicObject> exps, Long rsmId, IPageCache pageCache) {
        RsmHelper.saveExpList("tsirm_srrsmlangabl", exps, rsmId);
        pageCache.remove("tsirm_srrsmlangabl");
    }
}
