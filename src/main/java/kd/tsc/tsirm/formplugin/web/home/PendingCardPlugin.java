/*
 * Fills three count labels on a home-page card for the period chosen in a combo field, and opens
 * list pages when two of those labels are clicked. The three counts are resume filter results,
 * interview trace tasks and hire approval data. updateNums recomputes all three counts when new
 * data is created, when the combo changes, and when a "refreshFromGridContainer" custom event
 * arrives. A click on the interview label goes to openView, which turns the period into a
 * createtime code or explicit creation-time bounds. A click on the hire label goes to
 * showFormList, which passes the raw period code. The combo value is the only shared state, and it
 * is read from the model each time it is needed.
 */
package kd.tsc.tsirm.formplugin.web.home;

import java.time.LocalDate;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileHomePageHelper;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalDomainService;
import kd.tsc.tsirm.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.common.enums.DateEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 待办卡片
 */

public class PendingCardPlugin extends AbstractFormPlugin {
    private static final String KEY_RESUME_SCREEN_LABEL = "labelap22";
    private static final String KEY_INTV_TRACE_LABEL = "labelap23";
    private static final String KEY_DATE_PERIOD_COMBO_FIELD = "combofield11";
    private static final String KEY_HIRE = "labelap24";

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // The combo may be empty on a new record, in which case updateNums runs every query with
        // empty start and end times.
        String dateValue = (String)this.getModel().getValue(KEY_DATE_PERIOD_COMBO_FIELD);
        updateNums(dateValue);
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Only the interview-trace and hire labels get click listeners, so the resume count label
        // opens nothing.
        Label label = this.getView().getControl(KEY_INTV_TRACE_LABEL);
        label.addClickListener(this);

        Label hireLabel = this.getView().getControl(KEY_HIRE);
        hireLabel.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        // This literal is the same value as KEY_INTV_TRACE_LABEL, and the two checks are
        // independent; since the keys differ, at most one branch runs per click.
        if (HRStringUtils.equals(source.getKey(), "labelap23")) {
            this.openView();
        }

