package kd.tsc.tsirm.business.domain.position.service;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘职位管理信息（tsirm_positionmanage）的保存与页面。
 */
public class PositionManageService {

    private static final PositionManageService INSTANCE = new PositionManageService();

    public static PositionManageService getInstance() {
        return INSTANCE;
    }

    /**
     * 保存职位管理信息，返回保存后（已有 id）的记录。
     */
    public static DynamicObject[] savePositionManageInfo(DynamicObject[] manageInfos) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_positionmanage");
        for (DynamicObject manageInfo : manageInfos) {
            helper.saveOne(manageInfo);
        }
        return manageInfos;
    }

    /**
     * 在 view 的容器 targetKey 中打开职位管理页面 formId：manageInfoId 为空时为新数据；
     * 子页面 id 记入 view 的页面缓存，键为 formId。
     */
    public void openPositionManagePage(String formId, String targetKey, IFormView view, BillOperationStatus billStatus,
            OperationStatus status, Long manageInfoId, Map<String, Object> customParams) {
        PositionBillService.getInstance().openPositionPage(formId, targetKey, view, billStatus, status, manageInfoId, customParams);
    }
}
