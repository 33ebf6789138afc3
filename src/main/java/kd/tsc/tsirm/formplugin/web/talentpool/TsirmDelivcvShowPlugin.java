/*
 * In a list of delivery records, clicking the "delivcv_fullname" hyperlink opens the linked CV
 * form in view mode as a non-modal window, in place of the default link action.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 员工已递送岗位列表插件类.
 *
 */
public class TsirmDelivcvShowPlugin extends HRDataBaseList {

	/**
     * hyperlink 点击事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        IListView iListView = (IListView) this.getView();
        String fieldName = args.getFieldName();
        if ("delivcv_fullname".equals(fieldName)) {
            // Cancels the framework's default hyperlink handling so that only the CV form opens.
            args.setCancel(true);
            // The focused row's primary key is the delivery record id. That record is loaded, and
            // its delivcv reference supplies the CV id.
            Long empdeliveryId = (Long) iListView.getFocusRowPkId();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_empdelivery");
            DynamicObject empdeliveryvDt = serviceHelper.queryOne(empdeliveryId);
            // Assumes the record and its delivcv reference are both present.
            Long delivcvDt = empdeliveryvDt.getDynamicObject("delivcv").getLong("id");
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("tsirm_empcv");
            showParameter.getOpenStyle().setShowType(ShowType.NonModal);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setPkId(String.valueOf(delivcvDt));
            this.getView().showForm(showParameter);
        }
    }
}
