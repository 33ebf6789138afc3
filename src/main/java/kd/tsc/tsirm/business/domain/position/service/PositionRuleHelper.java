/*
 * Validates and toggles the resume-distribution rules of one position, and checks keyword overlap
 * before a rule is saved. setStatus runs checkStatus first, writes only when that check succeeds,
 * and returns the same check result. checkStatus and saveCheck both read the rules through
 * listByPosition. Enabling also requires the position's management record to have at least one
 * mailbox row, found through PositionManageServiceHelper.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.common.vo.BizResult;

/**
 * 职位的简历分配（归档）规则（tsirm_positionrule：职位 positionid、关键词 keyword（以“、”分隔，简历须同时包含）、
 * 分配方式 distrimode、启用状态 enable（1 启用、0 禁用））。
 */
public class PositionRuleHelper {

    /**
     * 规则已是禁用状态
     */
    public static final Integer STATUS_HAS_DISABLED_CODE = 2001;

    /**
     * 规则已是启用状态
     */
    public static final Integer STATUS_HAS_ENABLED_CODE = 2002;

    /**
     * 职位还没有简历收取邮箱
     */
    public static final Integer NO_EMAIL_CODE = 2003;

    /**
     * Returned together with success TRUE by checkStatus and saveCheck.
     */
    private static final Integer SUCCESS_CODE = 200;

    /**
     * Returned when the position has no rules at all.
     */
    private static final Integer NO_RULE_CODE = 2004;

    private static final String POSITION_RULE = "tsirm_positionrule";

    /**
     * 把职位的规则都设为启用（1）或禁用（0）：没有规则、已都是该状态、启用时职位管理信息中没有收取邮箱则不改。
     */
    public BizResult<String> setStatus(Long positionId, String status) {
        // Because the check runs before any write, no rule is changed when any check fails.
        BizResult<String> check = checkStatus(positionId, status);
        if (!check.getSuccess()) {
            return check;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(POSITION_RULE);
        for (DynamicObject rule : listByPosition(positionId)) {
            // Rules already in the target state are skipped, so each differing rule gets its own
            // updateOne call. For example, rules with enable 1, 0, 1 and status 1 update only the
            // second rule.
            if (!status.equals(rule.getString("enable"))) {
                rule.set("enable", status);
                helper.updateOne(rule);
            }
        }
        return check;
    }

    /**
     * 能否把职位的规则都设为该状态（不改），结果同 setStatus。
     */
    public BizResult<String> checkStatus(Long positionId, String status) {
        DynamicObject[] rules = listByPosition(positionId);
        if (rules.length == 0) {
            return new BizResult<>(Boolean.FALSE, NO_RULE_CODE, null);
        }
        // States are compared as strings. A rule whose enable is null never equals the status, so
        // it counts as still needing the change.
        if (Arrays.stream(rules).allMatch(rule -> status.equals(rule.getString("enable")))) {
            return new BizResult<>(Boolean.FALSE, "1".equals(status) ? STATUS_HAS_ENABLED_CODE : STATUS_HAS_DISABLED_CODE, null);
        }
        // The mailbox check runs only when enabling, and only after the other checks, so disabling
        // never depends on the management record.
        if ("1".equals(status) && !hasMailbox(positionId)) {
            return new BizResult<>(Boolean.FALSE, NO_EMAIL_CODE, null);
        }
        return new BizResult<>(Boolean.TRUE, SUCCESS_CODE, null);
    }

    /**
     * 职位的规则，按创建顺序。
     */
    public DynamicObject[] listByPosition(Long positionId) {
        return new HRBaseServiceHelper(POSITION_RULE).query("id,positionid,keyword,distrimode,enable,issyspreset",
                new QFilter[] {new QFilter("positionid", "=", positionId)});
    }

    /**
     * 规则保存前与职位同一分配方式的其他规则比较关键词：相同为 KEYWORD_REPEAT_CODE，已有条件覆盖当前条件为 KEYWORD_INCLUDE_CODE，
     * 当前条件覆盖已有条件为 KEYWORD_INCLUDED_CODE（数据为已有条件的关键词）。
     */
    public BizResult<String> saveCheck(Long ruleId, String distriMode, String keyword, Long positionId) {
        if (HRStringUtils.isEmpty(keyword)) {
            // An empty keyword skips the comparison and passes.
            return new BizResult<>(Boolean.TRUE, SUCCESS_CODE, null);
        }
        // Splitting on 、 into a set makes order and repeats irrelevant, so "a、b" and "b、a、b" count
        // as the same condition.
        Set<String> current = new HashSet<>(Arrays.asList(keyword.split("、")));
        for (DynamicObject rule : listByPosition(positionId)) {
            // The rule being edited is skipped by id, and rules with a different distribution mode
            // never conflict. When ruleId is null, no rule is skipped by id.
            if (Objects.equals(rule.getLong("id"), ruleId) || !Objects.equals(rule.getString("distrimode"), distriMode)) {
                continue;
            }
            String existingKeyword = rule.getString("keyword");
            Set<String> existing = new HashSet<>(Arrays.asList(existingKeyword.split("、")));
            // The checks run in this order and stop at the first conflicting rule: equal sets,
            // then current containing existing, then existing containing current. For example,
            // current {a,b} against existing {a} gives KEYWORD_INCLUDE_CODE, against {a,b,c} gives
            // KEYWORD_INCLUDED_CODE, and against {a,c} passes.
            if (existing.equals(current)) {
                return new BizResult<>(Boolean.FALSE, PositionResumeRuleHelper.KEYWORD_REPEAT_CODE, existingKeyword);
            }
            if (current.containsAll(existing)) {
                return new BizResult<>(Boolean.FALSE, PositionResumeRuleHelper.KEYWORD_INCLUDE_CODE, existingKeyword);
            }
            if (existing.containsAll(current)) {
                return new BizResult<>(Boolean.FALSE, PositionResumeRuleHelper.KEYWORD_INCLUDED_CODE, existingKeyword);
            }
        }
        return new BizResult<>(Boolean.TRUE, SUCCESS_CODE, null);
    }

    /**
     * 职位管理信息中是否有简历收取邮箱（分录 entryentity）。
     */
    private static boolean hasMailbox(Long positionId) {
        DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(positionId);
        // A missing management record, or one with an empty entryentity, counts as having no
        // mailbox.
        return manageInfo != null && !manageInfo.getDynamicObjectCollection("entryentity").isEmpty();
    }
}
