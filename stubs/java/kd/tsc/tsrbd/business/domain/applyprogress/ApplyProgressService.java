// Stand-in for the base-data application's apply-progress setup (tsrbd_applyprogress rows: recrutyp, entries recrustg_entry, recrustat_entry, filestatus_entry naming the nodes shown to applicants).
package kd.tsc.tsrbd.business.domain.applyprogress;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ApplyProgressService {

    /** The whole setup row of this recruitment type; null when there is none. */
    public static DynamicObject getApplyProgressByReCruTyp(Long recruTypeId) {
        return new HRBaseServiceHelper("tsrbd_applyprogress").queryOne(new QFilter[] {new QFilter("recrutyp", "=", recruTypeId)});
    }
}