        if (HRStringUtils.equals(source.getKey(), KEY_HIRE)) {
            this.showFormList("tsirm_hireapprovalsg");
        }

    }

    public void customEvent(CustomEventArgs evt) {
        // A refresh recomputes the counts from the combo value already stored in the model.
        if (HRStringUtils.equals("refreshFromGridContainer", evt.getKey())) {
            String dateValue = (String)this.getModel().getValue(KEY_DATE_PERIOD_COMBO_FIELD);
            updateNums(dateValue);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String fieldName = evt.getProperty().getName();
        if (HRStringUtils.equals("combofield11", fieldName)) {
            // Only the first change entry is read; a null or empty new value leads to empty time
            // bounds in updateNums.
            ChangeData changeData = evt.getChangeSet()[0];
            String newValue = (String)changeData.getNewValue();
            updateNums(newValue);
        }

    }

    private void updateNums(String timeFilterType) {
        String startTime = "";
        String endTime = "";
        // An empty or null period skips the conversion, so both bounds stay "" when passed to the
        // three queries; otherwise coversTimePeriod is called once for each bound.
        if (HRStringUtils.isNotEmpty(timeFilterType)) {
            startTime = (String)AppFileHomePageHelper.coversTimePeriod(timeFilterType).get("startdate");
            endTime = (String)AppFileHomePageHelper.coversTimePeriod(timeFilterType).get("enddate");
        }

        Label label = this.getView().getControl(KEY_RESUME_SCREEN_LABEL);
        DynamicObject[] resumeDyn = AppFileHomePageHelper.getResumeFilterData(startTime, endTime);
        // A null result array is shown as 0 rather than failing.
        int resumeNum = resumeDyn == null ? 0 : resumeDyn.length;
        label.setText("" + resumeNum);

        label = this.getView().getControl(KEY_INTV_TRACE_LABEL);
        int traceNum = IntvAppfileTaskHelper.getInstance().getTraceNum(startTime, endTime);
        label.setText("" + traceNum);

        Label hire = this.getView().getControl(KEY_HIRE);
        Object hireNum = HireApprovalDomainService.getHireApprovalData(startTime, endTime);
        // The hire label shows the toString of whatever object the service returns.
        hire.setText(hireNum.toString());
    }


    public void showFormList(String pageKey) {
        ListShowParameter HRBUCAViewList = new ListShowParameter();
        HRBUCAViewList.setBillFormId(pageKey);
        HRBUCAViewList.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The period is passed through as its raw combo code under timeRangeType, unlike openView,
        // which translates it.
        Map<String, Object> params = new HashMap(16);
        String timeRangeType = (String)this.getModel().getValue(KEY_DATE_PERIOD_COMBO_FIELD);
        params.put("timeRangeType", timeRangeType);
        // The caption is set only for this page key; any other key keeps the list's default
        // caption.
        if (StringUtils.equals(pageKey, "tso_offerbaselist")) {
            HRBUCAViewList.setCaption(String.format(ResManager.loadKDString("Offer管理", "PendingCardPlugin_0", "tsc-tsirm-formplugin", new Object[0])));
        }

        HRBUCAViewList.setCustomParams(params);
        this.getView().showForm(HRBUCAViewList);
    }


    private void openView() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_intvlist");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        Map<String, Object> customParamMap = new HashMap(10);
        customParamMap.put("is_homepage", true);
        customParamMap.put("active_table", "appfiletask");
        String createTimeCode = "";
        String dateValue = (String)this.getModel().getValue(KEY_DATE_PERIOD_COMBO_FIELD);
        if (HRStringUtils.isNotEmpty(dateValue)) {
            // Five periods map one-to-one onto DateEnum codes sent as "createtime"; for example,
            // the THIS_MONTH combo code sends DateEnum.THIS_MONTH's code and no start or end keys.
            // Any other non-empty code falls to the explicit range below.
            if (HRStringUtils.equals(DatePeriodEnum.TODAY.getCode(), dateValue)) {
                createTimeCode = DateEnum.TODAY.getCode();
            } else if (HRStringUtils.equals(DatePeriodEnum.THIS_MONTH.getCode(), dateValue)) {
                createTimeCode = DateEnum.THIS_MONTH.getCode();
            } else if (HRStringUtils.equals(DatePeriodEnum.PAST_THREE_MONTH.getCode(), dateValue)) {
                createTimeCode = DateEnum.NEARLY_THREE_MONTHS.getCode();
            } else if (HRStringUtils.equals(DatePeriodEnum.NEST_THREE_MONTH.getCode(), dateValue)) {
                createTimeCode = DateEnum.FUTURE_THREE_MONTHS.getCode();
            } else if (HRStringUtils.equals(DatePeriodEnum.PAST_ONE_YEAR.getCode(), dateValue)) {
                createTimeCode = DateEnum.LAST_YEAR.getCode();
            } else {
                // 其余时间段：按时间段起始日至今日传入创建时间范围
                LocalDate startDate = DateUtils.getByPeriod(DatePeriodEnum.getByCode(dateValue));
                String startTime = DateUtils.getDayStartTime(startDate);
                String endTime = DateUtils.getDayEndTime(LocalDate.now());

                // Empty strings from DateUtils are turned into null, so the list gets a null bound
                // instead of "".
                customParamMap.put("start_createtime", "".equals(startTime) ? null : startTime);
                customParamMap.put("end_createtime", "".equals(endTime) ? null : endTime);
            }
        }
        // createtime is added only when a mapped period matched, so an empty combo value sends
        // neither createtime nor start or end bounds.
        if(HRStringUtils.isNotEmpty(createTimeCode)) {
            customParamMap.put("createtime", createTimeCode);
        }
        // These two filters are sent for every period, including an empty one.
        customParamMap.put("is_arranger_self",true);
        customParamMap.put("task_status","A");

        showParameter.setCustomParams(customParamMap);
        showParameter.setCaption(ResManager.loadKDString("面试管理列表", "IntvCaleCardPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
        this.getView().showForm(showParameter);
    }
}
