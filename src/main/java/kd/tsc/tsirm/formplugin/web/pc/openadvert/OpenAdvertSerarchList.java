/*
 * Narrows an advert list by free-text search, where every entry point (Enter in the search box,
 * the "buttonap" button, the filter container's search click and data binding) passes its text to
 * filterList. filterList builds one QFilter per space-separated key, sets it as the list filter
 * and updates "billlistap". Each key matches the advert name, position number, department name, or
 * workplaces whose city name contains the key, and getWorkAddrIds looks these up in one query per
 * search. The page cache entries "homePage", "searchkey" and "pageClick" record whether the first
 * filter has been applied, so afterBindData uses the "firstOpenKey" custom parameter only on an
 * early bind before any button click.
 */
package kd.tsc.tsirm.formplugin.web.pc.openadvert;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class OpenAdvertSerarchList extends HRDataBaseList implements SearchEnterListener {

    /**
     * Both listeners depend on the search control: on a page without "searchap" the method returns
     * before either the Enter listener or the button click listener is added.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Search search = getView().getControl("searchap");
        if (search == null) {
            return;
        }
        search.addEnterListener(this);
        this.addClickListeners("buttonap");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Setting "pageClick" stops afterBindData from ever applying firstOpenKey again on this
        // page. The list is refreshed explicitly when the text is blank or differs from the
        // "searchkey" custom parameter.
        if (HRStringUtils.equals(key, "buttonap")) {
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            Search searchap = getControl("searchap");
            String text = searchap.getSearchKey();
            getView().getPageCache().put("pageClick", "1");
            filterList(text);
            if (HRStringUtils.isBlank(text) || !text.equals(formShowParameter.getCustomParams().get("searchkey"))) {
                BillList billList = getControl("billlistap");
                billList.refreshData();
            }

            // Removing "searchkey" makes the next afterBindData see it as unset, so that bind
            // reapplies whatever text is in the box.
            IPageCache pageCache = getView().getPageCache();
            pageCache.remove("searchkey");

        }
    }

    /**
     * Without a search control, the list is filtered once with empty text, and "homePage" makes
     * later binds skip this. With a control, "searchkey" is read before it is set, so only the
     * first bind, or the first bind after a button click, sees it blank and may filter.
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        Search searchap = getControl("searchap");
        IPageCache pageCache = getView().getPageCache();
        if (null == searchap && HRStringUtils.isBlank(pageCache.get("homePage"))) {
            pageCache.put("homePage", "1");
            filterList("");
            return;
        }
        if (null == searchap) {
            return;
        }
        String searchKey = searchap.getSearchKey();
        String result = pageCache.get("searchkey");
        if (HRStringUtils.isBlank(result)) {
            pageCache.put("searchkey", "1");
        }

        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String firstOpenKey = (String) formShowParameter.getCustomParam("firstOpenKey");

        // Example: on first open with firstOpenKey "java" and an empty box, "java" is put in the
        // box and used as the filter. The parameter is then dropped from the custom params so it
        // is not applied again.
        if (HRStringUtils.isBlank(result) && HRStringUtils.isBlank(searchKey) && HRStringUtils.isNotEmpty(firstOpenKey)
                && HRStringUtils.isBlank(getView().getPageCache().get("pageClick"))) {
            searchap.setSearchKey(firstOpenKey);
            formShowParameter.getCustomParams().remove("firstOpenKey");
            filterList(firstOpenKey);
            return;
        }

        // This branch is reached when there is no firstOpenKey or the button was already clicked,
        // and it reapplies the text already in the box.
        if (!HRStringUtils.isEmpty(searchKey) && HRStringUtils.isEmpty(result)) {
            searchap.setSearchKey(searchKey);
            filterList(searchKey);
        }

    }

    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        String text = searchEnterEvent.getText();
        filterList(text);
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Search searchap = getControl("searchap");
        if (null == searchap) {
            return;
        }
        String text = searchap.getSearchKey();
        filterList(text);
    }

    @Override
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerAfterSearchClick(args);
    }

    /**
     * Example: "java sales" gives two keys, and each key becomes name LIKE %key% OR
     * position.number LIKE %key% OR department name LIKE %key% OR workaddr in the matching
     * workplace ids. The per-key filters are ANDed below, so a row must match every key.
     */
    private void filterList(String text) {
        if (HRStringUtils.isEmpty(text)) {
            text = "";
        }
        // Consecutive spaces leave empty strings in the array, which the blank check skips. A null
        // or empty text becomes [""], which adds no filter.
        String[] searchKeys = text.split(" ");
        List<QFilter> filters = Lists.newArrayListWithCapacity(16);
        Map<String, List<Long>> workAddrIds = this.getWorkAddrIds(searchKeys);
        Arrays.stream(searchKeys).forEach(searchKey -> {
            if (HRStringUtils.isBlank(searchKey)) {
                return;
            }
            QFilter qFilter = new QFilter("name", "like", "%" + searchKey + "%");
            qFilter.or("position.number", "like", "%" + searchKey + "%");
            qFilter.or("adminorgsdpt.fbasedataid.name", "like", "%" + searchKey + "%");
            // Any city whose name contains the key adds its workplace ids, so a short key can OR
            // in several cities.
            workAddrIds.forEach((key, list) -> {
                if (key.contains(searchKey)) {
                    qFilter.or("workaddr.fbasedataid", "in", list);
                }
            });
            filters.add(qFilter);
        });

        ListFilterParameter filterParameter = ((ListShowParameter) getView().getFormShowParameter())
                .getListFilterParameter();

        // When no key is non-blank, the list filter is cleared so all adverts are shown.
        if (!CollectionUtils.isEmpty(filters)) {
            QFilter qFilter = filters.get(0);
            for (int i = 1; i < filters.size(); i++) {
                qFilter.and(filters.get(i));
            }
            filterParameter.setFilter(qFilter);
        } else {
            filterParameter.setFilter(null);
        }
        getView().updateView("billlistap");

    }

    /**
     * Workplace ids are grouped by city name so filterList can match each key to its cities in
     * memory instead of querying once per key.
     */
    private Map<String, List<Long>> getWorkAddrIds(String[] searchKeys) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_workplace");
        List<QFilter> filterList = Lists.newArrayList();
        Arrays.stream(searchKeys).forEach(searchKey -> {
            QFilter qFilter = new QFilter("city.name", "like", "%" + searchKey + "%");
            filterList.add(qFilter);
        });

        // A search text made only of spaces yields no keys
        if (filterList.isEmpty()) {
            return Maps.newHashMap();
        }

        QFilter qFilter = filterList.get(0);
        for (int i = 1; i < filterList.size(); i++) {
            qFilter.or(filterList.get(i));
        }

        DynamicObject[] workAddrs = serviceHelper.query("id, city", new QFilter[]{qFilter});

        Map<String, List<Long>> result = Maps.newHashMapWithExpectedSize(workAddrs.length);

        // Workplaces with the same city name share one list, and a new list is created only when
        // the name has none yet.
        for (DynamicObject workAddr : workAddrs) {
            String key = workAddr.getString("city.name");
            long id = workAddr.getLong("id");
            List<Long> ids = result.get(key);
            if (kd.bos.util.CollectionUtils.isEmpty(ids)) {
                ids = Lists.newArrayListWithCapacity(16);
            }
            ids.add(id);
            result.put(key, ids);
        }
        return result;
    }
}
