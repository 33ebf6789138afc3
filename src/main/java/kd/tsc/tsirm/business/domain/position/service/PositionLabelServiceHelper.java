/*
 * Reads and stores position portraits and looks up labels in the label library. A portrait is a
 * JSON object with the sections positions, educations, employments, skills, ability_quality and
 * others. When a position has no stored portrait, drawPortrait builds one from the flattened
 * position JSON made by PositionDataHelper.generatePositionJsonString. The class holds no mutable
 * state and is used through its one shared instance.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 职位标签服务：职位画像（tsirm_posportrait，职位 position 的画像 JSON portrait）与标签库（tsrbd_label：标签分类编码 code、
 * 名称 name、所属职位类别 category，级联标签的各级 first_class…fourth_class）。
 */
public class PositionLabelServiceHelper {

    private static final String POS_PORTRAIT = "tsirm_posportrait";

    private static final String LABEL = "tsrbd_label";

    /**
     * Cascading label levels from top to bottom; getLabelByPCode copies them in this order and
     * stops at the requested level.
     */
    private static final String[] CLASS_KEYS = {"first_class", "second_class", "third_class", "fourth_class"};

    private static final PositionLabelServiceHelper INSTANCE = new PositionLabelServiceHelper();

    public static PositionLabelServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 职位信息（PositionDataHelper.generatePositionJsonString）对应的职位画像：职位已有画像时取之，否则按职位信息生成
     * （职位名称、最低学历、薪资、工作年限、年龄）。
     */
    public JSONObject getLabelByPositionInfo(String positionInfo) {
        JSONObject info = JSON.parseObject(positionInfo);
        DynamicObject portrait = new HRBaseServiceHelper(POS_PORTRAIT).queryOne("id,portrait",
                new QFilter[] {new QFilter("position", "=", info.getLong("id"))});
        // A stored portrait is parsed with OrderedField so its keys keep their saved order. A
        // drawn portrait is returned without being saved.
        return portrait != null ? JSON.parseObject(portrait.getString("portrait"), Feature.OrderedField) : drawPortrait(info);
    }

    /**
     * 标签库中分类 code 的标签：名称含 input 的；有职位类别 jobThirdClass 时只取不限类别或该类别的。queryField 为空时为名称，
     * 否则为级联标签到 queryField 一级的各级名称。
     *
     * @param title 职位名称（标签按职位类别取，名称不参与）
     * @param type 标签类型（标签库只有一种）
     */
    public JSONArray getLabelByPCode(String code, String input, String queryField, String title, String type, String jobThirdClass) {
        QFilter filter = new QFilter("code", "=", code);
        if (HRStringUtils.isNotEmpty(input)) {
            // The input is wrapped in % on both sides, so it matches anywhere in the name.
            filter.and(new QFilter("name", "like", "%" + input + "%"));
        }
        if (HRStringUtils.isNotEmpty(jobThirdClass)) {
            // Labels with no category fit every position class.
            filter.and(new QFilter("category", "is null", null).or("category", "=", jobThirdClass));
        }
        JSONArray labels = new JSONArray();
        for (DynamicObject label : new HRBaseServiceHelper(LABEL).queryOriginalArray("id,name,category,first_class,second_class,"
                + "third_class,fourth_class", new QFilter[] {filter}, "id")) {
            if (HRStringUtils.isEmpty(queryField)) {
                labels.add(label.getString("name"));
                continue;
            }
            // For each label, levels are copied from first_class down to and including queryField.
            // A queryField that names none of the four levels copies all four. Example:
            // second_class gives {first_class, second_class}.
            JSONObject path = new JSONObject(true);
            for (String key : CLASS_KEYS) {
                path.put(key, label.getString(key));
                if (key.equals(queryField)) {
                    break;
                }
            }
            labels.add(path);
        }
        return labels;
    }

    /**
     * 保存职位画像：给出的是画像时存之，是职位信息时按其重新生成。
     *
     * @param isAsync 是否异步保存（都即时保存）
     */
    public void savePositionLabelToAi(Long positionId, String labels, boolean isAsync) {
        JSONObject json = JSON.parseObject(labels, Feature.OrderedField);
        // A parsed object with a positions key is taken as a portrait and stored as given. Any
        // other object is treated as position information and replaced by a drawn portrait. Text
        // that parses to null is stored as a null portrait.
        JSONObject portrait = json == null || json.containsKey("positions") ? json : drawPortrait(json);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(POS_PORTRAIT);
        DynamicObject row = helper.queryOne(new QFilter[] {new QFilter("position", "=", positionId)});
        // Reuses the row found for the position; otherwise it creates an empty row linked to the
        // position id.
        if (row == null) {
            row = helper.generateEmptyDynamicObject();
            row.set("position", positionId);
        }
        row.set("portrait", portrait == null ? null : portrait.toJSONString());
        helper.saveOne(row);
    }

    private static JSONObject drawPortrait(JSONObject info) {
        JSONObject portrait = new JSONObject(true);
        JSONObject positions = new JSONObject(true);
        positions.put("title", info.getString("name"));
        portrait.put("positions", positions);
        JSONObject educations = new JSONObject(true);
        // education holds the education name, because generatePositionJsonString turns a
        // referenced row into its name.
        educations.put("minimum_education", info.getString("education"));
        portrait.put("educations", educations);
        JSONObject employments = new JSONObject(true);
        employments.put("salary", range(info, "salarydown", "salaryup"));
        employments.put("work_duration", range(info, "workexpdown", "workexpup"));
        portrait.put("employments", employments);
        // skills and ability_quality are present but empty.
        portrait.put("skills", new JSONObject(true));
        portrait.put("ability_quality", new JSONObject(true));
        JSONObject others = new JSONObject(true);
        others.put("age", range(info, "agedown", "ageup"));
        portrait.put("others", others);
        return portrait;
    }

    /**
     * getLongValue gives 0 for a missing key, so an absent bound becomes 0, the same value
     * PositionDataHelper's display texts treat as unset.
     */
    private static JSONObject range(JSONObject info, String downKey, String upKey) {
        JSONObject range = new JSONObject(true);
        range.put("down", info.getLongValue(downKey));
        range.put("up", info.getLongValue(upKey));
        return range;
    }
}
