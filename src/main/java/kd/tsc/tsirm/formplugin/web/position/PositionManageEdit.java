/*
 * Edit page plugin for a recruitment need's management data: it limits people pickers, routes the
 * approval process lookup and the evaluation-form selector, opens the position rules page, and
 * runs the copy extension when the page is opened as a copy. Picker fields register
 * beforeF7Select, which tags each list with a close-callback action id; closedCallBack then reads
 * that id, checks the selected row count against MAX_POSPRIN or MAX_AUTHORIZER, and writes the
 * selection back into the model. The recruproc detail view is redirected to the process
 * configuration page, and the rules link passes the current position to the rules page through the
 * distributed cache.
 */
package kd.tsc.tsirm.formplugin.web.position;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.tsc.tsirm.extpoint.position.IDynamicObjectCopyService;
import kd.tsc.tsirm.business.domain.position.service.PositionBaseInfoCopyService;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionManageServiceHelper;
import kd.tsc.tsrbd.business.domain.process.helper.ProcessServiceHelper;
import kd.tsc.tsrbd.common.utils.PageUtils;
import kd.tsc.tsrbs.common.utils.CacheUtils;

/**
 * 招聘需求管理编辑页
 */
public class PositionManageEdit extends HRDataBaseEdit implements BeforeF7SelectListener,Consumer<BeforeF7ViewDetailEvent> {
    /**
     * Upper limits on how many rows may come back from the principal and authorizer pickers;
     * filterSelectRowsSize compares the returned row count against them.
     */
    private static final Integer MAX_POSPRIN = 10;//交付人最大数量
    private static final Integer MAX_AUTHORIZER = 15;//授权人最大数量

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Both labels are wired to click, but only the rules link has its own branch there.
        registerLableClickListener("lblnew");
        registerLableClickListener("positionrulemanage");
        // 交付人
        BasedataEdit posPrin = (BasedataEdit) this.getControl("posprin");
        // Each control is looked up by key and may be absent from a given layout, so every
        // listener is added only when the control exists.
        if (posPrin != null) {
            posPrin.addBeforeF7SelectListener(this);
        }
        // 授权人
        BasedataEdit authorizer = (BasedataEdit)this.getControl("authorizer");
        if (authorizer != null) {
            authorizer.addBeforeF7SelectListener(this);
        }

        BasedataEdit recProc = (BasedataEdit) this.getControl("recruproc");
        if (recProc != null) {
            recProc.addBeforeF7SelectListener(this);
            // Only the process field also gets a detail-view listener, which is this class's
            // accept method.
            recProc.addBeforeF7ViewDetailListener(this);
        }
        BasedataEdit intvevlqunr = (BasedataEdit) this.getControl("intvevlqunr");
        if (intvevlqunr != null) {
            intvevlqunr.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The rules link writes the keys the rules page (PositionRuleListViewEdit) reads.
        if ("positionrulemanage".equals(((Control) evt.getSource()).getKey())) {
            DistributeSessionlessCache cache = CacheUtils.getDistributeSessionlessCache();
            String sessionId = RequestContext.get().getGlobalSessionId();
            // A new id is generated on each click, so opening the rules page twice in one session
            // gives two separate key sets, and the "count" key always points to the latest one.
            // Example: with session S and count C, the position id is stored under "positionid" +
            // S + C.
            String count = ID.genStringId();
            cache.put("count" + sessionId, count);
            cache.put("positionid" + sessionId + count, getModel().getDataEntity().getString("position"));
            cache.put("positionStatus" + sessionId + count, getModel().getDataEntity().getString("position.positionstatus"));
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tsirm_positionruleview");
            getView().showForm(showParameter);
        }
    }

