/*
 * Lists a resume's experience rows for the resume-update page from the parent page's cache instead
 * of stored records, and lets each row be edited or deleted through row labels. The base query is
 * limited to id -1, and a custom data provider appends the cached rows, in the order a helper
 * returns them, to the base result. On each load it also pushes the sorted rows into the parent
 * model, refreshes the parent's header and sends the parent's form actions. Edits open a modal
 * form on the parent view; deletes go through a confirm box whose Yes answer removes the row from
 * the parent cache and reloads the list.
 */
package kd.tsc.tsirm.formplugin.web.rsm.rsmupdate;

import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.RsmUpdateService;
import kd.tsc.tsirm.common.constants.rsm.rsmupdate.RsmUpdateConstants;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

public class RsmUpdateExpList extends HRDataBaseList {

    @Override
    public void registerListener(EventObject ee) {
        // Both labels are handled in click, and each acts on the first selected row of the list.
        this.addClickListeners("lbl_edit", "lbl_delete");
    }

    @Override
    public void click(EventObject evt) {
        if (evt.getSource() instanceof Label) {
            Label lbl = (Label) evt.getSource();
            String key = lbl.getKey();
            // The label's view is cast to ListView to read the bill form id, which picks the edit
            // form, the cache key and the delete confirmation.
            ListView listView = (ListView) lbl.getView();
            String billFormId = listView.getBillFormId();
            switch (key) {
                case "lbl_edit":
                    this.showRsmExpEditForm(billFormId);
                    break;
                case "lbl_delete":
                    this.handlerDeleteRsmExp(billFormId);
                    break;
            }
        }
    }

    /**
     * Maps the list's bill form id to its cache key through RSMUPDATE_RSM and lets RsmHelper show
     * the delete confirmation; the answer arrives in confirmCallBack.
     */
    private void handlerDeleteRsmExp(String billFormId) {
        String dataSource = RsmUpdateConstants.RSMUPDATE_RSM.get(billFormId);
        RsmHelper.showConfirmDeleteRsmExp(dataSource, this.getView());
    }

    /**
     * Opens the bill form for the first selected row as a modal on the parent view in edit mode; a
     * row must be selected, or get(0) throws.
     */
    private void showRsmExpEditForm(String billFormId) {
        BaseShowParameter baseFormShowParameter = FormShowHelper.createBaseFormShowParameter(billFormId, null, ShowType.Modal, null);
        // 数据id
        Object pkId = getSelectedRows().get(0).getPrimaryKeyValue();
        baseFormShowParameter.setCustomParam("pkId", pkId);
        //是否自定义简历信息 1是 0否
        baseFormShowParameter.setCustomParam("dataSource", "1");
        baseFormShowParameter.setStatus(OperationStatus.EDIT);
        IFormView formView = getView();
        //打开弹窗
        baseFormShowParameter.setCloseCallBack(new CloseCallBack(RsmUpdateEdit.class.getName(), billFormId));
        formView.getParentView().showForm(baseFormShowParameter);
        // The form is shown through the parent view, so the parent's pending actions are sent to
        // the client from here.
        formView.sendFormAction(this.getView().getParentView());
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only a Yes answer goes on; any other result leaves the cache untouched.
        if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            String callBackId = messageBoxClosedEvent.getCallBackId();
            ListSelectedRow currentSelectRow = getSelectedRows().get(0);
            // The primary key is cast to Long, so the list's keys must be long ids.
            Long expId = (Long) currentSelectRow.getPrimaryKeyValue();
            IPageCache pageCache = this.getView().getParentView().getPageCache();
            // Only these five entity callback ids are handled; any other id is ignored and the
            // list is not refreshed.
            switch (callBackId) {
                case "tsirm_srrsmworkrela":
                case "tsirm_srrsmeduexp":
                case "tsirm_srrsmlangabl":
                case "tsirm_srrsmworkexp":
                case "tsirm_srrsmprjexp":
                    RsmHelper.deleteCacheData(pageCache, expId, callBackId);
                    // 刷新实体视图
                    this.getView().invokeOperation("refresh");
                    break;
            }

        }
    }

    @Override
    public void setFilter(SetFilterEvent ee) {
        // Limits the base query to id -1, so the rows shown are the cached rows that
        // CusListDataProvider appends rather than stored records.
        ee.addCustomQFilter(new QFilter("id", "=", -1));
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new CusListDataProvider());
    }

    /**
     * Runs on each list load: it reads this entity's cached rows from the parent page cache, syncs
     * them to the parent, and appends them to the base result.
     */
    class CusListDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            String entityName = RsmUpdateConstants.RSMUPDATE_RSM.get(getEntityType().getName());
            IFormView parentView = RsmUpdateExpList.this.getView().getParentView();
            IPageCache pageCache = parentView.getPageCache();
            //先查缓存中是否存在
            List<DynamicObject> cacheData = ResumeUtilsHelper.deserializeDynamicObject(pageCache, entityName);
            // The ordered list both fills the parent model and sets the row order of the list.
            List<DynamicObject> expSorts = RsmCommonHelper.getAllExpSortList(0L, cacheData, entityName);
            // 设置父视图参数
            RsmUpdateService.setParentModelData(expSorts, parentView.getModel().getDataEntity(), entityName);
            RsmUpdateService.refreshHeadPage(parentView);
            // Changes made to the parent above reach the client only after this form action is
            // sent.
            RsmUpdateExpList.this.getView().sendFormAction(parentView);
            // With no cached rows the base result is returned as it is, and no display properties
            // are registered.
            if (expSorts == null || expSorts.isEmpty()) {
                return super.getData(start, limit);
            }
            DynamicObjectCollection cacheDataColl = super.getData(start, limit);
            // Display properties are registered on the collection's type before rows are added, so
            // setRowFieldValue sees them among the row's properties and copies them too.
            RsmUpdateExpList.this.registerProperty(cacheDataColl, entityName);
            for (DynamicObject dy : expSorts) {
                setRowFieldValue(cacheDataColl, dy);
            }
            return cacheDataColl;
        }

        /**
         * Appends one row and copies each non-null value of the cached object for every property
         * of the row type; fseq is skipped so the cached sequence number is not copied onto the
         * list row.
         */
        private void setRowFieldValue(DynamicObjectCollection cacheDataColl, DynamicObject dy) {
            DynamicObject row = cacheDataColl.addNew();
            DataEntityPropertyCollection depc = row.getDataEntityType().getProperties();
            for (IDataEntityProperty dep : depc) {
                String propName = dep.getName();
                if ("fseq".equals(propName)) {
                    continue;
                }
                Object value = dy.get(propName);
                if (value != null) {
                    row.set(dep.getName(), value);
                }
            }
        }
    }

    /**
     * Adds a string display property for education, work and project experience; other entity
     * names get none.
     */
    private void registerProperty(DynamicObjectCollection cacheDataColl, String entityName) {
        switch (entityName) {
            case "tsirm_srrsmeduexp":
                cacheDataColl.getDynamicObjectType().registerProperty("showlengthofstudy", String.class, "", false);
                break;
            case "tsirm_srrsmworkexp":
                cacheDataColl.getDynamicObjectType().registerProperty("showlengthofwork", String.class, "", false);
                break;
            case "tsirm_srrsmprjexp":
                cacheDataColl.getDynamicObjectType().registerProperty("showprojectduration", String.class, "", false);
                break;
        }
    }

    @Override
    public void packageData(PackageDataEvent ee) {
        // Row formatting at packaging time is handed to RsmHelper together with this view.
        RsmHelper.rsmExpListPackageData(ee, this.getView());
    }

}
