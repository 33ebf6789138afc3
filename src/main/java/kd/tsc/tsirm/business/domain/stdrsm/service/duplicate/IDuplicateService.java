/*
 * Maintains suspected-duplicate pairs and merges one resume into another. A pair may be stored in
 * either direction, so removal matches both orders. A merge moves the blacklist record when
 * needed, points application files at the target, drops every suspect row that names the merged
 * resume, and finally sets its mid.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.duplicate;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistDataHelper;
import kd.tsc.tsrbd.common.enums.BlackListSourceEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 疑似重复标准简历的服务：疑似关系记在 tsirm_stdrsmsimilar（stdrsm、similar）。
 */
public class IDuplicateService implements DuplicateService {

    private static final HRBaseServiceHelper SIMILAR_HELPER = new HRBaseServiceHelper("tsirm_stdrsmsimilar");

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    /**
     * entityNumber 为调用方所处理的实体。
     */
    public IDuplicateService(String entityNumber) {
    }

    @Override
    public void unSuspectStdRsm(long stdRsmId, long similarId) {
        // Deletes the row in both orders, for example (3, 8) and (8, 3), since either order may
        // have been stored.
        SIMILAR_HELPER.deleteByFilter(new QFilter[] {pair(stdRsmId, similarId)});
    }

    /**
     * 合并：被合并的简历以 mergeTo 为主简历（mid），它的应聘档案转到 mergeTo，它的疑似关系不再保留；
     * 只有被合并的简历在黑名单时，黑名单记录转到 mergeTo，mergeTo 也进入黑名单。
     */
    @Override
    public void mergeStdRsm(DynamicObject mergeFrom, DynamicObject mergeTo) {
        long fromId = mergeFrom.getLong("id");
        long toId = mergeTo.getLong("id");
        String black = ResumeHisDataStatusEnum.BLACK_LIST.getStatus();
        // When both resumes are blacklisted, or only mergeTo is, the blacklist is not touched.
        if (black.equals(mergeFrom.getString("datastatus")) && !black.equals(mergeTo.getString("datastatus"))) {
            // Requires a blacklist record for fromId. The record is moved, not copied, and marked
            // with the merge source and the current user as modifier.
            DynamicObject blacklist = BlacklistDataHelper.loadSingle(fromId);
            blacklist.set("stdrsm", toId);
            blacklist.set("addsource", BlackListSourceEnum.MERGE.getSource());
            blacklist.set("modifier", RequestContext.get().getCurrUserId());
            blacklist.set("modifytime", new Date());
            new HRBaseServiceHelper("tsirm_blacklist").updateOne(blacklist);
            mergeTo.set("datastatus", black);
            STD_RSM_HELPER.updateOne(mergeTo);
        }
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfilemdl");
        for (DynamicObject appFile : appFileHelper.query("id,stdrsm", new QFilter[] {new QFilter("stdrsm", "=", fromId)})) {
            // Each file is reloaded in full by id and then updated with its new owner.
            DynamicObject row = appFileHelper.loadSingle(appFile.getLong("id"));
            row.set("stdrsm", toId);
            appFileHelper.updateOne(row);
        }
        SIMILAR_HELPER.deleteByFilter(new QFilter[] {new QFilter("stdrsm", "=", fromId).or(new QFilter("similar", "=", fromId))});
        // mid is set last, after the dependent records have moved; it names mergeTo as the main
        // resume, which StdRsmServiceHelper.getStdRsmByMid follows.
        mergeFrom.set("mid", toId);
        STD_RSM_HELPER.updateOne(mergeFrom);
    }

    private static QFilter pair(long stdRsmId, long similarId) {
        return new QFilter("stdrsm", "=", stdRsmId).and(new QFilter("similar", "=", similarId))
                .or(new QFilter("stdrsm", "=", similarId).and(new QFilter("similar", "=", stdRsmId)));
    }
}
