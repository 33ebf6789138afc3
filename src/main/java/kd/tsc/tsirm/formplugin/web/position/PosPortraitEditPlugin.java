/*
 * Drives an edit dialog for a position portrait, made of first-level groups (positions,
 * educations, employments, skills, ability_quality, others) that each hold second-level sections.
 * All edit state lives in page caches as JSON strings: this view's cache holds "sec.label.map",
 * "sec2Fir" and "sec2Labels", and the parent view's cache holds "portrait.data". Because the state
 * lives there, each handler re-parses what it needs, changes it and writes it back, and a change
 * that is not written back is not seen by later events. afterCreateNewData seeds the caches from
 * the show parameters before anything else reads them. After that, field edits go through
 * propertyChanged and VALUE_UPDATE_MAP, clicks on add, confirm, close and delete controls go
 * through click, and selections from custom controls arrive through customEvent.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.position.service.PosPortraitConvertHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionLabelServiceHelper;
import kd.tsc.tsrbd.business.domain.label.service.DrawLabelUnits;
import kd.tsc.tsrbd.business.domain.label.service.LabelBO;

/**
 * 职位画像进行编辑页面事件
 */
public class PosPortraitEditPlugin extends HRDynamicFormBasePlugin {
    private static final Log logger = LogFactory.getLog(PosPortraitEditPlugin.class);

    /**
     * Used only by addClick, to initialise the custom input controls of some sections when their
     * input area is opened.
     */
    private PosPorCustomControlUtils posPorCustomControlUtils = new PosPorCustomControlUtils();

    /**
     * These constants are passed unchanged to DrawLabelUnits.createLabelShowPanel by drawLabel,
     * reloadLabelData and loadCustomControlMetas, so every section's label panel is built with the
     * same keys, style class and colour.
     */
    private static final String KEY_LABEL_SHOW_PANEL = "labelshowpanel";

    private static final String COLOR_AI_LABEL = "#2386EE";

    private static final String CLASS_PERSONAL_LABEL = "kdfont kdfont-guanbi6";

    /**
     * Prefix of the keys of the delete icons drawn next to each label. click and onGetControl
     * recognise delete icons by this prefix, and deleteLabel strips it to recover the group, the
     * section and the index.
     */
    private static final String KEY_PREFIX_VECTOR = "lvector";

    private static final String KEY_PREFIX_LABEL = "label";

    private static final String KEY_PREFIX_LABEL_PANEL = "completelabelpanel";

    /**
     * Maps a model field name to the handler that copies the field's new value into
     * "portrait.data". propertyChanged looks fields up here, so a field with no entry changes only
     * the model. Handlers are lambdas that capture this, so the map is an instance field filled by
     * the constructor.
     */
    private final Map<String, Consumer<ChangeData[]>> VALUE_UPDATE_MAP = Maps.newHashMapWithExpectedSize(33);

    /**
     * Each entry names the portrait group (key1) and the key inside it that the field writes.
     * Combo fields store the string, Y/N fields store "Y" or "N", and range fields share one scope
     * object per range.
     */
    public PosPortraitEditPlugin() {
        VALUE_UPDATE_MAP.put("job_level", changes -> updateComboEdit("positions", "job_level", changes));
        VALUE_UPDATE_MAP.put("position_type", changes -> updateComboEdit("positions", "position_type", changes));
        VALUE_UPDATE_MAP.put("is_oversea_education", changes -> updateFieldEdit("educations", "is_oversea_education", changes));
        VALUE_UPDATE_MAP.put("is_full_time", changes -> updateFieldEdit("educations", "is_full_time", changes));
        VALUE_UPDATE_MAP.put("minimum_education", changes -> updateComboEdit("educations", "minimum_education", changes));
        VALUE_UPDATE_MAP.put("first_education", changes -> updateComboEdit("educations", "first_education", changes));
        // The _up, _down and _nolimit fields of one range all pass the same key2, such as
        // "work_duration". The identify argument picks the branch in updateScopeEdit, so the three
        // fields update different members of one scope object.
        VALUE_UPDATE_MAP.put("work_duration_up", changes -> updateScopeEdit("employments", "work_duration", changes,
                "work_duration_up", ResManager.loadKDString("工作年限", "PosPortraitEditPlugin_1", "tsc-tsirm-formplugin", new Object[0])));
        VALUE_UPDATE_MAP.put("work_duration_down", changes -> updateScopeEdit("employments", "work_duration", changes,
                "work_duration_down", ResManager.loadKDString("工作年限", "PosPortraitEditPlugin_1", "tsc-tsirm-formplugin", new Object[0])));
        VALUE_UPDATE_MAP.put("work_duration_nolimit", changes -> updateScopeEdit("employments", "work_duration", changes,
                "work_duration_nolimit", ResManager.loadKDString("工作年限", "PosPortraitEditPlugin_1", "tsc-tsirm-formplugin", new Object[0])));
        VALUE_UPDATE_MAP.put("salary_up", changes -> updateScopeEdit("employments", "salary", changes, "salary_up",
                ResManager.loadKDString("薪资范围", "PosPortraitEditPlugin_2", "tsc-tsirm-formplugin", new Object[0])));
        VALUE_UPDATE_MAP.put("salary_down", changes -> updateScopeEdit("employments", "salary", changes, "salary_down",
                ResManager.loadKDString("薪资范围", "PosPortraitEditPlugin_2", "tsc-tsirm-formplugin", new Object[0])));
        VALUE_UPDATE_MAP.put("salary_nolimit", changes -> updateScopeEdit("employments", "salary", changes, "salary_nolimit",
                ResManager.loadKDString("薪资范围", "PosPortraitEditPlugin_2", "tsc-tsirm-formplugin", new Object[0])));
        VALUE_UPDATE_MAP.put("project_count", changes -> updateBigintEdit("employments", "project_count", changes));
        VALUE_UPDATE_MAP.put("is_oversea_employment", changes -> updateFieldEdit("employments", "is_oversea_employment", changes));
        VALUE_UPDATE_MAP.put("is_management", changes -> updateFieldEdit("employments", "is_management", changes));
        VALUE_UPDATE_MAP.put("age_up", changes -> updateScopeEdit("others", "age", changes, "age_up",
                ResManager.loadKDString("年龄范围", "PosPortraitEditPlugin_3", "tsc-tsirm-formplugin", new Object[0])));
        VALUE_UPDATE_MAP.put("age_down", changes -> updateScopeEdit("others", "age", changes, "age_down",
                ResManager.loadKDString("年龄范围", "PosPortraitEditPlugin_3", "tsc-tsirm-formplugin", new Object[0])));
        VALUE_UPDATE_MAP.put("age_nolimit", changes -> updateScopeEdit("others", "age", changes, "age_nolimit",
                ResManager.loadKDString("年龄范围", "PosPortraitEditPlugin_3", "tsc-tsirm-formplugin", new Object[0])));
        VALUE_UPDATE_MAP.put("duty_time", changes -> updateComboEdit("others", "duty_time", changes));
        VALUE_UPDATE_MAP.put("is_avoid_relatives", changes -> updateFieldEdit("others", "is_avoid_relatives", changes));
    }

