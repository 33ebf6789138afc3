/*
 * Shows per-row advert counts and clickable status icons in a position list, and opens the
 * matching advert list when an icon is clicked. For each page, beforePackageData first fills
 * MAP_COUNT and MAP_ICON with one queue per row id, ordered error, success, stop. packageData then
 * takes the next entry from that row's queue for each count or icon cell, so a cell's value
 * follows the order in which cells are packaged. Counts above 99 are shown as "99+". An icon click
 * checks the position's stored count for that status and, if it is positive, opens
 * "tsirm_adverttplexlistb" in a new tab.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

import org.apache.commons.lang3.tuple.Pair;

public class PosListPublishBillList extends HRDataBaseList {

    /**
     * This value is sent as the "cstyles" metadata of "flexpanelap1" in afterBindData.
     */
    private static final String CUSTOM_STYLE = "eyJ0eXBlIjowLCJjb250ZW50IjoiW2RhdGEtY29kZT0nbWVyZ2VsaXN0Y29sdW1uYXAnXSBpbWd7XG4gICAgIG1heC1oZWlnaHQ6IDE2cHggIWltcG9ydGFudDtcbiAgICAgbWFyZ2luLXJpZ2h0OiAtM3B4ICFpbXBvcnRhbnQ7XG4gICAgIH1cbltkYXRhLWNvZGU9J21lcmdlbGlzdGNvbHVtbmFwJ10gLl8zZUdKSF9scXtcbiAgICBmbGV4LXNocmluazogMDtcbiAgICB3aWR0aDogMjBweCAhaW1wb3J0YW50O1xufSJ9";
    /**
     * These maps are instance state keyed by row id: beforePackageData fills them and packageData
     * drains them. Each new page replaces the queue for any id it contains.
     */
    private Map<Long, LinkedList<Pair<String, Integer>>> MAP_COUNT = new HashMap<>(16);

    private Map<Long, LinkedList<Pair<String, String>>> MAP_ICON = new HashMap<>(16);

    /**
     * Maps an icon column to the position field that holds that status's advert count, which
     * IsHasAdv reads.
     */
    private static final HashMap<String, String> POSITION_ADVICON_MAP = new HashMap<>(16);

    static {
        POSITION_ADVICON_MAP.put("erroricon", "erradvcount");
        POSITION_ADVICON_MAP.put("successicon", "succadvcount");
        POSITION_ADVICON_MAP.put("stopicon", "stopadvcount");
    }

    /**
     * Maps an icon column to the status code passed to the opened advert list.
     */
    private static final HashMap<String, String> POSITION_ADVICONSTATUS_MAP = new HashMap<>(16);

    static {
        POSITION_ADVICONSTATUS_MAP.put("erroricon", "E");
        POSITION_ADVICONSTATUS_MAP.put("successicon", "S");
        POSITION_ADVICONSTATUS_MAP.put("stopicon", "D");
    }


    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Map<String, Object> ctrl = new HashMap<>(16);
        ctrl.put("cstyles", CUSTOM_STYLE);
        this.getView().updateControlMetadata("flexpanelap1", ctrl);
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        // Example: after beforePackageData, the first icon cell packaged for a row gets "E", the
        // second "S" and the third "D", and any later icon cell gets "". Count cells take counts
        // in the same way, or null once the queue is empty.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        DynamicObject rowData = evt.getRowData();
        long id = rowData.getLong("id");
        if (HRStringUtils.equals("erroricon", fieldKey) || HRStringUtils.equals("successicon", fieldKey)
                || HRStringUtils.equals("stopicon", fieldKey)) {
            LinkedList<Pair<String, String>> QUEUE_ICON = MAP_ICON.get(id);
            if (HRObjectUtils.isEmpty(QUEUE_ICON) || QUEUE_ICON.isEmpty()) {
                evt.setFormatValue("");
            } else {
                Pair<String, String> pop = QUEUE_ICON.pop();
                evt.setFormatValue(pop.getRight());
            }
        }
        if (HRStringUtils.equals("erradvcount", fieldKey) || HRStringUtils.equals("succadvcount", fieldKey)
                || HRStringUtils.equals("stopadvcount", fieldKey)) {
            LinkedList<Pair<String, Integer>> QUEUE_COUNT = MAP_COUNT.get(id);
            if (HRObjectUtils.isEmpty(QUEUE_COUNT) || QUEUE_COUNT.isEmpty()) {
                evt.setFormatValue(null);
            } else {
                Pair<String, Integer> pop = QUEUE_COUNT.pop();
                setFormatValue((int) pop.getRight(), evt);
            }
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        DynamicObjectCollection pageData = evt.getPageData();

        // Per row, queue the values in column order; packageData pops them one by one
        for (DynamicObject dyo : pageData) {
            LinkedList<Pair<String, Integer>> QUEUE_COUNT = Lists.newLinkedList();
            LinkedList<Pair<String, String>> QUEUE_ICON = Lists.newLinkedList();
            int errCount = dyo.getInt("erradvcount");
            int successCount = dyo.getInt("succadvcount");
            int stopCount = dyo.getInt("stopadvcount");
            long id = dyo.getLong("id");
            QUEUE_COUNT.offer(Pair.of("erradvcount", errCount));
            QUEUE_ICON.offer(Pair.of("erroricon", "E"));
            QUEUE_COUNT.offer(Pair.of("succadvcount", successCount));
            QUEUE_ICON.offer(Pair.of("successicon", "S"));
            QUEUE_COUNT.offer(Pair.of("stopadvcount", stopCount));
            QUEUE_ICON.offer(Pair.of("stopicon", "D"));
            // Three entries were just offered, so both checks hold for every row.
            if (!QUEUE_COUNT.isEmpty()) {
                MAP_COUNT.put(id, QUEUE_COUNT);
            }
            if (!QUEUE_ICON.isEmpty()) {
                MAP_ICON.put(id, QUEUE_ICON);
            }
        }
    }

    /**
     * Example: 150 gives "99+", 99 gives 99, 0 gives 0, and -1 gives "".
     */
    private void setFormatValue(int count, PackageDataEvent evt) {
        if (count > 99) {
            evt.setFormatValue("99+");
        } else if (count < 0) {
            evt.setFormatValue("");
        } else {
            evt.setFormatValue(count);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (HRStringUtils.equals(fieldName, "successicon") || HRStringUtils.equals(fieldName, "erroricon")
                || HRStringUtils.equals(fieldName, "stopicon")) {
            // Default hyperlink handling is cancelled for the three icon columns even when no
            // advert exists, so clicking a zero-count icon does nothing.
            BillList source = (BillList) args.getHyperLinkClickEvent().getSource();
            Object pkId = source.getFocusRowPkId();
            args.setCancel(true);
            if (!IsHasAdv(fieldName, (Long) pkId)) {
                return;
            }

            ListShowParameter showParameter = new ListShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setBillFormId("tsirm_adverttplexlistb");
            Map<String, Object> param = new HashMap<>(4);
            param.put("positionid", pkId);
            param.put("status", POSITION_ADVICONSTATUS_MAP.get(fieldName));
            param.put("createorg", getCreateOrg((Long) pkId));
            showParameter.setCustomParams(param);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Loads the position and tests whether the count field mapped from the icon column is above
     * zero. A missing position counts as having no adverts.
     */
    private Boolean IsHasAdv(String advType, Long positionId) {
        HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tsirm_position");
        DynamicObject positionDyn = HELPER.loadSingle(positionId);
        if (positionDyn == null) {
            return false;
        }
        return positionDyn.getLong(POSITION_ADVICON_MAP.get(advType)) > 0L;
    }

    /**
     * Loads the position again, separately from IsHasAdv, and returns 0 when it is missing.
     */
    private Long getCreateOrg(Long positionId) {
        HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tsirm_position");
        DynamicObject positionDyn = HELPER.loadSingle(positionId);
        if (positionDyn == null) {
            return 0L;
        }
        return positionDyn.getLong("createorg.id");
    }
}
