/*
 * Static operations behind the talent list's buttons. saveAppFile turns candidate and position
 * pairs into application files after checkRecommend rules out blacklisted or already-applied
 * pairs, and reports the outcome as a TalentPoolFallMessage. saveReserveRecord builds unsaved
 * reserve rows for new pairs in pools that still exist; saveOneReserveRecord,
 * saveCandidate2UnClassFy and transferTalentPool save them one at a time. removeReserveRecord
 * deletes matching rows. The show methods turn counts from these steps into notification texts,
 * where totals are products of pool and candidate counts.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 人才列表的功能：储备到人才库、移出人才库、推荐到职位。
 */
public class TalentListFunService {

    private static final String PROJECT = "tsc-tsirm-business";

    private static final String ENTITY_RESERVE = "tsirm_reservere";

    /**
     * 把人才推荐到职位：为每个人才与职位生成流程中的应聘档案；人才在黑名单中或已应聘该职位时不生成。
     */
    public static TalentPoolFallMessage saveAppFile(List<Long> candidateIds, List<Long> positionIds) {
        // Candidates and positions are read once up front; ids with no row drop out of both the
        // loop and the total.
        HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfilemdl");
        DynamicObject[] candidates = new HRBaseServiceHelper("tsirm_stdrsm").query("id,fullname,phone,email,datastatus", new QFilter[] {new QFilter("id", "in", candidateIds)});
        DynamicObject[] positions = new HRBaseServiceHelper("tsirm_position").query("id,name,createorg", new QFilter[] {new QFilter("id", "in", positionIds)});
        List<String> errors = new ArrayList<>();
        int success = 0;
        for (DynamicObject candidate : candidates) {
            for (DynamicObject position : positions) {
                // Every candidate and position pair is checked and saved on its own, so a rejected
                // pair does not stop the rest.
                String error = checkRecommend(appFileHelper, candidate, position);
                if (error != null) {
                    errors.add(error);
                    continue;
                }
                DynamicObject appFile = appFileHelper.generateEmptyDynamicObject();
                appFile.set("name", candidate.getString("fullname"));
                appFile.set("phone", candidate.getString("phone"));
                appFile.set("email", candidate.getString("email"));
                appFile.set("stdrsm", candidate.getLong("id"));
                appFile.set("position", position.getLong("id"));
                appFile.set("createorg", position.getLong("createorg"));
                appFile.set("filestatus", "A");
                appFile.set("creator", RequestContext.get().getCurrUserId());
                appFile.set("createtime", new Date());
                // Each file is saved individually with status A, the status checkRecommend looks
                // for, and the pair counts as a success once saveOne returns.
                appFileHelper.saveOne(appFile);
                success++;
            }
        }
        // The total counts found rows: 2 candidates and 3 positions give 6, and with one candidate
        // blacklisted there are 3 errors and 3 successes.
        int total = candidates.length * positions.length;
        // No errors means the success text is shown, even when nothing was found and the total is
        // 0.
        if (errors.isEmpty()) {
            return new TalentPoolFallMessage(true, ResManager.loadKDString("推荐成功。", "TalentListFunService_0", PROJECT), "");
        }
        // A single failed pair shows its own reason as the title, with no detail list.
        if (total == 1) {
            return new TalentPoolFallMessage(false, errors.get(0), "");
        }
        String title = String.format(ResManager.loadKDString("共推荐%s条，成功%s条，失败%s条。", "TalentListFunService_1", PROJECT),
                total, success, errors.size());
        return new TalentPoolFallMessage(false, title, String.join("\n", errors));
    }

