/*
 * Drives an advert publishing form. It loads either for publishing a position passed in the show
 * parameters or for approval, and it lets the user pick publish channels through a list F7 whose
 * close callback adds or removes per-channel child pages. On publish, it copies each child page's
 * channel fields into rows of "entryentity". The selected channels in "selectpubchannel" are the
 * shared state: getChildPageIdCache turns them into page-cache keys that beforeDoOperation and
 * afterDoOperation both use to reach the child views. A child page must therefore be cached under
 * its key before either operation handler runs.
 */
package kd.tsc.tsirm.formplugin.web.advertising.publish;

import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper;
import kd.tsc.tsirm.business.domain.advert.service.state.PageAdvertContext;
import kd.tsc.tsirm.business.domain.advert.service.state.PublishPageViewState;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.business.license.VerifyCertTypeEnum;
import kd.tsc.tsirm.common.enums.advert.ChannelFieldEnum;
import kd.tsc.tsrbd.business.domain.channel.service.RecruchnlnmService;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

public class PublishAdvertexPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final String MODULE = PublishAdvertexPlugin.class.getName();
    /**
     * Properties whose business-changed flags beforeClosed resets, so edits to these alone are not
     * treated as unsaved changes on close.
     */
    public static final String[] UN_CHANGED_PROPS = {"selectpubchannel", "recruitnumshow", "issalarynego", "fullname", "educationshow", "workexpshow", "salaryshow"};
    /**
     * Action id linking the channel F7 opened in showChannelF7Page to its handling in
     * closedCallBack.
     */
    private static final String CLOSECALLBACK_RECRUCHNLNM_ADD = "tsrbd_recruchnlnm_add_closecallback";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Only the "selectchannelbar" item is handled in itemClick, and this plugin itself is the
        // F7 listener for both basedata fields below, so beforeF7Select serves both.
        this.addItemClickListeners("selectchannelbar");
        BasedataEdit recRuscene = this.getControl("recruscene");
        recRuscene.addBeforeF7SelectListener(this);
        BasedataEdit workaddr = this.getControl("workaddr");
        workaddr.addBeforeF7SelectListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent event) {
        super.click(event);
        Control control = (Control) event.getSource();
        String key = control.getKey();
        if (HRStringUtils.equals(key, "selectchannelbar")) {
            showChannelF7Page();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        // An empty return, such as the list closing without a confirmed selection, leaves channels
        // and child panels unchanged.
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), CLOSECALLBACK_RECRUCHNLNM_ADD)) {
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
            // The returned rows are the complete new selection, because showChannelF7Page
            // preselects the current channels; the helper diffs them against the page, and the
            // right list holds the channel ids to remove.
            Pair<List<Long>, List<Long>> result = AdvertPublishHelper.getAddAndDelData(this.getView(), listSelectedRows);
            DynamicObjectCollection selectChannels = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("selectpubchannel");
            // Removed channels are dropped from the entity before the panels are rebuilt, so
            // getChildPageIdCache no longer yields keys for their child pages.
            AdvertPublishHelper.deleteSelectChannel(selectChannels, result.getRight());
            Container flexPanel = this.getControl("advertchannelflex");
            // The whole add/remove pair drives the child panels inside "advertchannelflex"; the
            // show parameters returned for added channels are then opened by goForChannelFlex.
            List<FormShowParameter> showParameters = AdvertPublishHelper.addAndDelChannelFlex(flexPanel, result, this.getView());
            AdvertPublishHelper.goForChannelFlex(this.getView(), showParameters);
        }
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        // No "positionid" custom parameter means approval mode; otherwise the position is loaded
        // and the form is filled for publishing.
        DynamicObject position = getPosByParam();
        if (HRObjectUtils.isEmpty(position)) {
            AdvertPublishHelper.loadForApproval(this.getView());
        } else {
            AdvertPublishHelper.loadForPublish(this.getView(), position);
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        PublishPageViewState pageViewState = new PublishPageViewState();
        PageAdvertContext pageAdvertContext = new PageAdvertContext(pageViewState, this.getView());
        pageAdvertContext.changePageByState();

        // Reset after the state-driven page changes, so values set during binding and layout don't
        // make the freshly opened form count as modified.
        this.getModel().setDataChanged(false);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("publish".equals(operateKey)) {
            // Only a FORBIDDEN result cancels publishing here; WARNING and EXCEED only produce a
            // tip in beforeItemClick. Cancelling does not return, so the operator check below
            // still runs.
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
                String infoType = (String) verifyCert.get("infoType");
                if (VerifyCertTypeEnum.FORBIDDEN.getValue().equals(infoType)) {
                    this.getView().showErrorNotification((String) verifyCert.get("message"));
                    args.setCancel(true);
                }
            }
            // A failed operator check cancels and returns before "entryentity" is touched, leaving
            // its existing rows in place.
            boolean validResult = AdvertPublishHelper.validateOperator(this.getView(), null);
            if (!validResult) {
                args.setCancel(true);
                return;
            }
            DynamicObjectCollection mainObjColl = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // The entry is rebuilt from scratch on every publish attempt, giving exactly one row
            // per currently selected channel in selection order, with no rows left from an earlier
            // attempt.
            mainObjColl.clear();
            getChildPageIdCache().forEach((pageId, channel) -> {
                // The cache key maps to the child page id, which is then resolved to its view;
                // this requires the child page to have been cached under "cache_channel_page_id_"
                // plus the channel id.
                IFormView view = this.getView().getView(getView().getPageCache().get(pageId));
                DynamicObject subEntity = view.getModel().getDataEntity();
                String[] fieldsByChannel = ChannelFieldEnum.getFieldsByChannel(channel);
                DynamicObject dynamicObject = mainObjColl.addNew();
                dynamicObject.set("channelet", channel);
                if (ArrayUtils.isNotEmpty(fieldsByChannel)) {
                    for (String fieldName : fieldsByChannel) {
                        // Each channel field is copied into the entry column with the same name
                        // plus "et"; for example, field "abc" goes to "abcet". A channel with no
                        // fields gets a row carrying only "channelet".
                        String entryentityFieldName = fieldName + "et";
                        dynamicObject.set(entryentityFieldName, subEntity.get(fieldName));
                    }
                }
            });
        }
    }

    // page cache key of each selected channel's child page -> channel id
    private Map<String, Long> getChildPageIdCache() {
        // For channels 101 and 205 this yields "cache_channel_page_id_101" -> 101 and
        // "cache_channel_page_id_205" -> 205, in entry order because of the LinkedHashMap. A
        // repeated id produces a single entry.
        DynamicObjectCollection channelMul = this.getModel().getDataEntity(true).getDynamicObjectCollection("selectpubchannel");
        return channelMul.stream()
                .map(channelEntry -> channelEntry.getLong("fbasedataid_id"))
                .collect(LinkedHashMap::new,
                        (map, key) -> map.put("cache_channel_page_id_" + key, key),
                        HashMap::putAll);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        String name = event.getProperty().getName();
        // Every changed property name goes to all four helpers in this order, and each helper
        // receives the name so it can react to the properties it handles.
        AdvertPublishHelper.salaryTypePropertyChange(name, this.getView());
        AdvertPublishHelper.currencyPropertyChange(name, this.getView());
        AdvertPublishHelper.otherPropertyChange(name, this.getView());
        AdvertPublishHelper.rangeDatePropertyChange(name, this.getView());
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        event.setSkipNoField(true);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        // Names missing from the entity type are skipped; updateCache then stores the reset flags
        // with the model.
        for (String unChangedProp : UN_CHANGED_PROPS) {
            IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
        this.getModel().updateCache();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals(operateKey, "publish")) {
            OperationResult operationResult = args.getOperationResult();
            // When the result carries a message to show, the method returns without the tip, so
            // neither the main view nor the child views are switched to view status.
            if (operationResult.isShowMessage()) {
                return;
            }
            AdvertBusinessHelper.showEnableAdvTip(this.getView(), operationResult);
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().updateView();

            Map<String, Long> childPageIdCache = getChildPageIdCache();
            // Child views are locked after the main view, and each updated child view is pushed to
            // the client through the main view with sendFormAction.
            childPageIdCache.forEach((pageId, channel) -> {
                IFormView childView = this.getView().getView(getView().getPageCache().get(pageId));
                childView.setStatus(OperationStatus.VIEW);
                childView.updateView();
                this.getView().sendFormAction(childView);
            });
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String property = event.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        // Both "recruscene" and "workaddr" lists are initialised with the same "advertbuorg"
        // value; the property name passed in lets the helper tell the two fields apart.
        DynamicObject createOrg = this.getModel().getDataEntity().getDynamicObject("advertbuorg");
        AdvertPublishHelper.initAdvertF7Element(formShowParameter, property, createOrg);
    }

    private DynamicObject getPosByParam() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String positionIdStr = (String) formShowParameter.getCustomParam("positionid");
        if (HRStringUtils.isEmpty(positionIdStr)) {
            return null;
        }
        // A non-numeric parameter makes parseLong throw NumberFormatException, so form creation
        // fails rather than falling back to approval mode.
        Long positionId = Long.parseLong(positionIdStr);

        DynamicObject position = PositionDataHelper.loadOneByPositionId(positionId);
        return position;
    }

    private void showChannelF7Page() {
        // Opens "tsrbd_recruchnlnm_add" in "bos_listf7" with a localised title; the close callback
        // below routes the returned selection back to closedCallBack.
        ListShowParameter listShowParameter = GenerateFormShowParamUtils.listShowParameterF7("tsrbd_recruchnlnm_add", "bos_listf7",
                ResManager.loadKDString("请选择发布渠道", MODULE + "_0", "tsc-tsirm-formplugin", new Object[]{}), true, false, true);
        CloseCallBack closeCallBack = new CloseCallBack(this, CLOSECALLBACK_RECRUCHNLNM_ADD);
        listShowParameter.setCloseCallBack(closeCallBack);

        List<Long> channelIdList = AdvertPublishHelper.getSelectChannelsByPage(this.getView());
        // Preselecting the page's current channels is what lets the returned rows be read as the
        // full new selection rather than only additions.
        listShowParameter.setSelectedRows(channelIdList.toArray(new Long[channelIdList.size()]));

        ListFilterParameter selectF7Filter = new ListFilterParameter();
        // The list is restricted by the channel service filter, so only channels passing it can be
        // chosen.
        selectF7Filter.setFilter(RecruchnlnmService.getTsirmAdvertSelectQFilter());
        listShowParameter.setListFilterParameter(selectF7Filter);
        this.getView().showForm(listShowParameter);
    }


    @Override
    public void beforeItemClick(BeforeItemClickEvent event) {
        super.beforeItemClick(event);
        String operationKey = event.getOperationKey();
        // Runs before the publish operation and never cancels it; it only shows a tip for WARNING
        // or EXCEED results, while blocking on FORBIDDEN is left to beforeDoOperation.
        if ("publish".equals(operationKey)) {
            Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_stdrsm");
            if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
                String infoType = (String) verifyCert.get("infoType");
                if (VerifyCertTypeEnum.WARNING.getValue().equals(infoType) || VerifyCertTypeEnum.EXCEED.getValue().equals(infoType)) {
                    this.getView().showTipNotification((String) verifyCert.get("message"));
                }
            }
        }
    }
}
