/*
 * Supports assigning pending applicant resumes to a position. It loads each resume's number,
 * position name and work place, and turns those rows into DTOs. When every selected resume names
 * the same position, it derives a keyword rule from them and can store that rule. For one resume
 * at a time, it hands the duplicate check and application-file creation to AddResumeHandleService.
 * The output of getPositionNameAndAddress feeds assignPosition, whose list feeds getRsmAssignRule.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.PositionAndAddressDto;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmAssignRuleDto;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;

/**
 * 待分配简历分配职位。
 */
public class AssignPositionHelper {

    /**
     * The class holds no fields, so this one shared instance serves every caller.
     */
    private static final AssignPositionHelper INSTANCE = new AssignPositionHelper();

    public static AssignPositionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户是否有该实体的该权限项。
     */
    public static boolean checkPermission(String appId, String entity, String permItem) {
        // The check uses the user bound to the current request context, so the answer is for
        // whoever made this call.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, entity, permItem);
    }

    /**
     * 应聘简历的编号、应聘职位名称与工作地。
     */
    public DynamicObject[] getPositionNameAndAddress(List<Long> rsmIds) {
        // Only the four named fields are read. Ids that match no resume are simply absent, so the
        // array can be shorter than rsmIds.
        return new HRBaseServiceHelper("tsirm_srrsm").queryOriginalArray("id,number,recruposi,workplace",
            new QFilter[] {new QFilter("id", "in", rsmIds)});
    }

    /**
     * 转为分配用的 dto。
     */
    public List<PositionAndAddressDto> assignPosition(DynamicObject[] rsms) {
        // One DTO is made per row, in input order; an empty array gives an empty list.
        List<PositionAndAddressDto> result = new ArrayList<>(rsms.length);
        for (DynamicObject rsm : rsms) {
            PositionAndAddressDto dto = new PositionAndAddressDto();
            dto.setRsmID(rsm.getLong("id"));
            dto.setRsmNumber(rsm.getString("number"));
            dto.setPositionName(rsm.getString("recruposi"));
            dto.setAddressId(rsm.getLong("workplace"));
            result.add(dto);
        }
        return result;
    }

    /**
     * 所选简历同一应聘职位名称时的分配规则（按附件内容，关键词为该名称），否则为 null。
     */
    public RsmAssignRuleDto getRsmAssignRule(List<PositionAndAddressDto> rsms) {
        // The first DTO's name is the reference. Names ["Java", "Java"] yield a rule with keyword
        // "Java", while ["Java", "Go"], an empty list, or a null or empty first name yield null. A
        // null name in a later DTO also fails the match, because equals(null) is false.
        if (rsms.isEmpty() || rsms.get(0).getPositionName() == null || rsms.get(0).getPositionName().isEmpty()
            || rsms.stream().anyMatch(dto -> !rsms.get(0).getPositionName().equals(dto.getPositionName()))) {
            return null;
        }
        RsmAssignRuleDto rule = new RsmAssignRuleDto();
        // Every rule built here gets mode "2", and no position id is set, so the position stays
        // unset unless the caller sets it before insertRsmAssignRule.
        rule.setDistributedMode("2");
        rule.setKeyword(rsms.get(0).getPositionName());
        return rule;
    }

    /**
     * 记下分配规则。
     */
    public void insertRsmAssignRule(RsmAssignRuleDto rule) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_rsmassignrule");
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("distributedmode", rule.getDistributedMode());
        row.set("keyword", rule.getKeyword());
        row.set("position", rule.getPositionId());
        // The rule is stored as a new row each time; nothing here checks for an existing rule with
        // the same keyword.
        helper.saveOne(row);
    }

    /**
     * 把应聘简历分到职位：判重后生成应聘档案。
     */
    public List<SaveCandidateResult> appFileJudgmentRepetition(Long rsmId, Long positionId) {
        // The business object is built from the stored resume, and the target position is loaded
        // by id, before delegating.
        AppResumeBo resumeBo = ResumeBoHelper.getAppResumeBo(rsmId);
        DynamicObject position = new HRBaseServiceHelper("tsirm_position").queryOne(positionId);
        // When a matching contact already has an application file on the position, the result
        // comes back without success and carries that file's id. Callers must check success rather
        // than assume a file was created.
        SaveCandidateResult result = AddResumeHandleService.getInstance().assign(resumeBo, position);
        // The resume id is set here because assign does not put it on the result.
        result.setRsmId(rsmId);
        // The result is wrapped in an immutable one-element list.
        return Collections.singletonList(result);
    }
}
