/*
 * Backs the resume recycle bin list. Opening the list gives it a localized caption. Each page of
 * rows gets an extra text column derived from each row's working years. Clicking a hyperlink
 * checks the resume's recycle status before opening the recycle detail form. A successful
 * "recover" operation refreshes the list.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeFormHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeValidateHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 回收站
 */
public class RecycleListPlugin extends HRDataBaseList{
    /**
     * Key of a string property added to the row type at runtime; it holds the display text for the
     * "workingyears" value.
     */
    private static final String SHOW_WORK_YEAR = "showworkingyears";
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        args.getFormShowParameter().setCaption(ResManager.loadKDString("简历回收站", "RecycleListPlugin_01", "tsc-tsirm-formplugin", new Object[0]));
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The replacement provider still loads each page through the default implementation and
        // only decorates the returned rows.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection data = super.getData(start, limit);
                // The property is registered on the collection's object type before the loop, so
                // each row has a "showworkingyears" slot for the set call below to write into.
                DynamicProperty property = new DynamicSimpleProperty(SHOW_WORK_YEAR, String.class,null);
                property.setName(SHOW_WORK_YEAR);
                data.getDynamicObjectType().addProperty(property);
                data.forEach(rowData ->{
                    // The integer years are turned into display text by the analysis helper; the
                    // stored "workingyears" value is left unchanged.
                    int workingYears = rowData.getInt("workingyears");
                    String yearShow = ResumeAnalysisHelper.getWorkYearShow(workingYears);
                    rowData.set(SHOW_WORK_YEAR, yearShow);
                });
                return data;
            }
        });
    }

    /**
     * 超链接点击事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling the default hyperlink behaviour leaves the validation-then-open path below as
        // the only thing a click does.
        args.setCancel(true);
        ListSelectedRowCollection collection = getSelectedRows();
        // Only the first selected row is used, and its primary key is cast to Long.
        Long primaryKeyValue = (Long)collection.get(0).getPrimaryKeyValue();
        // 1.简历回收状态校验
        String message = ResumeValidateHelper.recycleResumeValidate(this.getView(), primaryKeyValue);
        // An empty message means the recycle status check passed; otherwise no form is opened
        // here.
        if (HRStringUtils.isEmpty(message)) {
            // 2.回收站界面
            ResumeFormHelper.openShowRecycleFrom(this.getView(), primaryKeyValue);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Only the "recover" operation triggers a refresh, so the list is reloaded after a resume
        // is recovered.
        if ("recover".equals(args.getOperateKey())) {
            this.getView().invokeOperation("refresh");
        }
    }
}
