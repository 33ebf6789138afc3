/*
 * Formats the card list of adverts the user has collected and handles its collect and uncollect
 * buttons. beforePackageData runs for each page of data and fills three fields: the collected
 * advert IDs, the IDs of rows with no work address, and a comma-joined city string per row.
 * packageData then reads those fields cell by cell to set the display value of derived columns.
 * click calls the collect or uncollect helper for the selected card, swaps the visibility of the
 * two buttons, shows a notification, clears the cached search key and refreshes the list control.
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
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.list.ListCardView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.pc.helper.UserAdvertRelHelper;

/**
 * @Description: 发布页-我的收藏-表单插件
 */
public class OpenAdvertCollectList extends HRDataBaseList {
    /**
     * 用来存放收藏职位ID的集合
     */
    private List<Long> collectIds;
    /**
     * 用来存放 工作地点为空 的主键ID
     */
    private List<Long> noWorkAddrIds;
    /**
     * 用来存放 工作地点不为空 的主键ID 与对应的城市名称
     */
    private Map<Long, String> workCity;

    /**
     * Must run before packageData, which only reads what is stored here. collectIds is replaced on
     * each call, while noWorkAddrIds and workCity are created on first need and then added to on
     * each call.
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        //获取收藏的所有职位信息
        collectIds = UserAdvertRelHelper.getCollectionAdvert();
        DynamicObjectCollection dycs = evt.getPageData();
        for (DynamicObject dyc : dycs) {
            DynamicObjectCollection workaddrs = dyc.getDynamicObjectCollection("workaddr");
            if (workaddrs == null || workaddrs.size() == 0) {
                //如果工作地点为空
                if (noWorkAddrIds == null) {
                    noWorkAddrIds = Lists.newArrayListWithCapacity(16);
                }
                //将工作地点为空的主键ID放到集合中
                noWorkAddrIds.add(dyc.getLong("id"));
            } else {
                //如果工作地点不为空
                //用set去重
                Set<String> cities = workaddrs.stream().map(workaddr -> workaddr.getDynamicObject("fbasedataid").getString("city.name")).collect(Collectors.toSet());
                // Each city is appended with a trailing comma, and substringBeforeLast below cuts
                // the last one, so the cities {A, B} become "A,B" in the set's iteration order;
                // duplicate city names across addresses appear once.
                StringBuilder stringBuilder = new StringBuilder();
                for (String city : cities) {
                    stringBuilder.append(city).append(",");
                }
                if (workCity == null) {
                    workCity = Maps.newHashMapWithExpectedSize(16);
                }
                //id LONG    城市名称用逗号隔开
                workCity.put(dyc.getLong("id"), HRStringUtils.substringBeforeLast(stringBuilder.toString(), ","));
            }

        }
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        // Called once per cell; the column's field key picks which derived value to set, and cells
        // of any other key keep their default format.
        AbstractColumnDesc source = (AbstractColumnDesc) evt.getSource();
        String fieldKey = source.getFieldKey();
        DynamicObject rowData = evt.getRowData();
        Long id = (Long) rowData.getPkValue();
        // 当前用户处于已收藏状态
        if (HRStringUtils.equals(fieldKey, "isreward")) {
            // A row counts as collected only if its primary key is in the list fetched in
            // beforePackageData; a null list gives false.
            if (collectIds != null && collectIds.contains(id)) {
                evt.setFormatValue(true);
            } else {
                evt.setFormatValue(false);
            }
        } else if (HRStringUtils.equals(fieldKey, "issalarynego")) {
            // The issalarynego column carries a has-work-address flag. It is false when this row's
            // id was recorded as having no address, and true otherwise, including when the list is
            // still null.
            if (noWorkAddrIds != null && noWorkAddrIds.contains(id)) {
                //如果工作地点为空
                evt.setFormatValue(false);
            } else {
                //如果工作地点不为空
                evt.setFormatValue(true);
            }
        } else if (HRStringUtils.equals(fieldKey, "workaddr.city.name")) {
            // If no row on the page had a city, or this row's joined string is empty, the cell
            // keeps its default value.
            if (workCity != null) {
                String city = workCity.get(id);
                if (HRStringUtils.isNotEmpty(city)) {
                    evt.setFormatValue(city);
                }
            }
        }else if (HRStringUtils.equals(fieldKey, "iseduempty")){
            // Education counts as empty exactly when the reference field is null.
            boolean edu = rowData.get("education") == null ? true : false;
            //如果学历要求为空
            if (edu){
                evt.setFormatValue(true);
            }else {
                evt.setFormatValue(false);
            }
        }else if (HRStringUtils.equals(fieldKey, "isworkyearempty")){
            int workexpdown = rowData.getInt("workexpdown");
            int workexpup = rowData.getInt("workexpup");
            // Only zero in both bounds counts as empty, so a range of 0 to 5 or 3 to 0 gives
            // false.
            if (workexpup == 0 && workexpdown == 0){
                //当上下限都为0的时候，说明工作经验为空
                evt.setFormatValue(true);
            }else {
                evt.setFormatValue(false);
            }
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Only these two button keys reach the branches in click.
        this.addClickListeners("bar_collect", "bar_uncollect");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        //获取卡片列表Control
        ListCardView cardview = this.getView().getControl("cardview");
        //获取当前被点击控件
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        //获取卡片之中的样式视图
        IFormView view = cardview.getItems().get(0).getView();
        //获取当前行的主键ID
        Long advertId = (Long) ((ListView) view).getCurrentSelectedRowInfo().getPrimaryKeyValue();
        if (HRStringUtils.equals(key, "bar_collect")) {
            // A false result is reported as the advert being offline, and the buttons are left
            // unchanged.
            boolean result = UserAdvertRelHelper.collectionAdvert(advertId);
            if (result) {
                //隐藏收藏按钮
                view.setVisible(Boolean.FALSE, "collect");
                //显示取消收藏按钮
                view.setVisible(Boolean.TRUE, "uncollect");
                //显示收藏成功提示框
                this.getView().showSuccessNotification(ResManager.loadKDString("收藏成功，请在我的收藏中查看", "OpenAdvertCollectList_0", "tsc-tsirm-formplugin", new Object[0]));
            } else {
                //收藏失败时提示职位已下线
                this.getView().showTipNotification(ResManager.loadKDString("职位已下线", "OpenAdvertCollectList_2", "tsc-tsirm-formplugin", new Object[0]));
            }
        } else if (HRStringUtils.equals(key, "bar_uncollect")) {
            // Unlike collecting, the button swap and success message here do not depend on any
            // returned result.
            UserAdvertRelHelper.unCollectionAdvert(advertId);
            //显示收藏按钮
            view.setVisible(Boolean.TRUE, "collect");
            //隐藏取消收藏按钮
            view.setVisible(Boolean.FALSE, "uncollect");
            //显示取消收藏成功提示框
            this.getView().showSuccessNotification(ResManager.loadKDString("取消收藏", "OpenAdvertCollectList_1", "tsc-tsirm-formplugin", new Object[0]));
        }
        // Runs after every click, including clicks on keys other than the two buttons: it drops
        // the cached search key and refreshes billlistap so the list shows the new collect state.
        IPageCache pageCache = this.getView().getPageCache();
        pageCache.remove("searchkey");
        this.getView().updateView("billlistap");

    }
}
