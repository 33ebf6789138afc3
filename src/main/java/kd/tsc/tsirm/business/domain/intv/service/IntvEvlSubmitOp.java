/*
 * Rewrites the answer rows of each submitted evaluation once the operation's transaction ends. For
 * each evaluation, all existing tsirm_intvevlans rows are deleted first. Then one row is saved for
 * each simple answer and for each checked option, and the answer helper sets the evaluation,
 * questionnaire, dimension and question ids on it. Finally the evaluation time is stamped and the
 * evaluation is updated. The label data is read once, so every evaluation in the batch gets the
 * same answers.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试评价的提交（submit）：按操作参数 customlabeldata 的 data（评价页的各维度与题目，选中的选项 checked、评语 subComment、
 * 简答 subAnswer）重写该评价的答题行（tsirm_intvevlans，评价页按其回显），并记下评价时间。
 */
public class IntvEvlSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    @SuppressWarnings("unchecked")
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // The customlabeldata option must hold JSON. Gson parses objects as maps and arrays as
        // lists, which the casts below depend on.
        Map<String, Object> labelData = new Gson().fromJson(getOption().getVariableValue("customlabeldata"), Map.class);
        // A missing data key gives no dimensions; old answers are then still deleted, and only the
        // time is set.
        List<Map<String, Object>> dimensions = (List<Map<String, Object>>) labelData.getOrDefault("data", List.of());
        HRBaseServiceHelper answers = new HRBaseServiceHelper("tsirm_intvevlans");
        for (DynamicObject evl : e.getDataEntities()) {
            // Deleting before inserting means a resubmission replaces the earlier answers instead
            // of adding duplicates.
            answers.deleteByFilter(new QFilter("intvevl", "=", evl.getPkValue()).toArray());
            for (Map<String, Object> dimension : dimensions) {
                for (Map<String, Object> question : (List<Map<String, Object>>) dimension.get("content")) {
                    // A simpleAnswer question gets exactly one row, with the text answer and no
                    // option or comment.
                    if ("simpleAnswer".equals(question.get("type"))) {
                        DynamicObject answer = answer(answers, evl, dimension, question);
                        answer.set("subanswer", question.get("subAnswer"));
                        answers.saveOne(answer);
                        continue;
                    }
                    for (Map<String, Object> option : (List<Map<String, Object>>) question.get("items")) {
                        // Only options whose checked value is Boolean true are saved, one row
                        // each, and every such row carries the question's comment. For example,
                        // two checked options give two rows with the same comment, and none
                        // checked gives no row.
                        if (Boolean.TRUE.equals(option.get("checked"))) {
                            DynamicObject answer = answer(answers, evl, dimension, question);
                            // sId, like id and qId, must be a numeric string: the cast needs a
                            // String, and Long.valueOf throws on non-numeric text.
                            answer.set("suboption", Long.valueOf((String) option.get("sId")));
                            answer.set("comment", question.get("subComment"));
                            answers.saveOne(answer);
                        }
                    }
                }
            }
            // The evaluation time is set to the current time on every submit, after its answers
            // are saved.
            evl.set("interviewevaluationtime", new Date());
            new HRBaseServiceHelper("tsirm_intvevl").updateOne(evl);
        }
    }

    private static DynamicObject answer(HRBaseServiceHelper answers, DynamicObject evl, Map<String, Object> dimension,
            Map<String, Object> question) {
        DynamicObject answer = answers.generateEmptyDynamicObject();
        answer.set("intvevl", evl.getPkValue());
        // The questionnaire id comes from the evaluation's intvevlqunrid, which is the key
        // IntvevlansHelper.findIntevVlans uses together with the evaluation id.
        answer.set("questionnaire", evl.getLong("intvevlqunrid"));
        answer.set("inspectdim", Long.valueOf((String) dimension.get("id")));
        answer.set("inspectqu", Long.valueOf((String) question.get("qId")));
        return answer;
    }
}
