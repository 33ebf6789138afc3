/*
 * Drives a list of resume-filter tasks: it limits rows to those the current user may see, points
 * the remarks filter at the remarks field of the linked resscr record, fills that column from the
 * same record, and presets filter defaults from values passed in by a home page. The feedback
 * button checks the selection and opens a modal feedback form. When that form closes,
 * handleFeedBackReturnData reads the still-selected rows and splits them into pending and rejected
 * tasks. It updates the pending ones in one new transaction, then reports the outcome through
 * showFeedBackConclusion. Clicking a candidate name opens a detail tab built by
 * generateResumeFilterInfoParam.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.operate.service.AppfileOpRecordService;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumeFilterHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.ResumerFilterBiz;
import kd.tsc.tsirm.common.enums.resumefilter.ResumeFilterSourceEnum;

/**
 * 简历筛选列表插件
 */
public class ResumeFilterIRBillList extends AbstractListPlugin {

    private static final String PAGE_RECRUIT_TYPE = "hbss_recrutyp"; //页面id-招聘分类
    private static final String BTN_FEEDBACK = "btn_feedback"; //反馈操作
    private static final String COL_CANDIDATENAME = "appfile_name"; //候选人姓名
    private static final String SOURCE = "source";
    /**
     * Dotted path that setFilter puts in place of txtfilterremarks, so the search condition uses
     * the same resscr field that packageData shows in the column.
     */
    private static final String KEY_FILTERRECOMMEND_MSG = "resscr.txtfilterremarks";

    /**
     * Action id of the result dialog opened by showFeedBackConclusion; closedCallBack matches it
     * to show a tip and refresh the list.
     */
    private static final String CLOSE_KEY_PLATFORM = "close_key_platform";

    private ResumeFilterHelper resumeFilterHelper;

    /**
     * The helper is fetched once per plugin instance and reused by the filter, the validation and
     * the feedback update code.
     */
    public ResumeFilterIRBillList() {
        this.resumeFilterHelper = ResumeFilterHelper.getInstance();
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
        getView().getParentView();
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Object source = customParams.get(SOURCE);
        // Only a source custom parameter equal to the EMAIL type hides the tblclose item; a
        // missing or different source leaves it visible.
        if (ResumeFilterSourceEnum.EMAIL.type.equals(source)) {
            getView().setVisible(false, new String[]{"tblclose"});
        }
    }

