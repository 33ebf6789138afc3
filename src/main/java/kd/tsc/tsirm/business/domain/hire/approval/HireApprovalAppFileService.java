/*
 * Builds operation-log messages for hire approval bills and sends them in one batch through
 * OprecordMQ. The shorter overloads pass defaults (no supplement map, no edit record) to the
 * five-argument one. That method walks the bills and builds each message with record. record fills
 * a message from the current request context (user id and name) and either the candidate's
 * application file or the bill itself. getOpName supplies the localized verb used in the log text.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 录用审批单的操作记录。
 */
public class HireApprovalAppFileService {

    /**
     * Resource project passed to every localized string lookup in this class.
     */
    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * 为每张单据写一条当前用户做了该操作的记录；onAppFile 为 true 时记在单据的候选人档案上，否则记在单据上。
     */
    public static void approvalOpRecord(DynamicObject[] approvals, OpDefEnum opDef, boolean onAppFile) {
        approvalOpRecord(approvals, opDef, null, onAppFile, false);
    }

    /**
     * 同上，单据在 supplementMap（单据 id 到关键字段变更说明）中有说明时附在记录文本后。
     */
    public static void approvalOpRecord(DynamicObject[] approvals, OpDefEnum opDef, Map<Long, String> supplementMap, boolean onAppFile) {
        approvalOpRecord(approvals, opDef, supplementMap, onAppFile, false);
    }

    /**
     * 同上；haveEdit 为 true 时（提交前改了关键字段）先写一条带变更说明的编辑记录，再写该操作的记录。
     */
    public static void approvalOpRecord(DynamicObject[] approvals, OpDefEnum opDef, Map<Long, String> supplementMap, boolean onAppFile,
            boolean haveEdit) {
        // A bill yields one or two records, so the capacity is only a starting size.
        List<OprecordMessageModel> records = new ArrayList<>(approvals.length);
        for (DynamicObject approval : approvals) {
            // The supplement is looked up by the bill's id; a null map and a missing key both mean
            // no extra text.
            String supplement = supplementMap == null ? null : supplementMap.get(approval.getLong("id"));
            if (haveEdit) {
                records.add(record(approval, OpDefEnum.TSIRM_EDIT_EMPLOY_APPFORM, supplement, onAppFile));
                // The change text goes on the edit record only, so it is not repeated on the
                // operation record that follows; with haveEdit, bill 5 with supplement X gives an
                // edit record ending in X and a plain record for opDef.
                supplement = null;
            }
            records.add(record(approval, opDef, supplement, onAppFile));
        }
        // All records for all bills are sent in a single call after the loop.
        OprecordMQ.sendOpRecordChangeMessage(records);
    }

    /**
     * The application file is read whatever the target is, because the log text names the
     * candidate even when the record is attached to the bill.
     */
    private static OprecordMessageModel record(DynamicObject approval, OpDefEnum opDef, String supplement, boolean onAppFile) {
        String userName = RequestContext.get().getUserName();
        DynamicObject appFile = approval.getDynamicObject("appfile");
        OprecordMessageModel record = new OprecordMessageModel();
        // Each message gets a freshly generated long id.
        record.setModelId(ID.genLongId());
        record.setOperator(RequestContext.get().getCurrUserId());
        record.setOperatorname(userName);
        // The target entity, id and display name decide where the record is filed: the file's id
        // and candidate name, or the bill's id and bill number.
        if (onAppFile) {
            record.setBizentry("tsirm_appfilemdl");
            record.setBizobj(appFile.getLong("id"));
            record.setBizobjname(appFile.getString("name"));
        } else {
            record.setBizentry("tsirm_hireapprovalsg");
            record.setBizobj(approval.getLong("id"));
            record.setBizobjname(approval.getString("billno"));
        }
        record.setOpnumber(opDef.getCode());
        record.setOptime(new Date());
        // Arguments fill user, candidate, bill number and verb in that order, e.g. user A,
        // candidate B, bill HA001 and submit give A对候选人B的录用审批单HA001进行了“提交”。
        String oprText = ResManager.loadKDString("%1$s对候选人%2$s的录用审批单%3$s进行了“%4$s”。", "HireApprovalAppFileService_0", PROJECT,
                userName, appFile.getString("name"), approval.getString("billno"), getOpName(opDef));
        // The supplement comes after the first sentence's full stop and gets its own, so the text
        // reads as two sentences.
        record.setOprtext(supplement == null ? oprText : oprText + supplement + "。");
        return record;
    }

    /**
     * Seven operations map to localized verbs; any other operation shows its raw code in the log
     * text.
     */
    private static String getOpName(OpDefEnum opDef) {
        switch (opDef) {
            case TSIRM_EDIT_EMPLOY_APPFORM:
                return ResManager.loadKDString("编辑", "HireApprovalAppFileService_1", PROJECT);
            case TSIRM_HIRE_APPROVAL:
                return ResManager.loadKDString("提交", "HireApprovalAppFileService_2", PROJECT);
            case TSIRM_SUB_EFF_EMP_APPFORM:
                return ResManager.loadKDString("提交并生效", "HireApprovalAppFileService_3", PROJECT);
            case TSIRM_REVOKE_EMPLOY_APPFORM:
                return ResManager.loadKDString("撤回", "HireApprovalAppFileService_4", PROJECT);
            case TSIRM_ABANDON_EMP_APPFORM:
                return ResManager.loadKDString("废弃", "HireApprovalAppFileService_5", PROJECT);
            case TSIRM_EXT_EMP_APPFORM:
                return ResManager.loadKDString("引出", "HireApprovalAppFileService_6", PROJECT);
            case TSIRM_DELETE_EMP_APPFORM:
                return ResManager.loadKDString("删除", "HireApprovalAppFileService_7", PROJECT);
            default:
                return opDef.getCode();
        }
    }
}
