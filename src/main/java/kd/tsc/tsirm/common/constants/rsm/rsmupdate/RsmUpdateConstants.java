package kd.tsc.tsirm.common.constants.rsm.rsmupdate;

import java.util.Map;

/**
 * 候选人更新简历的常量。
 */
public class RsmUpdateConstants {

    /**
     * 更新简历页面的经历实体 → 应聘简历的经历实体。
     */
    public static final Map<String, String> RSMUPDATE_RSM = Map.of(
            "tsirm_srrsmupdateeduexp", "tsirm_srrsmeduexp",
            "tsirm_srrsmupdateworkexp", "tsirm_srrsmworkexp",
            "tsirm_srrsmupdateprjexp", "tsirm_srrsmprjexp",
            "tsirm_srrsmupdateworkrela", "tsirm_srrsmworkrela",
            "tsirm_srrsmupdatelangabl", "tsirm_srrsmlangabl");
}
