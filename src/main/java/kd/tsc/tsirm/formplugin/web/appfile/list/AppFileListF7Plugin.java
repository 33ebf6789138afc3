/*
 * Runs a candidate-selection list in which the user picks app files. Its selections are mirrored
 * in the custom control "customcontrolap", which shows each chosen candidate's name and avatar.
 * preOpenForm checks the user's manage and my-charge permission scopes and cancels the open if
 * neither applies. It then stores the allowed list types as the "listtype" custom parameter.
 * afterCreateNewData turns that map into combo items and picks the starting type, and
 * beforeBindData points the row view form at that type. The custom control is refreshed from the
 * bill list selection after binding and on each row click, and its remove events are pushed back
 * into the list selection.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.list.ListGridView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * <p>
 * 候选人列表F7
 * </p>
 *
 */
public class AppFileListF7Plugin extends AbstractListPlugin {
    /**
     * Avatar path sent to the custom control for a candidate whose photo string is empty.
     */
    private static final String IMAGES_PERSON = "/images/pc/emotion/default_person_82_82.png";
    private static final String KEY_LISTTYPE = "listtype";
    private static final String KEY_METHODNAME = "methodname";
    /**
     * Page-cache key with three kinds of value: a serialized collection starting with "[", a chunk
     * count, or the "0"/"1" flag written by handleCustomEvent. putListSelectedRowCollectionByPart
     * branches on which one is present.
     */
    private static final String KEY_SELECTED_ROWS = "billlistap_lsrc";

    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        Long userId = TSCRequestContext.getUserId();