    @Override
    public void accept(BeforeF7ViewDetailEvent event) {
        // The source is cast to BasedataEdit, so only base-data fields that registered this
        // listener are expected here.
        BasedataEdit source = (BasedataEdit) event.getSource();
        String fieldKey = source.getFieldKey();

        if ("recruproc".equals(fieldKey)) {
            // The platform's default detail popup is cancelled, and the process configuration page
            // is opened in its place.
            event.setCancel(true);
            Object primaryKeyValue = event.getPkId();
            // The process record is loaded only to pass on its issyspreset flag; the primary key
            // is parsed as a long from its string form.
            DynamicObject process = ProcessServiceHelper.getProcessById(Long.valueOf(primaryKeyValue.toString()));
            FormShowParameter showParameter = new FormShowParameter();
            String pageId = PageUtils.getPageId(primaryKeyValue.toString(), "tsrbd", "tsrbd_processconfig", null);
            showParameter.setFormId("tsrbd_processconfig");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.getCustomParams().put("id", primaryKeyValue);
            showParameter.getCustomParams().put("issyspreset", process.getBoolean("issyspreset"));
            // The using org comes from getCreateOrg, which prefers the page filter and falls back
            // to the current org.
            showParameter.setCustomParam("useorgId", getCreateOrg());
            // Closing the process page calls back with action id "modify"; closedCallBack has no
            // branch of its own for that id.
            showParameter.setCloseCallBack(new CloseCallBack(this, "modify"));
            // Opened in view status under a page id from PageUtils built from the process id, app
            // and form.
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setPageId(pageId);
            getView().showForm(showParameter);
        }

    }

    /**
     * Finds the org id to use, first from the filter container's cached "other" filter values and
     * otherwise from the request context's current org.
     */
    private String getCreateOrg() {
        // useorg
        FilterContainer fc = (FilterContainer) this.getControl("filtercontainerap");
        String userOrgId = "";
        if (fc != null) {
            FilterKeyValueCollections otherFilterValues =
                fc.getCachedFilterValues().getOtherFilterValues();
            if (otherFilterValues != null) {
                for (FilterKeyValueCollection filterKeyValueCollection : otherFilterValues
                    .getFilterValueCollection()) {
                    List<FilterKeyValue> filterKeyValues =
                        filterKeyValueCollection.getFilterKeyValues();
                    // Each filter collection is read as a pair: the first key value holds the
                    // field name and the second holds the chosen values. When several collections
                    // name useorg.id, the last one wins.
                    String fieldName = (String) filterKeyValues.get(0).getValue().get(0);
                    if ("useorg.id".equals(fieldName)) {
                        List<Object> value = filterKeyValues.get(1).getValue();
                        userOrgId = value.get(0).toString();
                    }
                }
            }
        }
        // If no useorg.id filter was found, or the container is missing, the current org id from
        // the request context is used.
        if (HRStringUtils.isEmpty(userOrgId)){
            userOrgId = String.valueOf(RequestContext.get().getOrgId());
        }
        return userOrgId;

    }

