/*
 * Shows a position's approval records when the "audtirecord" tab is selected. Two bill lists are
 * embedded in panels: the position's latest bill, and every other bill of that position with the
 * newest first. The bill form depends on the view's entity: tsirm_position_view uses
 * tsirm_positionbill, and any other entity uses tsirm_positionbill_del. Both lists are shown only
 * if the current user passes a permission check on that bill form; otherwise the tab stays empty.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;

/**
 * @Description 岗位表单插件
 */
public class PositionAuditRecordViewEdit extends HRDataBaseEdit implements TabSelectListener {
    //审批详情
    private final static String RECENTAUDITPANEL = "recentauditpanel";
    /**
     * Panel that receives the list of all bills of the position other than the latest one.
     */
    private final static String HISTORYAUDITPANEL = "historyauditpanel";

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Tab selection is the only trigger that loads the record lists; binding the data alone
        // shows nothing.
        Tab appTabs = this.getView().getControl("tabap");
        appTabs.addTabSelectListener(this);
    }


    @Override
    public void tabSelected(TabSelectEvent evt) {
        String tabKey = evt.getTabKey();
        if(HRStringUtils.equals(tabKey,"audtirecord")){
            auditRecordListInit();
        }
    }



    /**
     * 申请记录列表初始化
     */
    private void auditRecordListInit() {
        String billPageId = "tsirm_position_view".equals(getView().getEntityId()) ? "tsirm_positionbill" : "tsirm_positionbill_del";
        Long currUserId = RequestContext.get().getCurrUserId();
        // The check uses the current user, app "tsirm", the chosen bill form and a fixed
        // permission item; if it fails, neither list is opened.
        boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId,"tsirm",billPageId,"47150e89000000ac");
        if(hasPerm){
            Long positionId =  (Long) getModel().getValue("id");

            // The latest bill is found through the position object, and its id is what separates
            // the two lists below.
            DynamicObject billDyn = PositionDataHelper.getPositionBill(PositionDataHelper.getPositionObjByPositionId(positionId));
            Long recentBillId = billDyn.getLong("id");

            ListShowParameter recentBillShowParameter = new ListShowParameter();
            recentBillShowParameter.setBillFormId(billPageId);
            recentBillShowParameter.setFormId("tsirm_positionbilllistform");
            recentBillShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            recentBillShowParameter.getOpenStyle().setTargetKey(RECENTAUDITPANEL);
            // The first list is filtered to exactly the latest bill.
            recentBillShowParameter.getListFilterParameter().setFilter(new QFilter("id", "=", recentBillId));
            getView().showForm(recentBillShowParameter);


            ListShowParameter historyBillShowParameter = new ListShowParameter();
            historyBillShowParameter.setBillFormId(billPageId);
            historyBillShowParameter.setFormId("tsirm_positionbilllistform");
            historyBillShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            historyBillShowParameter.getOpenStyle().setTargetKey(HISTORYAUDITPANEL);
            // The second list takes every bill of this position except the latest one, sorted by
            // createtime descending.
            historyBillShowParameter.getListFilterParameter().setFilter(new QFilter("id", "!=", recentBillId).and(new QFilter("position", "=", positionId)));
            historyBillShowParameter.getListFilterParameter().setOrderBy("createtime DESC");
            getView().showForm(historyBillShowParameter);
        }

    }


    /**
     * 刷新子页面
     * @return boolean
     */
    private boolean refreshTabChild() {
        // The cache holds a JSON array of child page ids; the entry is cleared before refreshing,
        // so a later call finds nothing and returns false.
        String positionBillListPageId = getView().getPageCache().get("positionBillList");
        if (HRStringUtils.isNotEmpty(positionBillListPageId)) {
            List<String> pageIds = (List<String>)JSONObject.parseObject(positionBillListPageId, List.class);
            getView().getPageCache().put("positionBillList", null);
            for (String pageId : pageIds) {
                IFormView childrenView = getView().getView(pageId);
                childrenView.invokeOperation("refresh");
                getView().sendFormAction(childrenView);
            }
            return true;
        }
        return false;
    }


}
