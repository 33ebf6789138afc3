/*
 * Loads the answer rows of one evaluation under one questionnaire, which are the rows
 * IntvEvlSubmitOp writes on submit.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试评价的答题（每题一行：维度、题目、所选项或回答、评语）。
 */
public class IntvevlansHelper {

    private IntvevlansHelper() {
    }

    public static DynamicObject[] findIntevVlans(String intvEvlId, String questionnaireId) {
        // Both ids must be numeric strings, because Long.valueOf parses them.
        QFilter filter = new QFilter("intvevl", "=", Long.valueOf(intvEvlId)).and(new QFilter("questionnaire", "=", Long.valueOf(questionnaireId)));
        return new HRBaseServiceHelper("tsirm_intvevlans").query("id,inspectdim,inspectqu,suboption,subanswer,comment", filter.toArray());
    }
}