    /**
     * Left empty, so no defaults are set here when a new record is created.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
    }

    @Override
    public void afterBindData(EventObject e) {
        // 判断是否简版页面
        if (PositionHelper.isPositionSimpleView(this.getView())) {
            // On the simple view the rules link is hidden. This runs before super.afterBindData.
            this.getView().setVisible(false, new String[] {"positionrulemanage"});
        }
        super.afterBindData(e);
        String copyIdStr = (String)this.getView().getFormShowParameter().getCustomParam("copyId");
        // The copy step runs only when the page was opened with a non-empty copyId custom
        // parameter.
        if (HRStringUtils.isNotEmpty(copyIdStr)) {
            // The proxy wraps PositionBaseInfoCopyService as the default for the
            // IDynamicObjectCopyService extension point. callAfter hands each non-null service the
            // current view and model so it can fill in the copied data.
            HRPluginProxy<IDynamicObjectCopyService> hrDynamicObjectCopyServiceHRPluginProxy =
                HRPlugInProxyFactory.create(
                    new PositionBaseInfoCopyService(),
                    IDynamicObjectCopyService.class,
                    "kd.sdk.tsc.tsirm.extpoint.position.IDynamicObjectCopyService",
                    null);
            hrDynamicObjectCopyServiceHRPluginProxy.callAfter(service -> {
                if (null != service) {
                    service.copyManage(getView(), getModel());
                }
                return null;
            });
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The "posprin" and "authorizer" action ids come from the close callbacks set in
        // beforeF7Select. "intvevlqunr" comes from openForm.
        if (HRStringUtils.equals(actionId, "posprin")) {
            String errorMessage = ResManager.loadKDString("交付人的数量最多10个", "PositionManageEdit_3",
                "tsc-tsirm-formplugin", new Object[0]);
            // Example: returning 11 principals exceeds MAX_POSPRIN (10), so only a tip is shown
            // and the field keeps its old value. Returning 10 writes all ten keys.
            filterSelectRowsSize(closedCallBackEvent, MAX_POSPRIN, "posprin", errorMessage);
        }
        // The authorizer pick (beforeF7Select) is limited like the principals.
        if (HRStringUtils.equals(actionId, "authorizer")) {
            filterSelectRowsSize(closedCallBackEvent, MAX_AUTHORIZER, "authorizer", ResManager.loadKDString("授权人的数量最多15个",
                "PositionManageEdit_4", "tsc-tsirm-formplugin", new Object[0]));
        }
        // The evaluation form chosen in the selector (openForm) comes back as "defaultid".
        if (HRStringUtils.equals(actionId, "intvevlqunr") && closedCallBackEvent.getReturnData() != null) {
            // The return data is cast to a Map, so any non-null return for this action id must be
            // a map.
            Object defaultId = ((Map<?, ?>) closedCallBackEvent.getReturnData()).get("defaultid");
            if (defaultId != null) {
                this.getModel().setValue("intvevlqunr", defaultId);
            }
        }
    }



    /**
     * detail:操作后事件
     * 
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // For save, only the platform's standard result message is suppressed; other operations
        // keep their messages.
        if (HRStringUtils.equals(operateKey, "save")) {
            afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
        }
    }

    /**
     * Opens the modal evaluation-form selector. Each non-null org, category or scene argument must
     * be a DynamicObject, and its primary key is passed as a string parameter. Null arguments are
     * simply left out.
     */
    public void openForm(Object org, Object category, Object scene) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_selectinteva");
        if (org != null) {
            showParameter.setCustomParam("createorg",
                ((DynamicObject)org).getPkValue().toString());
        }
        if (category != null) {
            showParameter.setCustomParam("recruittypid",
                ((DynamicObject)category).getPkValue().toString());
        }
        if (scene != null) {
            showParameter.setCustomParam("recruscene",
                ((DynamicObject)scene).getPkValue().toString());
        }
        showParameter.setCustomParam("evltype", "2"); // 资格审查评估表
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(ResManager.loadKDString("请选择资格审查评估表", "PositionManageEdit_5",
            "tsc-tsirm-formplugin", new Object[0]));
        // The selection comes back to closedCallBack under "intvevlqunr", where its "defaultid"
        // entry is written to the field.
        showParameter.setCloseCallBack(new CloseCallBack(this, "intvevlqunr"));
        getView().showForm(showParameter);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // The F7 parameter is cast to ListShowParameter, which the filter and form-id calls below
        // need.
        ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        //交付人
        if (HRStringUtils.equals(fieldKey, "posprin")) {
            // The principal picker is switched to the generic list F7 and given a close callback.
            // The chosen rows then pass through closedCallBack's size check before they reach the
            // model.
            formShowParameter.setFormId("bos_listf7");
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "posprin"));
        }
        //授权人
        if (HRStringUtils.equals(fieldKey, "authorizer")) {
            // The authorizer keeps its default list form; only the callback is added, so the same
            // size check runs on its selection.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "authorizer"));
        }
        //审批流程
        if (HRStringUtils.equals(fieldKey, "recruproc")) {
            IFormView parentView = getView().getParentView();
            // The process filter is built from the parent page's model and picked from the map by
            // this field's key. Without a parent view, the picker opens unfiltered with its
            // default form.
            if (parentView != null) {
                IDataModel parentModel = parentView.getModel();
                HashMap<String, QFilter> qFilterMap = PositionManageServiceHelper.generateQFilterMap(parentModel);
                formShowParameter.getListFilterParameter().setFilter(qFilterMap.get(fieldKey));
                formShowParameter.setFormId("bos_listf7");
            }
        }
    }

    /**
     * 判断返回的选中行数是否大于最大值
     * @param closedCallBackEvent
     * @param maxSize
     */
    private void filterSelectRowsSize(ClosedCallBackEvent closedCallBackEvent, int maxSize,String fieldKey,String errorMessage) {
        Object returnData = closedCallBackEvent.getReturnData();
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
            int size = listSelectedRows.size();
            if (size > maxSize) {
                this.getView().showTipNotification(errorMessage);
            } else {
                this.getModel().setValue(fieldKey, listSelectedRows.getPrimaryKeyValues());
            }
        }
    }

    /**
     * Adds this plugin as click listener when the label exists, so click receives its events.
     */
    private void registerLableClickListener(String lableKey) {
        Label label = (Label) this.getControl(lableKey);
        if (label != null) {
            label.addClickListener(this);
        }
    }

}
