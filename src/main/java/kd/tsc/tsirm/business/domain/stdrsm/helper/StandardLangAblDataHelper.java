/*
 * Fetches one language-ability row of a standard resume from tsirm_stdlangabl by primary key,
 * using a new helper per call.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历的语言能力（tsirm_stdlangabl）。
 */
public class StandardLangAblDataHelper {

    /**
     * 按 id 取语言能力，没有时为 null。
     */
    public static DynamicObject findStdEduExp(long id) {
        return new HRBaseServiceHelper("tsirm_stdlangabl").queryOne(id);
    }
}
