/*
 * Reads and writes recruitment position data through HRBaseServiceHelper queries, and turns
 * position requirements into display text. A permission check matches the position id against
 * filters from PositionPermService, and the position passes if either the general filter or the
 * DELIVERY filter finds it. generatePositionJsonString flattens a position row into JSON keyed by
 * field name, and PositionLabelServiceHelper reads that JSON when it draws a portrait. The age and
 * work-experience texts share rangeTras, which treats 0 as an unset bound.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.appfile.service.AppFilePositionHelper;
import kd.tsc.tsirm.business.domain.position.service.enums.PositionPermEnum;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsirm.common.constants.position.PositionConstants;

/**
 * 职位数据的查询。
 */
public class PositionDataHelper {

    /**
     * Resource project passed with every localized text key that ResManager.loadKDString loads in
     * this class.
     */
    private static final String PROJECT = "tsc-tsirm-business";

    private static final String POSITION = "tsirm_position";

    /**
     * 当前用户能否查看该职位：职位在其行政组织、组织与密级的权限范围内，或当前用户是职位负责人。
     */
    public static boolean hasPositionPerm(Long positionId) {
        // Two filters are built: one from the service with a null permission-enum list and one
        // limited to DELIVERY. Because || short-circuits, the second query runs only when the
        // first finds no row.
        QFilter permFilter = PositionPermService.getInstance(null).getHavePermPositionQFilter();
        QFilter deliveryFilter = PositionPermService.getInstance(ImmutableList.of(PositionPermEnum.DELIVERY)).getHavePermPositionQFilter();
        return isPositionIn(positionId, permFilter) || isPositionIn(positionId, deliveryFilter);
    }

    private static boolean isPositionIn(Long positionId, QFilter permFilter) {
        QFilter filter = new QFilter("id", "=", positionId);
        // A null filter adds no restriction, so the check then only asks whether the position
        // exists. and() is called for its effect on filter, and its return value is ignored.
        if (permFilter != null) {
            filter.and(permFilter);
        }
        return new HRBaseServiceHelper("tsirm_position").queryOriginalArray("id", new QFilter[] {filter}).length > 0;
    }

    /**
     * 职位列表筛选字段选择数据时的过滤条件，按筛选字段取：任职类型只取全职、兼职，使用组织只取当前用户可查看的组织。
     */
    public static Map<String, QFilter> generatePositionListFilterMap(IFormView view) {
        Map<String, QFilter> filterMap = new HashMap<>(4);
        filterMap.put("holdofftyp.name", new QFilter("id", "in", Arrays.asList(
                PositionConstants.HOLD_OFFICE_TYPE_FULL_TIME, PositionConstants.HOLD_OFFICE_TYPE_PART_TIME)));
        // The organisation ids come from PositionHomeDataHelper.getHasPermViewOrgs, which returns
        // every organisation when the user has all-organisation permission.
        filterMap.put("createorg.name", new QFilter("id", "in", PositionHomeDataHelper.getHasPermViewOrgs(view.getFormShowParameter())));
        return filterMap;
    }

    /**
     * 职位编辑页面字段选择数据时的过滤条件，按字段取：创建组织只取当前用户有职位权限的组织。
     */
    public static HashMap<String, QFilter> generateQFilterMap(IDataModel model) {
        HashMap<String, QFilter> filterMap = new HashMap<>(2);
        AuthorizedOrgResult orgResult = PositionPermService.getInstance(null).getPositionHasPermAdminOrgs();
        // With all-organisation permission no createorg entry is added, so the returned map is
        // empty and the field stays unfiltered.
        if (!orgResult.isHasAllOrgPerm()) {
            filterMap.put("createorg", new QFilter("id", "in", orgResult.getHasPermOrgs()));
        }
        return filterMap;
    }

