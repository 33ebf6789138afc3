/*
 * Assembles one resume version as a map from entity number to rows. The main resume row comes
 * first, then the history rows of each experience entity in ENTRY_ENTITIES order. Every key is
 * present, so callers get an empty collection rather than a missing key.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tsc.tsirm.business.domain.stdrsm.helper.HistoryServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;

/**
 * 标准简历的默认简历服务：简历行与其教育、工作、项目、语言、关系人、任职经历。
 */
public class StdRsmResumeService implements IResumeService {

    /**
     * 标准简历的经历实体。
     */
    public static final List<String> ENTRY_ENTITIES = List.of("tsirm_stdeduexp", "tsirm_stdworkexp", "tsirm_stdprjexp",
            "tsirm_stdlangabl", "tsirm_stdrelationwork", "tsirm_stdposorgrel");

    /**
     * This is only the map key for the main row; setting it does not change how that row is
     * loaded.
     */
    private String mainEntryNumber = "tsirm_stdrsm";

    @Override
    public void setMainEntryNumber(String mainEntryNumber) {
        this.mainEntryNumber = mainEntryNumber;
    }

    @Override
    public Map<String, DynamicObjectCollection> getStdRsm(long vid) {
        Map<String, DynamicObjectCollection> resume = new LinkedHashMap<>();
        DynamicObjectCollection main = new DynamicObjectCollection();
        DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmDy(vid);
        // A version with no row leaves the main collection empty but still keyed.
        if (stdRsm != null) {
            main.add(stdRsm);
        }
        resume.put(mainEntryNumber, main);
        for (String entity : ENTRY_ENTITIES) {
            // Each experience entity is read with its own call for the same vid.
            resume.put(entity, new DynamicObjectCollection(Arrays.asList(HistoryServiceHelper.getStdRsmHis(entity, vid))));
        }
        return resume;
    }
}
