/*
 * Finds the application file, then lists the delivery records of the standard resume linked to it,
 * with the named fields, newest apply time first.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 投递记录查询。
 */
public class RDeliveryHelper {

    /**
     * 应聘档案的候选人（标准简历）的各条投递记录，新的在前。
     */
    public static DynamicObject[] getDeliveryListByAppFileId(Long appFileId) {
        DynamicObject appFile = new HRBaseServiceHelper("tsirm_appfilemdl").queryOne(appFileId);
        if (appFile == null) {
            // A missing file gives an empty array rather than null.
            return new DynamicObject[0];
        }
        // Deliveries are matched on the file's stdrsm, so every file that shares that standard
        // resume sees the same records.
        return new HRBaseServiceHelper("tsirm_srrdelivery").query(
            "id,applytime,deliveryper,recruchnlmedia,appmthd,resacqmthd,recruchnlnm,isfiledisplay",
            new QFilter[] {new QFilter("stdrsm", "=", appFile.getLong("stdrsm"))}, "applytime desc");
    }
}
