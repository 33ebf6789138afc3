/*
 * Supplies the extra cell values for a position list. The list's data provider is wrapped so that
 * each page fetch also loads, in bulk for that page's position ids, the candidate counts and each
 * position's management info. The results go into three maps keyed by position id. packageData
 * then reads those maps to fill the security-level, principal-name and candidate-count cells, so
 * it only finds values for ids that a getData call has already cached. A security configuration
 * flag decides whether the security-level column and filter appear. When it is on, the filter's
 * combo captions are replaced by code levels.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.position.service.PositionManageServiceHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionModelAdapter;
import kd.tsc.tsirm.common.constants.position.PositionManageConstants;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecConfHelper;

public class PositionSecLevelList extends HRDataBaseList {
    /**
     * Maps a position id to the code level of its security level. Entries are only added and never
     * cleared here, so they build up across pages. A position with no security level gets no
     * entry.
     */
    Map<Long, String> secLevelMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * Replaced as a whole on every getData call, so it only holds counts for the latest page
     * fetched.
     */
    Map<Long, Integer> recruitnumMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * Maps a position id to the principal collection taken from its management info.
     */
    Map<Long, DynamicObjectCollection> posPrinMap = Maps.newHashMapWithExpectedSize(16);

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Wrapping the default provider lets one bulk query per page feed the caches, instead of
        // one lookup per cell in packageData.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // An empty page returns before any lookup, so the helpers are never called with an
                // empty id list.
                if (rows.isEmpty()) {
                    return rows;
                }
                List<Long> positionIds = rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
                recruitnumMap = PositionModelAdapter.getCountByPositionId(positionIds);
                DynamicObject[] manageInfos = PositionManageServiceHelper.getManageInfoByPositionIds(positionIds);
                for (DynamicObject manageInfo : manageInfos) {
                    // The key comes from the management info's position field. If two management
                    // infos share a position, the later one overwrites the earlier one in both
                    // maps.
                    Long positionId = HistoryEntityUtils.getDynamicObjectFieldId(manageInfo, "position");
                    Object secLevel = manageInfo.get("seclevel");
                    // With no security level, nothing is stored and the cell keeps its default
                    // text.
                    if (secLevel != null) {
                        String secLevelString = ((DynamicObject)secLevel).getString("codelevel");
                        secLevelMap.put(positionId, secLevelString);
                    }
                    DynamicObjectCollection posprin = manageInfo.getDynamicObjectCollection("posprin");
                    posPrinMap.put(positionId, posprin);
                }
                return rows;
            }
        });

    }
    @Override
    public void packageData(PackageDataEvent evt) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        DynamicObject rowData = evt.getRowData();
        long positionId = rowData.getLong("id");
        if (HRStringUtils.equals(fieldKey, "manageinfo.seclevel.number")) {
            String secLevel = secLevelMap.get(positionId);
            // The default value is only overridden when a non-empty code level was cached.
            if (HRStringUtils.isNotEmpty(secLevel)) {
                evt.setFormatValue(secLevel);
            }
        } else if ("posprin.name".equals(fieldKey)) {
            DynamicObjectCollection collection = posPrinMap.get(positionId);
            if (collection == null) {
                return;
            }
            // Joins the names with ';' and then cuts off the trailing separator. For example,
            // names A and B give "A;B;", which becomes "A;B".
            StringBuilder sb = new StringBuilder();
            for (DynamicObject dynamicObject : collection) {
                String name = dynamicObject.getString("fbasedataid.name");
                sb.append(name).append(';');
            }
            String names = sb.toString();
            evt.setFormatValue(HRStringUtils.substringBeforeLast(names, ";"));
        } else if ("candidatornum".equals(fieldKey)) {
            Integer recNum = recruitnumMap.get(positionId);
            if (recNum != null) {
                evt.setFormatValue(null);
                evt.setFormatValue(recNum);
            }
            String positionStatus = rowData.getString("positionstatus");
            // Positions in status B or E show a blank count, which overrides any count set just
            // above.
            if ("B".equals(positionStatus)
                    || HRStringUtils.equals("E", positionStatus)) {
                evt.setFormatValue("");
            }
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        // This is the same flag that setSecLevelFilterColumn checks. Both the dotted key and the
        // underscore key of the column are toggled together.
        boolean flag = SecConfHelper.querySecurityConf(PositionManageConstants.SECLEVEL_NUMBER);
        if (flag) {
            getView().setVisible(Boolean.TRUE, new String[]{"manageinfo.seclevel.number", "manageinfo_seclevel_number"});
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"manageinfo.seclevel.number", "manageinfo_seclevel_number"});
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        this.setSecLevelFilterColumn(args);
    }

    private void setSecLevelFilterColumn(FilterContainerInitArgs args) {
        boolean flag = SecConfHelper.querySecurityConf(PositionManageConstants.SECLEVEL_NUMBER);
        FilterColumn seclevel = args.getFilterColumn("manageinfo.seclevel.name");
        if (!flag) {
            // With the flag off, the filter is dropped from both the common filters and the scheme
            // filters.
            args.getCommonFilterColumns().remove(seclevel);
            args.getSchemeFilterColumns().remove(seclevel);
        } else {
            DynamicObject[] dynamicObjects = SecConfHelper.querySecLevel();
            // Maps each security level's id, as a string, to its code level, so it can be matched
            // against combo values. Collectors.toMap throws an IllegalStateException if two rows
            // have the same id.
            Map<String, String> codeLevelMap = Arrays.stream(dynamicObjects)
                    .collect(Collectors.toMap(
                            dyn -> String.valueOf(dyn.getLong("id")),
                            dyn -> dyn.getString("codelevel")));
            List<ComboItem> comboItems = ((CommonBaseDataFilterColumn)seclevel).getComboItems();
            for (ComboItem comboItem : comboItems) {
                String value = comboItem.getValue();
                String codeLevel = codeLevelMap.get(value);
                // Each combo value is looked up as an id string, and its caption is replaced by
                // the matching code level.
                comboItem.setCaption(new LocaleString(codeLevel));
            }
        }
    }
}
