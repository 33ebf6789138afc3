/*
 * Hands out one shared anonymous subclass of AbstractEmpCVService, created once when the class is
 * initialized.
 */
package kd.tsc.tsirm.business.domain.pc.factory;

import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;

/**
 * 个人中心服务的取得。
 */
public class PCServiceFactory {

    private static final AbstractEmpCVService EMP_CV_SERVICE = new AbstractEmpCVService() {
    };

    /**
     * 员工简历服务。
     */
    public static AbstractEmpCVService getEmpCVService() {
        return EMP_CV_SERVICE;
    }
}
