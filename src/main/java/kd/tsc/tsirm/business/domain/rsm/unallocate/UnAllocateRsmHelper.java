package kd.tsc.tsirm.business.domain.rsm.unallocate;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 待分配简历：已投递、还没有分配到职位（没有应聘档案）的应聘简历。
 */
public class UnAllocateRsmHelper {

    /**
     * 待分配简历的条件：有投递记录，且不是任何应聘档案的应聘简历。
     */
    public static QFilter getUnAllocatedQFilter() {
        List<Long> allocatedRsmIds = Arrays.stream(new HRBaseServiceHelper("tsirm_appfilemdl").queryOriginalArray("appres", new QFilter[0]))
                .map(appFile -> appFile.getLong("appres"))
                .collect(Collectors.toList());
        return new QFilter("delivery", "is not null", null).and(new QFilter("id", "not in", allocatedRsmIds));
    }

    /**
     * 待分配简历的数量。
     */
    public static int getUnAllocatedRsmNum() {
        return new HRBaseServiceHelper("tsirm_srrsm").queryOriginalArray("id", new QFilter[] {getUnAllocatedQFilter()}).length;
    }
}
