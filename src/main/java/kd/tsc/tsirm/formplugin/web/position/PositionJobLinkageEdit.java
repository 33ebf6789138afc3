package kd.tsc.tsirm.formplugin.web.position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.position.service.PositionJobHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Linkage of the job fields on the position form
 */
public class PositionJobLinkageEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * The job fields in linkage order, each with its change handler and its F7 filter handler
     */
    private final Map<String, Pair<Consumer<DynamicObject> , UnaryOperator<QFilter>>> JOB_PAIR_MAP = new LinkedHashMap<>();

    /**
     * Insertion order is the linkage order that afterBindData relies on, so keep scm, sequence and
     * family as the first three entries. Each method reference resolves to the DynamicObject
     * overload as the change handler and the QFilter overload as the F7 filter handler.
     */
    public PositionJobLinkageEdit() {
        JOB_PAIR_MAP.put("jobscm", Pair.of(this::jobScmHandle, this::jobScmHandle));
        JOB_PAIR_MAP.put("jobseq", Pair.of(this::jobSeqHandle, this::jobSeqHandle));
        JOB_PAIR_MAP.put("jobfamily", Pair.of(this::jobFamilyHandle, this::jobFamilyHandle));
        JOB_PAIR_MAP.put("jobclass", Pair.of(this::jobClassHandle, this::jobClassHandle));
        JOB_PAIR_MAP.put("lowjobgrade", Pair.of(this::lowJobGradeHandle, this::lowJobGradeHandle));
        JOB_PAIR_MAP.put("highjobgrade", Pair.of(this::highJobGradeHandle, this::highJobGradeHandle));
        JOB_PAIR_MAP.put("lowjoblevel", Pair.of(this::lowJobLevelHandle, this::lowJobLevelHandle));
        JOB_PAIR_MAP.put("highjoblevel", Pair.of(this::highJobLevelHandle, this::highJobLevelHandle));
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Every key is cast to BasedataEdit, so only basedata fields may be added to the map.
        JOB_PAIR_MAP.keySet().forEach(key -> {
            BasedataEdit basedataEdit = this.getControl(key);
            basedataEdit.addBeforeF7SelectListener(this);
        });
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        //init job control status
        List<String> jobList = new ArrayList<>();
        JOB_PAIR_MAP.forEach((key, value) -> {
            jobList.add(key);
        });
        // Only the first three keys (jobscm, jobseq, jobfamily) decide the initial enabled state.
        for (int index = 0; index < jobList.size(); index++) {
            if (index > 2) {
                break;
            }
            // An empty field disables every field after it, e.g. an empty jobseq disables
            // jobfamily through highjoblevel.
            if (Objects.isNull(this.getModel().getValue(jobList.get(index)))) {
                this.getView().setEnable(Boolean.FALSE, jobList.subList(index + 1, jobList.size()).toArray(new String[0]));
            }
        }
        if (Objects.isNull(this.getModel().getValue("createorg"))) {
            this.getView().setEnable(Boolean.FALSE, "jobseq");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String keyName = args.getProperty().getName();
        // Only the first change row is read. A value that is not a DynamicObject, such as a
        // cleared field, reaches the handler as null.
        Object newValue = args.getChangeSet()[0].getNewValue();
        DynamicObject propertyValue = null;
        if (newValue instanceof DynamicObject) {
            propertyValue = (DynamicObject) newValue;
        }
        // Changes to fields outside the map are ignored here.
        if (JOB_PAIR_MAP.containsKey(keyName)) {
            JOB_PAIR_MAP.get(keyName).getLeft().accept(propertyValue);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String keyName = evt.getProperty().getName();
        if (JOB_PAIR_MAP.containsKey(keyName)) {
            // Every job F7 lists only enabled records, and the field's own handler then narrows
            // the list further.
            QFilter qFilter = new QFilter("enable", "=", "1");
            qFilter = JOB_PAIR_MAP.get(keyName).getRight().apply(qFilter);
            evt.setCustomQFilters(Collections.singletonList(qFilter));
            // For job class, the parent selections are also passed to the list as custom
            // parameters, and the same filter is set as the list filter.
            jobClassF7TreeHandle(keyName, evt, qFilter);
        }
    }

    private void jobClassF7TreeHandle(String keyName, BeforeF7SelectEvent evt, QFilter qFilter) {
        if ("jobclass".equals(keyName)) {
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            Long jobFamilyId = this.getModel().getDataEntity().getLong("jobfamily.id");
            Long jobSeqId = this.getModel().getDataEntity().getLong("jobseq.id");
            Long scmId = this.getModel().getDataEntity().getLong("jobscm.id");
            showParameter.getShowParameter().setCustomParam("selectedJobFamilyId", jobFamilyId);
            showParameter.getShowParameter().setCustomParam("selectedScmId", scmId);
            showParameter.getShowParameter().setCustomParam("selectedJobSeqId", jobSeqId);
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
    }

    /**
     * when job scm change clear job sequence
     * @param obj job scm dynamic object
     */
    private void jobScmHandle(DynamicObject obj) {
        // Clearing the scm leaves the job sequence empty and disabled. Choosing an scm enables it.
        this.getModel().setValue("jobseq", null);
        this.getView().setEnable(Objects.nonNull(obj), "jobseq");
    }

    /**
     * when job sequence change clear job family
     * @param obj job sequence dynamic object
     */
    private void jobSeqHandle(DynamicObject obj) {
        // Same rule one level down: the job family is cleared and is enabled only when a job
        // sequence is selected.
        this.getModel().setValue("jobfamily", null);
        this.getView().setEnable(Objects.nonNull(obj), "jobfamily");

    }

    /**
     * when job family change clear job class & job grade & job level
     * @param obj job family dynamic object
     */
    private void jobFamilyHandle(DynamicObject obj) {
        // The family drives class, grade and level, so all five are cleared together and enabled
        // only when a family is selected.
        this.getModel().setValue("jobclass", null);
        this.getModel().setValue("lowjobgrade", null);
        this.getModel().setValue("highjobgrade", null);
        this.getModel().setValue("lowjoblevel", null);
        this.getModel().setValue("highjoblevel", null);
        this.getView().setEnable(Objects.nonNull(obj), "jobclass", "lowjobgrade", "highjobgrade", "lowjoblevel", "highjoblevel");
    }

    /**
     * when job class change clear job grade & job level
     * @param obj job class dynamic object
     */
    private void jobClassHandle(DynamicObject obj) {
        // Unlike the other handlers, this one clears the grades and levels but leaves their
        // enabled state unchanged.
        this.getModel().setValue("lowjobgrade", null);
        this.getModel().setValue("highjobgrade", null);
        this.getModel().setValue("lowjoblevel", null);
        this.getModel().setValue("highjoblevel", null);
    }

    /**
     * when high job grade changed and lower job grade is empty, lower job grade is filled with it
     * @param obj job grade dynamic object
     */
    private void highJobGradeHandle(DynamicObject obj) {
        // Clearing the high grade leaves the low grade untouched.
        if (Objects.isNull(obj)) {
            return;
        }
        DynamicObject lowGrade = (DynamicObject) this.getModel().getValue("lowjobgrade");
        // A lone high grade becomes a one-point range, e.g. picking grade seq 5 with the low grade
        // empty sets the low grade to 5 as well.
        if (Objects.isNull(lowGrade)) {
            this.getModel().setValue("lowjobgrade", obj);
        }
    }

    /**
     * when low job grade changed and upper job grade is empty, upper job grade is filled with it
     * @param obj job grade dynamic object
     */
    private void lowJobGradeHandle(DynamicObject obj) {
        // Clearing the low grade leaves the high grade untouched.
        if (Objects.isNull(obj)) {
            return;
        }
        DynamicObject highGrade = (DynamicObject) this.getModel().getValue("highjobgrade");
        if (Objects.isNull(highGrade)) {
            this.getModel().setValue("highjobgrade", obj);
        }
    }

    /**
     * when high job level changed and lower job level is empty, lower job level is filled with it
     * @param obj job level dynamic object
     */
    private void highJobLevelHandle(DynamicObject obj) {
        // Clearing the high level leaves the low level untouched.
        if (Objects.isNull(obj)) {
            return;
        }
        DynamicObject lowLevel = (DynamicObject) this.getModel().getValue("lowjoblevel");
        if (Objects.isNull(lowLevel)) {
            this.getModel().setValue("lowjoblevel", obj);
        }
    }

    /**
     * when low job level changed and upper job level is empty, upper job level is filled with it
     * @param obj job level dynamic object
     */
    private void lowJobLevelHandle(DynamicObject obj) {
        // Clearing the low level leaves the high level untouched.
        if (Objects.isNull(obj)) {
            return;
        }
        DynamicObject highLevel = (DynamicObject) this.getModel().getValue("highjoblevel");
        if (Objects.isNull(highLevel)) {
            this.getModel().setValue("highjoblevel", obj);
        }
    }

    /**
     * Handle the select box filter of high job level
     * @param qFilter Mandatory
     * @return QFilter
     */
    private QFilter highJobLevelHandle(QFilter qFilter) {
        DynamicObject jobScm = (DynamicObject) this.getModel().getValue("jobscm");
        DynamicObject jobFamily = (DynamicObject) this.getModel().getValue("jobfamily");
        DynamicObject jobClass = (DynamicObject) this.getModel().getValue("jobclass");
        DynamicObject lowJobLevel = (DynamicObject) this.getModel().getValue("lowjoblevel");
        // Keeps the range from inverting: with a low level of joblevelseq 3, only levels with seq
        // 3 or higher can be chosen as the high level.
        if (Objects.nonNull(lowJobLevel)) {
            qFilter.and("joblevelseq", ">=", lowJobLevel.getInt("joblevelseq"));
        }
        // The id list is applied even when it is empty, unlike the class, family and sequence
        // filters.
        List<Long> jobLevelIdList = PositionJobHelper.getJobLevelIdListByJobScmAndJobClass(jobScm, jobFamily, jobClass);
        return qFilter.and("id", "in", jobLevelIdList);
    }

    /**
     * Handle the select box filter of low job level
     * @param qFilter Mandatory
     * @return QFilter
     */
    private QFilter lowJobLevelHandle(QFilter qFilter) {
        DynamicObject jobScm = (DynamicObject) this.getModel().getValue("jobscm");
        DynamicObject jobFamily = (DynamicObject) this.getModel().getValue("jobfamily");
        DynamicObject jobClass = (DynamicObject) this.getModel().getValue("jobclass");
        DynamicObject highJobLevel = (DynamicObject) this.getModel().getValue("highjoblevel");
        // With a high level of joblevelseq 7, only levels with seq 7 or lower can be chosen as the
        // low level.
        if (Objects.nonNull(highJobLevel)) {
            qFilter.and("joblevelseq", "<=", highJobLevel.getInt("joblevelseq"));
        }
        List<Long> jobLevelIdList = PositionJobHelper.getJobLevelIdListByJobScmAndJobClass(jobScm, jobFamily, jobClass);
        return qFilter.and("id", "in", jobLevelIdList);
    }

    /**
     * Handle the select box filter of high job grade
     * @param qFilter Mandatory
     * @return QFilter
     */
    private QFilter highJobGradeHandle(QFilter qFilter) {
        DynamicObject jobScm = (DynamicObject) this.getModel().getValue("jobscm");
        DynamicObject jobFamily = (DynamicObject) this.getModel().getValue("jobfamily");
        DynamicObject jobClass = (DynamicObject) this.getModel().getValue("jobclass");
        DynamicObject lowJobGrade = (DynamicObject) this.getModel().getValue("lowjobgrade");
        // The high grade must have a jobgradeseq at least equal to the selected low grade's.
        if (Objects.nonNull(lowJobGrade)) {
            qFilter.and("jobgradeseq", ">=", lowJobGrade.getInt("jobgradeseq"));
        }
        List<Long> jobGradeIdList = PositionJobHelper.getJobGradeIdListByJobScmAndJobClass(jobScm, jobFamily, jobClass);
        return qFilter.and("id", "in", jobGradeIdList);
    }

    /**
     * Handle the select box filter of low job grade
     * @param qFilter Mandatory
     * @return QFilter
     */
    private QFilter lowJobGradeHandle(QFilter qFilter) {
        DynamicObject jobScm = (DynamicObject) this.getModel().getValue("jobscm");
        DynamicObject jobFamily = (DynamicObject) this.getModel().getValue("jobfamily");
        DynamicObject jobClass = (DynamicObject) this.getModel().getValue("jobclass");
        DynamicObject highJobGrade = (DynamicObject) this.getModel().getValue("highjobgrade");
        // The low grade must have a jobgradeseq no greater than the selected high grade's.
        if (Objects.nonNull(highJobGrade)) {
            qFilter.and("jobgradeseq", "<=", highJobGrade.getInt("jobgradeseq"));
        }
        List<Long> jobGradeIdList = PositionJobHelper.getJobGradeIdListByJobScmAndJobClass(jobScm, jobFamily, jobClass);
        return qFilter.and("id", "in", jobGradeIdList);
    }

    /**
     * Handle the select box filter of job class
     * @param qFilter Mandatory
     * @return QFilter
     */
    private QFilter jobClassHandle(QFilter qFilter) {
        DynamicObject jobFamily = (DynamicObject) this.getModel().getValue("jobfamily");
        List<Long> jobClassIdList = PositionJobHelper.getJobClassIdListByJobFamily(jobFamily);
        // With no job classes found for the family, the list is limited only by the enable filter.
        if (CollectionUtils.isEmpty(jobClassIdList)) {
            return qFilter;
        }
        return qFilter.and("id", "in", jobClassIdList);
    }

    /**
     * Handle the select box filter of job family
     * @param qFilter Mandatory
     * @return QFilter
     */
    private QFilter jobFamilyHandle(QFilter qFilter) {
        DynamicObject jobSeq = (DynamicObject) this.getModel().getValue("jobseq");
        // The selected job sequence is what is passed to this lookup.
        List<Long> jobFamilyIdList = PositionJobHelper.getJobFamilyIdListByJobScm(jobSeq);
        if (CollectionUtils.isEmpty(jobFamilyIdList)) {
            return qFilter;
        }
        return qFilter.and("id", "in", jobFamilyIdList);
    }

    /**
     * Handle the select box filter of job sequence
     * @param qFilter Mandatory
     * @return QFilter
     */
    private QFilter jobSeqHandle(QFilter qFilter) {
        // With no sequences found for the scm, every enabled sequence stays selectable.
        DynamicObject jobScm = (DynamicObject) this.getModel().getValue("jobscm");
        List<Long> jobSeqIdList = PositionJobHelper.getJobSeqIdListByJobScm(jobScm);
        if (CollectionUtils.isEmpty(jobSeqIdList)) {
            return qFilter;
        }
        return qFilter.and("id", "in", jobSeqIdList);
    }

    /**
     * Handle the select box filter of job scm
     * @param qFilter Mandatory
     * @return QFilter
     */
    private QFilter jobScmHandle(QFilter qFilter) {
        // The scm is the top of the chain, so it is filtered by enable only.
        return qFilter;
    }
}
