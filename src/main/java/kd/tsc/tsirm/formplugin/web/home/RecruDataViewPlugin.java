/*
 * Shows two position counts on a home card, scoped by an "ownerselect" choice and by organisations
 * derived from the view's permissions. setPageDateValue recomputes both labels when new data is
 * created, when ownerselect changes, and when a "refreshFromGridContainer" event arrives. Clicking
 * either label opens a position list whose page key depends on whether ownerselect is "owner". The
 * list is passed the isOwner flag and a fixed recruitProcId of "0".
 */
package kd.tsc.tsirm.formplugin.web.home;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.position.service.PositionHomeDataHelper;

public class RecruDataViewPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(RecruDataViewPlugin.class);

    @Override
    public void afterCreateNewData(EventObject evt) {
        // The counts are computed once the model exists, using ownerselect's initial value.
        setPageDateValue();
    }

    // 切换查询人后刷新职位数据
    @Override
    public void propertyChanged(PropertyChangedArgs evt){
        String fieldName = evt.getProperty().getName();
        // Changes to any other field are ignored.
        if(HRStringUtils.equals("ownerselect", fieldName)){
            setPageDateValue();
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Label label1 = this.getView().getControl("positionnum");
        Label label2 = this.getView().getControl("personnum");
        label1.addClickListener(this);
        label2.addClickListener(this);
    }

    public void customEvent(CustomEventArgs evt) {
        if (HRStringUtils.equals("refreshFromGridContainer", evt.getKey())) {
            setPageDateValue();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // Both labels open the same page, so which label was clicked does not change the result.
        if(HRStringUtils.equals("personnum", source.getKey()) || HRStringUtils.equals("positionnum", source.getKey())){
            String ownerSelectValue = (String)this.getModel().getValue("ownerselect");
            String pageKey;
            // "owner" selects tsirm_position_delivery; any other value, including null, selects
            // tsirm_position.
            if(HRStringUtils.equals("owner", ownerSelectValue)){
                pageKey = "tsirm_position_delivery";
            }else{
                pageKey = "tsirm_position";
            }
            showFormDataList(pageKey);
        }
    }

    private List<Long>  getHasPremOrgIds(){
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // The permitted organisations are narrowed to those that positions actually use, and each
        // map's "id" is parsed to a Long; a non-numeric id throws NumberFormatException, and an
        // empty query yields an empty list.
        List<Long> hasPermViewOrgs = PositionHomeDataHelper.getHasPermViewOrgs(formShowParameter);

        List<Map<String, String>> orgList = PositionHomeDataHelper.queryPositionAllUseOrg(hasPermViewOrgs);
        List<Long> orgs = new ArrayList<>(orgList.size());

        for (Map<String, String> org : orgList) {
            orgs.add(Long.parseLong(org.get("id")));
        }
        return orgs;
    }

    public void setPageDateValue(){
        String ownerSelectValue = (String)this.getModel().getValue("ownerselect");
        // A null or any value other than "owner" counts as not owner.
        boolean isOwner = HRStringUtils.equals("owner", ownerSelectValue);
        // The organisation list is queried again on every refresh rather than cached.
        List<Long> orgs = getHasPremOrgIds();

        // 查询职位数量
        Map<String, Integer> positionMap = PositionHomeDataHelper.queryPositionNum(isOwner, orgs);

        // 设置首页Label值
        PositionHomeDataHelper.setHomeLabelValue(getView(), "positionnum", positionMap.get("totalNum").intValue());
        // "positionnum" shows totalNum and "personnum" shows statusOpenNum; unboxing with intValue
        // requires both keys to be present in the returned map.
        PositionHomeDataHelper.setHomeLabelValue(getView(), "personnum", positionMap.get("statusOpenNum").intValue());
    }

    private void showFormDataList(String pageKey) {
        ListShowParameter HRBUCAViewList = new ListShowParameter();
        HRBUCAViewList.setBillFormId(pageKey);
        HRBUCAViewList.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> params = new HashMap(16);

        String ownerSelectValue = (String)this.getModel().getValue("ownerselect");
        Boolean isOwner = HRStringUtils.equals("owner", ownerSelectValue);
        params.put("isOwner", isOwner);
        params.put("recruitProcId", "0");
        HRBUCAViewList.setCustomParams(params);
        try{
            this.getView().showForm(HRBUCAViewList);
        }catch (Exception evt){
            logger.error(evt.getMessage());
            IListView listViewException = (IListView) this.getView();
            listViewException.showTipNotification(ResManager.LoadKDString("请检查页面标识是否正确", pageKey));
        }
    }
}
