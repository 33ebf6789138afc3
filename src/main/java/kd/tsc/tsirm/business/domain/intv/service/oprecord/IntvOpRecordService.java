/*
 * Builds localized operation-record texts for interview events and publishes each one as a
 * single-record message through OprecordMQ. The events are a candidate accepting, a candidate
 * refusing with reasons, each submitted evaluation, and the overall result. Every public method
 * formats its text with ResManager.loadKDString and String.format, then calls send. send fills the
 * record fields shared by all events against the application on entity "tsirm_appfilemdl". The
 * class keeps no state, so callers use the one instance from getInstance.
 */
package kd.tsc.tsirm.business.domain.intv.service.oprecord;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.tsc.tsirm.business.domain.intv.service.IntervEvalHelper;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 面试的操作记录。
 */
public class IntvOpRecordService {

    private static final IntvOpRecordService INSTANCE = new IntvOpRecordService();

    public static IntvOpRecordService getInstance() {
        return INSTANCE;
    }

    /**
     * 记录候选人答复参加面试。
     */
    public void replyAcceptOR(DynamicObject application, String intvTitle) {
        String text = String.format(ResManager.loadKDString("候选人%s答复参加面试“%s”。", "IntvOpRecordService_0",
                "tsc-tsirm-business"), application.getString("name"), intvTitle);
        send(application, OpDefEnum.TSIRM_INTV_REPLY_ACCEPT, text, application.getString("name"));
    }

    /**
     * 记录候选人答复不参加面试，附拒绝原因与具体原因。
     */
    public void replyRefuseOR(DynamicObject application, DynamicObjectCollection refuseReasons, String refusalCause,
            String intvTitle, IFormView view) {
        // IntervEvalHelper.joinReasons merges the selected refusal reasons with the free-text
        // cause, and the joined text fills the third %s of the template.
        String text = String.format(ResManager.loadKDString("候选人%s答复不参加面试“%s”，原因：%s。", "IntvOpRecordService_1",
                "tsc-tsirm-business"), application.getString("name"), intvTitle, IntervEvalHelper.joinReasons(refuseReasons, refusalCause));
        send(application, OpDefEnum.TSIRM_INTV_REPLY_REFUSE, text, application.getString("name"));
    }

    /**
     * 记录面试官提交面试评价，每条评价一条记录。
     */
    public void intvOp(List<DynamicObject> intvEvls) {
        // An empty list sends nothing; each evaluation is recorded separately, so three
        // evaluations produce three records.
        for (DynamicObject intvEvl : intvEvls) {
            DynamicObject application = intvEvl.getDynamicObject("application");
            DynamicObject interviewer = intvEvl.getDynamicObject("interviewer");
            String text = String.format(ResManager.loadKDString("面试官%s提交了面试评价。", "IntvOpRecordService_2",
                    "tsc-tsirm-business"), interviewer == null ? "" : interviewer.getString("name"));
            // Unlike the reply records, the operator name here is the logged-in user, not the
            // candidate.
            send(application, OpDefEnum.TSIRM_INTV_EVALUATE, text, RequestContext.get().getUserName());
        }
    }

    /**
     * 记录面试的总评价结果。
     */
    public void autoPathOR(DynamicObject application, String status, String intvTitle) {
        String text = String.format(ResManager.loadKDString("面试“%s”的评价结果为%s。", "IntvOpRecordService_3",
                "tsc-tsirm-business"), intvTitle, status);
        send(application, OpDefEnum.TSIRM_INTV_RESULT, text, RequestContext.get().getUserName());
    }

    /**
     * 操作人名称：候选人的答复页无登录用户，记候选人；其他记当前用户。
     */
    private static void send(DynamicObject application, OpDefEnum opDef, String text, String operatorName) {
        OprecordMessageModel record = new OprecordMessageModel();
        // Each record gets a freshly generated long id, so repeated events on the same application
        // stay distinct.
        record.setModelId(ID.genLongId());
        // The operator id is always the current request user, even when operatorName carries the
        // candidate's name.
        record.setOperator(RequestContext.get().getCurrUserId());
        record.setOperatorname(operatorName);
        record.setBizobjname(application.getString("name"));
        record.setBizentry("tsirm_appfilemdl");
        record.setBizobj(application.getLong("id"));
        record.setOpnumber(opDef.getCode());
        record.setOptime(new Date());
        record.setOprtext(text);
        // Each call publishes exactly one record, wrapped in a one-element list.
        OprecordMQ.sendOpRecordChangeMessage(Collections.singletonList(record));
    }
}
