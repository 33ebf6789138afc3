/*
 * Saves position management records (tsirm_positionmanage) and drives the management form. It
 * opens the form through PositionBillService, fills a default recruitment category, and picks a
 * recruitment process when the category or reason changes. It also copies the saved record's id
 * and owners onto the position. setPositionManageToPosition finds the management record by
 * position id, so that record must be saved first, for example through savePositionManageInfo.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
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
        // Each record is saved with its own saveOne call. The input array itself is returned
        // rather than a reloaded copy, and an empty array saves nothing.
        for (DynamicObject manageInfo : manageInfos) {
            helper.saveOne(manageInfo);
        }
        return manageInfos;
    }

    /**
     * 在 view 的容器 targetKey 中以新数据打开职位管理页面 formId；子页面 id 记入 view 的页面缓存，键为 formId。
     */
    public void openPositionManagePage(String formId, String targetKey, IFormView view, Map<String, Object> customParams) {
        // Delegates with ADDNEW as both bill and form status and a null record id, so the page
        // opens with no existing record.
        openPositionManagePage(formId, targetKey, view, BillOperationStatus.ADDNEW, OperationStatus.ADDNEW, null, customParams);
    }

    /**
     * 职位没有招聘类别时，取默认的招聘类别（hbss_recrutyp 中 isdefault 的类别）。
     */
    public void setDefaultRecCategory(IFormView view) {
        // A category that is already chosen is kept, so running this again does not overwrite the
        // user's choice.
        if (view.getModel().getValue("reccategory") != null) {
            return;
        }
        // If several categories are flagged as default, queryOne decides which one is taken. If
        // none is flagged, the field stays empty.
        DynamicObject category = new HRBaseServiceHelper("hbss_recrutyp").queryOne("id",
                new QFilter[] {new QFilter("isdefault", "=", Boolean.TRUE)});
        if (category != null) {
            view.getModel().setValue("reccategory", category.getPkValue());
        }
    }

    /**
     * 招聘类别或招聘事由变化时，管理信息页面的招聘流程取该类别（与事由）的招聘流程；没有时不变。
     */
    public void recCategoryChanged(Long recCategoryId, Long recSceneId, IFormView manageView, IDataModel positionModel) {
        if (recCategoryId == null) {
            return;
        }
        QFilter filter = new QFilter("reccategory", "=", recCategoryId);
        // With a reason, a process must match that reason or have no reason at all. For example,
        // category 5 with reason 9 accepts processes with reccategory 5 and recruscene either 9 or
        // empty. Without a reason, any process of the category matches.
        if (recSceneId != null) {
            filter.and(new QFilter("recruscene", "=", recSceneId).or(new QFilter("recruscene", "is null", null)));
        }
        DynamicObject process = new HRBaseServiceHelper("tsrbd_rqmtproc").queryOne("id", new QFilter[] {filter});
        if (process != null) {
            manageView.getModel().setValue("recruproc", process.getPkValue());
        }
    }

    /**
     * 把职位的管理信息（及其负责人）记到职位上。
     */
    public void setPositionManageToPosition(Long positionId) {
        DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(positionId);
        if (manageInfo == null) {
            return;
        }
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper("tsirm_position");
        // The position must exist, because the result is used without a null check.
        DynamicObject position = positionHelper.queryOne(positionId);
        position.set("manageinfo", manageInfo.getPkValue());
        // The owners are copied as the raw value read from the management record, keeping the
        // position's owners in step with it.
        position.set("posprin", manageInfo.get("posprin"));
        positionHelper.updateOne(position);
    }

    /**
     * 在 view 的容器 targetKey 中打开职位管理页面 formId：manageInfoId 为空时为新数据；
     * 子页面 id 记入 view 的页面缓存，键为 formId。
     */
    public void openPositionManagePage(String formId, String targetKey, IFormView view, BillOperationStatus billStatus,
            OperationStatus status, Long manageInfoId, Map<String, Object> customParams) {
        // Building the page and keeping the page cache are both handled by
        // PositionBillService.openPositionPage.
        PositionBillService.getInstance().openPositionPage(formId, targetKey, view, billStatus, status, manageInfoId, customParams);
    }
}
