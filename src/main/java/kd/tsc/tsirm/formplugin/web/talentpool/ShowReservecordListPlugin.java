/*
 * Fills a read-only entry grid with the talent-pool reserve records of the candidate whose id
 * arrives in the custom parameters. Each row shows the pool name, the reserving person and the
 * reserve time, and no operations are handled here.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListServiceHelper;

public class ShowReservecordListPlugin extends HRDynamicFormBasePlugin {
    private static final String KEY_ENTRY_ENTITY = "entryentity";
    private static final String KEY_RESERVETIME = "reservetime";
    private static final String KEY_TALENTPOOLNAME = "talentpoolname";
    private static final String KEY_RESERVEPER = "reserveper";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // With no custom parameters, the grid is left as it was.
        if (customParams.size() == 0) {
            return;
        }
        Object stdIdObj = this.getView().getFormShowParameter().getCustomParam("id");
        // The id is parsed from its string form; when it is missing, null is passed to the
        // service.
        Long stdId = stdIdObj == null ? null : Long.parseLong(stdIdObj.toString());

        DynamicObject[] resDynObj = TalentListServiceHelper.getInstance().getReserveReListInfo(stdId);
        if (resDynObj.length == 0) {
            return;
        }
        // Existing rows are replaced only when records were found, and exactly as many rows are
        // created as there are records, so row i receives record i.
        this.getModel().deleteEntryData(KEY_ENTRY_ENTITY);
        this.getModel().batchCreateNewEntryRow(KEY_ENTRY_ENTITY, resDynObj.length);
        setResInfoEntity(resDynObj);
    }

    private void setResInfoEntity(DynamicObject[] resDynObj) {

        int resDynObjLength = resDynObj.length;
        for (int i = 0; i < resDynObjLength; i++) {
            this.getModel().setValue(KEY_TALENTPOOLNAME, resDynObj[i].get("talentpool.name"), i);
            this.getModel().setValue(KEY_RESERVEPER, resDynObj[i].get(KEY_RESERVEPER), i);
            this.getModel().setValue(KEY_RESERVETIME, resDynObj[i].get(KEY_RESERVETIME), i);
        }

    }
}