    /**
     * 设置过滤条件
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        //设置只显示自己可见的简历数据
        QFilter filterDataQFilterForCurrentUser = this.resumeFilterHelper.getFilterDataQFilterForCurrentUser();
        e.addCustomQFilter(filterDataQFilterForCurrentUser);

        List<QFilter> qFilters = e.getQFilters();
        // Only the first filter whose property is exactly txtfilterremarks is renamed. Every
        // filter nested under it is renamed as well, whatever its own property, so chained remark
        // conditions all use the new path.
        qFilters.stream().filter(qFilter -> HRStringUtils.equals(qFilter.getProperty(),
                "txtfilterremarks")).findFirst().ifPresent(filterRemarkQFilter -> {
            filterRemarkQFilter.__setProperty(KEY_FILTERRECOMMEND_MSG);
            filterRemarkQFilter.getNests(true).forEach(qFilterNest -> qFilterNest.getFilter().__setProperty(KEY_FILTERRECOMMEND_MSG));
        });
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        //从首页跳转进来则设置反馈状态的默认值
        Boolean isHomeFlag = (Boolean) getView().getFormShowParameter().getCustomParam("isHomeFlag");
        //设置筛选时间为首页选择的时间
        String timeCode = (String) getView().getFormShowParameter().getCustomParam("homeTimeCode");
        List<FilterColumn> commonFilterColumnList = args.getCommonFilterColumns();
        commonFilterColumnList.forEach(commonFilterColumn -> {
            // The null check comes before unboxing isHomeFlag. Statuses "1" and "2" are
            // preselected only when the flag is true.
            if ("filterfeedbackstatus".equals(commonFilterColumn.getFieldName()) && isHomeFlag != null && isHomeFlag) {
                commonFilterColumn.setDefaultValues(new Object[]{"1", "2"});
            }
            if ("createtime".equals(commonFilterColumn.getFieldName()) && timeCode != null) {
                // A timeCode of "all" sets a null default, so there is no time limit. Any other
                // code becomes the default. When timeCode is null the createtime column is left
                // unchanged.
                commonFilterColumn.setDefaultValue("all".equals(timeCode) ? null : timeCode);
            }
        });

        // Super runs after the defaults are set, so the platform builds the filter container from
        // the adjusted columns.
        super.filterContainerInit(args);
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        DynamicObject dynamicObject = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();

        String fieldKey = columnDesc.getFieldKey();
        // Only the remarks column is reformatted, with the text read from the linked resscr
        // record. Other columns keep the formatting that super produced.
        if (HRStringUtils.equals(fieldKey, "txtfilterremarks")) {
            final DynamicObject filterRecommend = dynamicObject.getDynamicObject("resscr");
            String recommendMsg = filterRecommend.getString("txtfilterremarks");
            e.setFormatValue(recommendMsg);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getOperationKey();
        // The feedback button is matched by item key, while the close branch below is matched by
        // operation key.
        if (BTN_FEEDBACK.equals(evt.getItemKey())) {
            //筛选反馈
            IListView listView = (IListView) getView();
            ListSelectedRowCollection listSelectedRows = listView.getSelectedRows();
            if (listSelectedRows.isEmpty()) {
                listView.showTipNotification(ResManager.loadKDString("请先选择需要进行反馈的候选人",
                        "ResumeFilterBillList_0", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }

            Object[] pkValues = listSelectedRows.getPrimaryKeyValues();
            //校验数据是否已经被反馈或超期反馈
            boolean allAreadyFeedBack = this.resumeFilterHelper.verifyIfAllAreadyFeedBack(pkValues);

            if (allAreadyFeedBack) {
                getView().showErrorNotification(ResManager.loadKDString("只有未反馈/超期未反馈的数据才能进行反馈!",
                        "ResumeFilterBillList_1", "tsc-tsirm-formplugin", new Object[0]));
            } else {
                FormShowParameter feedBackForm = new FormShowParameter();
                feedBackForm.setFormId("tsirm_dofilterfeedbackir");
                // This action id must match the first branch of closedCallBack, or the returned
                // feedback is never processed.
                CloseCallBack closeCallBack = new CloseCallBack(this, "resumeFilterFeedBack");
                feedBackForm.setCloseCallBack(closeCallBack);
                feedBackForm.getOpenStyle().setShowType(ShowType.Modal);
                getView().showForm(feedBackForm);
            }
        } else if("close".equals(key)){
            // Finds the hosting parent page by its page id without loading its plugins. Closing it
            // and sending its form action makes the client close it. When there is no parent,
            // nothing happens.
            IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
            if (parentView != null) {
                parentView.close();
                getView().sendFormAction(parentView);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        if ("resumeFilterFeedBack".equals(closedCallBackEvent.getActionId())) { //筛选反馈
            Map<String, String> feedBackMap = (Map<String, String>) closedCallBackEvent.getReturnData();
            // Null return data means the form closed without submitting, so no task is touched.
            if (feedBackMap == null) {
                return;
            }
            handleFeedBackReturnData(feedBackMap);
        } else if ("close_intvcalendar_or_filtersuccpop".equals(closedCallBackEvent.getActionId())) { //关闭日历
            String returnData = (String) closedCallBackEvent.getReturnData();
            // Any return value other than "success" skips the tip, but the list is still
            // refreshed.
            if (HRStringUtils.equals(returnData, "success")) {
                getView().showSuccessNotification(ResManager.loadKDString("设置面试时间成功", "ResumeFilterBillList_5",
                        "tsc-tsirm-formplugin", new Object[0]));
            }
            getView().invokeOperation("refresh"); //刷新列表
        } else if (CLOSE_KEY_PLATFORM.equals(closedCallBackEvent.getActionId())) { //反馈弹框
            String returnData = (String) closedCallBackEvent.getReturnData();
            if (HRStringUtils.equals(returnData, "success")) {
                getView().showSuccessNotification(ResManager.loadKDString("设置面试时间成功", "ResumeFilterBillList_5",
                        "tsc-tsirm-formplugin", new Object[0]));
            }
            getView().invokeOperation("refresh"); //刷新列表
        }

    }


    /**
     * 列表超链接事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default hyperlink action for every column; only the candidate-name column
        // opens anything in its place.
        args.setCancel(true);

        if (COL_CANDIDATENAME.equals(args.getFieldName())) {//候选人姓名
            IListView listView = (IListView) getView();
            // The current selected row is the row whose link was clicked, so its primary key is
            // the task to open.
            ListSelectedRow listSelectedRow = listView.getCurrentSelectedRowInfo();
            FormShowParameter resumeFilterInfoParam = generateResumeFilterInfoParam(listSelectedRow.getPrimaryKeyValue());
            getView().showForm(resumeFilterInfoParam);
        }

    }


    private void handleFeedBackReturnData(Map<String, String> feedBackMap) {
        //获取用户勾选的筛选任务数据
        List<Long> resumeFilterIdList = getResumeFilterIdList();
        // Tasks are reloaded from the ids selected now, not from the ids checked when the button
        // was clicked. If none of them exist, nothing is updated.
        DynamicObject[] resumeFilterTasks = resumeFilterHelper.queryResumeFilterTasksByPks(resumeFilterIdList.toArray());
        if (resumeFilterTasks == null || resumeFilterTasks.length == 0) {
            getView().showErrorNotification(ResManager.loadKDString("您要反馈的数据不存在，请重新选择", "ResumeFilterBillList_2",
                    "tsc-tsirm-formplugin", new Object[0]));
            return;
        }
        // item1 holds the tasks still waiting for feedback, which are the only ones updated below.
        // item2 holds one message per task that could not take feedback.
        Tuple<List<DynamicObject>, List<String>> feedBackListTuple = resumeFilterHelper.getAlreadyFeedbackAndNotFeedBackList(feedBackMap, resumeFilterTasks);
        List<String> alreadyFeedBackList = feedBackListTuple.item2;
        List<DynamicObject> notFeedBackTaskList = feedBackListTuple.item1;

        // The chosen conclusion drives lockRightResume and is also passed to the result dialog.
        String feedbackResult = feedBackMap.get("filterfeedbackconclusion");

        //更新简历筛选任务
        final TXHandle txHandle = TX.requiresNew();
        // The task update, the application-file update, task completion and resume locking share
        // one requiresNew transaction. Any exception marks it for rollback, shows a generic error
        // and returns before the operation records and the conclusion are produced. finally always
        // closes the handle.
        try {
            DynamicObject[] notFeedBackArr = notFeedBackTaskList.toArray(new DynamicObject[notFeedBackTaskList.size()]);
            resumeFilterHelper.updateResumeFilterTask(notFeedBackArr);
            //更新应聘档案的筛选反馈数据
            AppFileDataHelper.updateAppFileFilterFeedBackData(notFeedBackTaskList.stream().map(filterTask->{
                // Collects the application-file id of each pending task for the batch update of
                // filter feedback data.
                DynamicObject appFile = filterTask.getDynamicObject("appfile");
                return appFile.getLong("id");
            }).collect(Collectors.toList()));

            // 完成简历筛选任务
            ResumerFilterBiz.init().completeBatchTask(notFeedBackTaskList);
            // 按反馈结论处理简历
            this.resumeFilterHelper.lockRightResume(feedbackResult, notFeedBackTaskList);
        } catch (Exception e) {
            txHandle.markRollback();
            getView().showErrorNotification(ResManager.loadKDString("很抱歉，由于系统问题操作失败，请重新操作",
                    "ResumeFilterBillList_3", "tsc-tsirm-formplugin", new Object[0]));
            return;
        } finally {
            txHandle.close();
        }

        // Operation records are written only after the transaction has closed without an
        // exception.
        AppfileOpRecordService.getInstance().addResumeFilterFeedback(notFeedBackTaskList);
        showFeedBackConclusion(notFeedBackTaskList, alreadyFeedBackList, feedbackResult);
    }

    /**
     * Reports the outcome. For example, with 3 updated and 2 failed the total is 5, so a modal
     * shows a count of 5 total, 3 succeeded and 2 failed. With 0 updated and 1 failed the total is
     * 1, so that single message appears as an error tip. With no failures a success tip appears
     * and the list refreshes.
     */
    public void showFeedBackConclusion(List<DynamicObject> notFeedBackTaskList, List<String> failFeedBackList, String feedbackResult) {
        if (failFeedBackList.size() > 0) {
            int totalCount = notFeedBackTaskList.size() + failFeedBackList.size();
            if (totalCount > 1) {//弹出单对话框展示反馈结果
                String titleMsg = String.format(ResManager.loadKDString("共%s个反馈，反馈成功%s个，失败%s个",
                        "ResumeFilterBillList_4", "tsc-tsirm-formplugin", new Object[0]),
                        totalCount, notFeedBackTaskList.size(), failFeedBackList.size());
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("tsirm_operationresultir");
                formShowParameter.setShowTitle(false);
                formShowParameter.setCustomParam("title", titleMsg);
                formShowParameter.setCustomParam("errorMsg", failFeedBackList);
                formShowParameter.setCustomParam("filterfeedbackconclusion", feedbackResult);
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The list is refreshed when this dialog closes, through the CLOSE_KEY_PLATFORM
                // branch of closedCallBack.
                formShowParameter.setCloseCallBack(new CloseCallBack(ResumeFilterIRBillList.this, CLOSE_KEY_PLATFORM));
                this.getView().showForm(formShowParameter);
            } else {//如果只有一条数据直接显示提示
                getView().showErrorNotification(failFeedBackList.get(0));
            }
        } else {//反馈成功
            getView().showSuccessNotification(ResManager.loadKDString("反馈成功", "ResumeFilterBillList_5",
                    "tsc-tsirm-formplugin", new Object[0]));
            getView().invokeOperation("refresh"); //刷新列表
        }
    }

