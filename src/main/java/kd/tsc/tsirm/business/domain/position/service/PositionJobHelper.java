/*
 * Fills a missing end of the job grade and job level ranges on a position, and lists ids for
 * cascading job-system pick lists. childIds returns the rows of one level whose parent field
 * equals the selected row's id. rangeIds returns the grades or levels of a job system, narrowed by
 * family and class when those are chosen. Both return an empty list when the controlling selection
 * is null.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘职位的职位体系（职等、职级）处理。
 */
public class PositionJobHelper {

    /**
     * 补全职等、职级范围：只填了最低或最高一端时，另一端取同一值。
     */
    public static void jobSetGradeLevelHandle(DynamicObject position) {
        fillRange(position, "lowjobgrade", "highjobgrade");
        fillRange(position, "lowjoblevel", "highjoblevel");
    }

    /**
     * 职位体系下的职位序列（hbjm_jobseq）id；未选职位体系时为空。
     */
    public static List<Long> getJobSeqIdListByJobScm(DynamicObject jobScm) {
        return childIds("hbjm_jobseq", "jobscm", jobScm);
    }

    /**
     * 职位序列下的职位族（hbjm_jobfamily）id；未选职位序列时为空。
     */
    public static List<Long> getJobFamilyIdListByJobScm(DynamicObject jobSeq) {
        return childIds("hbjm_jobfamily", "jobseq", jobSeq);
    }

    /**
     * 职位族下的职位类（hbjm_jobclass）id；未选职位族时为空。
     */
    public static List<Long> getJobClassIdListByJobFamily(DynamicObject jobFamily) {
        return childIds("hbjm_jobclass", "jobfamily", jobFamily);
    }

    /**
     * 可选的职等（hbjm_jobgrade）id：职位体系的职等，选了职位族、职位类时只取不限或属于它们的。
     */
    public static List<Long> getJobGradeIdListByJobScmAndJobClass(DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass) {
        return rangeIds("hbjm_jobgrade", jobScm, jobFamily, jobClass);
    }

    /**
     * 可选的职级（hbjm_joblevel）id：职位体系的职级，选了职位族、职位类时只取不限或属于它们的。
     */
    public static List<Long> getJobLevelIdListByJobScmAndJobClass(DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass) {
        return rangeIds("hbjm_joblevel", jobScm, jobFamily, jobClass);
    }

    /**
     * For a null parent, returns a new empty ArrayList without querying.
     */
    private static List<Long> childIds(String entityName, String parentField, DynamicObject parent) {
        if (parent == null) {
            return new ArrayList<>();
        }
        return ids(entityName, new QFilter(parentField, "=", parent.getLong("id")));
    }

    /**
     * Conditions are joined with AND. jobscm must equal the system; when a family is given,
     * jobfamily must be empty or equal it, and the class works the same way. Example: family F
     * with no class keeps rows of the system whose jobfamily is empty or F, whatever their
     * jobclass.
     */
    private static List<Long> rangeIds(String entityName, DynamicObject jobScm, DynamicObject jobFamily, DynamicObject jobClass) {
        if (jobScm == null) {
            return new ArrayList<>();
        }
        QFilter filter = new QFilter("jobscm", "=", jobScm.getLong("id"));
        if (jobFamily != null) {
            filter.and(new QFilter("jobfamily", "is null", null).or("jobfamily", "=", jobFamily.getLong("id")));
        }
        if (jobClass != null) {
            filter.and(new QFilter("jobclass", "is null", null).or("jobclass", "=", jobClass.getLong("id")));
        }
        return ids(entityName, filter);
    }

    private static List<Long> ids(String entityName, QFilter filter) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(entityName).queryOriginalArray("id", new QFilter[] {filter})) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * Copies one end to the other only when exactly one end is null. When both are set or both are
     * empty, the position is left unchanged. Example: a set lowjobgrade with an empty highjobgrade
     * copies the low value into the high field.
     */
    private static void fillRange(DynamicObject position, String lowField, String highField) {
        Object low = position.get(lowField);
        Object high = position.get(highField);
        if (low == null && high != null) {
            position.set(lowField, high);
        } else if (high == null && low != null) {
            position.set(highField, low);
        }
    }
}
