/*
 * Handles the independent-arrangement sub-page of the batch interview arrangement, where each
 * candidate gets their own interview row. Candidates live in the parent view's cache, read and
 * written through IntvCommonFun, and appear as card rows of "subentryentity" under the single
 * "entryentity" row. Adding candidates opens an application-file F7 list, and its close callback
 * merges the picks into that cache; deleting removes a candidate from both the rows and the cache.
 * The Arrange button gives the rows consecutive time slots starting from the unified time. Field
 * changes check interviewer counts, map HR persons to users, recompute free interview time for a
 * custom control, and run interview checks whose messages appear on the parent view.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.calendar.GetAbleInterviewTimeHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsirm.common.entity.IntvGroupParam;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.entity.intv.IntvUnifyTimeParam;
import kd.tsc.tsirm.common.entity.intv.ableintvtime.AbleInterviewTimeResultEntity;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.util.IntvBatchUtil;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.IntvCommonFun;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.PageCacheUtil;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * @Description: 安排面试-批量安排面试-批量安排-独立安排
 */
public class IntvBatchPersonEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Shared logger; used when reading the cached candidate filter fails in click().
     */
    public static final Log log = LogFactory.getLog(IntvBatchPersonEdit.class);

    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);
        // Clicks on these controls reach click(), which acts by control key; keys without a case
        // there do nothing in this class.
        this.addClickListeners(new String[]{"buttonap", "addappresbar", "addappresap", "delimage", "unifyintvtime", "intver", "close_cale", "vep_upcale", "open_cale"});

        // Both address base-data fields get this plugin as their F7 listener, so beforeF7Select
        // applies to each; the null checks allow a form layout that lacks either field.
        BasedataEdit unifyAddress = this.getControl("unifyaddressdetail");
        BasedataEdit address = this.getControl("addressdetail");
        if (!Objects.isNull(unifyAddress)) {
            unifyAddress.addBeforeF7SelectListener(this);
        }
        if (!Objects.isNull(address)) {
            address.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Casts to ListShowParameter, so it expects the address F7 to open as a list; limiting it to
     * single selection means each address field receives at most one address.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter()).setMultiSelect(false);
    }

    /**
     * The front-end custom control asks for interviewer intersection data with a JSON argument;
     * the computed free time is sent back to "intv_insert_customap" under the
     * "setIntverIntersectData" action. Other event names are ignored.
     */
    @Override
    public void customEvent(CustomEventArgs args) {
        String eventName = args.getEventName();
        String eventArgs = args.getEventArgs();
        if ("getIntverIntersectData".equals(eventName)){
            String intverIntersectData = GetAbleInterviewTimeHelper.getAbleInterviewTimeByJsonObjStr(eventArgs);
            IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap", "setIntverIntersectData", intverIntersectData);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        // The unified time is stored, formatted, in the parent's page cache so the parent can read
        // it; when it is cleared the method returns at once and none of the later branches run for
        // this change.
        if (name.equals("unifyintvtime")) {
            DynamicObjectCollection entityList = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            DynamicObject entityObjects = entityList.get(0);
            Date unifyintvtime = entityObjects.getDate("unifyintvtime");
            if (Objects.isNull(unifyintvtime)) {
                return;
            }
            String formatUnifyintvtime = HRDateTimeUtils.format(unifyintvtime);
            this.getView().getParentView().getPageCache().put("unifyintvtime", formatUnifyintvtime);
        }

        // Every branch below reads only the first "entryentity" row, so the model must hold that
        // row before any field change, or get(0) fails.
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");
        DynamicObject dynamicObject = entryEntity.get(0);
        if ("unifyintverhr".equals(name)){
            DynamicObjectCollection intverHrs = dynamicObject.getDynamicObjectCollection("unifyintverhr");
            // Going over 10 interviewers only raises a message and the selection is kept; sending
            // the parent's form actions delivers the notification raised on the parent view.
            if (intverHrs.size() > 10){
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("最多选择%s个面试官", "IntvCheckFalse4", "tsc-tsirm-formplugin", 10));
            }
            this.getView().sendFormAction(this.getView().getParentView());
        }
        
        if ("unifyintver".equals(name)){
            DynamicObjectCollection intvers = dynamicObject.getDynamicObjectCollection("unifyintver");
            if (intvers.size() > 10){
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("最多选择%s个面试官", "IntvCheckFalse4", "tsc-tsirm-formplugin", 10));
            }
            // Also pushes the parent's pending actions before the free-time data is computed and
            // set on the custom control.
            this.getView().sendFormAction(this.getView().getParentView());
            // 计算可安排面试时间
            String indexDate = IntvDateUtil.getIntvDate(IntvDateUtil.getStartDate(new Date()), "yyyy-MM-dd HH:mm:ss");
            AbleInterviewTimeResultEntity ableInterviewTimeResult = GetAbleInterviewTimeHelper.getAbleInterviewTime(intvers, indexDate);
            IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap", "setIntverIntersectData", JSON.toJSONString(ableInterviewTimeResult));
        }
        // Row-level handling is gated by IntvBatchUtil.isNameAndClick, which receives the changed
        // field name and the flag that assignAction keeps in the page cache only while it is
        // filling rows.
        String clickButtonAssignDataFlag = this.getView().getPageCache().get("clickButtonAssignDataFlag");
        if(IntvBatchUtil.isNameAndClick(name, clickButtonAssignDataFlag)){
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("subentryentity");
            if (HRStringUtils.equals(name, "intverhr")){
                // idx follows the card-row position, so each row's user list is written back to
                // the same row it was read from.
                int idx = 0;
                for (DynamicObject object : dynamicObjectCollection) {
                    DynamicObjectCollection intverHrs = object.getDynamicObjectCollection("intverhr");
                    if (intverHrs.size() > 10){
                        this.getView().getParentView().showErrorNotification(ResManager.loadKDString("最多选择%s个面试官", "IntvCheckFalse4", "tsc-tsirm-formplugin", 10));
                        // The first row with more than 10 HR interviewers stops the loop, so later
                        // rows are not converted in this pass.
                        break;
                    }
                    if (!intverHrs.isEmpty()){
                        // Each selected HR person contributes its base-data id from the
                        // multi-select field's "fbasedataid_id" column.
                        List<Long> ids = intverHrs.stream().map(intverHr -> intverHr.getLong("fbasedataid_id")).collect(Collectors.toList());
                        // 根据人员ID/列表取回用户ID列表
                        Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(16);
                        idMaps.put("employee", ids);
                        // The person service gets a map with key "employee" and returns "success"
                        // and "data"; e.g. persons 101 and 102 return two entries whose "user"
                        // values become that row's "intver" list.
                        Map<String, Object> result = (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
                        // If the service reports failure, the row's "intver" is left unchanged.
                        if ((boolean)result.get("success")) {
                            Map<Long, Map<String, Long>> data = (Map<Long, Map<String, Long>>)result.get("data");
                            List<Long> intverIds = data.values().stream().map(stringLongMap -> stringLongMap.get("user")).collect(Collectors.toCollection(() -> Lists.newArrayListWithCapacity(10)));
                            this.getModel().setValue("intver", intverIds.toArray(), idx);
                        }
                    }else {
                        // Clearing all HR interviewers of a row also clears its user interviewers,
                        // which keeps the two fields in step.
                        this.getModel().setValue("intver", null, idx);
                    }
                    idx++;
                }
            }
            if (name.equals("intver")) {
                for (DynamicObject object : dynamicObjectCollection) {
                    DynamicObjectCollection intvers = object.getDynamicObjectCollection("intver");
                    if (intvers.size() > 10){
                        this.getView().getParentView().showErrorNotification(ResManager.loadKDString("最多选择%s个面试官", "IntvCheckFalse4", "tsc-tsirm-formplugin", 10));
                        // As above, only the first row over the limit is reported, and the scan
                        // stops there.
                        break;
                    }
                }
                CardEntry cardEntry = this.getControl("subentryentity");
                // Free time is recomputed only for the first selected card row, not for all rows;
                // with no row selected no recompute happens.
                int[] selectRows = cardEntry.getSelectRows();
                if (selectRows.length>0){
                    int rowIndex = cardEntry.getSelectRows()[0];
                    DynamicObject changeRowObj = dynamicObjectCollection.get(rowIndex);
                    DynamicObjectCollection changeIntvers = changeRowObj.getDynamicObjectCollection("intver");
                    // 计算可安排面试时间
                    String indexDate = IntvDateUtil.getIntvDate(IntvDateUtil.getStartDate(new Date()), "yyyy-MM-dd HH:mm:ss");
                    AbleInterviewTimeResultEntity ableInterviewTimeResult = GetAbleInterviewTimeHelper.getAbleInterviewTime(changeIntvers, indexDate);
                    IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap", "setIntverIntersectData", JSON.toJSONString(ableInterviewTimeResult));
                }
            }

            // Checks run on every row on each gated change, so a row edit can also raise messages
            // about other rows.
            List<IntvCheckEntity> checkObjects = getCheckObjects(dynamicObjectCollection);
            List<IntvCheckResultEntity> checkRes = IntvCheckHelper.checkIntvObject(checkObjects);
            for (IntvCheckResultEntity checkRe : checkRes) {
                // Each failed check raises its own tip on the parent view; passing checks stay
                // silent.
                if (!checkRe.isCheckResult()) {
                    this.getView().getParentView().showTipNotification(checkRe.getCheckMessage());
                }
            }
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * Builds one check entity per candidate row, in row order, so results line up with rows.
     */
    public List<IntvCheckEntity> getCheckObjects(DynamicObjectCollection candateInfos){
        List<IntvCheckEntity> checkObjs = new ArrayList<>(candateInfos.size());
        for (DynamicObject candateObj : candateInfos) {
            checkObjs.add(convertCandateToCheckObj(candateObj));
        }
        return checkObjs;
    }

    /**
     * A null row yields an empty check entity. Interviewers come from the user field "intver";
     * when that gives none, the names of the HR persons in "intverhr" are used instead.
     */
    private IntvCheckEntity convertCandateToCheckObj(DynamicObject candateDy){
        IntvCheckEntity checkObj = new IntvCheckEntity();
        if (candateDy != null){
            checkObj.setObjName(candateDy.getString("username"));
            checkObj.setIntvers(IntvCheckHelper.getIntvers(candateDy.getDynamicObjectCollection("intver")));
            if (checkObj.getIntvers().isEmpty()){
                DynamicObjectCollection objects = candateDy.getDynamicObjectCollection("intverhr");
                List<String> intvers = Lists.newArrayListWithCapacity(objects.size());
                for (DynamicObject object : objects) {
                    intvers.add(object.getDynamicObject("fbasedataid").getString("person.name"));
                }
                checkObj.setIntvers(intvers);
            }

            String admindivision = "";
            String interviewlocation = "";
            String interviewroom = "";
            Date intvStartTime = null;
            Date intvEndTime = null;
            // The address text joins country, city and detail-address names with the row's room,
            // each passed through IntvVariableInfoHelper.handel; it is set only when an address is
            // chosen.
            DynamicObject addressDetail = candateDy.getDynamicObject("addressdetail");
            if (!Objects.isNull(addressDetail)){
                String country = addressDetail.getString("country.name");
                String city = addressDetail.getString("city.name");
                String detailaddr = addressDetail.getString("detailaddr.name");
                String room = candateDy.getString("interviewroom");
                String addressDetailString = IntvVariableInfoHelper.handel(country) +
                        IntvVariableInfoHelper.handel(city) +
                        IntvVariableInfoHelper.handel(detailaddr) +
                        IntvVariableInfoHelper.handel(room);
                checkObj.setIntvAddress(addressDetailString);
            }
            // Times are set only when both the start time and a non-zero duration exist; otherwise
            // both stay null. The end is start plus groupduration × TIME_NUM milliseconds, e.g. a
            // duration of 30 ends 30 × TIME_NUM ms after the start.
            if (candateDy.getDate("intvdatetime") != null && candateDy.getInt("groupduration") != 0){
                intvStartTime = candateDy.getDate("intvdatetime");
                int intvTime = candateDy.getInt("groupduration") * IntvDateUtil.TIME_NUM.intValue();
                intvEndTime = new Date(intvStartTime.getTime() + intvTime);
            }
            checkObj.setIntvStartTime(intvStartTime);
            checkObj.setIntvEndTime(intvEndTime);
        }
        return checkObj;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        switch (key) {
            case "buttonap":
                this.assignAction();
                break;
            case "delimage":
                this.delAction();
                break;
            case "addappresbar":
                // The candidate filter comes from the parent's cache; if reading it throws, the
                // error is logged and the empty map is passed on, so the list opens without the
                // position and stage filters.
                Map<String, Object> param = Maps.newHashMapWithExpectedSize(16);
                try {
                    param = PageCacheUtil.INSTANCE.get(this.getView().getParentView(), "appFileParam");
                }catch (Exception ex){
                    log.error("cache get exception", ex);
                }
                this.showAddAppFileF7Page(param);
                break;
            case "close_cale":
            case "vep_upcale":
                // Both the close and the collapse buttons hide the calendar panel; open_cale shows
                // it again.
                this.getView().setVisible(false, "intv_intersect_cale");
                break;
            case "open_cale":
                this.getView().setVisible(true, "intv_intersect_cale");
                break;
        }

    }

    /**
     * 【添加候选人】按钮点击时，生成候选人列表获取候选人信息
     * @param param 筛选条件缓存
     *
     */
    private void showAddAppFileF7Page(Map<String, Object> param) {
        // Opens the application-file list as an F7 whose close is handled by closedCallBack; that
        // handler acts on any list-selection return, not on the callback key.
        ListShowParameter listShowParameter = GenerateFormShowParamUtils
                .listShowParameterF7("tsirm_appfile_view",
                        "tsirm_appfilelistf7",
                        ResManager.loadKDString("请选择候选人", "IntvBatchGroupEdit_2", "tsc-tsirm-formplugin"),
                        true, false, true);
        // 设置返回接口
        CloseCallBack closeCallBack = new CloseCallBack(this, "addappresbar");
        listShowParameter.setCloseCallBack(closeCallBack);
        ListFilterParameter selectF7Filter = new ListFilterParameter();
        // 只能选择“进行中”的应聘档案
        selectF7Filter.setFilter(AppFileListHelper.getIsInProcessQFilter());
        listShowParameter.setListFilterParameter(selectF7Filter);

        List<QFilter> qFilters = new ArrayList<>();
        List<Long> appFileUsersIds = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView().getParentView());
        // Excludes application files already held in the parent's candidate cache, so a candidate
        // cannot be added twice from this list.
        qFilters.add(new QFilter("id", "not in", appFileUsersIds));
        // 有筛选条件时追加职位、招聘阶段和档案状态过滤
        if (MapUtils.isNotEmpty(param)){
            qFilters.add(new QFilter("position.id", "in", Long.parseLong(param.get("position").toString())));
            qFilters.add(new QFilter("recrustg.id", "in", Long.parseLong(param.get("recrustg").toString())));
            qFilters.add(new QFilter("filestatus", "=", "A"));
        }
        // These QFilters go on the same filter parameter that already carries the in-process
        // filter, so both apply.
        listShowParameter.getListFilterParameter().setQFilters(qFilters);
        this.getView().showForm(listShowParameter);
    }

    /**
     * @Description: 点击【删除】按钮
     */
    private void delAction() {
        // The validator returns true when deletion must not go ahead, and the method stops without
        // changing anything.
        boolean bValue = IntvCommonFun.INSTANCE.deleteHeaderValidator(this.getView(), this.getView().getParentView(), Lists.newArrayList());
        if (bValue) {
            return;
        }
        CardEntry cardEntry = this.getControl("subentryentity");
        // Only the first selected card row is deleted, and at least one row must be selected or
        // selectRows[0] fails.
        int[] selectRows = cardEntry.getSelectRows();
        List<AppFileUser> linkedList = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView().getParentView());
        // The row's application-file id is read before the row is deleted, because after
        // deleteEntryRow the same index would point at another row.
        long row = (long)((DynamicObject)((DynamicObject)this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(0)).getDynamicObjectCollection("subentryentity").get(selectRows[0])).getLong("appresid");
        assert linkedList != null;
        linkedList.removeIf(next -> next.getAppFileId().equals(row));

        // The model row and the cached list are both reduced, so the view and the parent's cache
        // agree.
        this.getModel().deleteEntryRow("subentryentity", selectRows[0]);
        // 判断删除按钮是否可用
        IntvCommonFun.hideDeleteLabel(linkedList, this.getView(), "subentryentity", "delimage");

        // 更新安排面试、编辑面试数据
        IntvCommonFun.INSTANCE.setAppFileUser(this.getView().getParentView(), linkedList);

        // 更新候选人、应聘档案信息头显示
        String candidateProfilePanelKey = this.getView().getParentView().getPageCache().get("candidateprofilepanel");
        // The candidate header panel's page id is kept in the parent's cache under
        // "candidateprofilepanel"; refreshing and sending that view updates its header.
        IFormView view = this.getView().getView(candidateProfilePanelKey);
        view.updateView();
        this.getView().sendFormAction(view);
    }

    /**
     * @Description: 点击【安排】按钮
     */
    private void assignAction() {
        // 标记点击安排按钮
        this.getView().getPageCache().put("clickButtonAssignDataFlag", "1");
        // The flag is set before any row is written, so field changes raised by assignData run the
        // gated row-level checks in propertyChanged; it is removed once all rows are done.
        DynamicObject entity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(0);

        DynamicObjectCollection dynamicObjectCollection = entity.getDynamicObjectCollection("subentryentity");
        // One group parameter object is shared across all rows in this pass.
        IntvGroupParam intvGroupParam = new IntvGroupParam(0);

        LocalDateTime preDate = null;
        // Without a unified time, null is passed as the first start point to getGroupDate.
        Date date = entity.getDate("unifyintvtime");
        if (date != null) {
            preDate = DateUtils.getLocalDateTimeByDate(date);
        }
        IntvUnifyTimeParam intvUnifyTimeParam = new IntvUnifyTimeParam(getView(), false);
        for (int i = 0; i < dynamicObjectCollection.size(); i++) {

            // Each row's slot comes from the previous end, the unified duration, the half-day
            // begin and end settings and the shared unify-time parameter.
            LocalDateTime groupDate = IntvBatchUtil.getGroupDate(preDate, entity.getInt("unifyduration"), entity.getInt("halfbegintime"), entity.getInt("halfendtime"), intvUnifyTimeParam);

            Date groupTrueDate = DateUtils.getDateByLocalDateTime(groupDate);
            IntvBatchUtil.assignData(this.getModel(), entity, i, intvGroupParam, groupTrueDate);
            if (!Objects.isNull(groupDate)) {
                // The next row starts one duration later; e.g. a row placed at 09:00 with
                // unifyduration 30 makes the next call start from 09:30. A null slot keeps the
                // previous start point.
                preDate = groupDate.plusMinutes(entity.getInt("unifyduration"));
            }
        }

        // Marks that an arrangement was made, so beforeBindData keeps the assigned rows instead of
        // rebuilding them.
        this.getView().getPageCache().put("is_assign", "1");
        this.getView().getPageCache().remove("clickButtonAssignDataFlag");
    }


    @Override
    public void beforeBindData(EventObject object) {
        super.beforeBindData(object);
        // The assignment mark decides whether rows are merged with the cache or rebuilt from it.
        String sValue = this.getPageCache().get("is_assign");
        IDataModel model = this.getModel();
        this.assignAndSetValue(sValue, model);

        // 首个面试轮次的面试方式为KEY_1020时，隐藏并禁用面试地点相关字段
        DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity(true);
        // Reads the interview method of the parent's first interview round; that round must exist
        // and have a method set.
        DynamicObject round = (DynamicObject) dataEntity.getDynamicObjectCollection("tsirm_intvroundentry").get(0);
        long interviewMethodId = round.getDynamicObject("interviewmethod").getLong("id");
        // With that preset method, location fields in both the unified and per-row parts are
        // hidden and disabled, so no address is entered.
        if(TSIRMPreDataEnum.KEY_1020.getId() == interviewMethodId){
            this.getView().setVisible(false, "unifyadmindivisionid","unifyinterviewaddress", "unifyinterviewroom",
                    "admindivision", "interviewlocation","interviewroom");
            this.getView().setEnable(false,"unifyadmindivisionid","unifyinterviewaddress", "unifyinterviewroom",
                    "admindivision", "interviewlocation","interviewroom");
        }
        IntvCommonFun.setSubPageFieldEmptyTip(this.getView());
        // The calendar panel starts hidden each time data is bound, until open_cale shows it.
        this.getView().setVisible(false, "intv_intersect_cale");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 候选人数据产生变化时需要根据被删除的人员更新相应的【删除】按钮的可用性
        List<AppFileUser> linkedList = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView().getParentView());
        // 判断删除按钮是否可用
        IntvCommonFun.hideDeleteLabel(linkedList, this.getView(), "subentryentity", "delimage");

    }

    /**
     * @Description: 考虑安排时候选人是否可能被删除，以及添加新的候选人等情况
     */
    private void assignAndSetValue(String sValue, IDataModel model) {
        // After an arrangement, existing rows keep their assigned data. Rows whose username is no
        // longer among the cached candidates are dropped, so matching here is by name, not by
        // application-file id.
        if (HRStringUtils.isNotEmpty(sValue)) {
            DynamicObjectCollection dynamicObjectCollection = model.getDataEntity(true).getDynamicObjectCollection("entryentity").get(0).getDynamicObjectCollection("subentryentity");
            List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView().getParentView());
            List<String> names = appFileUsers.stream().map(AppFileUser::getName).collect(Collectors.toList());
            dynamicObjectCollection.removeIf(
                next -> {
                    return !names.contains(next.getString("username"));
                }
            );
            // Application-file ids of the kept rows decide which cached candidates still need a
            // row.
            List<Long> appFileIds = (List) dynamicObjectCollection.stream().map((xValue) -> {
                return xValue.getLong("appresid");
            }).collect(Collectors.toList());

            List<AppFileUser> needAddNewUser = Lists.newArrayList();
            for (AppFileUser appFileUser : appFileUsers) {
                Long appFileId = appFileUser.getAppFileId();
                if(!appFileIds.contains(appFileId)){
                    needAddNewUser.add(appFileUser);
                }
            }

            if (CollectionUtils.isNotEmpty(needAddNewUser)) {
                int size = needAddNewUser.size();

                // New rows go after the kept ones; e.g. rows [A, B] with cache [B, C] drop A, init
                // becomes 1, and C is written at index 1.
                int init = dynamicObjectCollection.size();
                for (int i = 0; i < size; ++i) {
                    dynamicObjectCollection.addNew();
                    model.setValue("picture", needAddNewUser.get(i).getPhoto(), i + init);
                    model.setValue("username", needAddNewUser.get(i).getName(), i + init);
                    model.setValue("appresid", needAddNewUser.get(i).getAppFileId(), i + init);
                }
            }
            
        } else {
            // Without an arrangement, all rows are cleared and rebuilt from the cache in cache
            // order, so no earlier row data survives.
            model.deleteEntryData("subentryentity");
            List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView().getParentView());
            setData(this.getModel(), appFileUsers);
        }
    }

    /**
     * Creates all rows in one call, then fills picture, name and application-file id by index; an
     * empty or null list leaves the entry empty.
     */
    private void setData(IDataModel model, List<AppFileUser> appFileUserList) {
        if (CollectionUtils.isNotEmpty(appFileUserList)) {
            int size = appFileUserList.size();
            model.batchCreateNewEntryRow("subentryentity", size);
            for (int i = 0; i < size; ++i) {
                model.setValue("picture", appFileUserList.get(i).getPhoto(), i);
                model.setValue("username", appFileUserList.get(i).getName(), i);
                model.setValue("appresid", appFileUserList.get(i).getAppFileId(), i);
            }
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // Only a list-selection return is handled; closing the list without picks returns no
        // collection, and nothing changes.
        if(Objects.nonNull(returnData) && returnData instanceof ListSelectedRowCollection){
            IFormView mainView = this.getView().getParentView();
            ListSelectedRowCollection retList = (ListSelectedRowCollection) returnData;
            // 新选中的应聘档案
            List<Long> selAppFileId = retList.stream()
                .map(ListSelectedRow::getPrimaryKeyValue)
                .map(obj -> Long.class.cast(obj))
                .collect(Collectors.toList());
            // 根据新选中的应聘档案ID获取候选人信息
            List<AppFileUser> selAppFileUser = ArgIntvHelper.INSTANCE.getAppFileForIntv(selAppFileId);
            // 在缓存中获取当前候选人信息
            List<AppFileUser> cacheAppFileUser = IntvCommonFun.INSTANCE.getAppFileUsers(mainView);
            List<Long> cacheIds = cacheAppFileUser.stream().map(AppFileUser::getAppFileId).collect(Collectors.toList());
            for (AppFileUser appFileUser : selAppFileUser) {
                Long appFileId = appFileUser.getAppFileId();
                // Picks already in the cache are skipped by application-file id; new ones are
                // appended after the existing candidates.
                if(!cacheIds.contains(appFileId)){
                    cacheAppFileUser.add(appFileUser);
                }
            }
            // 更新安排面试、编辑面试数据
            IntvCommonFun.INSTANCE.setAppFileUser(mainView, cacheAppFileUser);
            // Refreshing this view rebinds its rows from the updated cache, and the header panel
            // is then refreshed the same way as after a delete.
            this.getView().updateView();
            String sValue = mainView.getPageCache().get("candidateprofilepanel");
            IFormView headerView = this.getView().getView(sValue);
            // 更新候选人、应聘档案信息头显示
            headerView.updateView();
            this.getView().sendFormAction(headerView);
        }
    }
}
