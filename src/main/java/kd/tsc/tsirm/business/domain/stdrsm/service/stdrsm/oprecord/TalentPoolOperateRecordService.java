/*
 * Builds operation-log messages for talent-pool actions on candidates and hands each batch to
 * OprecordMQ in a single call. reserveOpRecord logs the reserve rows a save accepted.
 * removeTalentPoolOp logs every candidate and pool pair, using pools that removePrePrivateTalPoo
 * can read. Every message is made by record, which stamps the current user, a freshly generated id
 * and the current time.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.orm.query.QFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.id.ID;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

/**
 * 人才库操作的操作记录。
 */
public class TalentPoolOperateRecordService {

    /**
     * Stateless singleton; user details are read from the request context on each call.
     */
    private static final TalentPoolOperateRecordService INSTANCE = new TalentPoolOperateRecordService();

    public static TalentPoolOperateRecordService getInstance() {
        return INSTANCE;
    }

    /**
     * 为保存成功的每条储备记录写一条“储备到人才库”的操作记录。
     */
    public void reserveOpRecord(DynamicObject[] reserves, OperationResult result) {
        String userName = RequestContext.get().getUserName();
        List<OprecordMessageModel> records = new ArrayList<>(reserves.length);
        for (DynamicObject reserve : reserves) {
            // Rows the save did not accept are skipped, so the log lists only reserves whose
            // primary key is among the result's success ids.
            if (!result.getSuccessPkIds().contains(reserve.getPkValue())) {
                continue;
            }
            // Both references must be loaded objects, because their fullname and name are read for
            // the message text.
            DynamicObject candidate = reserve.getDynamicObject("stdrsm");
            DynamicObject talentPool = reserve.getDynamicObject("talentpool");
            records.add(record(candidate, userName, "storetotalentpool", String.format(ResManager.loadKDString(
                    "%s将候选人%s储备到人才库“%s”。", "TalentPoolOperateRecordService_0", "tsc-tsirm-business"),
                    userName, candidate.getString("fullname"), talentPool.getString("name"))));
        }
        // One send covers the whole batch and is made even when no reserve succeeded.
        OprecordMQ.sendOpRecordChangeMessage(records);
    }

    /**
     * 将要移出候选人的人才库（含名称）。
     */
    public DynamicObject[] removePrePrivateTalPoo(List<Long> talentPoolIds) {
        // Returns only id and name; name is the one pool field removeTalentPoolOp reads.
        return new HRBaseServiceHelper("tsirm_talentpool").queryOriginalArray("id,name", new QFilter[] {new QFilter("id", "in", talentPoolIds)});
    }

    /**
     * 为每个候选人与人才库写一条“移出人才库”的操作记录。
     */
    public void removeTalentPoolOp(List<Long> candidateIds, DynamicObject[] talentPools) {
        String userName = RequestContext.get().getUserName();
        List<OprecordMessageModel> records = new ArrayList<>();
        // One record per found candidate per pool: 2 candidates and 3 pools give 6 records, and
        // ids with no resume row produce none.
        for (DynamicObject candidate : new HRBaseServiceHelper("tsirm_stdrsm").queryOriginalArray("id,fullname",
                new QFilter[] {new QFilter("id", "in", candidateIds)})) {
            for (DynamicObject talentPool : talentPools) {
                records.add(record(candidate, userName, "removefromtalentpool", String.format(ResManager.loadKDString(
                        "%s将候选人%s移出人才库“%s”。", "TalentPoolOperateRecordService_1", "tsc-tsirm-business"),
                        userName, candidate.getString("fullname"), talentPool.getString("name"))));
            }
        }
        OprecordMQ.sendOpRecordChangeMessage(records);
    }

    /** 候选人的一条操作记录，操作人为当前用户。 */
    private static OprecordMessageModel record(DynamicObject candidate, String userName, String opNumber, String text) {
        OprecordMessageModel record = new OprecordMessageModel();
        // Each record gets its own generated id.
        record.setModelId(ID.genLongId());
        record.setOperator(RequestContext.get().getCurrUserId());
        record.setOperatorname(userName);
        // The candidate's name is stored as the business object name and its id as the object,
        // always against tsirm_stdrsm.
        record.setBizobjname(candidate.getString("fullname"));
        record.setBizentry("tsirm_stdrsm");
        record.setBizobj(candidate.getLong("id"));
        record.setOpnumber(opNumber);
        record.setOptime(new Date());
        record.setOprtext(text);
        return record;
    }
}
