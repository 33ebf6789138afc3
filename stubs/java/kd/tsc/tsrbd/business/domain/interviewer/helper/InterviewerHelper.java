// Stand-in for the base-data application's interviewer helper: opens an interviewer file's detail.
package kd.tsc.tsrbd.business.domain.interviewer.helper;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class InterviewerHelper {

    /** Opens the interviewer file (tsrbd_intvfile) of that id for viewing, in a new tab. */
    public static void openIntverDetailPage(IFormView view, long intverId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsrbd_intvfile");
        parameter.setPkId(intverId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
