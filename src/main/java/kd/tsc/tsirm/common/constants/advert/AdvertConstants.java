/*
 * Recruitment advert constants. The notice text is a method, so it is loaded as localized text
 * each time it is called.
 */
package kd.tsc.tsirm.common.constants.advert;

import kd.bos.dataentity.resource.ResManager;

/**
 * 招聘广告常量。
 */
public interface AdvertConstants {

    /**
     * 职位不在招聘中时发布广告的提示。
     */
    static String STATUS_ERROR_NOTICE() {
        return ResManager.loadKDString("职位不是招聘中状态，不能发布广告。", "AdvertConstants_0", "tsc-tsirm-common");
    }
}