        // Both scopes are fetched for the same permission item and the current user. They are
        // reused for the access check and again for building the list types.
        HasPermOrgResult managePermResult = AppFileRightHelper.getManagePermResult("47150e89000000ac", userId);
        HasPermOrgResult myChargePermResult = AppFileRightHelper.getMyChargePermResult("47150e89000000ac", userId);
        boolean hasRight;
        Object isMyCharge = event.getFormShowParameter().getCustomParam("chanrgrange");
        // "1" checks only the my-charge scope and "0" only the manage scope; any other value,
        // including null, accepts either.
        if ("1".equals(isMyCharge)) {
            hasRight = myChargePermResult.hasAllOrgPerm() || !myChargePermResult.getHasPermOrgs().isEmpty();
        } else if ("0".equals(isMyCharge)) {
            hasRight = managePermResult.hasAllOrgPerm() || !managePermResult.getHasPermOrgs().isEmpty();
        } else {
            hasRight = managePermResult.hasAllOrgPerm() || !managePermResult.getHasPermOrgs().isEmpty() || myChargePermResult.hasAllOrgPerm() || !myChargePermResult.getHasPermOrgs().isEmpty();
        }
        if (!hasRight) {
            event.setCancel(true);
            event.setCancelMessage(ResManager.loadKDString("您暂无候选人列表的菜单权限", "AppFileListF7Plugin_0", "tsc-tsirm-formplugin", new Object[0]));
            return;
        }
        // A linked map keeps insertion order, so "0" comes before "1". afterCreateNewData uses the
        // first key as the default type. When hasRight passed, at least one of the two entries is
        // added, because every branch above requires at least one scope.
        HashMap<String, String> listTypeMap = Maps.newLinkedHashMap();
        if (managePermResult.hasAllOrgPerm() || !managePermResult.getHasPermOrgs().isEmpty()) {
            listTypeMap.put("0", ResManager.loadKDString("全部候选人", "AppFileListF7Plugin_1", "tsc-tsirm-formplugin", new Object[0]));
        }
        if (myChargePermResult.hasAllOrgPerm() || !myChargePermResult.getHasPermOrgs().isEmpty()) {
            listTypeMap.put("1", ResManager.loadKDString("我交付的候选人", "AppFileListF7Plugin_2", "tsc-tsirm-formplugin", new Object[0]));
        }
        // Read back in afterCreateNewData, which expects this map under the same key.
        event.getFormShowParameter().setCustomParam("listtype", listTypeMap);
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        this.addClickListeners(new String[]{"btnok"});
    }

    /**
     * Hides expired app files. The custom filter list is set to only this condition.
     */
    public void setFilter(SetFilterEvent event) {
        QFilter qFilter = new QFilter("filestatus", "!=", AppFileConstants.APP_FILE_STATUS_EXPIRED);
        event.setCustomQFilters(Arrays.asList(qFilter.toArray()));
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        ComboEdit listType = this.getControl("listtype");
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        Map<String, String> listTypeMap = (Map) formShowParameter.getCustomParam("listtype");
        // An empty map leaves the combo without items and the listtype field unset.
        if (!listTypeMap.isEmpty()) {
            List<ComboItem> comboItemList = Lists.newArrayListWithExpectedSize(listTypeMap.size());
            for (Map.Entry<String, String> entry : listTypeMap.entrySet()) {
                ComboItem item = new ComboItem();
                item.setValue(entry.getKey());
                item.setCaption(new LocaleString(entry.getValue()));
                comboItemList.add(item);
            }
            listType.setComboItems(comboItemList);

            String isMyCharge = (String) formShowParameter.getCustomParam("chanrgrange");
            // If the caller passed no "chanrgrange", the first allowed type is used. For example,
            // a user with only my-charge scope gets "1", while a user with both scopes gets "0".
            isMyCharge = isMyCharge == null ? listTypeMap.keySet().iterator().next() : isMyCharge;
            this.getModel().setValue("listtype", isMyCharge);
            // Keeps the cached "chanrgrange" in step with the chosen type; beforeBindData rewrites
            // it on every bind.
            this.getView().getPageCache().put("chanrgrange", isMyCharge);
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control ctrl = (Control) evt.getSource();
        // Both checks run even when the first one cancels. The empty-selection check only ever
        // sets cancel to true, so it never undoes a cancel from the limit check.
        if ("btnok".equals(ctrl.getKey())) {
            Object maxSelectNumberObj = this.getView().getFormShowParameter().getCustomParam("maxSelectNumber");
            if (maxSelectNumberObj != null) {
                // A value that is not an integer string makes parseInt throw
                // NumberFormatException.
                int maxSelectNumber = Integer.parseInt(maxSelectNumberObj.toString());
                evt.setCancel(AppFileListHelper.handleOutMaxSelectNum(this, maxSelectNumber));
            }
            ListSelectedRowCollection selectedRows = this.getListSelectedRowCollectionByPart();
            if (selectedRows.isEmpty()) {
                this.getView().showErrorNotification(ResManager.loadKDString("请至少选择一位候选人。", "AppFileListF7Plugin_3", "tsc-tsirm-formplugin", new Object[0]));
                evt.setCancel(true);
            }
        }

    }

    @Override
    public void beforeBindData(EventObject event) {
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        BillList billList = this.getControl("billlistap");
        // Every grid view inside the bill list has detail entry turned off and its form detail id
        // cleared.
        for (Control item : billList.getItems()) {
            if (item instanceof ListGridView) {
                ListGridView gridView = (ListGridView) item;
                gridView.setDetailEntry(false);
                gridView.setFormDetailId("");
            }
        }
        // Type "1" opens app files in tsirm_appfile_viewc. Any other value, including null, uses
        // tsirm_appfile_viewm. billListHyperLinkClick opens whichever form id is set here.
        String listType = dataEntity.getString("listtype");
        if ("1".equals(listType)) {
            formShowParameter.setBillFormId("tsirm_appfile_viewc");
        } else {
            formShowParameter.setBillFormId("tsirm_appfile_viewm");
        }

        this.getView().getPageCache().put("chanrgrange", listType);
        // Stores the changed show parameter in the view cache, so billListHyperLinkClick later
        // reads the new bill form id from getFormShowParameter.
        this.getView().cacheFormShowParameter();
    }

    @Override
    public void afterBindData(EventObject event) {
        this.addItems();
    }

    /**
     * 列表类型切换时缓存选中行并刷新列表
     *
     * @param changedArgs
     */
    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        if (KEY_LISTTYPE.equals(changedArgs.getProperty().getName())) {
            BillList billList = this.getControl("billlistap");
            //添加缓存
            String lastSelectedRows = this.getPageCache().get("lastSelectedRows");
            getPageCache().put("lastSelectedRows", getListSelectedRowCollectionByPart().serialize());
            if (HRStringUtils.isNotEmpty(lastSelectedRows)) {
                // The restore writes into the KEY_SELECTED_ROWS cache, and only if that key
                // already holds a value.
                putListSelectedRowCollectionByPart(ListSelectedRowCollection.deSerialize(lastSelectedRows));
            }
            billList.refresh();
        }
    }

    public void customEvent(CustomEventArgs customEventArgs) {
        handleCustomEvent(customEventArgs);
    }

    public void listRowClick(ListRowClickEvent listRowClickEvent) {
        // Re-sends the full current selection to the custom control after each row click.
        addItems();
    }

    /**
     * 候选人列表选中信息过滤，提取选中候选人姓名与头像
     *
     * @param selectRowPkIds 候选人列表选中的行
     * @return 选中候选人信息
     */
    private List<Map<String, Object>> getCustomControlItems(List<Long> selectRowPkIds) {
        // Looks up name and photo by primary key. The loop walks the input list, so items keep
        // selection order, and ids with no record in the map are skipped.
        Map<Long, DynamicObject> selectDataMap = AppFileDataHelper.getAppFileNameAndPhotoMap(selectRowPkIds);

        List<Map<String, Object>> returnList = new ArrayList<>(selectRowPkIds.size());
        for (Long pkId : selectRowPkIds) {
            DynamicObject appFile = selectDataMap.get(pkId);
            if (appFile != null) {
                Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(3);
                String photo = appFile.get("appres.photo") + "";
                returnData.put("value", appFile.getString("id"));
                returnData.put("text", appFile.getString("name"));
                // An empty photo string falls back to the default avatar.
                returnData.put("path", HRStringUtils.isNotEmpty(photo) ? photo : IMAGES_PERSON);
                returnList.add(returnData);
            }
        }
        return returnList;
    }

    /**
     * 处理自定义控件传出的自定义事件
     *
     * @param customEventArgs
     */
    private void handleCustomEvent(CustomEventArgs customEventArgs) {
        BillList billList = this.getView().getControl("billlistap");
        String eventName = customEventArgs.getEventName();
        String argsStr = customEventArgs.getEventArgs();
        ListView listView = (ListView) customEventArgs.getSource();

        ListSelectedRowCollection listSelectedRows = listView.getSelectedRows();
        if ("removeItem".equals(eventName)) {
            //移除单个已选中候选人
            List<String> pkIdsStrList = SerializationUtils.fromJsonString(argsStr, List.class);
            Set<Long> rmIdSet = pkIdsStrList.stream().map(Long::valueOf).collect(Collectors.toSet());
            // Only rows on the current page can be reselected by row key. For example, if the page
            // rows with keys 1, 2 and 3 are selected and ["2"] is removed, only the rows holding 1
            // and 3 are passed to selectRows.
            Set<Object> currPagePkSet = listView.getCurrentListAllRowCollection().stream().map(ListSelectedRow::getPrimaryKeyValue)
                    .collect(Collectors.toSet());
            int[] selRows = listSelectedRows.stream()
                    .filter(row -> currPagePkSet.contains(row.getPrimaryKeyValue()) && !rmIdSet.contains(row.getPrimaryKeyValue()))
                    .mapToInt(ListSelectedRow::getRowKey).toArray();
            billList.selectRows(selRows);

            // Removal also covers selected rows on other pages, which selectRows above cannot
            // reach.
            listSelectedRows.removeIf(row -> rmIdSet.contains(row.getPrimaryKeyValue()));

            List<Long> result = listSelectedRows.stream()
                    .map(row -> (Long) row.getPrimaryKeyValue())
                    .collect(Collectors.toList());

            // Records whether any selection remains. A non-empty value that does not start with
            // "[" makes putListSelectedRowCollectionByPart switch to chunked storage.
            this.getPageCache().put(KEY_SELECTED_ROWS, result.isEmpty() ? "0" : "1");

            // The custom control receives the same id strings it sent, so it can drop those items.
            removeItem(pkIdsStrList);
        } else if ("removeAllItems".equals(eventName)) {
            //移除全部已选中候选人
            listView.clearSelection();
            removeAllItems();
        }

    }

    /**
     * 移除单个已选中的候选人
     *
     * @param pkIds 待移除数据主键
     */
    private void removeItem(List<String> pkIds) {
        CustomControl f7Person = this.getView().getControl("customcontrolap");
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        // Payload shape is {methodname: "removeItem", args: [id strings]}, which the custom
        // control dispatches by method name.
        map.put(KEY_METHODNAME, "removeItem");
        map.put("args", pkIds);
        f7Person.setData(map);
    }

    /**
     * 移除全部已选中候选人
     */
    private void removeAllItems() {
        CustomControl f7Person = this.getView().getControl("customcontrolap");
        Map<String, Object> map = Maps.newHashMap();
        map.put(KEY_METHODNAME, "removeAllItems");
        f7Person.setData(map);
    }

    /**
     * 将选中候选人添加到自定义控件
     */
    private void addItems() {
        ListSelectedRowCollection selectedRows = this.getListSelectedRowCollectionByPart();

        // Primary keys are cast to Long; any other key type makes the cast throw
        // ClassCastException.
        List<Long> selectPkIds = selectedRows.stream()
                .map(row -> (Long) row.getPrimaryKeyValue())
                .collect(Collectors.toList());

        List<Map<String, Object>> returnList = getCustomControlItems(selectPkIds);

        setItems(returnList);
    }

    /**
     * 将候选人信息传给自定义控件
     *
     * @param returnList 候选人名称、id、头像
     */
    private void setItems(List<Map<String, Object>> returnList) {
        CustomControl cusCtl = this.getView().getControl("customcontrolap");
        Map<String, Object> itemsMap = Maps.newHashMap();
        // Payload shape is {methodname: "addItems", args: [{items: [{value, text, path}, ...]}]}.
        // The items list is wrapped in a one-element list under "args".
        itemsMap.put("items", returnList);
        List<Map<String, Object>> itemsList = Lists.newArrayList(itemsMap);
        Map<String, Object> customControlDataMap = Maps.newHashMap();
        customControlDataMap.put(KEY_METHODNAME, "addItems");
        customControlDataMap.put("args", itemsList);
        cusCtl.setData(customControlDataMap);
    }



    /**
     * 单据列表的超链接点击事件：设置点击超链接的效果<br> 这里是点击名称超链接后，不是列表行选中，而是打开查看界面
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling stops the name link from acting as a row pick. The focused row is then opened
        // in a new main tab, in edit status, using the bill form chosen in beforeBindData.
        args.setCancel(true);
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String billFormId = formShowParameter.getBillFormId();
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId(billFormId);
        baseShowParameter.setPkId(this.getFocusRowPkId());
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setStatus(OperationStatus.EDIT);
        // 打开单据
        this.getView().showForm(baseShowParameter);
    }


    /**
     * 分批获取选中行
     */
    private ListSelectedRowCollection getListSelectedRowCollectionByPart() {
        // Returns the bill list's whole current selection in one call.
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        return selectedRows;
    }

    /**
     * 分批存放选中行
     */
    private void putListSelectedRowCollectionByPart(ListSelectedRowCollection listSelectedRowCollection) {
        String lsrcStr = this.getPageCache().get(KEY_SELECTED_ROWS);
        // Nothing is stored unless the key already holds a value.
        if (HRStringUtils.isEmpty(lsrcStr)) {
            return;
        }
        // A single serialized collection is replaced by the new collection in the same form.
        if (lsrcStr.startsWith("[")) {
            getPageCache().put(KEY_SELECTED_ROWS, listSelectedRowCollection.serialize());
            return;
        }
        ListSelectedRowCollection chunkCollection = new ListSelectedRowCollection();
        int size = listSelectedRowCollection.size();
        // The chunk count is the ceiling of size / 1000. For example, 2500 rows give "3" and 2000
        // rows give "2".
        this.getPageCache().put(KEY_SELECTED_ROWS, Integer.toString((size / 1000 + (size%1000 == 0 ? 0 : 1))));
        for (int i = 1; i <= size; i++) {
            chunkCollection.add(listSelectedRowCollection.get(i - 1));
            if (i % 1000 == 0) {
                // Chunks are numbered from 1 under KEY_SELECTED_ROWS_1, _2 and so on. With 2500
                // rows, rows 1–1000 go to _1 and rows 1001–2000 go to _2.
                this.getPageCache().put(KEY_SELECTED_ROWS + "_" + (i / 1000), chunkCollection.serialize());
                chunkCollection = new ListSelectedRowCollection();
            }
        }
        // Writes the trailing partial chunk: rows 2001–2500 go to _3 when there are 2500 rows.
        // This is skipped when size is an exact multiple of 1000 or zero.
        if (size % 1000 != 0) {
            this.getPageCache().put(KEY_SELECTED_ROWS + "_" + (size / 1000 + 1), chunkCollection.serialize());
        }
    }


}
