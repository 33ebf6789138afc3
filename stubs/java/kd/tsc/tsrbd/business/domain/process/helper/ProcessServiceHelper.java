// Stand-in for the base-data application's recruitment process service: processes are the rows of tsrbd_rqmtproc.
package kd.tsc.tsrbd.business.domain.process.helper;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;

public class ProcessServiceHelper {

    /** The recruitment process of this id; null where there is none. */
    public static DynamicObject getProcessById(Long processId) {
        return Host.current().store().find("tsrbd_rqmtproc", processId);
    }
}
