/*
 * An HRBaseServiceHelper bound to "tsirm_operationmanage". Because the constructor is private, the
 * only instance is the one held by the Singleton enum constant.
 */
package kd.tsc.tsirm.business.domain.operationmanage.helper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 内部应聘台账（tsirm_operationmanage）的数据服务。
 */
public class OperationManageServiceHelper extends HRBaseServiceHelper {

    private OperationManageServiceHelper() {
        super("tsirm_operationmanage");
    }

    /**
     * 单例。
     */
    public enum Singleton {
        INSTANCE;

        /**
         * Created once with the enum constant and reused by every getInstance call.
         */
        private final OperationManageServiceHelper instance = new OperationManageServiceHelper();

        public OperationManageServiceHelper getInstance() {
            return instance;
        }
    }
}