    @Override
    public void customEvent(CustomEventArgs evt) {
        String eventName = evt.getEventName();
        String ekey = evt.getKey();
        String input = evt.getEventArgs();
        // Strips the "_input" suffix from the control key, e.g. "benchmark_school_input" becomes
        // "benchmark_school". This is the same suffix used to look the control up again below.
        String secTitle = ekey.substring(0, ekey.length() - 6);
        // Only the five free-search multi-select sections answer searchKey. Any other section's
        // search event is ignored here.
        if (HRStringUtils.equals(eventName, "searchKey")) {
            Set<String> multiSet = Sets.newHashSetWithExpectedSize(5);
            multiSet.add("benchmark_school");
            multiSet.add("school_title");
            multiSet.add("school_type");
            multiSet.add("benchmark_company");
            multiSet.add("avoid_company");
            if (multiSet.contains(secTitle)) {
                CustomControl customcontrol = (CustomControl)this.getView().getControl(secTitle + "_input");
                Map<String, String> data = Maps.newHashMapWithExpectedSize(5);
                // Fixed option list sent to the control when the label service call fails. A
                // successful call replaces it with the service result.
                String taskList = "[\n" +
                        "        \"深圳市腾讯计算机系统有限公司\",\n" +
                        "        \"腾讯科技\",\n" +
                        "        \"腾讯科技（深圳）有限公司\",\n" +
                        "        \"南京腾讯科技有限公司\",\n" +
                        "        \"腾讯数码（深圳）有限公司\",\n" +
                        "        \"腾讯数码（天津）有限公司\",\n" +
                        "        \"济南腾讯科技有限公司\",\n" +
                        "        \"腾讯科技（北京）有限公司\",\n" +
                        "        \"腾讯科技（武汉）有限公司\",\n" +
                        "        \"柳州腾讯广告有限公司\",\n" +
                        "        \"无锡腾讯科技有限公司\"\n" +
                        "    ]";
                try {
                    // Asks the label service for options of this section, with the user's typed
                    // text as the search argument.
                    JSONArray jsonArray = PositionLabelServiceHelper.getInstance().getLabelByPCode(secTitle, input, "", null, null,null);
                    taskList = jsonArray.toJSONString();
                } catch (Exception ex) {
                    logger.error("PosPortraitEditPlugin.customEvent.getLabelByPCode.multi exception", ex);
                }
                data.put("setTaskList", taskList);
                customcontrol.setData(data);
            }
        }

        // input is the control's selection as a JSON string. Its shape depends on the section: a
        // plain array of names for the multi-select sections, and an array of class objects for
        // the cascader sections.
        if (HRStringUtils.equals(eventName, "selectedData")) {
            // Loads all three caches even for sections that use only some of them. The maps come
            // back as fastjson objects, so their values are mutable JSONArrays that can be changed
            // in place and then re-serialised.
            Map<String, String> sec2Fir = (Map<String, String>) JSONObject.parseObject(this.getPageCache().get("sec2Fir"), Map.class);
            String firTitle = sec2Fir.get(secTitle);
            Map<String, JSONArray> secMap = (Map) JSON.parseObject(this.getPageCache().get("sec.label.map"), Map.class);
            Map<String, JSONArray> sec2Labels = (Map<String, JSONArray>) JSONObject.parseObject(this.getPageCache().get("sec2Labels"), Map.class);

            switch (secTitle) {
                case "job_category": {
                    // The job category selection is written straight into the portrait data
                    // without drawing any label. updateDataWhenAdd decides from the JSON shape
                    // whether to append or replace.
                    updateDataWhenAdd(firTitle, secTitle, input);
                    break;
                }
                case "benchmark_school":
                case "school_title":
                case "school_type":
                case "benchmark_company":
                case "avoid_company": {
                    JSONArray secArray = secMap.get(secTitle);
                    // An empty selection changes nothing, neither the caches nor the labels.
                    if (HRStringUtils.isEmpty(input)) {
                        break;
                    }
                    JSONArray labelArray = sec2Labels.get(secTitle);
                    if (null == labelArray) {
                        labelArray = new JSONArray(3);
                    }
                    // sec2Labels holds the names already shown for each section. It is copied into
                    // a set here so a repeated pick is skipped rather than drawn twice.
                    Set<String> labels = Sets.newHashSetWithExpectedSize(labelArray.size());
                    for (int i = 0; i < labelArray.size(); i++) {
                        labels.add(labelArray.getString(i));
                    }
                    JSONArray selectedItems = JSON.parseArray(input);
                    JSONArray addedValues = new JSONArray();
                    for (int i = 0; i < selectedItems.size(); i++) {
                        String name = selectedItems.getString(i);
                        if (!labels.contains(name)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("name", name);
                            // The index in labelCategory is the array size before the add, so it
                            // equals the new label's position. For example, with two labels
                            // already shown, the next one gets index 2.
                            jsonObject.put("labelCategory", firTitle + "-" + secTitle + "-" + secArray.size());
                            secArray.add(jsonObject);
                            labelArray.add(name);
                            addedValues.add(selectedItems.get(i));
                        }
                    }
                    // Both caches must be written back before drawing. Later events and
                    // deleteLabel read them again from the cache.
                    sec2Labels.put(secTitle, labelArray);
                    this.getPageCache().put("sec2Labels", JSON.toJSONString(sec2Labels));
                    this.getPageCache().put("sec.label.map", JSON.toJSONString(secMap));
                    drawLabel(secTitle, firTitle, secArray);
                    // Only the names that were new in this selection reach the portrait data. For
                    // example, with "A" already shown and a selection of ["A","B"], only ["B"] is
                    // appended.
                    updateDataWhenAdd(firTitle, secTitle, addedValues.toJSONString());
                    break;
                }
                case "work_address": {
                    JSONArray workAddresses = secMap.get(secTitle);
                    if (HRStringUtils.isEmpty(input)) {
                        break;
                    }
                    JSONArray labelArray = sec2Labels.get(secTitle);
                    if (null == labelArray) {
                        labelArray = new JSONArray(3);
                    }
                    Set<String> labels = Sets.newHashSetWithExpectedSize(labelArray.size());
                    for (int i = 0; i < labelArray.size(); i++) {
                        labels.add(labelArray.getString(i));
                    }
                    JSONArray inputArray = JSON.parseArray(input);
                    // Collects the new places in the portrait's stored form, {country, city},
                    // while the label shows "first-second".
                    JSONArray citys = new JSONArray(3);
                    for (int i = 0;i < inputArray.size(); i++) {
                        // The label name joins the two cascader levels with a hyphen, and that
                        // joined string is also the key used for duplicate checks.
                        String name = inputArray.getJSONObject(i).getString("first_class") + "-"
                                + inputArray.getJSONObject(i).getString("second_class");
                        if (!labels.contains(name)) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("name", name);
                            jsonObject.put("labelCategory", firTitle + "-" + secTitle + "-" + workAddresses.size());
                            workAddresses.add(jsonObject);
                            JSONObject city = new JSONObject();
                            city.put("country", inputArray.getJSONObject(i).getString("first_class"));
                            city.put("city", inputArray.getJSONObject(i).getString("second_class"));
                            citys.add(city);
                            labelArray.add(name);
                        }
                    }
                    sec2Labels.put(secTitle, labelArray);
                    this.getPageCache().put("sec2Labels", JSON.toJSONString(sec2Labels));
                    this.getPageCache().put("sec.label.map", JSON.toJSONString(secMap));
                    drawLabel(secTitle, firTitle, workAddresses);
                    // Unlike the other sections, work_address appends its objects to the parent
                    // cache's portrait data directly rather than through updateDataWhenAdd. It
                    // creates the section's array when it is missing.
                    JSONObject data = JSON.parseObject(this.getView().getParentView().getPageCache().get("portrait.data"));
                    JSONObject firJson = data.getJSONObject(firTitle);
                    JSONArray jsonArray = firJson.getJSONArray(secTitle);
                    if (null == jsonArray) {
                        jsonArray = new JSONArray();
                        firJson.put(secTitle, jsonArray);
                    }
                    for (int i = 0; i < citys.size(); i++) {
                        jsonArray.add(citys.getJSONObject(i));
                    }
                    this.getView().getParentView().getPageCache().put("portrait.data",  data.toString());
                    break;
                }
                case "major":
                case "bonus":
                    // major and bonus take the label name from the third cascader level, and
                    // industry from the fourth.
                    cascaderEnsureClick(input, secTitle, firTitle, secMap, "third_class", sec2Labels);
                    break;
                case "industry":
                    cascaderEnsureClick(input, secTitle, firTitle, secMap, "fourth_class", sec2Labels);
                    break;
                default:
                    break ;
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        JSONObject data = (JSONObject) formShowParameter.getCustomParam("portrait.data");
        Map<String, List<LabelBO>> map = (Map<String, List<LabelBO>>) formShowParameter.getCustomParam("sec.label.map");
        Map<String, String> sec2Fir = (Map<String, String>) formShowParameter.getCustomParam("sec2Fir");
        Map<String, Set<String>> sec2Labels = (Map<String, Set<String>>) formShowParameter.getCustomParam("sec2Labels");
        // portrait.data must be in the parent cache before initEdit runs, because initComboEdit
        // reads it from there for job_skill.
        this.getView().getParentView().getPageCache().put("portrait.data", data.toString());
        this.getPageCache().put("sec.label.map", JSON.toJSONString(map));
        this.getPageCache().put("sec2Fir", JSON.toJSONString(sec2Fir));
        this.getPageCache().put("sec2Labels", JSON.toJSONString(sec2Labels));
        initEdit(data);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String fieldName = evt.getProperty().getName();
        Consumer<ChangeData[]> consumer = VALUE_UPDATE_MAP.get(fieldName);
        if (null != consumer) {
            consumer.accept(evt.getChangeSet());
        }
    }

    /**
     * Sections whose input area has a confirm control (_yes) and a cancel control (_close).
     * registerListener attaches this plugin to both controls of every section listed here.
     */
    private static final String[] yesNos = {"job_similar", "work_address", "benchmark_school", "school_title", "school_type",
            "major", "industry", "benchmark_company", "avoid_company", "bonus", "job_skill",
            "language_skill", "ability", "quality", "project"};

    @Override
    public void registerListener(EventObject event) {
        for (String secTitle : yesNos) {
            Vector yes = (Vector) this.getView().getControl(secTitle + "_yes");
            yes.addClickListener(this);
            Vector close = (Vector) this.getView().getControl(secTitle + "_close");
            close.addClickListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String ckey = control.getKey();
        if (ckey.startsWith(KEY_PREFIX_VECTOR)) {
            deleteLabel(ckey);
        }
        // "<section>-+" is the add label. onGetControl supplies it as a clickable Label because
        // its key ends with "+".
        if (ckey.endsWith("-+")) {
            addClick(ckey);
        }
        if (ckey.endsWith("_yes")) {
            // Removes the four-character "_yes" suffix, e.g. "major_yes" becomes "major".
            String secTitle = ckey.substring(0, ckey.length() - 4);
            // The area is hidden first, so each branch below starts from the closed state. yesTwo
            // and yesLanguageSkill reopen it when validation fails.
            this.getView().setVisible(false, secTitle + "_area");
            this.getView().setVisible(true, secTitle + "-+");
            Map<String, String> sec2Fir = (Map<String, String>)JSONObject.parseObject(this.getPageCache().get("sec2Fir"), Map.class);
            String firTitle = sec2Fir.get(secTitle);
            Map<String, JSONArray> secMap = (Map) JSON.parseObject(this.getPageCache().get("sec.label.map"), Map.class);
            Map<String, JSONArray> sec2Labels = (Map<String, JSONArray>) JSONObject.parseObject(this.getPageCache().get("sec2Labels"), Map.class);

            JSONArray secArray = secMap.get(secTitle);
            // The skill, language, ability and quality sections build their label from several
            // combo fields and are handled before ensureClick. Every other section goes through
            // ensureClick.
            if (HRStringUtils.equals(secTitle, "job_skill")) {
                String confirmTip = ResManager.loadKDString("请选择技能", "PosPortraitEditPlugin_6", "tsc-tsirm-formplugin", new Object[0]);
                yesTwo(secTitle, firTitle, secMap, sec2Labels, secArray, "job_skill_name", "job_skill_skill_level", "skill_name", "skill_level", confirmTip);
                return;
            }

            if (HRStringUtils.equals(secTitle, "language_skill")) {
                yesLanguageSkill(secTitle, firTitle, secMap, sec2Labels, secArray);
                return;
            }

            if (HRStringUtils.equals(secTitle, "ability")) {
                String confirmTip = ResManager.loadKDString("请选择能力", "PosPortraitEditPlugin_8", "tsc-tsirm-formplugin", new Object[0]);
                yesTwo(secTitle, firTitle, secMap, sec2Labels, secArray, "ability_name", "ability_level", "name", "level", confirmTip);
                return;
            }

            if (HRStringUtils.equals(secTitle, "quality")) {
                String confirmTip = ResManager.loadKDString("请选择职业素养名称", "PosPortraitEditPlugin_9", "tsc-tsirm-formplugin", new Object[0]);
                yesTwo(secTitle, firTitle, secMap, sec2Labels, secArray, "quality_name", "quality_level", "name", "level", confirmTip);
                return;
            }

            // The return value of ensureClick is not used beyond leaving the method, since no code
            // follows inside this branch.
            if (ensureClick(ckey)) {
                return;
            }
        }

        if (ckey.endsWith("_close")) {
            // Removes the six-character "_close" suffix, e.g. "ability_close" becomes "ability".
            String secTitle = ckey.substring(0, ckey.length() - 6);
            this.getView().setVisible(false, secTitle + "_area");
            this.getView().setVisible(true, secTitle + "-+");
            // Cancelling discards what was typed. For the combo-based sections it also clears the
            // field tip that a failed confirm may have shown.
            if (HRStringUtils.equals(secTitle, "project")) {
                this.getModel().setValue("project_input", "");
            }
            if (HRStringUtils.equals(secTitle, "job_skill")) {
                this.getModel().setValue("job_skill_name", "");
                this.getModel().setValue("job_skill_skill_level", "");
                FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, "job_skill_name", null);
                rangeDownTip.setSuccess(true);
                this.getView().showFieldTip(rangeDownTip);
                return;
            }

            if (HRStringUtils.equals(secTitle, "language_skill")) {
                this.getModel().setValue("language_skill_name", "");
                this.getModel().setValue("language_skill_prop", "");
                this.getModel().setValue("language_skill_level", "");
                FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, "language_skill_name", null);
                rangeDownTip.setSuccess(true);
                this.getView().showFieldTip(rangeDownTip);
                return;
            }

            if (HRStringUtils.equals(secTitle, "ability")) {
                this.getModel().setValue("ability_name", "");
                this.getModel().setValue("ability_level", "");
                FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, "ability_name", null);
                rangeDownTip.setSuccess(true);
                this.getView().showFieldTip(rangeDownTip);
                return;
            }

            if (HRStringUtils.equals(secTitle, "quality")) {
                this.getModel().setValue("quality_name", "");
                this.getModel().setValue("quality_level", "");
                FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, "quality_name", null);
                rangeDownTip.setSuccess(true);
                this.getView().showFieldTip(rangeDownTip);
                return;
            }