    /**
     * Loads only the appfile reference of the task so the candidate name can go into the caption.
     * The page id joins this list's page id and the task key, so each task gets its own tab id;
     * for example, page "abc" and key 1001 give "abc_1001".
     */
    public FormShowParameter generateResumeFilterInfoParam(Object pkId) {
        DynamicObject resumeFilterTask = ResumeFilterHelper.RESUME_FILTER_TASK_HELPER.queryOne("appfile", pkId);
        DynamicObject appfile = resumeFilterTask.getDynamicObject("appfile");

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tsirm_resumefilterir");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCaption(ResManager.loadKDString("简历筛选-", "ResumeFilterBillList_6",
                "tsc-tsirm-formplugin", new Object[0]) + appfile.getString("name"));
        formShowParameter.setCustomParam("id", pkId);
        formShowParameter.setPageId(this.getView().getPageId() + "_" + pkId);
        return formShowParameter;
    }

    /**
     * Returns an empty list when nothing is selected. Each primary key is cast to Long, so keys
     * must be Long values.
     */
    private List<Long> getResumeFilterIdList() {
        IListView listView = (IListView) getView();
        ListSelectedRowCollection listSelectedRows = listView.getSelectedRows();
        if (listSelectedRows == null || listSelectedRows.isEmpty()) {
            return new ArrayList<>();
        }
        List<Long> pkIdList = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            pkIdList.add((Long) listSelectedRow.getPrimaryKeyValue());
        }
        return pkIdList;
    }
}
