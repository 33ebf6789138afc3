/*
 * Card list of a user's favorite adverts that precomputes data for each page and then rewrites
 * several display columns row by row. beforePackageData runs once per page: it reloads the
 * collected advert ids and queries the page's adverts with their work addresses. It sorts each
 * advert either into the list of ids without a usable work address or into a map from id to joined
 * city names. packageData, called per cell, reads those fields to set boolean format values for
 * four advert columns. click handles the collect and uncollect bar buttons on the selected card,
 * toggles their icons, then refreshes the list and re-runs the query.
 */
package kd.tsc.tsirm.formplugin.web.pc.openadvert;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.ListCardView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.pc.helper.UserAdvertRelHelper;

/**
 * @Description 职位收藏列表
 */
public class FavoriteAdvertCollectList extends HRDataBaseList {

    // 用户收藏的职位ids
    private List<Long> collectIds;

    // 无工作地点的职位ids
    private List<Long> noWorkAddrIds;

    /**
     * Advert id to its distinct work-address city names joined with commas, as filled in
     * beforePackageData.
     */
    private Map<Long,String> workCity;

    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        collectIds = UserAdvertRelHelper.getCollectionAdvert();
        DynamicObjectCollection pageData = event.getPageData();
        // Rows carry the advert through the "advert" reference, so the ids are read from
        // "advert.id" to query the advert entity itself, loading only id and workaddr.
        List<Long> advertIds = pageData.stream().map(data -> data.getLong("advert.id")).collect(Collectors.toList());
        QFilter idFilter = new QFilter("id", QCP.in, advertIds);
        DynamicObject[] adverts = AdvertDetailExDataHelper.getInstance().getAdvertListByFilter(new QFilter[]{idFilter}, "id,workaddr");
        for (DynamicObject data : adverts) {
            DynamicObjectCollection workaddrs = data.getDynamicObjectCollection("workaddr");
            if(workaddrs == null || workaddrs.size() == 0){
                if(noWorkAddrIds == null){
                    noWorkAddrIds = Lists.newArrayListWithCapacity(16);
                }
                noWorkAddrIds.add(data.getLong("id"));
            }else{
                // Example: entries whose work places lie in cities A, A and B give the set {A, B};
                // entries with a null work place are dropped first, and the set's iteration order
                // decides the joined order.
                Set<String> cities = workaddrs.stream()
                        // 过滤掉其中有些分录无工作地点
                        .filter(workaddr -> workaddr.getDynamicObject("fbasedataid") != null)
                        // 获取当前工作地的城市
                        .map(workaddr -> workaddr.getDynamicObject("fbasedataid").getString("city.name"))
                        // 去重
                        .collect(Collectors.toSet());

                StringBuilder stringBuilder = new StringBuilder();
                for (String city : cities){
                    stringBuilder.append(city).append(",");
                }
                if (workCity == null){
                    workCity = Maps.newHashMapWithExpectedSize(16);
                }
                // Strips the trailing separator, e.g. "A,B," becomes "A,B"; if every entry had a
                // null work place the builder is empty, cityName is empty and the advert is
                // recorded as having no work address.
                String cityName = HRStringUtils.substringBeforeLast(stringBuilder.toString(), ",");
                if(HRStringUtils.isEmpty(cityName)){
                    if(noWorkAddrIds == null){
                        noWorkAddrIds = Lists.newArrayListWithCapacity(16);
                    }
                    noWorkAddrIds.add(data.getLong("id"));
                }else{
                    workCity.put(data.getLong("id"),cityName);
                }
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent event) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String fieldKey = columnDesc.getFieldKey();
        DynamicObject rowData = event.getRowData();
        Long id = rowData.getLong("advert.id");
        // 处理数据
        if(HRStringUtils.equals(fieldKey,"advert.isreward")){
            // True when the row's advert is among the collected ids loaded in beforePackageData.
            if(collectIds != null && collectIds.contains(id)){
                event.setFormatValue(true);
            }else{
                event.setFormatValue(false);
            }
        }else if(HRStringUtils.equals(fieldKey,"advert.issalarynego")){
            // False for adverts recorded in beforePackageData as having no work address or no city
            // name, true for every other advert, including any the query did not return.
            if(noWorkAddrIds != null && noWorkAddrIds.contains(id)){
                // 职位无工作地点
                event.setFormatValue(false);
            }else{
                event.setFormatValue(true);
            }
        }else if(HRStringUtils.equals(fieldKey,"advert.iseduempty")){
            if(rowData.get("advert.education") == null){
                event.setFormatValue(true);
            }else{
                event.setFormatValue(false);
            }
        }else if(HRStringUtils.equals(fieldKey,"advert.isworkyearempty")){
            int workexpdown = rowData.getInt("advert.workexpdown");
            int workexpup = rowData.getInt("advert.workexpup");
            // Both bounds at 0 count as no work-year requirement, e.g. 0 to 0 gives true while 0
            // to 3 gives false.
            if(workexpup == 0 && workexpdown == 0){
                event.setFormatValue(true);
            }else{
                event.setFormatValue(false);
            }
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only these two bar items are routed to click.
        addClickListeners("bar_collect", "bar_uncollect");

    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
    }

    /**
     * 收藏与取消收藏
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        ListCardView cardview = this.getControl("cardview");
        Control sourceControl = (Control)evt.getSource();
        String key = sourceControl.getKey();
        // Reads the selection from the card view's first item view, cast to ListView; the selected
        // row's primary key is the user-advert relation id, not the advert id.
        IFormView view = cardview.getItems().get(0).getView();
        Long relId = (Long)((ListView) view).getCurrentSelectedRowInfo().getPrimaryKeyValue();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_useradvertrel");
        DynamicObject advert = serviceHelper.queryOriginalOne("advert", relId);
        Long advertId = advert.getLong("advert");
        // collectionAdvert returns false when the advert cannot be collected; the icons are then
        // left unchanged and a tip is shown instead.
        if (HRStringUtils.equals(key,"bar_collect")) {
            boolean result = UserAdvertRelHelper.collectionAdvert(advertId);
            if (result) {
                view.setVisible(Boolean.FALSE, new String[]{"collect"});
                view.setVisible(Boolean.TRUE, new String[]{"uncollect"});
                this.getView().showSuccessNotification(ResManager.loadKDString("收藏成功，请在我的收藏中查看", "OpenAdvertCollectList_0", "tsc-tsirm-formplugin", new Object[0]));
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("职位已下线", "OpenAdvertCollectList_2", "tsc-tsirm-formplugin", new Object[0]));
            }
        } else if (HRStringUtils.equals(key,"bar_uncollect")) {
            UserAdvertRelHelper.unCollectionAdvert(advertId);
            view.setVisible(Boolean.TRUE, new String[]{"collect"});
            view.setVisible(Boolean.FALSE, new String[]{"uncollect"});
            this.getView().showSuccessNotification(ResManager.loadKDString("取消收藏", "OpenAdvertCollectList_1", "tsc-tsirm-formplugin", new Object[0]));
        }
        // After either action the list is reloaded, the "searchkey" custom parameter is dropped
        // from this form's show parameter, and the query button, when present, is clicked so the
        // list re-runs without the old search text.
        BillList billList = this.getControl("billlistap");
        billList.refreshData();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        formShowParameter.getCustomParams().remove("searchkey");
        // 点击查询按钮，刷新数据
        Button button = this.getControl("buttonap");
        if(button != null){
            button.click();
        }
    }

}