            // Only job_similar has a text input to clear among the remaining sections.
            Set<String> inputSet = Sets.newHashSetWithExpectedSize(1);
            inputSet.add("job_similar");
            if (inputSet.contains(secTitle)) {
                this.getModel().setValue(secTitle + "_input", "");
            }
            Set<String> customSet = Sets.newHashSetWithExpectedSize(9);
            customSet.add("benchmark_school");
            customSet.add("work_address");
            customSet.add("school_title");
            customSet.add("school_type");
            customSet.add("benchmark_company");
            customSet.add("avoid_company");
            customSet.add("major");
            customSet.add("bonus");
            customSet.add("industry");
            if (customSet.contains(secTitle)) {
                CustomControl customcontrol = (CustomControl)this.getView().getControl(secTitle + "_input");
                Map<String, String> data = Maps.newHashMapWithExpectedSize(1);
                // Tells the custom control to drop its pending selection. The generated id makes
                // each message differ from the previous one, even when the flag is the same.
                data.put("getSelected", "false" + ID.genStringId());
                customcontrol.setData(data);
            }
        }
    }

    /**
     * Appends one label named name at the next index, stores the label map and redraws the
     * section. It does not touch sec2Labels, so callers record the name there themselves.
     */
    private void label(String secTitle, String firTitle, Map<String, JSONArray> secMap, JSONArray secArray, String name) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        jsonObject.put("labelCategory", firTitle + "-" + secTitle + "-" + secArray.size());
        secArray.add(jsonObject);
        this.getPageCache().put("sec.label.map", JSON.toJSONString(secMap));
        drawLabel(secTitle, firTitle, secArray);
    }

    /**
     * Opens a section's input area and hides its "+" label. The key is "<section>-+", so the last
     * two characters are removed to get the section.
     */
    private void addClick(String addKey) {
        String secTitle = addKey.substring(0, addKey.length() - 2);
        this.getView().setVisible(true, secTitle + "_area");
        this.getView().setVisible(false, addKey);
        Set<String> customSet = Sets.newHashSetWithExpectedSize(5);
        customSet.add("school_title");
        customSet.add("school_type");
        customSet.add("work_address");
        customSet.add("major");
        customSet.add("industry");
        // These sections use a custom control that must be initialised every time its area opens.
        if (customSet.contains(secTitle)) {
            CustomControl customControl = (CustomControl)this.getView().getControl(secTitle + "_input");
            posPorCustomControlUtils.init(customControl, secTitle);
        }
        // The bonus options are built from the portrait currently being edited, not from the label
        // service. Each value already filled in under the education and employment style groups
        // becomes a selectable row.
        if (HRStringUtils.equals("bonus", secTitle)) {
            CustomControl customcontrol = (CustomControl)this.getView().getControl(secTitle + "_input");
            Map<String, String> data = Maps.newHashMapWithExpectedSize(1);
            PosPortraitConvertHelper posPortraitConvertHelper = new PosPortraitConvertHelper();
            JSONArray taskList = new JSONArray(3);
            JSONObject portraitData = JSON.parseObject(this.getView().getParentView().getPageCache().get("portrait.data"));
            for (String fir : posPortraitConvertHelper.getOrderFirTitles()) {
                // These three groups are skipped, so their values never appear among the bonus
                // options.
                if (HRStringUtils.equals(fir, "positions") || HRStringUtils.equals(fir, "ability_quality") || HRStringUtils.equals(fir, "others")) {
                    continue;
                }
                JSONObject json = portraitData.getJSONObject(fir);
                List<String> secs = posPortraitConvertHelper.getOrderSecTitles().get(fir);
                for (String sec : secs) {
                    String value = json.getString(sec);
                    // Values that are empty or the literal text "null" are skipped. For example, a
                    // field serialised as "null" adds no row.
                    if (!HRStringUtils.isEmpty(value) && !HRStringUtils.equals("null", value)) {
                        List<String> names = posPortraitConvertHelper.viewConvert(sec, value);
                        Map<String, String> code2Name = posPortraitConvertHelper.getCode2Name();
                        if (names.size() > 0) {
                            doNotWorryBeHappy(names, code2Name, sec, fir, taskList);
                        }
                    }
                }
            }
            data.put("setTaskList", taskList.toString());
            customcontrol.setData(data);
        }
    }

    /**
     * Adds one three-level row per converted name. The first two levels are the display names of
     * the group and the section taken from code2Name, and the third level is the value's name.
     * With names ["x","y"], two rows share the same first and second class.
     */
    private void doNotWorryBeHappy(List<String> names, Map<String, String> code2Name, String sec, String fir, JSONArray taskList) {
        for (int i = 0; i < names.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("first_class", code2Name.get(fir));
            jsonObject.put("second_class", code2Name.get(sec));
            jsonObject.put("third_class", names.get(i));
            taskList.add(jsonObject);
        }
    }

    /**
     * Same rendering as drawLabel, but from ready-made LabelBO objects. mataKey is both the
     * panel's meta key and the section key given to DrawLabelUnits.
     */
    private void reloadLabelData(final String mataKey, final List<LabelBO> labelBOS) {
        HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(labelBOS.size());
        paramMap.put("items", DrawLabelUnits.createLabelShowPanel(
                labelBOS, KEY_LABEL_SHOW_PANEL, KEY_PREFIX_LABEL_PANEL,
                CLASS_PERSONAL_LABEL, COLOR_AI_LABEL, KEY_PREFIX_VECTOR, KEY_PREFIX_LABEL,mataKey).createControl().get("items"));
        this.getView().updateControlMetadata(mataKey, paramMap);
    }

    @Override
    public void onGetControl(OnGetControlArgs evt) {
        String conKey = evt.getKey();
        if (conKey.contains(KEY_PREFIX_VECTOR)) {
            Vector vector = new Vector();
            vector.setKey(conKey);
            vector.setView(this.getView());
            vector.addClickListener(this);
            evt.setControl(vector);
        }
        if (HRStringUtils.endsWithIgnoreCase(conKey, "+")) {
            Label tagLabel = new Label();
            tagLabel.setKey(conKey);
            tagLabel.setView(this.getView());
            tagLabel.addClickListener(this);
            evt.setControl(tagLabel);
        }
    }

    /**
     * Confirms a single-value section. Custom-control sections only request their selection and
     * return true; the selected values are then processed in the selectedData branch of
     * customEvent. Text sections add the typed value as a label unless it is already shown.
     * Returns false only when a new label was added.
     */
    private boolean ensureClick(String ensureKey) {
        String secTitle = ensureKey.substring(0, ensureKey.length() - 4);
        Map<String, String> sec2Fir = (Map<String, String>)JSONObject.parseObject(this.getPageCache().get("sec2Fir"), Map.class);
        String fir = sec2Fir.get(secTitle);
        Map<String, JSONArray> map = (Map) JSON.parseObject(this.getPageCache().get("sec.label.map"), Map.class);
        JSONArray jsonArray = map.get(secTitle);
        // Closes the area again, so ensureClick also works when it is called without the preceding
        // steps in click.
        this.getView().setVisible(false, secTitle + "_area");
        this.getView().setVisible(true, secTitle + "-+");
        Set<String> customSet = Sets.newHashSetWithExpectedSize(9);
        customSet.add("benchmark_school");
        customSet.add("work_address");
        customSet.add("school_title");
        customSet.add("school_type");
        customSet.add("benchmark_company");
        customSet.add("avoid_company");
        customSet.add("major");
        customSet.add("bonus");
        customSet.add("industry");
        if (customSet.contains(secTitle)) {
            CustomControl customcontrol = (CustomControl)this.getView().getControl(secTitle + "_input");
            Map<String, String> data = Maps.newHashMapWithExpectedSize(1);
            // A "true" flag asks the control to send its current selection. The unique suffix
            // keeps repeated confirms from sending an identical payload.
            data.put("getSelected", "true" + ID.genStringId());
            customcontrol.setData(data);
            return true;
        }
        String input = (String)this.getModel().getValue(secTitle + "_input");
        // An empty job_similar input is ignored without adding a label.
        if (HRStringUtils.equals("job_similar", secTitle) && HRStringUtils.isEmpty(input)) {
            return true;
        }
        // Duplicate check against the drawn labels by name. A repeated project name only clears
        // the project input.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (HRStringUtils.equals(jsonObject.getString("name"), input)) {
                if (HRStringUtils.equals(secTitle, "project")) {
                    this.getModel().setValue("project_input", "");
                }
                return true;
            }
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", input);
        // The new label's index is the array size before adding it, so it matches its position.
        jsonObject.put("labelCategory", fir + "-" + secTitle + "-" + jsonArray.size());
        jsonArray.add(jsonObject);
        this.getPageCache().put("sec.label.map", JSON.toJSONString(map));
        drawLabel(secTitle, fir, jsonArray);
        // job_similar and project values are wrapped as a one-element JSON array, so
        // updateDataWhenAdd appends them instead of replacing the section. For example, "abc"
        // becomes ["abc"].
        if(HRStringUtils.equals("job_similar", secTitle)) {
            JSONArray singleArray = new JSONArray(1);
            singleArray.add(input);
            input = singleArray.toJSONString();
        }
        if (HRStringUtils.equals(secTitle, "project")) {
            JSONArray projectArray = new JSONArray();
            projectArray.add(input);
            input = projectArray.toJSONString();
            this.getModel().setValue("project_input", "");
        }
        // Uses the group looked up from sec2Fir, which is the same value as fir above.
        updateDataWhenAdd(sec2Fir.get(secTitle), secTitle, input);
        Set<String> inputSet = Sets.newHashSetWithExpectedSize(1);
        inputSet.add("job_similar");
        if (inputSet.contains(secTitle)) {
            this.getModel().setValue(secTitle + "_input", "");
        }
        return false;
    }

    /**
     * @param deleteKey prefix of deleteKey is "lvector": "lvector" + firTitle + "-" + secTitle + "-" + index
     */
    private void deleteLabel(String deleteKey) {
        // The key is the delete-icon prefix followed by "group-section-index". For example,
        // "educations-major-2" splits into group "educations", section "major" and position 2.
        String keys = deleteKey.substring(KEY_PREFIX_VECTOR.length());
        String[] keyArray = keys.split("-");
        String firstTitle = keyArray[0];
        String secTitle = keyArray[1];
        String index = keyArray[2];
        int position = Integer.parseInt(index);
        Map<String, JSONArray> map = (Map) JSON.parseObject(this.getPageCache().get("sec.label.map"), Map.class);
        JSONArray sec = map.get(secTitle);
        String name = sec.getJSONObject(position).getString("name");
        // Removing by position shifts every later label down by one, which is why all labels are
        // re-indexed and redrawn below.
        sec.remove(position);
        map.put(secTitle, sec);
        this.getPageCache().put("sec.label.map", JSON.toJSONString(map));
        Map<String, JSONArray> sec2Labels = (Map<String, JSONArray>) JSONObject.parseObject(this.getPageCache().get("sec2Labels"), Map.class);
        // Drops the name from the duplicate list too, so the same value can be picked again. If
        // the section has no entry there, this step is skipped.
        if (null != sec2Labels && null != sec2Labels.get(secTitle)) {
            sec2Labels.get(secTitle).remove(name);
            this.getPageCache().put("sec2Labels", JSON.toJSONString(sec2Labels));
        }
        // Recomputes each labelCategory from the label's new position, so delete keys stay in step
        // with array indexes after the removal.
        List<LabelBO> labelBOS = Lists.newArrayListWithExpectedSize(sec.size());
        for (int i = 0; i < sec.size(); i++) {
            LabelBO labelBO = new LabelBO();
            labelBO.setName(sec.getJSONObject(i).getString("name"));
            labelBO.setLabelCategory(firstTitle + "-" + secTitle + "-" + i);
            labelBOS.add(labelBO);
        }
        reloadLabelData(secTitle, labelBOS);
        JSONObject data = JSON.parseObject(this.getView().getParentView().getPageCache().get("portrait.data"));
        JSONObject firData = data.getJSONObject(firstTitle);
        String secData = firData.getString(secTitle);
        // The portrait value is shaped by its serialised form. For an array, the element at the
        // same index is removed. For an object, it becomes an empty object. Anything else becomes
        // an empty string.
        if (secData.endsWith("]")) {
            JSONArray secArray = firData.getJSONArray(secTitle);
            secArray.remove(Integer.parseInt(index));
        } else if (secData.endsWith("}")) {
            firData.put(secTitle,  new JSONObject());
        } else {
            firData.put(secTitle,  "");
        }
        this.getView().getParentView().getPageCache().put("portrait.data", data.toString());
    }

    /**
     * Merges addValue into portrait.data under group fir and section sec. When addValue is a JSON
     * array and the section holds an array (or nothing), the items are appended. Otherwise the
     * section is replaced by the parsed object, or by the raw string if it is not an object
     * either. The parent cache is rewritten in every case.
     */
    private void updateDataWhenAdd(String fir, String sec, String addValue) {
        JSONObject data = JSON.parseObject(this.getView().getParentView().getPageCache().get("portrait.data"));
        JSONObject firJson = data.getJSONObject(fir);
        try {
            // A missing section is created as an empty array before appending. For example, adding
            // ["a"] to a section with no value yields ["a"].
            JSONArray firArray = firJson.getJSONArray(sec);
            if (null == firArray) {
                firArray = new JSONArray();
                firJson.put(sec, firArray);
            }
            JSONArray addArray = JSON.parseArray(addValue);
            for (int i = 0; i < addArray.size(); i++) {
                firArray.add(addArray.get(i));
            }
        } catch (JSONException | ClassCastException ex) {
            try {
                JSONObject jsonObj = JSON.parseObject(addValue);
                firJson.put(sec, jsonObj);
            } catch (JSONException e) {
                // Last resort: a string that is neither an array nor an object is stored
                // unchanged.
                String rawValue = addValue;
                firJson.put(sec, rawValue);
            }
        }
        this.getView().getParentView().getPageCache().put("portrait.data", data.toString());
    }

    /**
     * Keeps a range (scope object with up, down and is_unlimited) under group key1 and key key2 in
     * step with the three fields named key2 + "_up", "_down" and "_nolimit". identify tells which
     * of the three fields changed.
     */
    private void updateScopeEdit(String key1, String key2, ChangeData[] changes, String identify, String cn) {
        JSONObject data = JSON.parseObject(this.getView().getParentView().getPageCache().get("portrait.data"));
        ChangeData changeData = changes[0];
        // Ticking "no limit" stores the flag, clears both bounds and disables them. Unticking only
        // re-enables the bounds and leaves their stored values as they are.
        if (identify.contains("_nolimit")) {
            JSONObject jsonObject = data.getJSONObject(key1);
            JSONObject json = jsonObject.getJSONObject(key2);
            Boolean newValue = (Boolean) changeData.getNewValue();
            json.put("is_unlimited", newValue);
            if (newValue) {
                this.getModel().setValue(key2 + "_up", null);
                this.getModel().setValue(key2 + "_down", null);
                this.getView().setEnable(false, key2 + "_up");
                this.getView().setEnable(false, key2 + "_down");
            } else {
                this.getView().setEnable(true, key2 + "_up");
                this.getView().setEnable(true, key2 + "_down");
            }
            this.getView().getParentView().getPageCache().put("portrait.data", data.toString());
        }
        if (identify.contains("_up")) {
            // While "no limit" is ticked, a typed upper bound is cleared again and never stored.
            if ((Boolean) this.getModel().getValue(key2 + "_nolimit")) {
                this.getModel().setValue(key2 + "_up", null);
            } else {
                JSONObject jsonObject = data.getJSONObject(key1);
                JSONObject json = jsonObject.getJSONObject(key2);
                Long up = (Long) changeData.getNewValue();
                Long down = (Long) this.getModel().getValue(key2 + "_down");
                // Storing a bound also resets is_unlimited to false in the scope object.
                json.put("up", up);
                json.put("is_unlimited", Boolean.FALSE);
                this.getView().getParentView().getPageCache().put("portrait.data", data.toString());
                // Both tips are cleared when either bound is unset, the lower bound is 0, or up is strictly
                // greater than down. Otherwise a warning is shown, e.g. up 5 with down 5 or down 8
                // warns, up 9 with down 8 does not. The new upper value is stored before the
                // check, so a warned value is still kept.
                if ((up == null) || (down == null) || (down.compareTo(0L) == 0) || !((up.compareTo(down) < 0) || (up.compareTo(down) == 0))) {
                    FieldTip rangeUpTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, key2 + "_up", null);
                    rangeUpTip.setSuccess(true);
                    this.getView().showFieldTip(rangeUpTip);
                    FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, key2 + "_down", null);
                    rangeDownTip.setSuccess(true);
                    this.getView().showFieldTip(rangeDownTip);
                } else {
                    String confirmTip = ResManager.loadKDString("上限", "PosPortraitEditPlugin_4", "tsc-tsirm-formplugin", new Object[0]) +
                            ResManager.loadKDString("必须大于", "PosPortraitEditPlugin_10", "tsc-tsirm-formplugin", new Object[0]) +
                            ResManager.loadKDString("下限", "PosPortraitEditPlugin_5", "tsc-tsirm-formplugin", new Object[0]);
                    FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, key2 + "_up", confirmTip);
                    tip.setSuccess(false);
                    this.getView().showFieldTip(tip);
                }
            }
        }
        // Mirror of the upper-bound branch for the lower bound, with the warning placed on the
        // _down field.
        if (identify.contains("_down")) {
            if ((Boolean) this.getModel().getValue(key2 + "_nolimit")) {
                this.getModel().setValue(key2 + "_down", null);
            } else {
                JSONObject jsonObject = data.getJSONObject(key1);
                JSONObject json = jsonObject.getJSONObject(key2);
                Long down = (Long) changeData.getNewValue();
                json.put("down", down);
                json.put("is_unlimited", Boolean.FALSE);
                this.getView().getParentView().getPageCache().put("portrait.data", data.toString());
                Long up = (Long) this.getModel().getValue(key2 + "_up");
                // Same rule seen from the lower bound: no warning when down is unset, up is unset or 0, or when
                // up is greater than down, e.g. down 3 with up 10 passes, down 10 with up 10
                // warns.
                if ((down == null) || (up == null) || (up.compareTo(0L) == 0) || !((up.compareTo(down) < 0) || (up.compareTo(down) == 0))) {
                    FieldTip rangeUpTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, key2 + "_up", null);
                    rangeUpTip.setSuccess(true);
                    this.getView().showFieldTip(rangeUpTip);
                    FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, key2 + "_down", null);
                    rangeDownTip.setSuccess(true);
                    this.getView().showFieldTip(rangeDownTip);
                } else {
                    String confirmTip = ResManager.loadKDString("下限", "PosPortraitEditPlugin_5", "tsc-tsirm-formplugin", new Object[0]) +
                            ResManager.loadKDString("必须小于", "PosPortraitEditPlugin_0", "tsc-tsirm-formplugin", new Object[0]) +
                            ResManager.loadKDString("上限", "PosPortraitEditPlugin_4", "tsc-tsirm-formplugin", new Object[0]);
                    FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, key2 + "_down", confirmTip);
                    tip.setSuccess(false);
                    this.getView().showFieldTip(tip);
                }
            }
        }
    }

    /**
     * Stores a whole-number field into group key1. A cleared or zero value is not written, so the
     * previously stored count stays in the portrait data.
     */
    private void updateBigintEdit(String key1, String key2, ChangeData[] changes) {
        JSONObject data = JSON.parseObject(this.getView().getParentView().getPageCache().get("portrait.data"));
        ChangeData changeData = changes[0];
        Long newValue = (Long) changeData.getNewValue();
        if (null != newValue && !newValue.equals(0L)) {
            JSONObject jsonObject = data.getJSONObject(key1);
            jsonObject.put(key2, newValue);
            this.getView().getParentView().getPageCache().put("portrait.data", data.toString());
        }
    }

    /**
     * Converts a checkbox value to "Y" or "N", the form that initFieldEdit reads back. For
     * example, true is stored as "Y".
     */
    private void updateFieldEdit(String key1, String key2, ChangeData[] changes) {
        JSONObject data = JSON.parseObject(this.getView().getParentView().getPageCache().get("portrait.data"));
        ChangeData changeData = changes[0];
        String newStr = "N";
        boolean newValue = (Boolean)changeData.getNewValue();
        if (newValue) {
            newStr = "Y";
        }
        JSONObject jsonObject = data.getJSONObject(key1);
        jsonObject.put(key2, newStr);
        this.getView().getParentView().getPageCache().put("portrait.data", data.toString());
    }

    /**
     * Stores the selected combo value string, or null when the combo is cleared, under group key1.
     */
    private void updateComboEdit(String key1, String key2, ChangeData[] changes) {
        JSONObject data = JSON.parseObject(this.getView().getParentView().getPageCache().get("portrait.data"));
        ChangeData changeData = changes[0];
        String newValue = (String) changeData.getNewValue();
        JSONObject jsonObject = data.getJSONObject(key1);
        jsonObject.put(key2, newValue);
        this.getView().getParentView().getPageCache().put("portrait.data", data.toString());
    }

    /**
     * @param data 传入职位画像大的数据
     */
    private void initEdit(JSONObject data) {
        // The job category control receives the option list as setTaskList and the current
        // category as initSelected. The combo fields, checkboxes, ranges and the whole-number
        // field are then filled from their own groups.
        CustomControl customcontrol = (CustomControl)this.getView().getControl("job_category_input");
        Map<String, String> map = Maps.newHashMapWithExpectedSize(2);
        // Fixed option list used when the job category lookup fails. A successful lookup replaces
        // it.
        String taskList = "[{\n" +
                "\t\t\"first_class\": \"互联网+技术\",\n" +
                "\t\t\"second_class\": \"人工智能\",\n" +
                "\t\t\"third_class\": \"自然语言处理（NLP）\"\n" +
                "\t}, {\n" +
                "\t\t\"first_class\": \"互联网+技术\",\n" +
                "\t\t\"second_class\": \"人工智能\",\n" +
                "\t\t\"third_class\": \"f暗示法大使馆的沙发发生理（NLP）\"\n" +
                "\t},\n" +
                "\t{\n" +
                "\t\t\"first_class\": \"互联网+技术\",\n" +
                "\t\t\"second_class\": \"规划法\",\n" +
                "\t\t\"third_class\": \"欢聚一堂1\"\n" +
                "\t}, {\n" +
                "\t\t\"first_class\": \"互联网+技术\",\n" +
                "\t\t\"second_class\": \"规划法\",\n" +
                "\t\t\"third_class\": \"ad飞洒发给（NL\"\n" +
                "\t}, {\n" +
                "\t\t\"first_class\": \"技术\",\n" +
                "\t\t\"second_class\": \"人能\",\n" +
                "\t\t\"third_class\": \"自然\"\n" +
                "\t}, {\n" +
                "\t\t\"first_class\": \"技术\",\n" +
                "\t\t\"second_class\": \"人能\",\n" +
                "\t\t\"third_class\": \"言处（NLP）\"\n" +
                "\t}, {\n" +
                "\t\t\"first_class\": \"技术\",\n" +
                "\t\t\"second_class\": \"能\",\n" +
                "\t\t\"third_class\": \"自然LP）\"\n" +
                "\t}\n" +
                "]";
        try {
            // The "third_class" argument requests category options down to the third level, which
            // matches the three-level initSelected built below.
            JSONArray jsonArray = PositionLabelServiceHelper.getInstance().getLabelByPCode("job_category", "", "third_class", null, null,null);
            taskList = jsonArray.toJSONString();
        } catch (Exception ex) {
            logger.error("PosPortraitEditPlugin.initEdit.getLabelByPCode.job_category exception", ex);
        }
        map.put("setTaskList", taskList);

        JSONArray jsonArray = new JSONArray();
        JSONObject positions = data.getJSONObject("positions");
        JSONObject category = positions.getJSONObject("job_category");
        // With no stored category, initSelected is an empty array.
        if (null != category) {
            jsonArray.add(category.getString("first_class"));
            jsonArray.add(category.getString("second_class"));
            jsonArray.add(category.getString("third_class"));
        }
        map.put("initSelected", jsonArray.toString());
        customcontrol.setData(map);
        // Each combo is given its option list before the model value is set, because initComboEdit
        // only selects a stored value that is among those options.
        initComboEdit("job_level", data.getJSONObject("positions"));
        initComboEdit("position_type", data.getJSONObject("positions"));
        initComboEdit("minimum_education", data.getJSONObject("educations"));
        initComboEdit("first_education", data.getJSONObject("educations"));
        initFieldEdit("is_oversea_education", data.getJSONObject("educations"));
        initFieldEdit("is_full_time", data.getJSONObject("educations"));
        initScopeEdit("work_duration", data.getJSONObject("employments"));
        initScopeEdit("salary", data.getJSONObject("employments"));
        initBigintEdit("project_count", data.getJSONObject("employments"));
        initFieldEdit("is_oversea_employment", data.getJSONObject("employments"));
        initFieldEdit("is_management", data.getJSONObject("employments"));
        JSONObject skills = data.getJSONObject("skills");
        initComboEdit("job_skill_name", skills);
        initComboEdit("job_skill_skill_level", skills);
        initComboEdit("language_skill_name", skills);
        initComboEdit("language_skill_prop", skills);
        initComboEdit("language_skill_level", skills);
        JSONObject abilityQuality = data.getJSONObject("ability_quality");
        initComboEdit("ability_name", abilityQuality);
        initComboEdit("ability_level", abilityQuality);
        initComboEdit("quality_name", abilityQuality);
        initComboEdit("quality_level", abilityQuality);
        initScopeEdit("age", data.getJSONObject("others"));
        initComboEdit("duty_time", data.getJSONObject("others"));
        initFieldEdit("is_avoid_relatives", data.getJSONObject("others"));
    }

    /**
     * Copies the stored value into the model as a string. A missing key sets null.
     */
    private void initBigintEdit(String identify, JSONObject data) {
        String value = data.getString(identify);
        this.getModel().setValue(identify, value);
    }

    /**
     * Fills the three fields of one range from its scope object. A missing object only unticks "no
     * limit" and leaves both bounds as they are.
     */
    private void initScopeEdit(String identify, JSONObject data) {
        JSONObject json = data.getJSONObject(identify);
        if (null == json) {
            this.getModel().setValue(identify + "_nolimit", Boolean.FALSE);
            return;
        }
        String down = json.getString("down");
        String up = json.getString("up");
        String isUnlimited = json.getString("is_unlimited");
        // An unlimited range ticks "no limit", disables both bounds and does not load any stored
        // bound.
        if (HRStringUtils.equals("true", isUnlimited)) {
            this.getModel().setValue(identify + "_nolimit", Boolean.TRUE);
            this.getView().setEnable(false, identify + "_up");
            this.getView().setEnable(false, identify + "_down");
            return;
        }
        // A stored bound of "0" is treated as unset. For example, {"down":"3","up":"0"} fills only
        // the lower bound with 3.
        if (!HRStringUtils.equals("0", down)) {
            this.getModel().setValue(identify + "_down", down);
        }
        if (!HRStringUtils.equals("0", up)) {
            this.getModel().setValue(identify + "_up", up);
        }
    }

    /**
     * Only the exact value "Y" ticks the checkbox. "N", a missing key or any other text leaves it
     * unticked.
     */
    private void initFieldEdit(String identify, JSONObject data) {
        String value = data.getString(identify);
        Boolean isOpen = Boolean.TRUE;
        if (!HRStringUtils.equals("Y", value)) {
            isOpen = Boolean.FALSE;
        }
        this.getModel().setValue(identify, isOpen);
    }

    /**
     * Loads a combo's options from the label service and then selects the stored value if it is
     * one of them. The field id is mapped to the label code the service expects, e.g.
     * "job_skill_skill_level" to "job_skill_level", and ids without a mapping are used as the code
     * itself.
     */
    private void initComboEdit(final String identify, final JSONObject data) {
        ComboEdit comboEdit = (ComboEdit)this.getControl(identify);
        List<ComboItem> comboItems = Lists.newArrayListWithExpectedSize(4);
        // Fixed option list used when the service call fails.
        String taskList = "[\"兼职\", \"全职\", \"实习\"]";
        String mataKey = identify;
        if (HRStringUtils.equals(identify, "job_skill_name")) {
            mataKey = "job_skill";
        }
        if (HRStringUtils.equals(identify, "job_skill_skill_level")) {
            mataKey = "job_skill_level";
        }
        if (HRStringUtils.equals(identify, "language_skill_name")) {
            mataKey = "language_skill";
        }
        if (HRStringUtils.equals(identify, "language_skill_prop")) {
            mataKey = "language_prop";
        }
        if (HRStringUtils.equals(identify, "language_skill_level")) {
            mataKey = "language_level";
        }
        if (HRStringUtils.equals(identify, "ability_name")) {
            mataKey = "ability";
        }
        if (HRStringUtils.equals(identify, "quality_name")) {
            mataKey = "quality";
        }
        String title = null;
        String jobThirdClass = null;
        // 当且仅当是job_skill的时候是下拉列表联动的
        if (HRStringUtils.equals(mataKey, "job_skill")) {
            // For job skills, the options depend on the position's title and the third level of
            // its job category, both read from the parent cache's portrait data.
            JSONObject data1 = JSON.parseObject(this.getView().getParentView().getPageCache().get("portrait.data"));
            JSONObject pos = data1.getJSONObject("positions");
            JSONObject jsonObj = pos.getJSONObject("job_category");
            title = pos.getString("title");
            jobThirdClass = jsonObj.getString("third_class");
        }
        try {
            // Passes title and jobThirdClass, which are null for every code except job_skill.
            JSONArray jsonArray = PositionLabelServiceHelper.getInstance().getLabelByPCode(mataKey, "", "", title, null, jobThirdClass);
            taskList = jsonArray.toJSONString();
        } catch (Exception ex) {
            logger.error("PositionAPI queryTag fail {}", ex.getMessage());
        }
        // Each option's caption and value are the same string.
        JSONArray jsonArray = JSON.parseArray(taskList);
        // 记录<显示名，值>
        Map<LocaleString, String> caption2Value = Maps.newHashMapWithExpectedSize(jsonArray.size());
        for (int i = 0; i < jsonArray.size(); i++) {
            final ComboItem comboItem = new ComboItem();
            String value = jsonArray.getString(i);
            comboItem.setCaption(new LocaleString(value));
            comboItem.setValue(value);
            comboItems.add(comboItem);
            caption2Value.put(new LocaleString(value), value);
        }
        comboEdit.setComboItems(comboItems);
        String name = data.getString(identify);
        // A stored value that is not among the options clears the field to an empty string rather
        // than keeping an unknown value.
        if (name != null && !HRStringUtils.isEmpty(caption2Value.get(new LocaleString(name)))) {
            this.getModel().setValue(identify, caption2Value.get(new LocaleString(name)));
        } else {
            this.getModel().setValue(identify, "");
        }
    }

    /**
     * drawLabel to show the entity that you input
     * @param secTitle secTitle
     * @param firTitle firTitle
     * @param labelArray all labels of this firTitle and secTitle
     */
    private void drawLabel(String secTitle, String firTitle, JSONArray labelArray) {
        // Builds one LabelBO per label, with labelCategory "group-section-index" where the index
        // is the label's position. For example, the third label of major under educations gets
        // "educations-major-2".
        List<LabelBO> labelBOs = Lists.newArrayListWithExpectedSize(labelArray.size());
        for (int i = 0; i < labelArray.size(); i++) {
            LabelBO labelBO = new LabelBO();
            labelBO.setName(labelArray.getJSONObject(i).getString("name"));
            labelBO.setLabelCategory(firTitle + "-" + secTitle + "-" + i);
            labelBOs.add(labelBO);
        }
        HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(1);
        paramMap.put("items", DrawLabelUnits.createLabelShowPanel(
                labelBOs, KEY_LABEL_SHOW_PANEL, KEY_PREFIX_LABEL_PANEL,
                CLASS_PERSONAL_LABEL, COLOR_AI_LABEL, KEY_PREFIX_VECTOR, KEY_PREFIX_LABEL, secTitle).createControl().get("items"));
        // Replaces the items of the section's label panel, whose meta key is the section name.
        this.getView().updateControlMetadata(secTitle, paramMap);
    }

    /**
     * Confirms a cascader selection for major, bonus or industry. classNum selects the cascader
     * level used as the label name. New names are drawn and recorded, and the portrait data is
     * then updated in a form that depends on the section.
     */
    private void cascaderEnsureClick(String input, String secTitle, String firTitle, Map<String, JSONArray> secMap, String classNum, Map<String, JSONArray> sec2Labels) {
        JSONArray secArray = secMap.get(secTitle);
        if (HRStringUtils.isEmpty(input)) {
            return;
        }
        JSONArray labelArray = sec2Labels.get(secTitle);
        if (null == labelArray) {
            labelArray = new JSONArray(3);
        }
        Set<String> labels = Sets.newHashSetWithExpectedSize(labelArray.size());
        for (int i = 0; i < labelArray.size(); i++) {
            labels.add(labelArray.getString(i));
        }
        JSONArray selectedNames = new JSONArray();
        JSONArray selectedItems = new JSONArray();
        JSONArray inputArray = JSON.parseArray(input);
        for (int i = 0; i < inputArray.size(); i++) {
            // The chosen level's text is both the label name and the duplicate key, e.g. the
            // "fourth_class" value for industry.
            String name = inputArray.getJSONObject(i).getString(classNum);
            if (!labels.contains(name)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", name);
                jsonObject.put("labelCategory", firTitle + "-" + secTitle + "-" + secArray.size());
                secArray.add(jsonObject);
                labelArray.add(name);
                selectedNames.add(name);
                selectedItems.add(inputArray.get(i));
            }
        }
        sec2Labels.put(secTitle, labelArray);
        this.getPageCache().put("sec2Labels", JSON.toJSONString(sec2Labels));
        this.getPageCache().put("sec.label.map", JSON.toJSONString(secMap));
        drawLabel(secTitle, firTitle, secArray);
        // bonus stores only the new names, and industry stores only the new full cascader objects.
        // Other sections (major) pass the unchanged input, which still contains already-shown
        // items.
        if (HRStringUtils.equals("bonus", secTitle)) {
            input = selectedNames.toJSONString();
        }
        if (HRStringUtils.equals("industry", secTitle)) {
            input = selectedItems.toJSONString();
        }
        updateDataWhenAdd(firTitle, secTitle, input);
    }

    /**
     * Confirms a language entry from three combos: name, proficiency property and level. The name
     * is required when either of the other two is set. The entry is drawn as one label and stored
     * as a {name, prop, level} object.
     */
    private void yesLanguageSkill(String secTitle, String firTitle, Map<String, JSONArray> secMap, Map<String, JSONArray> sec2Labels, JSONArray secArray) {
        String value1 = (String) this.getModel().getValue("language_skill_name");
        String value2 = (String) this.getModel().getValue("language_skill_prop");
        String value3 = (String) this.getModel().getValue("language_skill_level");
        // With all three empty, nothing happens, and the area stays closed as click left it.
        if (HRStringUtils.isEmpty(value1) && HRStringUtils.isEmpty(value2) && HRStringUtils.isEmpty(value3)) {
            return;
        }
        // A missing name with other values set reopens the area, hides the "+" label and warns on
        // the name field.
        if (HRStringUtils.isEmpty(value1) &&
                (HRStringUtils.isNotEmpty(value2) || HRStringUtils.isNotEmpty(value3))) {
            this.getView().setVisible(true, secTitle + "_area");
            this.getView().setVisible(false, secTitle + "-+");
            String confirmTip = ResManager.loadKDString("请选择语言名称", "PosPortraitEditPlugin_7", "tsc-tsirm-formplugin", new Object[0]);
            FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, "language_skill_name", confirmTip);
            tip.setSuccess(false);
            this.getView().showFieldTip(tip);
            return;
        }
        // Clears any earlier warning on the name field before adding.
        FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, "language_skill_name", null);
        rangeDownTip.setSuccess(true);
        this.getView().showFieldTip(rangeDownTip);
        JSONArray labelArray = sec2Labels.get(secTitle);
        if (null == labelArray) {
            labelArray = new JSONArray(3);
        }
        Set<String> labels = Sets.newHashSetWithExpectedSize(labelArray.size());
        for (int i = 0; i < labelArray.size(); i++) {
            labels.add(labelArray.getString(i));
        }
        // Empty parts are left out of the label, e.g. name "A" with level "B" and no property
        // gives "A-B".
        String labelName = value1;
        if (HRStringUtils.isNotEmpty(value2)) {
            labelName = labelName + "-" + value2;
        }
        if (HRStringUtils.isNotEmpty(value3)) {
            labelName = labelName + "-" + value3;
        }
        // A duplicate entry returns before the fields are cleared, so the user's choices stay in
        // the hidden fields.
        if (labels.contains(labelName)) {
            return;
        }
        labelArray.add(labelName);
        sec2Labels.put(secTitle, labelArray);
        this.getPageCache().put("sec2Labels", JSON.toJSONString(sec2Labels));
        label(secTitle, firTitle, secMap, secArray, labelName);
        // Wrapped in a one-element array, so updateDataWhenAdd appends the entry to the section's
        // list.
        JSONObject job_skill = new JSONObject();
        job_skill.put("name", value1);
        job_skill.put("prop", value2);
        job_skill.put("level", value3);
        JSONArray job_skill_array = new JSONArray(3);
        job_skill_array.add(job_skill);
        updateDataWhenAdd(firTitle, secTitle, job_skill_array.toString());
        // The fields are cleared only after a new entry has been stored.
        this.getModel().setValue("language_skill_name", "");
        this.getModel().setValue("language_skill_prop", "");
        this.getModel().setValue("language_skill_level", "");
    }

    /**
     * Two-field version of yesLanguageSkill used for skills, abilities and qualities. id1 and id2
     * are the model fields, key1 and key2 the keys stored in the portrait object, and confirmTip
     * the warning shown when the first field is empty.
     */
    private void yesTwo(String secTitle, String firTitle, Map<String, JSONArray> secMap, Map<String, JSONArray> sec2Labels, JSONArray secArray,
                        String id1, String id2, String key1, String key2, String confirmTip) {
        String value1 = (String) this.getModel().getValue(id1);
        String value2 = (String) this.getModel().getValue(id2);
        // Both fields empty means nothing to add.
        if (HRStringUtils.isEmpty(value1) && HRStringUtils.isEmpty(value2)) {
            return;
        }
        // A level without a name is rejected: the area is reopened and a warning is shown on the
        // first field.
        if (HRStringUtils.isEmpty(value1) &&
                HRStringUtils.isNotEmpty(value2)) {
            this.getView().setVisible(true, secTitle + "_area");
            this.getView().setVisible(false, secTitle + "-+");
            FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, id1, confirmTip);
            tip.setSuccess(false);
            this.getView().showFieldTip(tip);
            return;
        }
        FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, id1, null);
        rangeDownTip.setSuccess(true);
        this.getView().showFieldTip(rangeDownTip);
        JSONArray labelArray = sec2Labels.get(secTitle);
        if (null == labelArray) {
            labelArray = new JSONArray(3);
        }
        Set<String> labels = Sets.newHashSetWithExpectedSize(labelArray.size());
        for (int i = 0; i < labelArray.size(); i++) {
            labels.add(labelArray.getString(i));
        }
        // Label text is "name-level", or just the name when the level is empty. For example, "A"
        // with "B" gives "A-B".
        String labelName = value1;
        if (HRStringUtils.isNotEmpty(value2)) {
            labelName = labelName + "-" + value2;
        }
        if (labels.contains(labelName)) {
            return;
        }
        labelArray.add(labelName);
        sec2Labels.put(secTitle, labelArray);
        this.getPageCache().put("sec2Labels", JSON.toJSONString(sec2Labels));
        label(secTitle, firTitle, secMap, secArray, labelName);
        // Stored as a one-element array of {key1: value1, key2: value2}, which updateDataWhenAdd
        // appends to the section.
        JSONObject job_skill = new JSONObject();
        job_skill.put(key1, value1);
        job_skill.put(key2, value2);
        JSONArray job_skill_array = new JSONArray(3);
        job_skill_array.add(job_skill);
        updateDataWhenAdd(firTitle, secTitle, job_skill_array.toString());
        this.getModel().setValue(id1, "");
        this.getModel().setValue(id2, "");
    }

    /**
     * Builds the initial label panel of every section found in the "sec.label.map" show parameter.
     * This runs from the show parameter, because the cache copy is written in afterCreateNewData.
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs evt) {
        FormShowParameter formShowParameter = (FormShowParameter) evt.getSource();
        Map<String, List<LabelBO>> map = (Map<String, List<LabelBO>>) formShowParameter.getCustomParam("sec.label.map");
        Iterator<Map.Entry<String, List<LabelBO>>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<LabelBO>> entry = it.next();
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(2);
            FlexPanelAp labelShowPanel = DrawLabelUnits.createLabelShowPanel(
                    entry.getValue(), PosPortraitEditPlugin.KEY_LABEL_SHOW_PANEL, PosPortraitEditPlugin.KEY_PREFIX_LABEL_PANEL,
                    PosPortraitEditPlugin.CLASS_PERSONAL_LABEL, PosPortraitEditPlugin.COLOR_AI_LABEL, PosPortraitEditPlugin.KEY_PREFIX_VECTOR, PosPortraitEditPlugin.KEY_PREFIX_LABEL, entry.getKey());
            // The item id is the section name, the same meta key that drawLabel and
            // reloadLabelData later update.
            params.put("id", entry.getKey());
            params.put("items", labelShowPanel.createControl().get("items"));
            evt.getItems().add(params);
        }
    }
}
