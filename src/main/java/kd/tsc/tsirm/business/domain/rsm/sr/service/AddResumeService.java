/*
 * Builds unsaved delivery records from channel, application-method and acquisition-method
 * references, stamped with the current time and user. It also recounts a position's candidates
 * from its application files.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 添加简历：投递记录与职位候选人数。
 */
public class AddResumeService {

    /**
     * 新的投递记录（未保存）：渠道媒体、应聘方式、简历获取方式、渠道名，投递人为当前用户。
     */
    public static DynamicObject generateDeliveryDt(DynamicObject recruchnlMedia, DynamicObject appMthd, DynamicObject resacqMthd,
        DynamicObject recruchnlnm) {
        // Any row argument may be null; idOf maps it to a null id, so that field is left empty.
        return generateDeliveryDt(idOf(recruchnlMedia), idOf(appMthd), idOf(resacqMthd), idOf(recruchnlnm));
    }

    /**
     * 新的投递记录（未保存），各项为 id。
     */
    public static DynamicObject generateDeliveryDt(Long recruchnlMediaId, Long appMthdId, Long resacqMthdId, Long recruchnlnmId) {
        DynamicObject delivery = new HRBaseServiceHelper("tsirm_srrdelivery").generateEmptyDynamicObject();
        delivery.set("recruchnlmedia", recruchnlMediaId);
        delivery.set("appmthd", appMthdId);
        delivery.set("resacqmthd", resacqMthdId);
        delivery.set("recruchnlnm", recruchnlnmId);
        // Apply time and deliverer come from the moment and the user of this call, not from the
        // arguments.
        delivery.set("applytime", new Date());
        delivery.set("deliveryper", TSCRequestContext.getUserId());
        return delivery;
    }

    /**
     * 按职位的应聘档案数更新职位的候选人数。
     */
    public static void updatePositionCandidateNumber(DynamicObject position) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_position");
        DynamicObject stored = helper.queryOne(position.getLong("id"));
        // The count is rebuilt from all application files now linked to the position, not
        // incremented; three files give candidatenum 3. The position is reloaded, so the update
        // writes this count over the stored data.
        stored.set("candidatenum", new HRBaseServiceHelper("tsirm_appfilemdl").queryOriginalArray("id",
            new QFilter[] {new QFilter("position", "=", position.getLong("id"))}).length);
        helper.updateOne(stored);
    }

    private static Long idOf(DynamicObject row) {
        return row == null ? null : row.getLong("id");
    }
}
