/*
 * Handles the confirm button of a dialog that hands question groups waiting for an answer from one
 * interviewer to another. The person picked in bdtransferhr is mapped to a platform user through
 * the HR person service, and that user is written into bdtransfer. Each group in the 'group' show
 * parameter is then checked against that user. Groups that pass are collected with their interview
 * tasks and passed to InteRverAnswerHelper.rverAnswerTransfer in one call. The transferType show
 * parameter decides whether a failed check stops the whole click, and how success is reported
 * back.
 */
package kd.tsc.tsirm.formplugin.web.intv.interveranswer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intv.service.interveranswer.GroupEntity;
import kd.tsc.tsirm.business.domain.intv.service.interveranswer.InteRverAnswerHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;

/**
 * 面试官给面试官转交待回答问题列表
 */
public class InteRverAnswerTransferPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static final Log logger = LogFactory.getLog(InteRverAnswerTransferPlugin.class);
    /**
     * "one" means a single-group transfer: any failed check aborts the click, and success
     * refreshes the view two levels up. Any other value skips groups that fail and returns the
     * chosen name to the parent. Read from this dialog's show parameters, like the groups.
     */
    private String transferType() {
        Object type = getView().getFormShowParameter().getCustomParams().get("transferType");
        // A missing parameter becomes an empty string, so the equals("one") checks below never see
        // null.
        return type == null ? "" : type.toString();
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit bdTransfer = getView().getControl("bdtransfer");
        if (!Objects.isNull(bdTransfer)) {
            bdTransfer.addBeforeF7SelectListener(this);
        }
        BasedataEdit bdTransferhr = getView().getControl("bdtransferhr");
        if (!Objects.isNull(bdTransferhr)) {
            bdTransferhr.addBeforeF7SelectListener(this);
        }
        Button button = this.getControl("btnok");
        button.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Only btnok is handled. The order is: validate the chosen person, resolve the platform
        // user, fill bdtransfer, filter the groups, then transfer.
        if ("btnok".equals(key)) {
            DynamicObject transferObjHr = (DynamicObject)this.getModel().getValue("bdtransferhr");
            if(Objects.isNull(transferObjHr)){
                getView().showErrorNotification(ResManager.loadKDString("请选择转交人", "ChooseTransferText", "tsc-tsirm-formplugin"));
                return;
            }

            // The service takes a map from "employee" to a list of person ids. Only the selected
            // person's id is sent here.
            List<Long> ids = ImmutableList.of(Long.valueOf(((DynamicObject)transferObjHr).getLong("id")));
            Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(16);
            idMaps.put("employee", ids);
            Map<String, Object> result = (Map) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
            // The result carries a "success" flag and a "data" map. On failure the dialog stays
            // open with the person's name in the message and nothing is transferred.
            if (!(Boolean) result.get("success")) {
                // 面试官{%s}不是平台用户，请联系管理员。
                String name=((DynamicObject) transferObjHr).getString("person.name");
                String errorMessage = String.format(Locale.ROOT, ResManager.loadKDString("面试官{%s}不是平台用户，请联系管理员。", "ArgIntvBaseEdit_22", "tsc-tsirm-formplugin"), name);
                this.getView().showErrorNotification(errorMessage);
                return;
            }

            // Only one id was sent, so only the first value of data is used, and its "user" entry
            // is taken as the user id.
            Map<Long, Map<String, Long>> data = (Map) result.get("data");
            Long user = (Long) data.values().stream().map((map) -> {
                return (Long) map.get("user");
            }).findFirst().get();
            // The user id is set on bdtransfer and then read back as an object. If the read-back
            // is null, it is reported the same way as an empty choice.
            this.getModel().setValue("bdtransfer", user);
            DynamicObject transferObj = (DynamicObject) this.getModel().getValue("bdtransfer");
            if (transferObj == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择转交人", "ChooseTransferText", "tsc-tsirm-formplugin"));
                return;
            } else {
                Long transferId = transferObj.getLong("id");
                List<GroupEntity> transferGroups = new ArrayList();
                DynamicObjectCollection intvTasks = new DynamicObjectCollection();
                Object groupParam = getView().getFormShowParameter().getCustomParams().get("group");
                // The groups arrive as a JSON array string. A missing parameter gives an empty
                // array, and the transfer is then called with empty lists.
                JSONArray groups = groupParam == null ? new JSONArray() : JSONArray.parseArray(groupParam.toString());

                for (int i = 0; i < groups.size(); ++i) {
                    JSONObject jsonObj = groups.getJSONObject(i);
                    GroupEntity groupObj = (GroupEntity) jsonObj.toJavaObject(GroupEntity.class);
                    // 校验面试题组转交的状态
                    IntvCheckResultEntity checkRverAnswerTransferState = InteRverAnswerHelper.checkRverAnswerTransferState(groupObj, transferId);
                    // In "one" mode, the first failed check shows its message and ends the click
                    // before anything is transferred. In any other mode, failed groups are skipped
                    // and the rest continue.
                    if (!checkRverAnswerTransferState.isCheckResult() && transferType().equals("one")) {
                        this.getView().showErrorNotification(checkRverAnswerTransferState.getCheckMessage());
                        return;
                    }

                    if (checkRverAnswerTransferState.isCheckResult()) {
                        // The two lists are filled together, so each position holds a group and
                        // that group's interview task.
                        DynamicObject intvTask = InteRverAnswerHelper.getIntvTask(groupObj);
                        intvTasks.add(intvTask);
                        transferGroups.add(groupObj);
                    }
                }

                answerTransfer(transferGroups, intvTasks, transferObj,transferObjHr);
            }
        }

    }

    /**
     * Runs the transfer in a single helper call and reports the outcome. On success in "one" mode,
     * it refreshes the parent of the parent view. In any other mode, it returns the chosen user's
     * name to the direct parent and closes this dialog. On failure, it shows a notification and
     * logs an error, leaving the dialog open.
     */
    private boolean answerTransfer(List<GroupEntity> transferGroups, DynamicObjectCollection intvTasks, DynamicObject transferDO,DynamicObject transferObjHr) {
        boolean transferRes = false;
        transferRes = InteRverAnswerHelper.rverAnswerTransfer(transferGroups, intvTasks, transferDO,transferObjHr);
        if (transferRes) {
            if (transferType().equals("one")) {
                IFormView parentView = this.getView().getParentView().getParentView();
                parentView.invokeOperation("refresh");
                // The refresh is queued on a different view during this view's request.
                // sendFormAction pushes that view's actions to the client with this response.
                this.getView().sendFormAction(parentView);
            } else {
                this.getView().returnDataToParent(transferDO.getString("name"));
                this.getView().close();
            }
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("转交失败", "TransfFaileText", "tsc-tsirm-formplugin"));
            logger.error("Transfer fail");
        }

        return transferRes;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        BasedataEdit mulBasedataField = (BasedataEdit) event.getSource();
        QFilter searchFilter = mulBasedataField.getSearchFilter();
        // Opening the list by clicking is always cancelled, so a person can only be found by
        // typing.
        if (event.getSourceMethod().equals("click")) {
            event.setCancel(true);
        }

        if (searchFilter == null) {
        } else {
            // The typed text is whatever follows "#" in the search filter value; for example,
            // "abc#Zhang San" gives "Zhang San".
            String value = (String) searchFilter.getValue();
            String searchName = StringUtils.substringAfter(value, "#");
            // A search of fewer than two characters after "#" is cancelled.
            if (searchName.length() >= 2) {
                String fieldKey = event.getProperty().getName();
                // Only getLookUpList on bdtransferhr continues. The added filter uses "=", so a
                // partial name finds nothing.
                if (StringUtils.equals("getLookUpList", event.getSourceMethod()) && StringUtils.equals(fieldKey, "bdtransferhr")) {
                    QFilter qFilter = new QFilter("person.name", "=", searchName);
                    event.setCustomQFilters(Collections.singletonList(qFilter));
                } else {
                    // Other fields or source methods, such as a search on bdtransfer, are
                    // cancelled.
                    event.setCancel(true);
                }
            } else {
                event.setCancel(true);
            }
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        IDataEntityProperty property = evt.getProperty();
        property.getName();
    }
}
