/*
 * Configures the PC list of open adverts. It restricts rows to one channel and status S, and it
 * widens a chosen administrative-org filter to that org plus its sub-orgs. It also narrows the
 * department and city choices offered by the F7 and column filters, and opens a clicked card as a
 * view-only form in a new main tab. setFilter builds the row query, while filterColumnSetFilter
 * and filterContainerBeforeF7Select only shape the choices offered to the user. During binding,
 * the list's tab is renamed in the enclosing app view.
 */
package kd.tsc.tsirm.formplugin.web.pc.openadvert;

import com.google.common.collect.Sets;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrbd.business.application.external.org.BizOrgUnitService;
import kd.tsc.tsrbd.common.constants.ChannelConstants;
import kd.tsc.tsrbs.common.utils.PageUtils;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.ObjectUtils;

/**
 * @Deacription: 发布 pc 端 职位信息 列表插件
 */
public class OpenAdvertFilterList extends HRDataBaseList {

    private static final Log logger = LogFactory.getLog(OpenAdvertFilterList.class);

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // For the department F7, only orgs whose parent is 0 or the root org from
        // BizOrgUnitService are offered; the filter is passed in serialized form under
        // bizQFilterKey.
        if ("adminorgsdpt.fbasedataid.id".equals(args.getFieldName())) {
            QFilter idFilter = new QFilter("parentorg.id", "=", 0L);
            idFilter.or(new QFilter("parentorg.id", "=", BizOrgUnitService.getRootOrgId()));
            args.getCustomParams().put("bizQFilterKey", idFilter.toSerializedString());
        }
    }

    /**
     * Before a bill form opens from the list, it is forced into view status and given a page ID
     * that PageUtils derives from the pk, app, form and root page IDs.
     */
    public void beforeShowBill(BeforeShowBillFormEvent args) {
        BillShowParameter parameter = args.getParameter();
        String pageId = PageUtils.getPageId(String.valueOf(parameter.getPkId()), parameter.getAppId(), parameter.getFormId(), parameter.getRootPageId());
        parameter.setBillStatus(BillOperationStatus.VIEW);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setPageId(pageId);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        this.updateTabName();
    }

    /**
     * 按所选行政组织及其下级组织过滤，并限定渠道与状态为S的职位
     *
     * @param setFilterEvent
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // The main-org filter is set to null so that it does not limit the rows.
        setFilterEvent.setMainOrgQFilter(null);
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        // Only the first filter on the department id is handled; any further ones stay as they
        // are.
        List<QFilter> qFilterList = qFilters.stream().filter(qFilter -> HRStringUtils.equals(qFilter.getProperty(), "adminorgsdpt.fbasedataid.id")).collect(Collectors.toList());
        if (qFilterList.size() > 0) {
            logger.info("OpenAdvertFilterList.setFilter.qFilterList>0");
            QFilter adminOrgFilter;
            adminOrgFilter = qFilterList.get(0);
            Object value = adminOrgFilter.getValue();
            // Choosing the root org removes the department filter entirely, so adverts of every
            // department match.
            if (value instanceof Long && value.equals(BizOrgUnitService.getRootOrgId())) {
                qFilters.remove(adminOrgFilter);
            } else if (value instanceof Long || value instanceof Integer) {
                Long orgId;
                // An Integer value is converted through its string form, so 12 becomes 12L.
                if (value instanceof Integer) {
                    orgId = Long.parseLong(value.toString());
                } else {
                    orgId = (Long) value;
                }

                List<Long> orgIdList = Lists.newArrayList();
                orgIdList.add(orgId);
                // The haos service batchGetAllSubOrg is asked for all sub-orgs of the chosen org
                // as of the current date; each result map carries its id under orgId.
                List<Map<String, Object>> result = (List) HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "batchGetAllSubOrg", new Object[]{orgIdList, new Date()});
                Set<Long> subOrgIds = Sets.newHashSetWithExpectedSize(result.size());
                for (Map<String, Object> orgMap : result) {
                    Object subOrgId = orgMap.get("orgId");
                    subOrgIds.add(Long.valueOf(subOrgId.toString()));
                }
                // The chosen org stays first and its sub-orgs follow, e.g. org 10 with children 11
                // and 12 gives the filter id in (10, 11, 12), with the children in set order.
                orgIdList.addAll(subOrgIds);
                qFilters.remove(adminOrgFilter);
                adminOrgFilter = new QFilter("adminorgsdpt.fbasedataid.id", "in", orgIdList);
                qFilters.add(adminOrgFilter);
            }
        }
        // Added in every case, after any department handling: rows must belong to the INTRECO
        // channel and have status S.
        qFilters.add(new QFilter("channel", "=", ChannelConstants.INTRECO_CHANNEL_ID));
        qFilters.add(new QFilter("status", "=", "S"));
        logger.info("OpenAdvertFilterList.setFilter.qFilters->{}", qFilters.toString());
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        // Narrows the values offered by a column's filter dropdown, not the list rows themselves.
        String fieldName = args.getFieldName();
        if (HRStringUtils.equals(fieldName, "adminorgsdpt.fbasedataid.name")) {
            // Department choices are limited to parent 0 or the root org, as in the F7 filter.
            QFilter idFilter = new QFilter("parent", "=", 0L);
            idFilter.or(new QFilter("parent", "=", BizOrgUnitService.getRootOrgId()));
            args.getQFilters().add(idFilter);
        } else if (HRStringUtils.equals(fieldName, "workaddr.fbasedataid.city.name")) {
            // Loads every workplace to map its id to its city id; a null or empty array leaves the
            // map empty.
            DynamicObject[] workplaceDys = HRBaseServiceHelper.create("hbss_workplace").loadDynamicObjectArray(null);
            Map<Long, Long> workplaceCityMap = new HashMap(16);
            if (ObjectUtils.isNotEmpty(workplaceDys)) {
                for (DynamicObject workplaceDy : workplaceDys) {
                    workplaceCityMap.put(workplaceDy.getLong("id"), workplaceDy.getLong("city.id"));
                }
            }
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_advertdetailex");
            QFilter channel = new QFilter("channel", "=", ChannelConstants.INTRECO_CHANNEL_ID);
            QFilter status = new QFilter("status", "=", "S");
            // Walks every advert of the channel with status S and maps each work place to its
            // city, so the city filter offers only cities those adverts use; a workplace missing
            // from the map adds null to the set.
            DynamicObject[] adverts = serviceHelper.loadDynamicObjectArray(new QFilter[]{channel, status});
            Set<Long> cityIds = Sets.newHashSetWithExpectedSize(16);
            for (DynamicObject advert : adverts) {
                DynamicObjectCollection workaddrs = advert.getDynamicObjectCollection("workaddr");
                if (ObjectUtils.isNotEmpty(workaddrs)) {
                    for (DynamicObject workaddr : workaddrs) {
                        //工作地点主键id LONG
                        Long cityId = workaddr.getLong("fbasedataid.id");
                        cityIds.add(workplaceCityMap.get(cityId));
                    }
                }
            }
            // The collected city ids become an in filter on the id of the city list.
            args.getQFilters().add(new QFilter("id", "in", cityIds));
        }
    }

    /**
     * 列表弹出详情界面样式
     *
     * @param args
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        Object focusRowPkId = this.getFocusRowPkId();
        // A click on the card column is cancelled and replaced by opening tsirm_openadvertnew for
        // the focused row, view-only, in a new main tab under app hssc; other hyperlinks keep
        // their default handling.
        if ("cardlistcolumnap".equals(fieldName)) {
            args.setCancel(true);
            BaseShowParameter bsp = new BaseShowParameter();
            bsp.setFormId("tsirm_openadvertnew");
            bsp.setPkId(focusRowPkId);
            bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            bsp.setBillStatus(BillOperationStatus.VIEW);
            bsp.setStatus(OperationStatus.VIEW);
            bsp.setAppId("hssc");
            this.getView().showForm(bsp);
        }
    }

    private void updateTabName() {
        // Renaming needs both an app id and a main view. The app view is looked up by app id plus
        // the main view's page id, and a missing view or missing _submaintab_ control ends the
        // method without a change.
        String appId = this.getView().getFormShowParameter().getAppId();
        IFormView mainView = this.getView().getMainView();
        if (appId != null && mainView != null) {
            IFormView appView = SessionManager.getCurrent().getViewNoPlugin(this.getView().getFormShowParameter().getAppId() + this.getView().getMainView().getPageId());
            if (appView == null) {
                return;
            }

            Tab mainTab = appView.getControl("_submaintab_");
            if (mainTab == null) {
                return;
            }
            mainTab.updateTabName(this.getView().getPageId(), ResManager.loadKDString("我要应聘-在招职位列表", "OpenAdvertFilterList_0", "tsc-tsirm-formplugin"));
            // The tab belongs to the app view, so the rename is sent through that view's form
            // action.
            this.getView().sendFormAction(appView);
        }
    }
}
