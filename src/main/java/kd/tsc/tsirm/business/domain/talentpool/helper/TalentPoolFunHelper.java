/*
 * Static queries over reserve rows in tsirm_reservere through one shared helper. They find which
 * candidates have no reserve, which reserve rows or pools belong to given pools or candidates, and
 * a candidate's number and name.
 */
package kd.tsc.tsirm.business.domain.talentpool.helper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库功能的查询：储备记录、候选人所在人才库与候选人信息。
 */
public class TalentPoolFunHelper {

    private static final HRBaseServiceHelper RESERVE_HELPER = new HRBaseServiceHelper("tsirm_reservere");

    /**
     * 这些候选人中已不在任何人才库中的。
     */
    public static List<Long> queryCandidateReserve(List<Long> candidateIds) {
        // A set so that each reserved candidate id counts once, with LinkedHashSet keeping the
        // order first seen.
        Set<Long> reserved = new LinkedHashSet<>();
        for (DynamicObject reserve : RESERVE_HELPER.queryOriginalArray("stdrsm", new QFilter[] {new QFilter("stdrsm", "in", candidateIds)})) {
            reserved.add(reserve.getLong("stdrsm"));
        }
        List<Long> unReserved = new ArrayList<>(candidateIds);
        // removeAll drops every copy of a reserved id and the rest keep their input order, so
        // [1,2,2,3] with 2 reserved gives [1,3].
        unReserved.removeAll(reserved);
        return unReserved;
    }

    /**
     * 这些人才库中的储备记录。
     */
    public static DynamicObject[] queryReserveDtArrays(List<Long> talentPoolIds) {
        return RESERVE_HELPER.query("id,talentpool,stdrsm", new QFilter[] {new QFilter("talentpool", "in", talentPoolIds)});
    }

    /**
     * 这些候选人在这些人才库中的储备记录。
     */
    public static DynamicObject[] queryReserveDtArrays(List<Long> talentPoolIds, List<Long> candidateIds) {
        return RESERVE_HELPER.query("id,talentpool,stdrsm", new QFilter[] {new QFilter("talentpool", "in", talentPoolIds),
            new QFilter("stdrsm", "in", candidateIds)});
    }

    /**
     * 这些候选人所在的人才库。
     */
    public static Set<Long> queryTalentPoolIds(List<Long> candidateIds) {
        // Each pool appears once, however many of the candidates it holds.
        Set<Long> talentPoolIds = new LinkedHashSet<>();
        for (DynamicObject reserve : RESERVE_HELPER.queryOriginalArray("talentpool", new QFilter[] {new QFilter("stdrsm", "in", candidateIds)})) {
            talentPoolIds.add(reserve.getLong("talentpool"));
        }
        return talentPoolIds;
    }

    /**
     * 候选人的编号与姓名，没有时为 null。
     */
    public static DynamicObject queryCandidateNumber(String candidateId) {
        // candidateId must be a numeric string, because Long.valueOf throws otherwise.
        return new HRBaseServiceHelper("tsirm_stdrsm").queryOne("id,number,fullname", Long.valueOf(candidateId));
    }
}
