/*
 * Shows the resume-filter tasks that were already recommended to the same interviewer and lets the
 * user choose which of them to recommend again. beforeBindData reads a JSON list of task ids from
 * the "repeatRecommendList" custom parameter, loads those tasks and fills the "entryentity" grid
 * with one row per task. afterBindData then selects every row. Clicking btnok collects the task
 * ids of the selected rows and subtracts them from the original list. It returns the remainder as
 * "repeatRecommendList", together with the unchanged "successPkIds" string, to the parent view and
 * then closes.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsirm.common.constants.resumefilter.ResumeFilterConstants;

/**
 * description: 筛选重复推荐插件
 */
public class RepeatFilterRecommendPlugin extends HRDynamicListBasePlugin {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // click() only reacts to btnok, so its click listener has to be added here.
        Button button = this.getControl("btnok");
        button.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        //拿前台传过来的简历筛选任务ID
        FormShowParameter repeatFilterForm = this.getView().getFormShowParameter();
        String repeatRecommendListStr = (String) repeatFilterForm.getCustomParam("repeatRecommendList");

        // An absent or empty parameter leaves the grid with no rows, and afterBindData then
        // selects zero rows.
        if (HRStringUtils.isEmpty(repeatRecommendListStr)) {
            return;
        }

        // Ids are deserialized as Long so they compare by value with the Long "resscrtaskid"
        // values read back in click().
        List<Long> repeatRecommendList = SerializationUtils.fromJsonStringToList(repeatRecommendListStr, Long.class);

        initEntryEntity(repeatRecommendList);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        //简历列表选择默认选择所有单据行
        EntryGrid entryGrid = this.getControl("entryentity");
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entryentity");
        // Builds the index array 0..n-1, so three rows give {0,1,2}; every task starts selected,
        // and by default all of them are recommended again.
        int[] indexs = new int[entrys.size()];
        for (int i = 0; i < entrys.size(); i++) {
            indexs[i] = i;
        }
        entryGrid.selectRows(indexs, 1);
    }

    private void initEntryEntity(List<Long> repeatRecommendList) {
        // The dotted property reaches a field of the related "resscr" record; the string is split
        // on commas into the property array the query expects.
        String selectProperties = "appfile,recruitmentposition,filterhandlepeople,filterfeedbackconclusion,resscr.dtfilterrecommendtime";
        DynamicObject[] resumeFilterTasks = ResumeFilterHelper.queryResumeFilterTasks(repeatRecommendList, selectProperties.split(","));
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Rows are created between beginInit and endInit, and the grid is refreshed only after
        // endInit has run.
        model.beginInit();
        TableValueSetter setter = new TableValueSetter();
        // Fields are added in the same order as the values in each addRow array below; changing
        // one order without the other puts values into the wrong columns.
        setter.addField("txtcandidate");
        setter.addField("txt_positionname");
        setter.addField("txt_presenteename");
        setter.addField("dtfilterrecommendtime");
        setter.addField("filterfeedbackconclusion");
        setter.addField("resscrtaskid");
        for (DynamicObject resumeFilterTask : resumeFilterTasks) {
            String conclusion = resumeFilterTask.getString("filterfeedbackconclusion");
            // The stored conclusion code is mapped through ConclusionStatus to its display name.
            // The last value is the task id, kept in "resscrtaskid" so click() can map a selected
            // row back to its task.
            setter.addRow(new Object[]{
                    resumeFilterTask.getDynamicObject("appfile").getString("name"),
                    resumeFilterTask.getDynamicObject("recruitmentposition").getString("name"),
                    resumeFilterTask.getDynamicObject("filterhandlepeople").getString("name"),
                    resumeFilterTask.getDate("resscr.dtfilterrecommendtime"),
                    ResumeFilterConstants.ConclusionStatus.getEnum(conclusion).getStatusName(),
                    resumeFilterTask.getLong("id")
            });
        }
        model.batchCreateNewEntryRow("entryentity", setter);
        model.endInit();
        //刷新分录
        this.getView().updateView("entryentity");
    }

    /**
     * @see kd.bos.form.plugin.AbstractFormPlugin#afterCreateNewData(EventObject e)
     */
    public void afterCreateNewData(EventObject evt) {
        // The localized prompt asks whether the listed candidates should be recommended again.
        Label label = this.getControl("lbl_repeatrecomnum");
        label.setText(ResManager.loadKDString("以下候选人已经推荐过相同的面试官，是否重复推荐？", "FilterRecommendEdit_4", "tsc-tsirm-formplugin", new Object[0]));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Button button = (Button) evt.getSource();
        if ("btnok".equals(button.getKey())) {
            EntryGrid entryGrid = this.getControl("entryentity");
            //获取选中的行
            int[] selectRows = entryGrid.getSelectRows();
            List<Long> stillRecommendIdList = new ArrayList<>(selectRows.length);
            for (int i = 0; i < selectRows.length; i++) {
                // Each selected grid index is used as an entry row index to read that row's task
                // id.
                DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", selectRows[i]);
                stillRecommendIdList.add(entryRowEntity.getLong("resscrtaskid"));
            }

            //获取原来的简历筛选任务ID
            FormShowParameter repeatFilterForm = this.getView().getFormShowParameter();
            String repeatRecommendListStr = (String) repeatFilterForm.getCustomParam("repeatRecommendList");
            String notLockDataStr = (String) this.getView().getFormShowParameter().getCustomParam("successPkIds");
            List<Long> repeatRecommendList = SerializationUtils.fromJsonStringToList(repeatRecommendListStr, Long.class);
            // This is only a capacity hint: 5 original ids with 2 still selected gives room for 3.
            int notRepeatRecommendListSize = repeatRecommendList.size() - stillRecommendIdList.size();
            List<Long> notRepeatRecommendList = new ArrayList<>(notRepeatRecommendListSize);
            Map<String, Object> returnData = new HashMap<>(16);

            //判断哪些任务被选中
            for (Long id : repeatRecommendList) {
                // A task that was left unselected is returned. For example, original [11,12,13]
                // with 12 selected returns [11,13].
                if (!stillRecommendIdList.contains(id)) {
                    //列表没有被选中的任务
                    notRepeatRecommendList.add(id);
                }
            }
            returnData.put("repeatRecommendList", notRepeatRecommendList);
            // successPkIds is passed back as the raw string received, without parsing.
            returnData.put("successPkIds", notLockDataStr);

            // The data is handed to the parent before the view closes.
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }

    }
}
