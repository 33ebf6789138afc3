/*
 * Backs a recruitment home-page card: it fills the owner, organization, recruitment-process and
 * time-range selectors, shows position and candidate-stage counts on labels, and opens a filtered
 * list page when a label is clicked. All methods share state only through the model fields
 * ownerselect, orgselect, procselect and dataselect. Order matters: the process options are built
 * from orgselect, and the counts read both orgselect and procselect. So the org is always set
 * before the process, and the process before the counts. The HomeViewService extension point may
 * rewrite the org id list that every count query and opened list uses.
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
import kd.tsc.tsirm.business.domain.appfile.service.AppFileHomePageHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHomeDataHelper;
import kd.tsc.tsirm.common.format.Numformat;

public class RecruProcessCardPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(RecruProcessCardPlugin.class);
    /**
     * Maps each candidate-stage label key to the integer sent as queryType to the application-file
     * list. The positionnum and personnum keys are absent on purpose, because click routes those
     * two labels to a position list instead.
     */
    private static final Map<String, Integer> QUERY_TYPE_MAP = Maps.newHashMapWithExpectedSize(12);
    /**
     * Cap passed with every count to Numformat.excessNumShowAdd when label text is formatted.
     */
    private static final int MAXNUM = 99;
    static {
        QUERY_TYPE_MAP.put("tobescreened", 1);
        QUERY_TYPE_MAP.put("screening", 2);
        QUERY_TYPE_MAP.put("screened", 3);
        QUERY_TYPE_MAP.put("tobearranged", 4);
        QUERY_TYPE_MAP.put("tobeinterviewed", 5);
        QUERY_TYPE_MAP.put("tobeadvanced", 6);
        QUERY_TYPE_MAP.put("tobe_employment", 7);
        QUERY_TYPE_MAP.put("employmenting", 8);
        QUERY_TYPE_MAP.put("employmented", 9);
    }

    /**
     * Fills the selectors in dependency order (org, then process, then counts), so each step reads
     * values the previous one just set.
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        setOrgSelectValue();
        setProcSelectValue();
        setPageDateValue();
    }

    /**
     * Change cascade: a new owner rebuilds the org, process and counts; a new org rebuilds the
     * process and counts; a new process or time range only recounts. Removing a step would leave
     * counts computed for the old selection.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String fieldName = evt.getProperty().getName();

        if (HRStringUtils.equals("ownerselect", fieldName)) {
            setOrgSelectValue();
            setProcSelectValue();
            setPageDateValue();
        }
        if (HRStringUtils.equals("orgselect", fieldName)) {
            setProcSelectValue();
            setPageDateValue();
        }
        if (HRStringUtils.equals("procselect", fieldName) || HRStringUtils.equals("dataselect", fieldName)) {
            setPageDateValue();
        }
    }

    /**
     * The plugin listens on all eleven count labels. A label added here without a QUERY_TYPE_MAP
     * entry would open the application-file list with a null queryType.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Label positionNumLabel = this.getView().getControl("positionnum");
        Label personNumLabel = this.getView().getControl("personnum");
        Label tobeScreenedLabel = this.getView().getControl("tobescreened");
        Label screeningLabel = this.getView().getControl("screening");
        Label screenedLabel = this.getView().getControl("screened");
        Label tobeArrangedLabel = this.getView().getControl("tobearranged");
        Label tobeInterviewedLabel = this.getView().getControl("tobeinterviewed");
        Label tobeAdvancedLabel = this.getView().getControl("tobeadvanced");
        Label tobeEmploymentLabel = this.getView().getControl("tobe_employment");
        Label employmentingLabel = this.getView().getControl("employmenting");
        Label employmentedLabel = this.getView().getControl("employmented");
        positionNumLabel.addClickListener(this);
        personNumLabel.addClickListener(this);
        tobeScreenedLabel.addClickListener(this);
        screeningLabel.addClickListener(this);
        screenedLabel.addClickListener(this);
        tobeArrangedLabel.addClickListener(this);
        tobeInterviewedLabel.addClickListener(this);
        tobeAdvancedLabel.addClickListener(this);
        tobeEmploymentLabel.addClickListener(this);
        employmentingLabel.addClickListener(this);
        employmentedLabel.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Picks the target page from the clicked key. For example, clicking screening gives
        // pageKey tsirm_appfile_view and queryType 2. The two summary labels keep queryType null.
        Control source = (Control) evt.getSource();
        String pageKey;
        Integer queryType = null;
        if (HRStringUtils.equals("personnum", source.getKey()) ||
                HRStringUtils.equals("positionnum", source.getKey())) {
            String ownerSelectValue = (String) this.getModel().getValue("ownerselect");
            // In owner mode the summary labels open the delivery variant of the position list.
            if (HRStringUtils.equals("owner", ownerSelectValue)) {
                pageKey = "tsirm_position_delivery";
            } else {
                pageKey = "tsirm_position";
            }
        } else {
            pageKey = "tsirm_appfile_view";
            queryType = QUERY_TYPE_MAP.get(source.getKey());
        }
        showFormDataList(pageKey, queryType);
    }

    /**
     * Lets a surrounding grid container request a recount without changing any selector.
     */
    public void customEvent(CustomEventArgs evt) {
        if (HRStringUtils.equals("refreshFromGridContainer", evt.getKey())) {
            setPageDateValue();
        }
    }

    /**
     * Builds the org options from the orgs that have positions among those the user may view, then
     * picks a default org.
     */
    public void setOrgSelectValue() {
        long userOrgId = RequestContext.get().getOrgId();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<Long> hasPermViewOrgs = PositionHomeDataHelper.getHasPermViewOrgs(formShowParameter);
        List<Map<String, String>> orgList = PositionHomeDataHelper.queryPositionAllUseOrg(hasPermViewOrgs);
        // No usable org found: the user's current org becomes both the only option and the
        // selected value.
        if (orgList.size() == 0) {
            this.getModel().setValue("orgselect", userOrgId);
            List<Map<String, String>> userOrg = PositionHomeDataHelper.getUserOrg(userOrgId);
            setComboEdit(userOrg);
            return;
        }
        setComboEdit(orgList);
        // The default comes from the permitted list, not the option list. The user's own org wins
        // if permitted; otherwise the first permitted org is chosen.
        if (hasPermViewOrgs.contains(userOrgId)) {
            this.getModel().setValue("orgselect", userOrgId);
        } else {
            this.getModel().setValue("orgselect", hasPermViewOrgs.get(0));
        }
    }

    /**
     * Returns the org ids every query uses. A stored value of 0 falls back to the request's org,
     * so "0" with request org 100 yields [100].
     */
    private List<Long> getSelectedOrgIds() {
        String orgSelect = (String) this.getModel().getValue("orgselect");
        long orgSelectValue = Long.parseLong(orgSelect);
        orgSelectValue = (orgSelectValue != 0) ? orgSelectValue : RequestContext.get().getOrgId();

        List<Long> orgs = new ArrayList<>();
        orgs.add(orgSelectValue);
        // extension point may replace the selected org ids
        HRPluginProxy<HomeViewService> proxy = HRPlugInProxyFactory.create(null, HomeViewService.class,
                "kd.sdk.tsc.tsirm.extpoint.home.HomeViewService", null);
        // The extension receives the same list object that is returned, so any ids it adds,
        // removes or replaces in place become the result. If no implementation is present, the
        // list is left as built.
        proxy.callAfter(given -> {
            HomeViewService service = (HomeViewService) given;
            if (service != null) {
                service.setCustomOrgIds(orgs);
            }
            return null;
        });
        return orgs;
    }
    /**
     * Replaces the org options: each map's "name" becomes the caption and its "id" becomes the
     * stored value, so ids stay strings in the model.
     */
    private void setComboEdit(List<Map<String, String>> orgList) {
        ComboEdit comboEdit = getControl("orgselect");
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
     * Rebuilds the process options for the current owner mode and org, newest process first.
     */
    public void setProcSelectValue() {
        String ownerSelectValue = (String) this.getModel().getValue("ownerselect");
        boolean isOwner = HRStringUtils.equals("owner", ownerSelectValue);
        String orgSelect = (String) this.getModel().getValue("orgselect");
        // With no org chosen ("0"), the existing process options and value are left untouched.
        if ("0".equals(orgSelect)) {
            return;
        }
        List<Long> positionRecruitId = PositionHomeDataHelper.queryPositionRecruitProc(isOwner, getSelectedOrgIds());
        QFilter filter = new QFilter("id", "in", positionRecruitId);
        QFilter[] filters= {filter};
        String sfPos = "id,number,name";

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
        // The DataSet is closed by try-with-resources after the options are copied out of it.
        try (DataSet result = hrBaseServiceHelper.queryDataSet("tsrbd_rqmtproc", sfPos, filters, "createtime desc")) {
            ComboEdit comboEdit = getControl("procselect");
            List<ComboItem> comboItems = Lists.newArrayListWithCapacity(10);
            // The leading item with value "0" stands for no specific process. It parses cleanly as
            // a Long in setPageDateValue.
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
            // Defaults to the newest process, at index 1 because index 0 is the catch-all. Rows B
            // (newer) and A give items [0, B, A], so B is selected. With no rows, "0" is selected.
            if (comboItems.size() > 1) {
                this.getModel().setValue("procselect", comboItems.get(1).getValue());
            } else {
                this.getModel().setValue("procselect", "0");
            }
        }
    }

    /**
     * Recomputes every label count from the current selectors. The process value is parsed to a
     * Long, so it must hold a numeric string such as the catch-all "0".
     */
    public void setPageDateValue() {
        long currentTimeMillis = System.currentTimeMillis();
        String ownerSelectValue = (String) this.getModel().getValue("ownerselect");
        String procSelect = (String) this.getModel().getValue("procselect");
        Long procSelectValue = Long.valueOf(procSelect);
        String dataSelectValue = (String) this.getModel().getValue("dataselect");
        boolean isOwner = HRStringUtils.equals("owner", ownerSelectValue);

        List<Long> orgs = getSelectedOrgIds();
        // The totalNum entry feeds the position label and statusOpenNum feeds the person label.
        // These two are written on every call.
        Map<String, Integer> positionMap = PositionHomeDataHelper.queryPositionNum(isOwner, procSelectValue, dataSelectValue, orgs);
        Label positionNumLabel = this.getView().getControl("positionnum");
        positionNumLabel.setText(Numformat.excessNumShowAdd(positionMap.get("totalNum"),MAXNUM));
        Label personNumLabel = this.getView().getControl("personnum");
        personNumLabel.setText(Numformat.excessNumShowAdd(positionMap.get("statusOpenNum"),MAXNUM));
        Map<String, Integer> screenMap = AppFileHomePageHelper.getFilterCandidateData(isOwner, procSelectValue, dataSelectValue, orgs);
        // Each stage group (screening, interview, hire) maps begin, in and end to its three
        // labels. An empty map leaves that group's labels showing their previous text.
        if (!screenMap.isEmpty()) {
            Label tobeScreenedLabel = this.getView().getControl("tobescreened");
            Label screeningLabel = this.getView().getControl("screening");
            Label screenedLabel = this.getView().getControl("screened");
            tobeScreenedLabel.setText(Numformat.excessNumShowAdd(screenMap.get("begin"),MAXNUM));
            screeningLabel.setText(Numformat.excessNumShowAdd(screenMap.get("in"),MAXNUM));
            screenedLabel.setText(Numformat.excessNumShowAdd(screenMap.get("end"),MAXNUM));
        }
        Map<String, Integer> interviewMap = AppFileHomePageHelper.getInterviewCandidateData(isOwner, procSelectValue, dataSelectValue, orgs);
        if (!interviewMap.isEmpty()) {
            Label tobeArrangedLabel = this.getView().getControl("tobearranged");
            Label tobeInterviewedLabel = this.getView().getControl("tobeinterviewed");
            Label tobeAdvancedLabel = this.getView().getControl("tobeadvanced");
            tobeArrangedLabel.setText(Numformat.excessNumShowAdd(interviewMap.get("begin"),MAXNUM));
            tobeInterviewedLabel.setText(Numformat.excessNumShowAdd(interviewMap.get("in"),MAXNUM));
            tobeAdvancedLabel.setText(Numformat.excessNumShowAdd(interviewMap.get("end"),MAXNUM));
        }
        Map<String, Integer> employmentMap = AppFileHomePageHelper.getHireCandidateData(isOwner, procSelectValue, dataSelectValue, orgs);
        if (!employmentMap.isEmpty()) {
            Label tobeEmploymentLabel = this.getView().getControl("tobe_employment");
            Label employmentingLabel = this.getView().getControl("employmenting");
            Label employmentedLabel = this.getView().getControl("employmented");
            tobeEmploymentLabel.setText(Numformat.excessNumShowAdd(employmentMap.get("begin"),MAXNUM));
            employmentingLabel.setText(Numformat.excessNumShowAdd(employmentMap.get("in"),MAXNUM));
            employmentedLabel.setText(Numformat.excessNumShowAdd(employmentMap.get("end"),MAXNUM));
        }
    }

    /**
     * Opens the chosen list in a new main tab. The selector state goes along as custom parameters,
     * so the list can filter the same way the card counted.
     */
    private void showFormDataList(String pageKey, Integer queryType) {
        ListShowParameter HRBUCAViewList = new ListShowParameter();
        HRBUCAViewList.setBillFormId(pageKey);
        HRBUCAViewList.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> params = new HashMap<String, Object>(16);
        String ownerSelectValue = (String) this.getModel().getValue("ownerselect");
        String procSelectValue = (String) this.getModel().getValue("procselect");
        String dataSelectValue = (String) this.getModel().getValue("dataselect");
        Boolean isOwner = HRStringUtils.equals("owner", ownerSelectValue);
        // The application-file page is swapped for its owner (c) or non-owner (m) form. Position
        // pages keep the key chosen in click.
        if ("tsirm_appfile_view".equals(pageKey)) {
            if(isOwner){
                HRBUCAViewList.setBillFormId("tsirm_appfile_viewc");
            }else{
                HRBUCAViewList.setBillFormId("tsirm_appfile_viewm");
            }
        }
        params.put("isOwner", isOwner);
        params.put("recruitProcId", procSelectValue);
        params.put("timeRangeType", dataSelectValue);
        params.put("queryType", queryType);
        // The org ids are recomputed here, so the extension point's changes also reach the opened
        // list.
        params.put("orgIds", getSelectedOrgIds());
        HRBUCAViewList.setCustomParams(params);
        // If opening the form throws, the message is logged and a tip notification is shown
        // through the view cast to IListView, instead of the error reaching the user.
        try {
            this.getView().showForm(HRBUCAViewList);
        } catch (Exception evt) {
            logger.error(evt.getMessage());
            IListView listViewException = (IListView)this.getView();
            listViewException.showTipNotification(ResManager.LoadKDString("请检查页面标识是否正确", pageKey));
        }
    }
}
