// Stand-in for the base-data application's interviewer files (tsrbd_intvfile rows: user, enable, boid, bsed/bsled validity dates).
package kd.tsc.tsrbd.business.domain.intvfile;

import java.util.Date;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IntvFileHelper {

    private static final IntvFileHelper INSTANCE = new IntvFileHelper();

    public static IntvFileHelper getInstance() {
        return INSTANCE;
    }

    /** The files valid today: begun (bsed) and not ended (bsled). */
    public QFilter getIntverF7TimeFilter() {
        Date today = java.sql.Date.valueOf(Host.current().today());
        return new QFilter("bsed", "<=", today).and(new QFilter("bsled", ">=", today));
    }

    /** Whether the user has an enabled interviewer file. */
    public boolean isInterviewer(Long userId) {
        return new HRBaseServiceHelper("tsrbd_intvfile").queryOne(
                new QFilter[] {new QFilter("user", "=", userId), new QFilter("enable", "=", "1")}) != null;
    }

    /** The first enabled version (lowest id) of the file with this original id (boid); null when none. */
    public DynamicObject getFistEnableFile(long boid) {
        DynamicObject[] files = new HRBaseServiceHelper("tsrbd_intvfile").queryOriginalArray("id,user",
                new QFilter[] {new QFilter("boid", "=", boid), new QFilter("enable", "=", "1")});
        DynamicObject first = null;
        for (DynamicObject file : files) {
            if (first == null || file.getLong("id") < first.getLong("id")) {
                first = file;
            }
        }
        return first;
    }
}