    /**
     * 职位信息的 JSON 文本（交给标签服务生成职位画像）：各字段的值，引用字段取其名称，多选取名称列表。
     */
    public static String generatePositionJsonString(DynamicObject position) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (IDataEntityProperty property : position.getDataEntityType().getProperties()) {
            // The LinkedHashMap keeps the entity's property order, and each value goes through
            // jsonValue.
            json.put(property.getName(), jsonValue(position.get(property.getName())));
        }
        // id is written again as a long; the loop has usually put it already, so the key keeps its
        // first position and only the value is replaced.
        json.put("id", position.getLong("id"));
        return JSON.toJSONString(json);
    }

    /**
     * Converts one field value. A referenced row becomes its name, or its primary key when name is
     * null. A collection becomes a new list with each element converted, a LocaleString becomes
     * its text, and anything else passes through unchanged. Example: a collection of two rows
     * named A and B yields ["A","B"].
     */
    private static Object jsonValue(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            return row.get("name") == null ? row.getPkValue() : row.getString("name");
        }
        if (value instanceof Collection) {
            List<Object> values = new ArrayList<>();
            ((Collection<?>) value).forEach(one -> values.add(jsonValue(one)));
            return values;
        }
        return value instanceof LocaleString ? value.toString() : value;
    }

    /**
     * 职位的使用组织（业务字段为创建组织 createorg）id。
     */
    public static long getPositionUseOrgIdByPositionId(Long positionId) {
        // Loads the whole row and reads createorg as a long, so the position must exist because
        // the lookup result is dereferenced directly.
        return getPositionObjByPositionId(positionId).getLong("createorg");
    }

    /**
     * 职位的整行数据；没有时为 null。
     */
    public static DynamicObject getPositionObjByPositionId(Long positionId) {
        return new HRBaseServiceHelper(POSITION).queryOne(positionId);
    }

    /**
     * 职位的整行数据；没有时为 null。
     */
    public static DynamicObject loadOneByPositionId(Long positionId) {
        return getPositionObjByPositionId(positionId);
    }

    /**
     * 职位是否有广告（tsirm_advertdetailex）。
     */
    public static boolean hasAdvFromPosition(Long positionId) {
        // Only ids are fetched, and the result is true when at least one advert row names the
        // position.
        return new HRBaseServiceHelper("tsirm_advertdetailex").queryOriginalArray("id",
                new QFilter[] {new QFilter("position", "=", positionId)}).length > 0;
    }

    /**
     * 这些职位的整行数据；一个也没有时为 null。
     */
    public static DynamicObject[] getPositionObjByPositionIds(List<Long> positionIds) {
        DynamicObject[] positions = new HRBaseServiceHelper(POSITION).query("id,billno,billstatus,positionstatus",
                new QFilter[] {new QFilter("id", "in", positionIds)});
        // Only id, billno, billstatus and positionstatus are loaded. An empty result becomes null,
        // so callers must test for null rather than for length zero.
        return positions.length == 0 ? null : positions;
    }

    /**
     * 这些职位族及其下各级子职位族（tsrbd_poscategory，上级为 parent）的 id。
     */
    public static List<Long> getChildPosCategoryId(List<Long> posCategoryIds) {
        // Walks the parent field breadth-first. Each round queries the children of the previous
        // round's new ids, and the walk stops when a round finds none. allIds starts as a copy of
        // the input, so the caller's list is not changed.
        List<Long> allIds = new ArrayList<>(posCategoryIds);
        List<Long> parentIds = posCategoryIds;
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_poscategory");
        while (!parentIds.isEmpty()) {
            List<Long> childIds = new ArrayList<>();
            for (DynamicObject category : helper.queryOriginalArray("id", new QFilter[] {new QFilter("parent", "in", parentIds)})) {
                // Ids already collected are skipped, which also ends the walk if parent links
                // loop. Example: for input [1], where 1 has children 2 and 3 and 2 has child 4,
                // the rounds yield [2,3], then [4], then nothing, giving [1,2,3,4].
                if (!allIds.contains(category.getLong("id"))) {
                    childIds.add(category.getLong("id"));
                }
            }
            allIds.addAll(childIds);
            parentIds = childIds;
        }
        return allIds;
    }

    /**
     * 职位当前的申请单：职位上记的单据编号 billno 对应的申请单；没有时为 null。
     */
    public static DynamicObject getPositionBill(DynamicObject position) {
        String billNo = position.getString("billno");
        // A null billno returns null without a query; otherwise the lookup uses both the position
        // id and the bill number.
        return billNo == null ? null : PositionBillDataHelper.getPositionBillByBillNo(position.getLong("id"), billNo);
    }

    /**
     * 组织可用的招聘流程（tsrbd_rqmtproc）id：组织为 0 时为全部流程，否则为该组织创建的流程。
     */
    public static List<Long> getAllRecProcId(long useOrgId) {
        // Zero gives an empty filter array, which selects every process. Any other value keeps
        // only processes whose createorg equals it.
        QFilter[] filters = useOrgId == 0L ? new QFilter[0] : new QFilter[] {new QFilter("createorg", "=", useOrgId)};
        List<Long> procIds = new ArrayList<>();
        for (DynamicObject proc : new HRBaseServiceHelper("tsrbd_rqmtproc").queryOriginalArray("id", filters)) {
            procIds.add(proc.getLong("id"));
        }
        return procIds;
    }

    /**
     * 更新职位的字段：fieldValues 按字段给出各职位的值，与 positionIds 顺序对应。
     */
    public static void updatePositionInfo(String entityName, List<Long> positionIds, Map<String, List<Object>> fieldValues) {
        // Runs one query and one update per position, in the order of positionIds. Each list in
        // fieldValues needs an entry at every index of positionIds. Example: ids [7,8] with
        // {"positionstatus": ["A","B"]} set 7 to A and 8 to B.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        for (int index = 0; index < positionIds.size(); index++) {
            DynamicObject position = helper.queryOne(positionIds.get(index));
            for (Map.Entry<String, List<Object>> fieldValue : fieldValues.entrySet()) {
                position.set(fieldValue.getKey(), fieldValue.getValue().get(index));
            }
            helper.updateOne(position);
        }
    }

    /**
     * 职位招聘流程各阶段的数据，按流程顺序：阶段 id（id）、名称（name）与职位在该阶段的候选人人数（num）；职位没有流程时为空。
     */
    public static List<Map<String, Object>> getRecruprocData(Long positionId) {
        List<Long> stageIds = AppFilePositionHelper.queryPosProcStageIdList(positionId);
        Map<Long, String> stageNames = new HashMap<>(stageIds.size());
        // Stage ids arrive in process order from AppFilePositionHelper, and that order sets the
        // output order. Names for all stages are read in one query, and a stage not found here
        // gets a null name.
        for (DynamicObject stage : new HRBaseServiceHelper("tsrbd_rqmtstg").queryOriginalArray("id,name",
                new QFilter[] {new QFilter("id", "in", stageIds)})) {
            stageNames.put(stage.getLong("id"), stage.getString("name"));
        }
        Map<Long, Integer> stageNums = new HashMap<>(stageIds.size());
        // Every application file of the position is read, and merge adds 1 to its stage's count.
        // Files in stages outside stageIds are counted but never output.
        for (DynamicObject appFile : new HRBaseServiceHelper("tsirm_appfilemdl").queryOriginalArray("recrustg",
                new QFilter[] {new QFilter("position", "=", positionId)})) {
            stageNums.merge(appFile.getLong("recrustg"), 1, Integer::sum);
        }
        List<Map<String, Object>> data = new ArrayList<>(stageIds.size());
        for (Long stageId : stageIds) {
            Map<String, Object> stage = new LinkedHashMap<>(4);
            // The id is written as text while num stays an integer, and a stage with no files gets
            // 0.
            stage.put("id", String.valueOf(stageId));
            stage.put("name", stageNames.get(stageId));
            stage.put("num", stageNums.getOrDefault(stageId, 0));
            data.add(stage);
        }
        return data;
    }

    /**
     * 在职位页面的标签 labelispubadv 中显示职位已发布的广告数，有广告时标蓝。
     */
    public static void setPubAdvNum(IFormView view) {
        Long positionId = view.getModel().getDataEntity().getLong("id");
        // Asks the advert service for the published adverts of this single position, passing null
        // as the second argument. The count is the sum of the list sizes across the returned map.
        int pubAdvNum = AdvertBizService.getInstance().getPubAdvertByPositionId(Collections.singletonList(positionId), null)
                .values().stream().mapToInt(List::size).sum();
        Label label = view.getControl("labelispubadv");
        label.setText(String.format(Locale.ROOT, ResManager.loadKDString("%s个", "PositionDataHelper_0", PROJECT), pubAdvNum));
        Map<String, Object> labelData = new HashMap<>(2);
        // The label's fc metadata gets the first colour value when at least one advert is
        // published and the second when the count is zero.
        labelData.put("fc", pubAdvNum > 0 ? "#5582f3" : "#999999");
        view.updateControlMetadata("labelispubadv", labelData);
    }

    /**
     * 招聘人数的显示文本：不限人数或人数为 0 时为“若干”。
     */
    public static String recruitnumTras(long recruitnum, boolean isLimit) {
        // A true isLimit and a zero count give the same wording. Otherwise the number fills the
        // template; with the default template, 5 gives 5人.
        if (isLimit || recruitnum == 0L) {
            return ResManager.loadKDString("若干", "PositionDataHelper_1", PROJECT);
        }
        return String.format(Locale.ROOT, ResManager.loadKDString("%s人", "PositionDataHelper_2", PROJECT), recruitnum);
    }

    /**
     * 年龄要求的显示文本，如“20-35岁”“20岁以上”“35岁以下”“不限”。
     */
    public static String ageTras(long ageDown, long ageUp, boolean isLimit) {
        return rangeTras(ageDown, ageUp, isLimit, ResManager.loadKDString("岁", "PositionDataHelper_3", PROJECT));
    }

    /**
     * 学历要求的显示文本，如“本科及以上”“不限”。
     */
    public static String eduTras(DynamicObject education, boolean eduLimit) {
        if (eduLimit || education == null) {
            return ResManager.loadKDString("不限", "PositionDataHelper_4", PROJECT);
        }
        return String.format(Locale.ROOT, ResManager.loadKDString("%s及以上", "PositionDataHelper_5", PROJECT), education.getString("name"));
    }

    /**
     * 工作年限要求的显示文本，如“3-5年”“3年以上”“5年以下”“不限”。
     */
    public static String workexpTras(long workExpDown, long workExpUp, boolean isLimit) {
        return rangeTras(workExpDown, workExpUp, isLimit, ResManager.loadKDString("年", "PositionDataHelper_6", PROJECT));
    }

    /**
     * 职位快照（tsirm_positionsnap）的整行数据。
     */
    public static DynamicObject getPositionSnapDynById(Long positionSnapId) {
        return new HRBaseServiceHelper("tsirm_positionsnap").queryOne(positionSnapId);
    }

    /**
     * Picks the text by which bounds are non-zero. isLimit or both bounds zero gives the no-limit
     * text, only down gives the above form, only up gives the below form, and both give the span.
     * Trace: ageTras(20, 0, false) passes the first test because down is not 0, then returns at up
     * == 0 with 20岁以上. A real lower bound of 0 reads as unset.
     */
    private static String rangeTras(long down, long up, boolean isLimit, String unit) {
        if (isLimit || (down == 0L && up == 0L)) {
            return ResManager.loadKDString("不限", "PositionDataHelper_4", PROJECT);
        }
        if (up == 0L) {
            return String.format(Locale.ROOT, ResManager.loadKDString("%s%s以上", "PositionDataHelper_7", PROJECT), down, unit);
        }
        if (down == 0L) {
            return String.format(Locale.ROOT, ResManager.loadKDString("%s%s以下", "PositionDataHelper_8", PROJECT), up, unit);
        }
        return String.format(Locale.ROOT, ResManager.loadKDString("%s-%s%s", "PositionDataHelper_9", PROJECT), down, up, unit);
    }
}