    private static String checkRecommend(HRBaseServiceHelper appFileHelper, DynamicObject candidate, DynamicObject position) {
        // The blacklist check comes first, so a blacklisted candidate gets this reason even when
        // already applied.
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(candidate.getString("datastatus"))) {
            return String.format(ResManager.loadKDString("%s在黑名单中，不能推荐到职位。", "TalentListFunService_2", PROJECT),
                    candidate.getString("fullname"));
        }
        // An existing file with status A for the same candidate and position blocks a new one;
        // files with any other status do not.
        QFilter applied = new QFilter("stdrsm", "=", candidate.getLong("id")).and(new QFilter("position", "=", position.getLong("id")))
                .and(new QFilter("filestatus", "=", "A"));
        if (appFileHelper.queryOne(new QFilter[] {applied}) != null) {
            return String.format(ResManager.loadKDString("%s已在职位“%s”的招聘流程中。", "TalentListFunService_3", PROJECT),
                    candidate.getString("fullname"), position.getString("name"));
        }
        return null;
    }

    /**
     * 储备记录：每个仍存在的人才库与每个人才一条，人才已在该库中的不再储备；记录尚未保存。
     */
    public static DynamicObject[] saveReserveRecord(List<Long> talentPoolIds, List<Long> candidateIds) {
        HRBaseServiceHelper reserveHelper = new HRBaseServiceHelper(ENTITY_RESERVE);
        Set<String> reserved = new HashSet<>();
        for (DynamicObject reserve : reserveHelper.queryOriginalArray("talentpool,stdrsm", new QFilter[] {
            new QFilter("talentpool", "in", talentPoolIds), new QFilter("stdrsm", "in", candidateIds)})) {
            // Pairs are keyed as "pool/candidate" text, such as "10/20", so the lookup below
            // matches on both ids together.
            reserved.add(reserve.getLong("talentpool") + "/" + reserve.getLong("stdrsm"));
        }
        List<Long> existingPools = new ArrayList<>(talentPoolIds);
        // Pools returned by getNotExistsIds are removed from the list, so no rows are built for
        // them.
        existingPools.removeAll(TalentPoolMgtHelper.getInstance().getNotExistsIds(talentPoolIds));
        List<DynamicObject> reserves = new ArrayList<>();
        Date now = new Date();
        for (Long talentPoolId : existingPools) {
            for (Long candidateId : candidateIds) {
                // Pairs already stored are skipped, but duplicates within the input lists are not,
                // because the set holds only stored pairs.
                if (reserved.contains(talentPoolId + "/" + candidateId)) {
                    continue;
                }
                DynamicObject reserve = reserveHelper.generateEmptyDynamicObject();
                reserve.set("talentpool", talentPoolId);
                reserve.set("stdrsm", candidateId);
                reserve.set("reserveper", RequestContext.get().getCurrUserId());
                // All rows from one call share the same reserve time and reserving user.
                reserve.set("reservetime", now);
                reserves.add(reserve);
            }
        }
        // Nothing is saved here; callers persist the rows.
        return reserves.toArray(new DynamicObject[0]);
    }

    /**
     * 移出人才库：删除这些人才在这些人才库中的储备记录，返回删除的记录。
     */
    public static DynamicObject[] removeReserveRecord(List<Long> talentPoolIds, List<Long> candidateIds) {
        HRBaseServiceHelper reserveHelper = new HRBaseServiceHelper(ENTITY_RESERVE);
        QFilter[] filters = {new QFilter("talentpool", "in", talentPoolIds), new QFilter("stdrsm", "in", candidateIds)};
        // The matching rows are read before the delete so the caller can count them, and the
        // delete runs only when some exist.
        DynamicObject[] removed = reserveHelper.query("id", filters);
        if (removed.length > 0) {
            reserveHelper.deleteByFilter(filters);
        }
        return removed;
    }

    /**
     * 储备或移出人才库的结果提示。
     */
    public static void showPageNotification(IFormView view, boolean success, String operateKey) {
        // Any operateKey other than savetalent is treated as removal.
        boolean save = "savetalent".equals(operateKey);
        if (success) {
            view.showSuccessNotification(save ? ResManager.loadKDString("储备成功。", "TalentListFunService_4", PROJECT)
                    : ResManager.loadKDString("移出成功。", "TalentListFunService_5", PROJECT));
        } else {
            view.showErrorNotification(save ? ResManager.loadKDString("储备失败。", "TalentListFunService_6", PROJECT)
                    : ResManager.loadKDString("移出失败。", "TalentListFunService_7", PROJECT));
        }
    }

    /**
     * 储备结果的汇总：titleMsg 为总数、成功数与失败数，errorMsgTotal 为各条失败原因（人才库已删除、保存失败）。
     */
    public static Map<String, String> showReserveRecordMessageTalentPool(DynamicObject[] reserves, OperationResult result,
            List<Long> talentPoolIds, List<Long> notExistsIds, List<Long> candidateIds) {
        Map<String, String> message = new HashMap<>(2);
        // The total is every requested pair, so 3 pools and 2 candidates give 6.
        int total = talentPoolIds.size() * candidateIds.size();
        List<String> errors = new ArrayList<>();
        if (!notExistsIds.isEmpty()) {
            errors.add(String.format(ResManager.loadKDString("%s个所选人才库已被删除。", "TalentListFunService_8", PROJECT),
                    notExistsIds.size()));
        }
        // Detail lines come from all error and validation infos, while the failed count below uses
        // the validation error count.
        errors.addAll(result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList()));
        // Each deleted pool fails once per candidate, so 1 deleted pool plus 1 validation error
        // out of 6 gives 3 failed and 3 succeeded. Pairs not saved for any other reason, such as
        // being skipped as already reserved, are counted as successes.
        int failed = notExistsIds.size() * candidateIds.size() + result.getValidateResult().errorSize();
        message.put("titleMsg", String.format(ResManager.loadKDString("共储备%s条，成功%s条，失败%s条。", "TalentListFunService_9", PROJECT),
                total, total - failed, failed));
        message.put("errorMsgTotal", String.join("\n", errors));
        return message;
    }

    /**
     * 标准简历是否在黑名单中（数据状态为黑名单）。
     */
    public static Boolean isStdRsmBlackList(Long stdRsmId) {
        DynamicObject stdRsm = new HRBaseServiceHelper("tsirm_stdrsm").queryOne(stdRsmId);
        return stdRsm != null && ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(stdRsm.getString("datastatus"));
    }

    /**
     * 以逗号分隔的 id 文本（如“1, 2”）转为 id 列表。
     */
    public static List<Long> stringToLongList(String ids) {
        List<Long> list = new ArrayList<>();
        // Blank pieces are skipped, so "1,,2" gives [1,2]; ids must not be null, and each
        // non-blank piece must parse as a long.
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(Long.valueOf(id.trim()));
            }
        }
        return list;
    }

    /**
     * 移出人才库时被忽略的记录数：候选人本不在该人才库中的。
     */
    public static int getRemoveTalentPoolNum(List<Long> talentPoolIds, List<Long> candidateIds) {
        int reserved = new HRBaseServiceHelper(ENTITY_RESERVE).queryOriginalArray("id", new QFilter[] {
            new QFilter("talentpool", "in", talentPoolIds), new QFilter("stdrsm", "in", candidateIds)}).length;
        // Ignored pairs are requested pairs with no reserve row, so 2 pools and 3 candidates with
        // 4 rows give 2.
        return talentPoolIds.size() * candidateIds.size() - reserved;
    }

    /**
     * 移出结果的汇总：titleMsg 为总数、成功数、忽略数与失败数，errorMsgTotal 为失败原因（人才库已删除）。
     */
    public static Map<String, String> showRemoveTalentPoolMessage(DynamicObject[] removed, List<Long> notExistsIds, List<Long> candidateIds,
            int totalCount, int removeIgnoreNum) {
        Map<String, String> message = new HashMap<>(2);
        // Failed is whatever is neither removed nor ignored, so 6 total, 3 removed and 2 ignored
        // give 1.
        int failed = totalCount - removed.length - removeIgnoreNum;
        message.put("titleMsg", String.format(ResManager.loadKDString("共移出%s条，成功%s条，忽略%s条，失败%s条。", "TalentListFunService_10", PROJECT),
                totalCount, removed.length, removeIgnoreNum, failed));
        message.put("errorMsgTotal", notExistsIds.isEmpty() ? "" : String.format(ResManager.loadKDString("%s个所选人才库已被删除。",
                "TalentListFunService_8", PROJECT), notExistsIds.size()));
        return message;
    }

    /**
     * 把候选人储备到该人才库（已在库中时不再储备）。
     */
    public static void saveOneReserveRecord(Long stdRsmId, Long talentPoolId) {
        HRBaseServiceHelper reserveHelper = new HRBaseServiceHelper(ENTITY_RESERVE);
        // Goes through saveReserveRecord, so nothing is saved when the pool no longer exists or
        // the candidate is already in it.
        for (DynamicObject reserve : saveReserveRecord(List.of(talentPoolId), List.of(stdRsmId))) {
            reserveHelper.saveOne(reserve);
        }
    }

    /**
     * 不在任何人才库中的候选人储备到待分配人才库。
     */
    public static void saveCandidate2UnClassFy(List<Long> candidateIds, Long allocatedTalentPoolId) {
        // Each candidate gets its own query and save.
        candidateIds.forEach(candidateId -> saveOneReserveRecord(candidateId, allocatedTalentPoolId));
    }

    /**
     * 候选人所在的人才库。
     */
    public static List<Long> getReserveByCandidateId(List<Long> candidateIds) {
        // distinct keeps each pool once, in the order first seen.
        return Arrays.stream(new HRBaseServiceHelper(ENTITY_RESERVE).queryOriginalArray("talentpool",
                new QFilter[] {new QFilter("stdrsm", "in", candidateIds)})).map(reserve -> reserve.getLong("talentpool")).distinct()
                .collect(Collectors.toList());
    }

    /**
     * 转移人才库：候选人从原人才库移到新人才库，并提示结果。
     */
    public static void transferTalentPool(List<Long> candidateIds, List<Long> oldTalentPoolIds, List<Long> talentPoolIds, IFormView view) {
        HRBaseServiceHelper reserveHelper = new HRBaseServiceHelper(ENTITY_RESERVE);
        // New reserve rows are saved one by one before the old rows are removed.
        DynamicObject[] reserves = saveReserveRecord(talentPoolIds, candidateIds);
        for (DynamicObject reserve : reserves) {
            reserveHelper.saveOne(reserve);
        }
        removeReserveRecord(oldTalentPoolIds, candidateIds);
        // The notice is shown once both steps have returned.
        view.showSuccessNotification(ResManager.loadKDString("转移成功。", "TalentListFunService_11", PROJECT));
    }
}
