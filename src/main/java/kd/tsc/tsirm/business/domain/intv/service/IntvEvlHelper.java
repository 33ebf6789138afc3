package kd.tsc.tsirm.business.domain.intv.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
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
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper("tsirm_intvevl").query("id", filter.toArray())));
    }
}
