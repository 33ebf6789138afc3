/*
 * Opens the trace collection page: when it is shown with custom parameters, it embeds the trace
 * statistics and trace record list pages in edit status and hands each the same parameters, after
 * first seeding its own page cache with a switchbtn value of "0".
 */
package kd.tsc.tsirm.formplugin.web.talentpool.tracerecord;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHomeHelper;

public class TraceCollectionEditPlugin extends HRDataBaseEdit {
    public TraceCollectionEditPlugin() {
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // This is stored even when no parameters are given, and Boolean.parseBoolean reads "0" as
        // false.
        this.getPageCache().put("switchbtn", "0");
        if (customParams.size() > 0) {
            TalentPoolMgtHomeHelper talentPoolMgtHomeHelper = TalentPoolMgtHomeHelper.getInstance();
            // The statistics panel opens first, as the record list refreshes it.
            talentPoolMgtHomeHelper.showParameter("statistics", OperationStatus.EDIT, "tsirm_tracestatistics", customParams, this.getView());
            talentPoolMgtHomeHelper.showParameter("tracerecordlist", OperationStatus.EDIT, "tsirm_tracerecordlist", customParams, this.getView());
        }
    }
}
