/*
 * Defines how a position portrait is laid out and turns its raw values into display labels. A
 * static table maps each first-level category to its ordered second-level keys. Because
 * LinkedHashMap keeps insertion order, that order is the display order both getters return.
 * viewConvert parses a second-level value as JSON and chooses a rule by its shape: an array gives
 * one label per item, a range object goes to rangeName, any other object goes to objectName, and
 * plain text is either kept or turned into yes or no for keys starting with "is_". getCode2Name
 * gives localized names for the category and key codes.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 职位画像的分类与展示：画像 JSON 的一级分类、各一级分类下的二级分类（按展示顺序），以及二级分类的值转成的标签名称。
 */
public class PosPortraitConvertHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * Maps each first-level category to its second-level keys. It is filled once in the static
     * block and returned as is by getOrderSecTitles, so any change a caller makes to it is seen by
     * every caller.
     */
    private static final Map<String, List<String>> SEC_TITLES = new LinkedHashMap<>();

    /**
     * 对象值中组成标签名称的键（按顺序，以“-”连接）
     */
    private static final Map<String, List<String>> OBJECT_KEYS = new LinkedHashMap<>();

    /**
     * 分类路径的各级键，标签取有值的最后一级
     */
    private static final List<String> CLASS_KEYS = Arrays.asList("first_class", "second_class", "third_class", "fourth_class");

    static {
        SEC_TITLES.put("positions", Arrays.asList("title", "job_category", "job_level", "job_similar", "work_address", "position_type"));
        SEC_TITLES.put("educations", Arrays.asList("school_title", "school_type", "is_oversea_education", "benchmark_school",
                "minimum_education", "first_education", "major", "is_full_time"));
        SEC_TITLES.put("employments", Arrays.asList("salary", "benchmark_company", "work_duration", "industry", "is_management",
                "is_oversea_employment", "project", "project_count"));
        SEC_TITLES.put("skills", Arrays.asList("job_skill", "language_skill", "certificate", "domain"));
        SEC_TITLES.put("ability_quality", Arrays.asList("ability", "quality"));
        SEC_TITLES.put("others", Arrays.asList("duty_time", "age", "bonus", "is_avoid_relatives", "avoid_company"));
        OBJECT_KEYS.put("work_address", Arrays.asList("country", "city"));
        OBJECT_KEYS.put("job_skill", Arrays.asList("skill_name", "skill_level"));
        OBJECT_KEYS.put("language_skill", Arrays.asList("name", "prop", "level"));
        OBJECT_KEYS.put("ability", Arrays.asList("name", "level"));
        OBJECT_KEYS.put("quality", Arrays.asList("name", "level"));
    }

    /**
     * 一级分类，按展示顺序。
     */
    public List<String> getOrderFirTitles() {
        // Returns a copy, so callers may change the list without affecting the table.
        return new ArrayList<>(SEC_TITLES.keySet());
    }

    /**
     * 各一级分类下的二级分类，按展示顺序。
     */
    public Map<String, List<String>> getOrderSecTitles() {
        return SEC_TITLES;
    }

    /**
     * 二级分类的值（JSON 数组、对象或文本）转成的标签名称：数组取各项，分类路径取最后一级，对象取其各键的值以“-”连接，
     * 上下限取“下限-上限”或“不限”，是否取“是”“否”。
     */
    public List<String> viewConvert(String sec, String value) {
        List<String> names = new ArrayList<>();
        // parse returns text that is not JSON unchanged, so it falls through to the text branches
        // below.
        Object json = parse(value);
        if (json instanceof JSONArray) {
            for (Object item : (JSONArray) json) {
                // Object items in an array follow the same key rules as a single object, and
                // scalar items are printed with String.valueOf; for example, [3, "Java"] gives "3"
                // and "Java".
                names.add(item instanceof JSONObject ? objectName(sec, (JSONObject) item) : String.valueOf(item));
            }
        } else if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            // Any one of these keys marks the object as a range, even when other keys are present,
            // so such objects never reach objectName.
            if (object.containsKey("down") || object.containsKey("up") || object.containsKey("is_unlimited")) {
                rangeName(object, names);
            } else if (!object.isEmpty()) {
                names.add(objectName(sec, object));
            }
        } else if (sec.startsWith("is_")) {
            names.add("Y".equals(value) ? ResManager.loadKDString("是", "PosPortraitConvertHelper_0", PROJECT)
                    : ResManager.loadKDString("否", "PosPortraitConvertHelper_1", PROJECT));
        } else {
            // The raw string is kept, not the parsed form.
            names.add(value);
        }
        return names;
    }

    /**
     * 分类编码对应的名称。
     */
    public Map<String, String> getCode2Name() {
        // The row order is fixed because row i uses resource key PosPortraitConvertHelper_(i+2),
        // so these 39 rows use keys _2 to _40. Keys _0 and _1 are the yes/no labels and _41 is the
        // unlimited label, so inserting a row would shift every later key.
        String[][] names = {
            {"positions", "职位信息"}, {"educations", "教育背景"}, {"employments", "工作经历"}, {"skills", "技能"},
            {"ability_quality", "能力素质"}, {"others", "其他"}, {"title", "职位名称"}, {"job_category", "职位类别"},
            {"job_level", "职位级别"}, {"job_similar", "相似职位"}, {"work_address", "工作地点"}, {"position_type", "职位类型"},
            {"school_title", "院校头衔"}, {"school_type", "院校类型"}, {"is_oversea_education", "海外教育经历"},
            {"benchmark_school", "标杆院校"}, {"minimum_education", "最低学历"}, {"first_education", "第一学历"}, {"major", "专业"},
            {"is_full_time", "全日制"}, {"salary", "薪资范围"}, {"benchmark_company", "标杆企业"}, {"work_duration", "工作年限"},
            {"industry", "行业"}, {"is_management", "管理经验"}, {"is_oversea_employment", "海外工作经历"}, {"project", "项目经验"},
            {"project_count", "项目数量"}, {"job_skill", "专业技能"}, {"language_skill", "语言能力"}, {"certificate", "证书"},
            {"domain", "领域"}, {"ability", "能力"}, {"quality", "职业素养"}, {"duty_time", "到岗时间"}, {"age", "年龄范围"},
            {"bonus", "加分项"}, {"is_avoid_relatives", "亲属回避"}, {"avoid_company", "回避企业"}};
        Map<String, String> code2Name = new LinkedHashMap<>(names.length);
        for (int i = 0; i < names.length; i++) {
            code2Name.put(names[i][0], ResManager.loadKDString(names[i][1], "PosPortraitConvertHelper_" + (i + 2), PROJECT));
        }
        return code2Name;
    }

    /**
     * fastjson failures are caught, so malformed or non-JSON text is treated as plain text instead
     * of failing the conversion.
     */
    private static Object parse(String value) {
        try {
            return JSON.parse(value);
        } catch (RuntimeException e) {
            return value;
        }
    }

    private static String objectName(String sec, JSONObject object) {
        List<String> parts = new ArrayList<>();
        // Keys listed in OBJECT_KEYS are used in that order; for a sec with no entry, the object's
        // own keys are used in their iteration order. Empty values are skipped, so a work_address
        // of {"country":"A","city":""} gives "A".
        for (String key : OBJECT_KEYS.getOrDefault(sec, new ArrayList<>(object.keySet()))) {
            String part = object.getString(key);
            if (HRStringUtils.isNotEmpty(part)) {
                parts.add(part);
            }
        }
        // A classification path replaces the joined parts, and the label becomes the deepest
        // non-empty class; for example, first_class "IT", second_class "Dev" and an empty
        // third_class give "Dev".
        if (object.keySet().stream().anyMatch(CLASS_KEYS::contains)) {
            parts.clear();
            // The reduce keeps the last element, so the deepest present level wins even when a
            // middle level is empty.
            CLASS_KEYS.stream().map(object::getString).filter(HRStringUtils::isNotEmpty).reduce((first, last) -> last).ifPresent(parts::add);
        }
        return String.join("-", parts);
    }

    private static void rangeName(JSONObject range, List<String> names) {
        // The value is compared as a string, so both JSON true and the text "true" mean unlimited.
        if ("true".equals(range.getString("is_unlimited"))) {
            names.add(ResManager.loadKDString("不限", "PosPortraitConvertHelper_41", PROJECT));
            return;
        }
        String down = range.getString("down");
        String up = range.getString("up");
        // An empty bound and a zero bound both count as no limit on that side.
        boolean noDown = HRStringUtils.isEmpty(down) || "0".equals(down);
        boolean noUp = HRStringUtils.isEmpty(up) || "0".equals(up);
        // For example, down "3" with up "0" gives "3-", down "0" with up "10" gives "-10", and two
        // empty or zero bounds add no label.
        if (!noDown || !noUp) {
            names.add((noDown ? "" : down) + "-" + (noUp ? "" : up));
        }
    }
}
