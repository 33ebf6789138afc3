package kd.tsc.tsirm.business.domain.rsm.common.mservice;

import kd.tsc.tsirm.business.domain.appfile.form.AppFileHeaderService;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;

/**
 * 简历页面使用的应聘档案服务。
 */
public class AppFileMService {

    /**
     * 应聘档案页面的头部服务。
     */
    public static HeaderService getAppFileHeaderService(String pageType) {
        return new AppFileHeaderService();
    }
}
