/*
 * List of the current user's collected adverts, drawn from user-advert relation records. setFilter
 * limits rows to the user's collection relations, and afterBindData swaps in the empty page when
 * nothing is collected. beforeShowBill opens the advert itself instead of the relation record, and
 * closing that advert tab reloads the list. packageData replaces the work-address column with
 * deduplicated city names, resolving each work place through a class-wide cache that all instances
 * share.
 */
package kd.tsc.tsirm.formplugin.web.pc.openadvert;

import java.util.EventObject;
import java.util.concurrent.ConcurrentHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.pc.helper.UserAdvertRelHelper;
import kd.tsc.tsirm.common.enums.pc.UserAdvertRelTypeEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description 职位收藏列表
 */
public class FavoriteAdvertList extends HRDataBaseList {

    /**
     * Built once per class load from all "hbss_workplace" records and shared by every instance;
     * work places added later are loaded and added on first lookup.
     */
    private static Map<Long, DynamicObject> workAddrMap = new ConcurrentHashMap<>(16);

    /**
     * Returns the cached work place, or loads it by id and stores it, so a given id is loaded from
     * the database at most once per class load.
     */
    private static DynamicObject getWorkAddr(long workAddrId) {
        return workAddrMap.computeIfAbsent(workAddrId, id -> BusinessDataServiceHelper.loadSingle(id, "hbss_workplace"));
    }

    static {
        // A null filter loads every work place; a null or empty result leaves the map empty, and
        // lookups then fall back to getWorkAddr's single loads.
        DynamicObject[] workplaceDys = HRBaseServiceHelper.create("hbss_workplace").loadDynamicObjectArray(null);
        if (ObjectUtils.isNotEmpty(workplaceDys)) {
            for (DynamicObject workplaceDy : workplaceDys) {
                workAddrMap.put(workplaceDy.getLong("id"), workplaceDy);
            }
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        List<Long> collectionAdvert = UserAdvertRelHelper.getCollectionAdvert();
        // When the user has no collected adverts, the empty-favorites form replaces this list
        // inside the current form.
        if (collectionAdvert == null || collectionAdvert.size() == 0) {
            FormShowParameter formShowParameter = createFormShowParameter("tsirm_favoriteadvertempty","favoriteadvertpanel", null);
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        List<Long> collectionAdvert = UserAdvertRelHelper.getCollectionAdvert();
        // All three filters apply together: the relation's advert must be in the collected ids,
        // the relation must belong to the current user, and it must be of the collection type.
        QFilter idFilter = new QFilter("advert", QCP.in, collectionAdvert);
        long userId = RequestContext.get().getCurrUserId();
        QFilter userFilter = new QFilter("user", QCP.equals, userId);
        QFilter typeFilter = new QFilter("type", QCP.equals, UserAdvertRelTypeEnum.COLLECTION.getType());
        event.getQFilters().add(idFilter);
        event.getQFilters().add(userFilter);
        event.getQFilters().add(typeFilter);
    }


    public void beforeShowBill(BeforeShowBillFormEvent event) {
        // The selected row key is the relation id; its "advert" field gives the advert id that is
        // opened instead.
        Long relId = (Long)((ListView) this.getView()).getCurrentSelectedRowInfo().getPrimaryKeyValue();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_useradvertrel");
        DynamicObject advert = serviceHelper.queryOriginalOne("advert", relId);
        Long advertId = advert.getLong("advert");
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tsirm_openadvertnew");
        showParameter.setPkId(advertId);
        showParameter.setBillStatus(BillOperationStatus.VIEW);
        showParameter.setStatus(OperationStatus.VIEW);
        // The close callback makes closedCallBack reload this list after the advert tab closes, so
        // an uncollect done there shows up here.
        showParameter.setCloseCallBack(new CloseCallBack(this, "FavoriteAdvertList"));
        OpenStyle openStyle = showParameter.getOpenStyle();
        Optional.ofNullable(openStyle).ifPresent(x -> x.setShowType(ShowType.MainNewTabPage));
        this.getView().showForm(showParameter);
        // Cancelling stops the platform from opening the relation record itself after the advert
        // form has been shown.
        event.setCancel(true);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        this.getView().updateView();
    }

    /**
     * Opens formId in place of the current form, copying a non-empty params map into custom
     * parameters.
     */
    private FormShowParameter createFormShowParameter(String formId, String target, Map<String, Object> params){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        if (params != null && params.size() > 0) {
            params.forEach(showParameter::setCustomParam);
        }
        return showParameter;
    }

    @Override
    public void packageData(PackageDataEvent e) {
        // 工作地点需要展示城市，因此额外处理
        DynamicObject rowData = e.getRowData();
        ColumnDesc source = (ColumnDesc) e.getSource();
        String fieldKey = source.getFieldKey();
        // Only the work-address name column is rewritten; other columns keep their default values.
        if ("advert.workaddr.name".equals(fieldKey)) {
            DynamicObjectCollection workAddrColl = rowData.getDynamicObject("advert").getDynamicObjectCollection("workaddr");
            if (ObjectUtils.isNotEmpty(workAddrColl)) {
                // 不同城市不作去重，同一个城市去重不同区
                Set<Long> cityIdSet = new HashSet<>(16);
                StringBuilder stringBuilder = new StringBuilder();
                int i = 0;
                for (; i < workAddrColl.size(); i++) {
                    long workAddrId = workAddrColl.get(i).getLong("fbasedataid.id");
                    // Deduplication is by city id: work places 1 and 2 in city 10 (named X) and
                    // work place 3 in city 20 (named Y) give "X;Y", while an empty collection
                    // gives "".
                    if (cityIdSet.add(getWorkAddr(workAddrId).getLong("city.id"))) {
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(";");
                        }
                        stringBuilder.append(getWorkAddr(workAddrId).getString("city.name"));
                    }
                }
                e.setFormatValue(stringBuilder.toString());
            } else {
                e.setFormatValue("");
            }
        }
    }
}
