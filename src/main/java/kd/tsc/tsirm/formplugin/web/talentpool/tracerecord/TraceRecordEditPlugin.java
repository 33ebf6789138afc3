/*
 * Handles the form for adding one trace record: on creation it fills the record from the standard
 * resume whose id arrives in the custom parameters, and after a successful save it reports back to
 * the page that opened it.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.tracerecord;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class TraceRecordEditPlugin extends HRDataBaseEdit {
    public TraceRecordEditPlugin() {
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams.size() > 0) {
            // A non-empty parameter map must carry an id whose string form parses as a long, or
            // the parse throws.
            long stdrsmId = Long.parseLong(customParams.get("id").toString());
            DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdrsmId);
            this.getModel().setValue("stdrsm", stdRsmDy);
            this.getModel().setValue("mid", stdRsmDy.get("mid"));
            this.getModel().setValue("trackper", TSCRequestContext.getUserId());
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
        String operateKey = e.getOperateKey();
        if (HRStringUtils.equals(operateKey, "save")) {
            OperationResult opResult = e.getOperationResult();
            if (opResult != null && opResult.isSuccess()) {
                // Only a successful save sends TRUE back; failed saves and other operations return
                // nothing to the parent.
                this.getView().returnDataToParent(Boolean.TRUE);
            }
        }

    }
}
