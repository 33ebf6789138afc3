/*
 * Counts the hire approval bills behind the current user's pending entry. It builds one filter on
 * submitter, the three statuses and optional submit-time bounds. The result is the length of an
 * id-only query.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import java.sql.Timestamp;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 录用审批的领域服务。
 */
public class HireApprovalDomainService {

    /**
     * 我的待办录用审批数：当前用户提交的、暂存/已提交/审批中（G、B、D）的录用审批单；
     * 给了时间（yyyy-MM-dd HH:mm:ss）时限定提交时间，同首页打开的录用审批列表。
     */
    public static Object getHireApprovalData(String startTime, String endTime) {
        QFilter filter = new QFilter("submitor", "=", TSCRequestContext.getUserId())
                .and(new QFilter("billstatus", "in", new String[] {"G", "B", "D"}));
        if (HRStringUtils.isNotEmpty(startTime)) {
            // Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.f] form and throws
            // IllegalArgumentException otherwise; a null or empty bound is skipped, so either end
            // can stay open.
            filter.and(new QFilter("submittime", ">=", Timestamp.valueOf(startTime)));
        }
        if (HRStringUtils.isNotEmpty(endTime)) {
            filter.and(new QFilter("submittime", "<=", Timestamp.valueOf(endTime)));
        }
        // All matching ids are fetched and counted, and the boxed int is returned as Object.
        return new HRBaseServiceHelper("tsirm_hireapprovalsg").queryOriginalArray("id", new QFilter[] {filter}).length;
    }
}
