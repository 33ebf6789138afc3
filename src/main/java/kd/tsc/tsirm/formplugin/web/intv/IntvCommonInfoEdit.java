/*
 * Drives an interview-info child form embedded in an interview arrangement view, reading the
 * parent's first interview round to decide which address fields are shown and required. When the
 * form is bound, the round's interview method picks either the video layout, the on-site layout
 * with the last-used address prefilled, or a layout with every address field hidden; in edit or
 * view status it then copies in the round's first group. Changing the HR interviewer list looks up
 * matching user ids through an HRPI service and writes them to the interviewer field. Interviewer
 * changes, and requests from the front-end custom control, push available-time intersection data
 * back to that control. beforeBindData needs a parent view whose round entry has at least one row.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.AdminDivisionEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.calendar.GetAbleInterviewTimeHelper;
import kd.tsc.tsirm.common.entity.intv.ableintvtime.AbleInterviewTimeResultEntity;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.IntvCommonFun;

import org.apache.commons.collections4.CollectionUtils;

/**
 * description: 面试请求页面面试官信息编辑插件
 */
public class IntvCommonInfoEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * On-site address fields; setSwitch and setAllHide show or hide them as one group.
     */
    public static final String[] S_1010 = new String[]{"admindivision","interviewlocation","addressdetail", "interviewroom"};
    public static final String[] S_1010_1 = new String[]{"unifyadmindivisionid","unifyinterviewaddress", "unifyinterviewroom"};
    /**
     * Video address fields for interviewer and candidate, toggled as a group opposite to S_1010.
     */
    public static final String[] S_1040 = new String[]{"intvervedioaddress", "candatevedioaddress"};

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Only the three calendar keys get handling in click; clicks on intver and intverhr go
        // only to the superclass.
        addClickListeners("intver", "intverhr", "close_cale", "vep_upcale", "open_cale");
        BasedataEdit basedataEdit = this.getControl("addressdetail");
        // The layout may not contain addressdetail, so the F7 listener is attached only when the
        // control exists.
        if (!Objects.isNull(basedataEdit)) {
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * F7方法里单选
     * @param beforeF7SelectEvent F7选择前事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // The cast assumes the address F7 opens as a list; turning off multi-select keeps
        // addressdetail to one address.
        ListShowParameter formShowParameter =
            (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        formShowParameter.setMultiSelect(false);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        String key = ((Control) source).getKey();
        // Both close_cale and vep_upcale hide the intersection calendar panel, open_cale shows it,
        // and any other key does nothing here.
        switch (key) {
            case "close_cale":
            case "vep_upcale":
                this.getView().setVisible(false, "intv_intersect_cale");
                break;
            case "open_cale":
                this.getView().setVisible(true, "intv_intersect_cale");
                break;
            default:
                break;
        }
    }

    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        String eventName = args.getEventName();
        String eventArgs = args.getEventArgs();
        // The custom control asks for intersection data by event name; its JSON arguments go to
        // the helper, and the resulting string goes back to the same control through
        // setIntverIntersectData.
        if (("getIntverIntersectData").equals(eventName)) {
            String intverIntersectData =
                    GetAbleInterviewTimeHelper.getAbleInterviewTimeByJsonObjStr(eventArgs);
            IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap",
                    "setIntverIntersectData", intverIntersectData);
        }
    }


    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        IFormView parentView = getView().getParentView();
        DynamicObject dataEntity = parentView.getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjects =
            dataEntity.getDynamicObjectCollection("tsirm_intvroundentry");
        // Only the first round row decides the layout, and get(0) fails if the parent has no round
        // rows.
        DynamicObject interviewmethod =
            dynamicObjects.get(0).getDynamicObject("interviewmethod");
        // 父界面没有面试方式时不做特殊编辑
        if (Objects.isNull(interviewmethod)) {
            return;
        }
        Long interviewmethodId = interviewmethod.getLong("id");
        // The setSwitch argument follows the method: KEY_1040 gives the video layout (true),
        // KEY_1010 gives the on-site layout (false), and any other method hides every address
        // field.
        if (TSIRMPreDataEnum.KEY_1040.getId().equals(interviewmethodId)) {
            setSwitch(true);
        } else if (TSIRMPreDataEnum.KEY_1010.getId().equals(interviewmethodId)) {
            // 默认选中上次安排使用的面试地址
            DynamicObject previousAddressDetail =
                ArgIntvHelper.getInstance().getPreviousAddressDetail();
            // The previous address is set before the edit/view backfill below, so an addressdetail
            // value written by that copy replaces this default.
            getModel().setValue("addressdetail", previousAddressDetail);
            setSwitch(false);
        } else {
            setAllHide();
        }
        // 编辑或查看时回填第一个面试分组的信息
        FormShowParameter formShowParameter = parentView.getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Only edit and view status backfill from saved data; in any other status the form keeps
        // the defaults set above.
        if (OperationStatus.EDIT.equals(status) || OperationStatus.VIEW.equals(status)) {
            DynamicObjectCollection dynamicObjectCollection =
                dynamicObjects.get(0).getDynamicObjectCollection("tsirm_intvgroupentry");
            // Only the first group of the first round is copied, and an empty group list leaves
            // the form untouched.
            if (!dynamicObjectCollection.isEmpty()) {
                DynamicObject entity = getModel().getDataEntity(true);
                DynamicObject dynamicObject = dynamicObjectCollection.get(0);
                // 先copy过来
                HRDynamicObjectUtils.copy(dynamicObject, entity);
                // Runs after the copy, so it acts on an entity that already holds the group's
                // copied values.
                IntvDateUtil.overturnDateTime(dynamicObject, entity);
            }
        }
        IntvCommonFun.setCollectiveEmptyTip(getView());
        // The calendar panel always starts hidden on bind and opens only through open_cale.
        getView().setVisible(false, "intv_intersect_cale");
    }

    /**
     * 切换现场面试与视频面试的编辑组件
     * @param flag true 显示视频面试地址，false 显示现场面试地址
     */
    private void setSwitch(boolean flag) {
        // Visibility and must-input change together, so the hidden address group is not required:
        // video mode makes both video URLs mandatory, and on-site mode makes addressdetail
        // mandatory instead.
        if (flag) {
            getView().setVisible(false, S_1010);
            getView().setVisible(true, S_1040);
            BasedataEdit addressDetail = (BasedataEdit) getView().getControl("addressdetail");
            addressDetail.setMustInput(false);
            TextEdit textEdit1 = getView().getControl("intvervedioaddress");
            textEdit1.setMustInput(true);
            TextEdit textEdit2 = getView().getControl("candatevedioaddress");
            textEdit2.setMustInput(true);

        } else {
            getView().setVisible(true, S_1010);
            getView().setVisible(false, S_1040);
            BasedataEdit addressDetail = (BasedataEdit) getView().getControl("addressdetail");
            addressDetail.setMustInput(true);
            TextEdit textEdit1 = getView().getControl("intvervedioaddress");
            textEdit1.setMustInput(false);
            TextEdit textEdit2 = getView().getControl("candatevedioaddress");
            textEdit2.setMustInput(false);
        }
    }

    /**
     * 其他面试方式隐藏掉全部编辑组件
     */
    private void setAllHide() {
        getView().setVisible(false, S_1040);
        getView().setVisible(false, S_1010);
        // Clears the mandatory flag on the region, location and both video fields, because none of
        // them are visible for this interview method.
        AdminDivisionEdit adminDivisionEdit = getView().getControl("admindivision");
        adminDivisionEdit.setMustInput(false);
        TextEdit textEdit = getView().getControl("interviewlocation");
        textEdit.setMustInput(false);
        TextEdit textEdit1 = getView().getControl("intvervedioaddress");
        textEdit1.setMustInput(false);
        TextEdit textEdit2 = getView().getControl("candatevedioaddress");
        textEdit2.setMustInput(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        DynamicObject dataEntity = getModel().getDataEntity(true);
        // Error messages go to the parent view. Going over 10 shows an error and sends the
        // parent's pending action, but the user-id lookup below still runs for all selected rows.
        if (HRStringUtils.equals(name, "intverhr")) {
            DynamicObjectCollection intverHrs =
                dataEntity.getDynamicObjectCollection("intverhr");
            if (CollectionUtils.isEmpty(intverHrs)) {
                this.getView().getParentView().showErrorNotification(ResManager
                    .loadKDString("请填写面试官", "ArgIntvValidator_14", "tsc-tsirm-formplugin", new Object[0]));
            } else if (intverHrs.size() > 10) {
                this.getView().getParentView()
                    .showErrorNotification(ResManager.loadKDString("最多选择%s个面试官", "IntvCheckFalse4",
                        "tsc-tsirm-formplugin", new Object[] {10}));
                this.getView().sendFormAction(this.getView().getParentView());
            }
            if (!intverHrs.isEmpty()) {
                // fbasedataid_id holds the id of the person picked in each multi-select row; these
                // ids are passed to the service as the employee list.
                List<Long> ids = intverHrs.stream()
                    .map(intverHr -> intverHr.getLong("fbasedataid_id"))
                    .collect(Collectors.toList());
                Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(16);
                idMaps.put("employee", ids);
                // The request maps the key "employee" to the person ids. The response carries a
                // success flag and a data map whose inner maps give each person's user id under
                // "user".
                Map<String, Object> result =
                    (Map) HRMServiceHelper.invokeHRMPService("hrpi",
                        "IHRPIPersonService", "getUserIdByPersonInfo",
                        new Object[] {idMaps});
                // When success is false, intver keeps its current value; only a successful lookup
                // replaces it with the collected user ids.
                if ((boolean) result.get("success")) {
                    Map<Long, Map<String, Long>> data =
                        (Map<Long, Map<String, Long>>) result.get("data");
                    List<Long> intverIds = data.values().stream()
                        .map(stringLongMap -> stringLongMap.get("user")).collect(Collectors
                            .toCollection(() -> Lists.newArrayListWithCapacity(10)));
                    getModel().setValue("intver", intverIds.toArray());
                }
            } else {
                // An empty HR interviewer list also clears intver, so the two fields stay
                // consistent.
                getModel().setValue("intver", null);
            }
        }
        if (HRStringUtils.equals(name, "intver")) {
            DynamicObjectCollection intvers =
                dataEntity.getDynamicObjectCollection("intver");
            if (CollectionUtils.isEmpty(intvers)) {
                this.getView().getParentView().showErrorNotification(ResManager
                    .loadKDString("请填写面试官", "ArgIntvValidator_14", "tsc-tsirm-formplugin", new Object[0]));
            } else if (intvers.size() > 10) {
                this.getView().getParentView()
                    .showErrorNotification(ResManager.loadKDString("最多选择%s个面试官", "IntvCheckFalse4",
                        "tsc-tsirm-formplugin", new Object[] {10}));
                this.getView().sendFormAction(this.getView().getParentView());
            }
            // Available times are computed from the start of today, formatted as a yyyy-MM-dd
            // HH:mm:ss string, for the current interviewer rows.
            String indexDate = IntvDateUtil.getIntvDate(IntvDateUtil.getStartDate(new Date()),
                "yyyy-MM-dd HH:mm:ss");
            AbleInterviewTimeResultEntity ableInterviewTimeResult =
                GetAbleInterviewTimeHelper.getAbleInterviewTime(intvers, indexDate);
            // The result is serialized with fastjson and sent to the same custom control and
            // method used by customEvent, so both paths refresh the calendar the same way.
            IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap",
                "setIntverIntersectData", JSON.toJSONString(ableInterviewTimeResult));
        }
        if (HRStringUtils.equals(name, "intvervedioaddress")
            || HRStringUtils.equals(name, "candatevedioaddress")) {
            String url = getModelValStr(name);
            // The check is a plain case-sensitive substring match, so any URL containing "logout"
            // anywhere is rejected, while "Logout" is not.
            if (url.contains("logout")) {
                // 发送前端提示
                this.getView().getParentView()
                    .showErrorNotification(ResManager.loadKDString("面试地址包含敏感词，请重新输入。",
                        "IntvCheckFalse42", "tsc-tsirm-formplugin", new Object[0]));
                // The rejected URL is cleared to an empty string and the parent's pending action
                // is sent, so the error message reaches the user.
                getModel().setValue(name, "");
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

}
