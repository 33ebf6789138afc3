/*
 * Reads delivery records from "tsirm_empdelivery" by resume id or ids, newest first by delivtime.
 * The lists come from Arrays.asList, so they are fixed-size.
 */
package kd.tsc.tsirm.business.domain.pc.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 员工简历的投递记录（tsirm_empdelivery）。
 */
public class EmpDeliveryHelper {

    /**
     * 该简历的投递记录，按投递时间从近到远。
     */
    public static List<DynamicObject> getDeliveryRecords(Long cvId) {
        // Loads a smaller field set than the multi-resume variant.
        return Arrays.asList(new HRBaseServiceHelper("tsirm_empdelivery").queryOriginalArray("id,delivcv,position,advert,delivtime",
                new QFilter[] {new QFilter("delivcv", "=", cvId)}, "delivtime desc"));
    }

    /**
     * 这些简历的投递记录（整行），按投递时间从近到远。
     */
    public static List<DynamicObject> getDeliveryRecords(List<Long> cvIds) {
        return Arrays.asList(new HRBaseServiceHelper("tsirm_empdelivery").query("id,delivcv,delivcv.fullname,position,advert,appfile,delivtime,delivtype",
                new QFilter[] {new QFilter("delivcv", "in", cvIds)}, "delivtime desc"));
    }

    /**
     * 这些简历对该广告最近的一条投递记录（整行），没有时为 null。
     */
    public static DynamicObject getLatestDeliveryRecordByAdvertId(List<Long> cvIds, Long advertId) {
        DynamicObject[] records = new HRBaseServiceHelper("tsirm_empdelivery").query("id,appfile",
                new QFilter[] {new QFilter("delivcv", "in", cvIds), new QFilter("advert", "=", advertId)}, "delivtime desc");
        // The array is sorted newest first, so element 0 is the latest record across all the given
        // resumes.
        return records.length == 0 ? null : records[0];
    }
}
