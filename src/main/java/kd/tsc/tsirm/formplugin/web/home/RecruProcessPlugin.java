/*
 * Drives a recruitment home panel that shows candidate counts per hiring stage and opens filtered
 * candidate lists. Three combo fields form a cascade: ownerselect (owner or collaborator view)
 * shapes the orgselect choices, orgselect shapes the procselect process list, and all three feed
 * the counts, so setOrgSelectValue, setProcSelectValue and setPageDateValue must run in that
 * order. getSelectedOrgIds resolves the chosen organisation and lets HomeViewService extensions
 * adjust it before each query. Each stage count is a clickable label whose key maps to a numeric
 * query type that is passed to the list page opened on click.
 */
package kd.tsc.tsirm.formplugin.web.home;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.tsirm.extpoint.home.HomeViewService;
import kd.tsc.tsirm.business.domain.appfile.service.AppFilePositionHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppProHomePageHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHomeDataHelper;

/**
 * 招聘流程节点
 */
public class RecruProcessPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(RecruProcessPlugin.class);
    /**
     * Maps each stage label key to the query type sent to the list page; the binary literals equal
     * 101 to 109 in the order documented on showFormDataList, e.g. 0b1100101 is 64+32+4+1 = 101
     * for tobescreened.
     */
    private static final Map<String, Integer> QUERY_TYPE_MAP = Maps.newHashMapWithExpectedSize(12);
    private static final int MAXNUM = 99;

    static {
        QUERY_TYPE_MAP.put("tobescreened", 0b1100101);
        QUERY_TYPE_MAP.put("screened", 0b1100110);
        QUERY_TYPE_MAP.put("tobearranged", 0b1100111);
        QUERY_TYPE_MAP.put("tobeinterviewed", 0b1101000);
        QUERY_TYPE_MAP.put("tobeadvanced", 0b1101001);
        QUERY_TYPE_MAP.put("tobe_employment", 0b1101010);
        QUERY_TYPE_MAP.put("employmenting", 0b1101011);
        QUERY_TYPE_MAP.put("waitchange", 0b1101100);
        QUERY_TYPE_MAP.put("changing", 0b1101101);
    }

    /**
     * Fills the combos in dependency order when the form opens, because the process list is built
     * from the selected organisation and the counts read both selections.
     */
    @Override
    public void afterCreateNewData(EventObject evt) {

        // 适用范围下拉框赋值
        setOrgSelectValue();

        // 招聘流程下拉框赋值
        setProcSelectValue();

        // 设置界面招聘数据
        setPageDateValue();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {

        // Each branch re-runs only the steps downstream of the changed field; an owner switch
        // rebuilds everything because the organisation and process choices depend on the owner or
        // collaborator mode.
        String fieldName = evt.getProperty().getName();
        if (HRStringUtils.equals("ownerselect", fieldName)) {
            // 切换负责人/协作人后，重新设置适用范围可选范围，当前登录组织设置为默认
            // 重新设置招聘流程下拉框
            // 重新更新界面数据
            setOrgSelectValue();
            setProcSelectValue();
            setPageDateValue();
        }

        if (HRStringUtils.equals("orgselect", fieldName)) {
            // 切换适用范围后，重新设置招聘流程下拉框，并赋值为全部
            // 重新更新界面数据
            setProcSelectValue();
            setPageDateValue();
        }

        if (HRStringUtils.equals("procselect", fieldName)) {
            // 切换招聘流程后，重新更新界面数据
            setPageDateValue();
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        // Every key registered here has an entry in QUERY_TYPE_MAP, which click relies on to get a
        // non-null query type.
        Label label3 = this.getView().getControl("tobescreened");
        Label label5 = this.getView().getControl("screened");
        Label label6 = this.getView().getControl("tobearranged");
        Label label7 = this.getView().getControl("tobeinterviewed");
        Label label8 = this.getView().getControl("tobeadvanced");
        Label label9 = this.getView().getControl("tobe_employment");
        Label label10 = this.getView().getControl("employmenting");
        Label label11 = this.getView().getControl("waitchange");
        Label label12 = this.getView().getControl("changing");
        label3.addClickListener(this);
        label5.addClickListener(this);
        label6.addClickListener(this);
        label7.addClickListener(this);
        label8.addClickListener(this);
        label9.addClickListener(this);
        label10.addClickListener(this);
        label11.addClickListener(this);
        label12.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        Integer queryType = null;
        String pageKey = "tsirm_appfile_view";
        queryType = QUERY_TYPE_MAP.get(source.getKey());
        this.showFormDataList(pageKey, queryType);
    }

    public void customEvent(CustomEventArgs evt) {
        // Another component can fire this key to have the counts recalculated without any
        // selection changing.
        if (HRStringUtils.equals("refreshFromGridContainer", evt.getKey())) {
            setPageDateValue();
        }
    }

    /**
     * Offers the organisations that queryPositionAllUseOrg returns for the user's viewable
     * organisations, then picks a default. When none are returned, the combo is reduced to the
     * login organisation alone and that one is selected; otherwise the login organisation is
     * selected if it is permitted, else the first permitted one. Example: permitted [200, 300]
     * with login organisation 100 selects 200.
     */
    public void setOrgSelectValue() {
        long userOrgId = RequestContext.get().getOrgId();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<Long> hasPermViewOrgs = PositionHomeDataHelper.getHasPermViewOrgs(formShowParameter);
        List<Map<String, String>> orgList = PositionHomeDataHelper.queryPositionAllUseOrg(hasPermViewOrgs);
        if (orgList.size() == 0) {
            getModel().setValue("orgselect", userOrgId);
            List<Map<String, String>> userOrg = PositionHomeDataHelper.getUserOrg(userOrgId);
            setComboEdit(userOrg);
            return;
        }
        setComboEdit(orgList);

        if (hasPermViewOrgs.contains(userOrgId)) {
            getModel().setValue("orgselect", userOrgId);
        } else {
            getModel().setValue("orgselect", hasPermViewOrgs.get(0));
        }
    }

    private List<Long> getSelectedOrgIds() {
        // orgselect holds the id as a string and must parse as a long; 0 means nothing is chosen
        // and falls back to the login organisation.
        String orgSelect = (String) getModel().getValue("orgselect");
        long orgSelectValue = Long.parseLong(orgSelect);
        orgSelectValue = orgSelectValue != 0 ? orgSelectValue : RequestContext.get().getOrgId();
        List<Long> orgs = new ArrayList<Long>();
        orgs.add(orgSelectValue);

        // The same list object is handed to any HomeViewService extension and then returned, so an
        // extension that edits it in place changes the organisations queried by
        // setProcSelectValue, setPageDateValue and showFormDataList.
        HRPluginProxy<HomeViewService> proxy = HRPlugInProxyFactory.create(null, HomeViewService.class,
            "kd.sdk.tsc.tsirm.extpoint.home.HomeViewService", null);
        proxy.callAfter(proxyTarget -> {
            HomeViewService service = proxyTarget;
            if (null != service) {
                service.setCustomOrgIds(orgs);
            }
            return null;
        });
        return orgs;
    }

    /**
     * Replaces all items of orgselect; each map must supply "name" for the caption and "id" for
     * the value.
     */
    private void setComboEdit(List<Map<String, String>> orgList) {
        ComboEdit comboEdit = this.getControl("orgselect");
        List<ComboItem> comboItems = new ArrayList<>(orgList.size());
        for (Map<String, String> org : orgList) {
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(org.get("name")));
            comboItem.setValue(org.get("id"));
            comboItems.add(comboItem);
        }
        comboEdit.setComboItems(comboItems);
    }

    /**
     * Rebuilds the process combo with an all entry of value 0 first, followed by the process ids
     * returned for the current owner mode and organisation, newest created first, then resets the
     * selection to the all entry. Does nothing while orgselect is "0", leaving the earlier items
     * and selection in place.
     */
    public void setProcSelectValue() {
        long startTime = System.currentTimeMillis();
        String ownerSelectValue = (String) getModel().getValue("ownerselect");
        boolean isOwner = HRStringUtils.equals("owner", ownerSelectValue);
        String orgSelect = (String) getModel().getValue("orgselect");
        if ("0".equals(orgSelect)) {
            return;
        }

        List<Long> positionRecruitId = PositionHomeDataHelper.queryPositionRecruitProc(isOwner, getSelectedOrgIds());
        QFilter filter = new QFilter("id", "in", positionRecruitId);

        QFilter[] filters = {filter};
        String selectFields = "id,number,name";
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
        // try-with-resources closes the DataSet once its rows have been read into combo items.
        try (DataSet result = hrBaseServiceHelper.queryDataSet("tsrbd_rqmtproc", selectFields, filters,
            "createtime desc")) {
            ComboEdit comboEdit = this.getControl("procselect");
            List<ComboItem> comboItems = Lists.newArrayListWithCapacity(10);
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString("全部"));
            comboItem.setValue("0");
            comboItems.add(comboItem);
            for (Row row : result) {
                comboItem = new ComboItem();
                comboItem.setCaption(new LocaleString(row.getString("name")));
                comboItem.setValue(row.getString("id"));
                comboItems.add(comboItem);
            }
            comboEdit.setComboItems(comboItems);
            // Resetting to 0 gives setPageDateValue, which parses procselect, a numeric value that
            // matches an existing item.
            getModel().setValue("procselect", "0");
        }
    }

    /**
     * Recounts each stage for the current owner mode, process and organisation. Positions are
     * first narrowed by position permissions and organisation, then each helper returns a map
     * keyed begin, in or end for the phases of its stage. A label is rewritten only when its map
     * is non-empty, so an empty result leaves the previous count showing.
     */
    public void setPageDateValue() {
        long queryStarTime = System.currentTimeMillis();
        // 是否负责人查询
        String ownerSelectValue = (String) getModel().getValue("ownerselect");
        // 招聘流程id
        String procSelect = (String) getModel().getValue("procselect");
        // procselect must hold a numeric string; the all entry yields 0.
        Long procSelectValue = Long.valueOf(procSelect);
        boolean isOwner = HRStringUtils.equals("owner", ownerSelectValue);
        // 查询选中的适用范围组织
        List<Long> orgs = getSelectedOrgIds();
        // 按职位行权限获取职位
        List<Long> positionIds = AppFilePositionHelper.getPositionIdsRightRecruing("position", isOwner, orgs);

        // 筛选候选人
        Map<String, Integer> screenMap = AppProHomePageHelper.getFilterCandidateData(isOwner, procSelectValue, null,
            positionIds);
        if (!screenMap.isEmpty()) {
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "tobescreened", screenMap.get("begin"));
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "screened", screenMap.get("end"));
        }
        // 面试中
        Map<String, Integer> interviewMap = AppProHomePageHelper.getInterviewCandidateData(isOwner, procSelectValue,
            null, positionIds);
        if (!interviewMap.isEmpty()) {
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "tobearranged", interviewMap.get("begin"));
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "tobeinterviewed", interviewMap.get("in"));
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "tobeadvanced", interviewMap.get("end"));
        }
        // 录用
        Map<String, Integer> employmentMap = AppProHomePageHelper.getHireCandidateData(isOwner, procSelectValue, null, positionIds);
        if(!employmentMap.isEmpty()) {
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "tobe_employment", employmentMap.get("begin"));
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "employmenting", employmentMap.get("in"));
        }

        // 调岗
        Map<String, Integer> changeCandidateData = AppProHomePageHelper.getChangeCandidateData(isOwner, procSelectValue, null, positionIds);
        if (!changeCandidateData.isEmpty()){
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "waitchange", changeCandidateData.get("begin"));
            PositionHomeDataHelper.setHomeLabelValue(this.getView(), "changing", changeCandidateData.get("in"));
        }

    }

    /**
     * @param pageKey   列表页面标识
     * @param queryType 101：筛选待筛选；
     *                  102：筛选已筛选；
     *                  103：面试待安排；
     *                  104：面试面试中；
     *                  105：面试待推进；
     *                  106：录用待入职；
     *                  107：录用入职中；
     *                  108：调岗待调岗；
     *                  109：调岗调岗中；
     */
    private void showFormDataList(String pageKey, Integer queryType) {
        // Opens the candidate list in a new main tab, passing the current selections as custom
        // parameters for that page to filter by.
        ListShowParameter HRBUCAViewList = new ListShowParameter();
        HRBUCAViewList.setBillFormId(pageKey);
        HRBUCAViewList.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> params = new HashMap<>(16);
        String ownerSelectValue = (String) getModel().getValue("ownerselect");
        String procSelectValue = (String) getModel().getValue("procselect");
        Boolean isOwner = HRStringUtils.equals("owner", ownerSelectValue);

        // 按负责人/协作人切换查看界面
        if ("tsirm_appfile_view".equals(pageKey)) {
            if (isOwner) {
                HRBUCAViewList.setBillFormId("tsirm_appfile_viewc");
            } else {
                HRBUCAViewList.setBillFormId("tsirm_appfile_viewm");
            }
        }

        // 传入查询条件
        params.put("isOwner", isOwner);
        params.put("recruitProcId", procSelectValue);
        params.put("queryType", queryType);

        params.put("orgIds", getSelectedOrgIds());
        // The two transfer stages, 108 and 109, also carry a change status, C for waiting and D
        // for in progress; other query types send none.
        if (queryType.equals(0b1101100)){
            params.put("changeStatus","C");
        } else if (queryType.equals(0b1101101)){
            params.put("changeStatus","D");
        }

        HRBUCAViewList.setCustomParams(params);

        // A failure to open the form is logged and reported as a tip asking to check the page key
        // instead of being propagated.
        try{
            this.getView().showForm(HRBUCAViewList);
        }catch (Exception evt){
            logger.error(evt.getMessage());
            IListView listViewException = (IListView) this.getView();
            listViewException.showTipNotification(ResManager.LoadKDString("请检查页面标识是否正确", pageKey));
        }


    }

}
