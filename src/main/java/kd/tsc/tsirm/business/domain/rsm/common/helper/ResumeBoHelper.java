/*
 * Loads an application resume by id and attaches the rows of each experience entity in ENTRIES,
 * keyed by entity name, to a resume business object. RsmCommonHelper.outTransaction uses it to
 * rebuild a resume from storage after its experiences change.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

/**
 * 由库中的应聘简历组装简历业务对象。
 */
public class ResumeBoHelper {

    /**
     * Each entity listed here is queried by its rsm field and stored under its own name; adding a
     * name here makes it load as well.
     */
    private static final String[] ENTRIES = {"tsirm_srrsmeduexp", "tsirm_srrsmworkexp", "tsirm_srrsmprjexp",
        "tsirm_srrsmworkrela", "tsirm_srrsmlangabl", "tsirm_srrsmposorgrel"};

    /**
     * 应聘简历及其各经历分录；没有该简历时为 null。
     */
    public static AppResumeBo getAppResumeBo(Long rsmId) {
        DynamicObject rsm = new HRBaseServiceHelper("tsirm_srrsm").queryOne(rsmId);
        if (rsm == null) {
            return null;
        }
        AppResumeBo resumeBo = new AppResumeBo(rsm);
        for (String entry : ENTRIES) {
            // One query per entity, filtered on rsm equal to the resume id.
            resumeBo.setEntry(entry, java.util.Arrays.asList(new HRBaseServiceHelper(entry)
                .loadDynamicObjectArray(new QFilter[] {new QFilter("rsm", "=", rsmId)})));
        }
        return resumeBo;
    }
}
