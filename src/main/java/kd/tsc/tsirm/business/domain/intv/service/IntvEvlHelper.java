/*
 * Queries interview evaluations of tsirm_intvevl through a shared instance and decides whether one
 * can still be evaluated. checkIntvEvlStatus relies on IntervEvalHelper.selectIntvStateByPk, which
 * reloads the evaluation by id, so only the id of the passed object matters.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试评价的查询。
 */
public class IntvEvlHelper {

    private static final IntvEvlHelper INSTANCE = new IntvEvlHelper();

    public static IntvEvlHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 分组中该应聘档案的面试评价。
     */
    public List<DynamicObject> selectIntvEvaluationByGroupIdAndApplicationId(long groupId, long applicationId) {
        QFilter filter = new QFilter("intvgroup", "=", groupId).and(new QFilter("appfiletask.application", "=", applicationId));
        // Only ids are loaded. Copying into an ArrayList gives callers a modifiable list instead
        // of the fixed-size view that Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper("tsirm_intvevl").query("id", filter.toArray())));
    }

    /**
     * 满足条件的面试评价。
     */
    public DynamicObject[] getIntvEvls(QFilter filter) {
        return new HRBaseServiceHelper("tsirm_intvevl").query("id,intvtask", filter.toArray());
    }

    public DynamicObject findById(long intvEvlId) {
        return new HRBaseServiceHelper("tsirm_intvevl").queryOne(intvEvlId);
    }

    /**
     * 面试评价不可再评价的原因：面试已结束，或已被评价；可评价时为 null。
     */
    public String checkIntvEvlStatus(DynamicObject intvEvl) {
        Pair<Boolean, Boolean> state = IntervEvalHelper.selectIntvStateByPk(intvEvl.getString("id"));
        // Left true means the interview is in progress and not yet evaluated, so there is no
        // reason to report.
        if (state.getLeft()) {
            return null;
        }
        // When the evaluation is not open, the ended message takes precedence over the
        // already-evaluated one. The second message is loaded from a different resource project.
        return state.getRight() ? ResManager.loadKDString("面试信息“已结束”。", "IntvEvlHelper_0", "tsc-tsirm-business")
                : ResManager.loadKDString("面试信息“已被评价”。", "IntvEvlBaseEdit_0", "tsc-tsirm-formplugin");
    }
}
