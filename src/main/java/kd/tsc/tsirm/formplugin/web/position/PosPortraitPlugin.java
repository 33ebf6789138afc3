/*
 * Drives a position portrait page: it loads a portrait JSON for one position, shows it in an
 * embedded view or edit child form, displays a completeness percentage and, when the page was not
 * opened by the portrait button, guards editing with a per-position lock. The position id, name
 * and info arrive as show parameters and are copied into the page cache. The portrait comes from
 * the AI helper on the portrait-button path, otherwise from the distributed cache or the label
 * service. Every child form is shown through setFlexShowForm, which turns the JSON into label
 * maps, and getRate scores the same JSON. Edit must come before save: edit takes the lock and sets
 * a page-cache flag, save or page release frees it, and both write the portrait and a view/edit
 * status into the distributed cache under keys built from the position id.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.position.service.PosPortraitConvertHelper;
import kd.tsc.tsirm.business.domain.position.service.PosPortraitHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionLabelServiceHelper;
import kd.tsc.tsirm.business.domain.position.service.enums.PosPortraitOperateEnum;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;
import kd.tsc.tsrbd.business.domain.label.service.LabelBO;

/**
 * @desc 职位画像绘制模板插件
 **/
public class PosPortraitPlugin extends HRDynamicFormBasePlugin implements ClickListener {
    /**
     * Used only for the error logs written when helper or service calls throw.
     */
    private static final Log logger = LogFactory.getLog(PosPortraitPlugin.class);
    /**
     * Distributed, session-independent cache shared by all users. Entries are keyed by position
     * id, such as "portrait_id_" plus the id, so every page open on the same position reads and
     * overwrites the same portrait and status.
     */
    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    /**
     * Helper used for the AI portrait request and for the portrait status check that decides
     * whether to show reset and push saved labels.
     */
    private PosPortraitHelper posPortraitHelper = new PosPortraitHelper();

    /***控件标示***/
    /**
     * 编辑按钮
     */
    private static final String BTN_EDIT = "btnedit";

    /**
     * 保存
     */
    private static final String BTN_SAVE = "btnsave";

    /**
     * 重置
     */
    private static final String BTN_RESET = "btnreset";

    /**
     * 模板编辑态
     */
    private static final String MATA_TSIRM_POSPORTRAITEDIT = "tsirm_posportraitedit";

    /**
     * 模板展示态
     */
    private static final String MATA_TSIRM_POSPORTRAITVIEW = "tsirm_posportraitview";

    /**
     * flex控件
     */
    private static final String FLEX_POSPORTRAITFLEX = "posportraitflex";

    /**
     * 职位名称
     */
    private static final String MATA_POSNAME = "posname";

    /**
     * posId
     */
    private static final String POS_ID = "posId";

    /**
     * 职位名称
     */
    private static final String POS_NAME = "posName";

    /**
     * 职位信息json
     */
    private static final String POS_INFO = "positionInfo";

    /**
     * Each plugin instance fills its own map in the instance initializer, so a click runs on the
     * instance of the view that was clicked.
     */
    private final Map<String,Consumer> CLICK_EVENT_MAP = new HashMap<>(16);

    {
        // Keys are the control keys that registerListener attaches this plugin to. A new button
        // needs both an entry here and a listener there, or its clicks never reach the map.
        CLICK_EVENT_MAP.put(BTN_EDIT,
                evt -> editClick());
        CLICK_EVENT_MAP.put(BTN_SAVE,
                evt -> saveClick());
        CLICK_EVENT_MAP.put(BTN_RESET,
                evt -> resetClick());
    }

    /**
     * Without these registrations, click would never fire for the three labels.
     */
    @Override
    public void registerListener(EventObject evt) {
        Label editLabel = this.getView().getControl(BTN_EDIT);
        editLabel.addClickListener(this);
        Label saveLabel = this.getView().getControl(BTN_SAVE);
        saveLabel.addClickListener(this);
        Label resetLabel = this.getView().getControl(BTN_RESET);
        resetLabel.addClickListener(this);
    }

    /**
     * Dispatches by the clicked control's key; keys with no entry in the map are ignored.
     */
    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        // Raw Consumer, so the event is passed untyped and the handlers do not read it.
        Consumer consumer = CLICK_EVENT_MAP.get(control.getKey());
        if(null == consumer){
            return;
        }
        consumer.accept(evt);
    }

    /**
     * Runs when the page closes. The lock is released only if editClick set the flag and saveClick
     * has not reset it to "false", so an unsaved edit does not leave the position locked.
     */
    @Override
    public void pageRelease(EventObject evt) {
        // 释放未保存的编辑所持有的锁
        if (HRStringUtils.equals("true", getView().getPageCache().get(BTN_EDIT))) {
            // Read from the show parameters rather than the page cache, because the mutex API
            // takes a Long id.
            Long posId = (Long) getView().getFormShowParameter().getCustomParam(POS_ID);
            TscMutexHelper.releaseMutex("tsirm_posportrait", posId, "donothing");
        }
    }

    /**
     * Builds the initial view state: it hides save, stores the parameters, marks the status as
     * view, chooses the portrait JSON, shows the rate and renders the view form.
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        //隐藏保存
        this.getView().setVisible(Boolean.FALSE, BTN_SAVE);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Long posId = (Long) formShowParameter.getCustomParam(POS_ID);
        String posName = (String) formShowParameter.getCustomParam(POS_NAME);
        String posInfo = (String) formShowParameter.getCustomParam(POS_INFO);
        Boolean isClickedPortraitBtn = (Boolean) formShowParameter.getCustomParam("isClickedPortraitBtn");
        // The page cache holds strings only, so the id is stored as text. confirmCallBack later
        // reads these three values back and parses the id with Long.parseLong.
        this.getView().getPageCache().put(POS_ID, posId.toString());
        this.getView().getPageCache().put(POS_NAME, posName);
        this.getView().getPageCache().put(POS_INFO, posInfo);

        //刚进入画像界面为展示态
        CACHE.put("portrait_status_" + posId, "view", Integer.MAX_VALUE, TimeUnit.DAYS);

        // 画像名称
        Label posNameLabel = this.getView().getControl(MATA_POSNAME);
        // The title is the position name followed by the localized portrait suffix.
        posNameLabel.setText(posName + ResManager.loadKDString("职位画像", "PosPortraitPlugin_1", "tsc-tsirm-formplugin"));
        // 默认画像示例数据
        String porInfo = """
                {
                    "positions": {
                        "title": "Java初级开发工程师",
                        "job_category": {
                          "first_class": "互联网+技术",
                          "second_class": "后端开发",
                          "third_class": "Java"
                        },
                        "job_level": "高级",
                        "job_similar": [
                          "java开发工程师",
                          "java软件工程师",
                          "java后端开发工程师"
                        ],
                        "work_address": [
                          {
                            "country": "中国",
                            "city": "深圳市"
                          },
                          {
                            "country": "中国",
                            "city": "北京市"
                          }
                        ],
                        "position_type": "实习任职"
                      },
                      "educations": {
                        "school_title": [
                          "985",
                          "211"
                        ],
                        "school_type": [
                          "综合",
                          "工科"
                        ],
                        "is_oversea_education": "Y",
                        "benchmark_school": [
                          "清华大学",
                          "武汉大学"
                        ],
                        "minimum_education": "硕士",
                        "first_education": "本科",
                        "major": [
                          {
                            "first_class": "理学",
                            "second_class": "数学",
                            "third_class": "数学与应用数学"
                          },
                          {
                            "first_class": "工学",
                            "second_class": "计算机",
                            "third_class": "计算机科学与技术"
                          }
                        ],
                        "is_full_time": "Y"
                      },"employments": {
                        "salary": {
                          "down": "0",
                          "up": "0"
                        },
                        "benchmark_company": [
                          "示例集团"
                        ],
                        "work_duration": {
                          "down": 0,
                          "up": 0
                        },
                        "industry": [
                          {
                            "first_class": "信息传输、软件和信息技术服务业",
                            "fourth_class": "互联网其他信息服务",
                            "second_class": "互联网和相关服务",
                            "third_class": "互联网信息服务 "
                          }
                        ],
                        "is_management": "Y",
                        "is_oversea_employment": "Y",
                        "project": [
                          "HR项目"
                        ],
                        "project_count": 2
                      },
                      "skills": {
                        "job_skill": [
                          {
                            "skill_name": "oracle",
                            "skill_level": "熟练"
                          }
                        ],
                        "language_skill": [
                          {
                            "name": "英语",
                            "prop": "读写",
                            "level": "精通"
                          }
                        ],
                        "certificate": null,
                        "domain": null
                      },
                      "ability_quality": {
                        "ability": [
                          {
                            "name": "领导力",
                            "level": "卓越"
                          }
                        ],
                        "quality": [
                          {
                            "name": "工作态度",
                            "level": "良好"
                          }
                        ]
                      },
                      "others": {
                        "duty_time": "一个月内",
                        "age": {
                          "down": 20,
                          "up": 25
                        },
                        "bonus": [
                          "有高并发并行计算技术实践经验者优先"
                        ],
                        "is_avoid_relatives": "N",
                        "avoid_company": [
                          "北京用友审计软件有限公司"
                        ]
                      }
                  }""";
        //只有点击画像按钮,才请求AI获取画像
        if (isClickedPortraitBtn) {
            // On the portrait-button path the sample JSON above is replaced by the AI result. It
            // stays in use only when this call throws, because the exception is logged and
            // otherwise swallowed.
            try {
                BizResult<String> bizResult = posPortraitHelper.operate(posId, posInfo, PosPortraitOperateEnum.POS_PORTRAIT_BTN);
                porInfo = bizResult.getData();
            } catch (Exception ex) {
                logger.error("PosPortraitPlugin.afterCreateNewData.operate() exception", ex);
            }
        }

        //不是点击画像按钮进入时,优先从缓存中取已保存的画像JSON
        if(!isClickedPortraitBtn){
            // Cache first: a portrait saved earlier under this position's key wins over
            // regenerating one from the position info.
            porInfo = (String) CACHE.get("portrait_id_" + posId);
            if(HRStringUtils.isEmpty(porInfo)){
                // On a cache miss the portrait is generated from the position info and cached. A
                // null result leaves porInfo empty, and setFlexShowForm then renders an empty
                // object.
                JSONObject jsonObject = PositionLabelServiceHelper.getInstance().getLabelByPositionInfo(posInfo);
                if(null != jsonObject){
                    porInfo = jsonObject.toJSONString();
                    // Written without an explicit timeout, unlike the other cache writes in this
                    // class, which pass Integer.MAX_VALUE days.
                    CACHE.put("portrait_id_" + posId, porInfo);
                }
            }
        }
        //设置完整度
        if (HRStringUtils.isNotEmpty(porInfo)) {
            //保留两位小数
            double rate = this.getRate(porInfo);
            //设置完整度
            Label rateLabel = this.getView().getControl("rate");
            // The rate is already rounded to two decimals, so the label reads like "48.39%".
            rateLabel.setText(rate + "%");
        }
        //设置flex画像展示状态
        setFlexShowForm(posName, MATA_TSIRM_POSPORTRAITVIEW, porInfo);
    }

    /**
     * Only the reset confirmation with a Yes answer acts here. The mutex warning in editClick uses
     * an empty callback id, so it falls through.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (HRStringUtils.equals(callBackId, BTN_RESET)) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (result == MessageBoxResult.Yes) {
                // Values come from the page cache filled in afterCreateNewData, since the
                // confirmation callback arrives in a later request.
                String posId = this.getView().getPageCache().get(POS_ID);
                String posInfo = this.getView().getPageCache().get(POS_INFO);
                String posName = this.getView().getPageCache().get(POS_NAME);
                try{
                    // Reset regenerates the portrait from the position info and ignores the cached
                    // portrait.
                    JSONObject jsonObject = PositionLabelServiceHelper.getInstance().getLabelByPositionInfo(posInfo);
                    String sour = jsonObject.toJSONString();
                    //重置时,缓存数据是旧的数据,所以需要保存到页面缓存中方便提交时使用
                    getPageCache().put("portrait.data",sour);
                    // Stays in edit mode after reset, so the user must still press save to commit.
                    setFlexShowForm(posName, MATA_TSIRM_POSPORTRAITEDIT, sour);
                    //设置完整度
                    if (HRStringUtils.isNotEmpty(sour)) {
                        //保留两位小数
                        double rate = this.getRate(sour);
                        //设置完整度
                        Label rateLabel = this.getView().getControl("rate");
                        rateLabel.setText(rate + "%");
                    }
                    // The regenerated labels are sent to the AI service immediately with the
                    // position info, before any save. Any failure in this block is only logged,
                    // which leaves the view as far as it got.
                    PositionLabelServiceHelper.getInstance().savePositionLabelToAi(Long.parseLong(posId), posInfo, false);
                }catch (Exception ex){
                    logger.error("PosPortraitPlugin.confirmCallBack() exception", ex);
                }
            }
        }
    }

    /**
     * 设置画像flex容器页面
     * @param positionName 职位名称
     * @param formId 页面标识
     * @param sour 画像json
     */
    private void setFlexShowForm(String positionName, String formId, String sour) {
        // An empty portrait becomes "{}", so parsing below yields an empty object and every
        // second-level entry is skipped.
        if(HRStringUtils.isEmpty(sour)){
            sour = (new JSONObject()).toJSONString();
        }
        // The child form opens inside the flex container on this page, replacing whatever portrait
        // form was shown there.
        FormShowParameter showParameter = new FormShowParameter();
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setTargetKey(FLEX_POSPORTRAITFLEX);
        showParameter.setFormId(formId);
        // 封装数据
        Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(3);
        //职位名称
        paramMap.put("positionid", positionName);
        // 动态数据
        JSONObject data = JSON.parseObject(sour);
        // The child form receives the parsed JSON object together with the label maps derived from
        // it.
        paramMap.put("portrait.data", data);
        //一级标签
        Map<String, List<LabelBO>> firMap = Maps.newHashMapWithExpectedSize(3);
        //二级标签
        Map<String, List<LabelBO>> secMap = Maps.newHashMapWithExpectedSize(3);
        //二级分类和对应得标签
        Map<String, Set<String>> sec2Labels = Maps.newHashMapWithExpectedSize(3);
        //二级对一级的映射
        Map<String, String> sec2Fir = Maps.newHashMapWithExpectedSize(3);

        //获取一级分类
        PosPortraitConvertHelper posPortraitConvertHelper = new PosPortraitConvertHelper();
        // Walks the first-level titles in the helper's fixed order, not the order of keys in the
        // JSON, so label order is stable across sources.
        for(String fir : posPortraitConvertHelper.getOrderFirTitles()){
            //一级标签
            List<LabelBO> firValues = Lists.newArrayListWithExpectedSize(3);
            //具体的第一级title的json
            JSONObject json = data.getJSONObject(fir);
            //根据一级分类获取到下属的二级分类
            for(String sec : posPortraitConvertHelper.getOrderSecTitles().get(fir)){
                // The second-to-first mapping is recorded for every known second-level title, even
                // when the JSON lacks the whole first-level section.
                sec2Fir.put(sec, fir);
                List<LabelBO> secValues = Lists.newArrayListWithExpectedSize(3);
                // When the first-level section is missing, no secMap entry is written for its
                // children, and firMap still gets an empty list.
                if(null == json){
                    continue;
                }
                //获取二级分类的json,可能是json数组，也可能是json对象
                String value = json.getString(sec);
                // An absent value and a literal "null" string are treated the same and give an
                // empty label list for that second-level title.
                if(HRStringUtils.isEmpty(value) || HRStringUtils.equals("null", value)){
                    secMap.put(sec, new ArrayList<>());
                    continue;
                }

                //获取转换后的二级标签值数组
                List<String> names = posPortraitConvertHelper.viewConvert(sec, value);
                //处理数组
                if(names.size() > 0){
                    // secValues and firValues are filled in place, so the first-level list gathers
                    // the labels of all its second-level children.
                    Set<String> labels = beGoodView(names, secValues, firValues, sec, fir);
                    secMap.put(sec, secValues);
                    sec2Labels.put(sec, labels);
                }else{
                    // A value that converts to no names still gets an empty list, so the child
                    // form sees the key.
                    secMap.put(sec, new ArrayList<>());
                }
            }
            firMap.put(fir, firValues);
        }

        // The four maps give the child form labels by first level, labels by second level, each
        // second level's parent, and the set of label names per second level.
        paramMap.put("fir.label.map", firMap);
        paramMap.put("sec.label.map", secMap);
        paramMap.put("sec2Fir", sec2Fir);
        paramMap.put("sec2Labels", sec2Labels);
        // Replaces the custom parameters wholesale with the map built above.
        showParameter.setCustomParams(paramMap);
        // 显示
        Optional.ofNullable(openStyle).ifPresent((style) -> {
            // InContainer makes the form render inside the target key set above.
            style.setShowType(ShowType.InContainer);
        });
        this.getView().showForm(showParameter);
    }

    /**
     * 处理成好看的标签
     *
     * @param names 标签名称
     * @param secValues 二级标签
     * @param firValues 一级标签
     * @param sec 二级分类
     * @param fir 一级分类
     * @return 有效的标签名称
     */
    private Set<String> beGoodView(List<String> names, List<LabelBO> secValues, List<LabelBO> firValues, String sec, String fir) {
        // Builds one LabelBO per usable name, adding the same object to both the second-level and
        // the first-level list, and returns the distinct names.
        Set<String> labels = Sets.newHashSetWithExpectedSize(3);
        for (int i = 0; i < names.size(); i++) {
            LabelBO labelBO = new LabelBO();
            // Empty and "null" names are dropped before any list is touched.
            if (HRStringUtils.isEmpty(names.get(i)) || HRStringUtils.equals("null", names.get(i))) {
                continue;
            }
            labelBO.setName(names.get(i));
            // The index is the position in names, counting skipped entries. For example, names
            // ["a", "", "b"] under fir "educations" and sec "major" give categories
            // "educations-major-0" and "educations-major-2".
            labelBO.setLabelCategory(fir + "-" + sec + "-" + i);
            secValues.add(labelBO);
            firValues.add(labelBO);
            // Being a set, duplicate names appear once here but still as separate LabelBO entries
            // in both lists.
            labels.add(names.get(i));
        }
        return labels;
    }

    /**
     * 获取完整度
     * 如果控件有值则+1
     * @param jsonStr 画像json
     * @return 完整度百分比
     */
    private double getRate(String jsonStr) {
        //控件为是否的
        Set isSet = Sets.newHashSetWithExpectedSize(5);
        // Yes/no fields score only when their value is exactly "Y".
        isSet.add("is_oversea_education");
        isSet.add("is_oversea_employment");
        isSet.add("is_full_time");
        isSet.add("is_management");
        isSet.add("is_avoid_relatives");
        //控件为有上下限的
        Set noLimitSet = Sets.newHashSetWithExpectedSize(3);
        // Range fields score only when they are unlimited or a bound is non-empty and not "0".
        noLimitSet.add("work_duration");
        noLimitSet.add("salary");
        noLimitSet.add("age");
        JSONObject data = JSON.parseObject(jsonStr);
        // Every top-level value is read as a JSON object, and each of its keys is one scored
        // field.
        Set<String> keys = data.keySet();
        // Scoring starts at 1 out of a fixed 31. For example, 14 scored fields give hasValue 15,
        // and 15 / 31 * 100 = 48.387..., which rounds to 48.39.
        double hasValue = 1.0;
        double allCount = 31.0;
        for (String fir : keys) {
            JSONObject firJson = data.getJSONObject(fir);
            Set<String> set = firJson.keySet();
            for (String sec : set) {
                //title、certificate、domain不计算完整度
                if (HRStringUtils.equals(sec, "title") || HRStringUtils.equals(sec, "certificate")
                        || HRStringUtils.equals(sec, "domain")) {
                    // These three keys are neither scored nor excluded from the fixed denominator.
                    continue;
                }
                String value = firJson.getString(sec);
                if (HRStringUtils.isEmpty(value) || HRStringUtils.equals("null", value)) {
                    // Empty or "null" fields add nothing.
                    continue;
                }
                // Shape is detected by trial parsing: array first, then object, then plain text.
                // The catch blocks rely on JSONException for input that is not of the tried shape.
                try {
                    //json数组
                    JSONArray jsonArray = JSON.parseArray(value);
                    // A non-empty array scores one. An empty array scores nothing and does not
                    // fall through to the object or text checks.
                    if (null != jsonArray && jsonArray.size() > 0) {
                        hasValue += 1.0;
                    }
                } catch (JSONException ex) {
                    try {
                        //json对象
                        JSONObject secJsonObj = JSON.parseObject(value);
                        //职位类别第三级不为空才计算
                        if (HRStringUtils.equals(sec, "job_category")) {
                            // A job category scores only with a non-empty third level. With only
                            // first and second levels it adds nothing.
                            if (HRStringUtils.isNotEmpty(secJsonObj.getString("third_class"))) {
                                hasValue += 1.0;
                            }
                            continue;
                        }
                        //不限或上下限有非0值才计算
                        if (noLimitSet.contains(sec)) {
                            String unlimit = secJsonObj.getString("is_unlimited");
                            String up = secJsonObj.getString("up");
                            String down = secJsonObj.getString("down");
                            // Skips when not unlimited and both bounds are empty or "0". The
                            // sample salary {down "0", up "0"} scores nothing, while age {down 20,
                            // up 25} scores one.
                            if (!HRStringUtils.equals("true", unlimit)
                                    && (!HRStringUtils.isNotEmpty(up) || HRStringUtils.equals("0", up))
                                    && (!HRStringUtils.isNotEmpty(down) || HRStringUtils.equals("0", down))) {
                                continue;
                            }
                            hasValue += 1.0;
                            continue;
                        }
                        // Any other object scores one when it has at least one key.
                        if (null != secJsonObj && secJsonObj.keySet().size() > 0) {
                            hasValue += 1.0;
                        }
                    } catch (JSONException jsonException) {
                        //普通文本,是否控件为Y才计算
                        if (isSet.contains(sec)) {
                            // For the sample, is_full_time "Y" scores one and is_avoid_relatives
                            // "N" scores nothing.
                            if (HRStringUtils.equals(value, "Y")) {
                                hasValue += 1.0;
                            }
                            continue;
                        }
                        // Any other plain text that survived the empty check scores one.
                        hasValue += 1.0;
                    }
                }
            }
        }
        double rate = 0.0;
        BigDecimal rateDecimal = BigDecimal.valueOf(hasValue / allCount * 100.0);
        // HALF_UP at two decimals, so a ratio of 0.483870... becomes 48.39.
        rate = rateDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
        return rate;
    }

    /**
     * Only asks for confirmation. The regeneration itself runs in confirmCallBack under the
     * callback id equal to the reset button key.
     */
    private void resetClick() {
        ConfirmCallBackListener listener = new ConfirmCallBackListener(BTN_RESET, this);
        this.getView().showConfirm(ResManager.loadKDString("将根据招聘职位信息重新生成职位画像，是否继续操作？", "PosPortraitPlugin_0",
                "tsc-tsirm-formplugin"), MessageBoxOptions.OKCancel, listener);
    }

    /**
     * Commits the edit: it frees the lock, restores the view buttons, stores the portrait and
     * pushes it to the AI service when a portrait exists, then shows the view form.
     */
    private void saveClick() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Long posId = (Long) formShowParameter.getCustomParam(POS_ID);
        String posName = (String) formShowParameter.getCustomParam(POS_NAME);
        Boolean isClickedPortraitBtn = (Boolean) formShowParameter.getCustomParam("isClickedPortraitBtn");
        // The lock is taken only on the non-portrait-button path, so it is released only on that
        // path. Setting the flag to "false" stops pageRelease from releasing it again.
        if (!isClickedPortraitBtn) {
            TscMutexHelper.releaseMutex("tsirm_posportrait", posId, "donothing");
            getView().getPageCache().put(BTN_EDIT, "false");
        }
        //编辑按钮显示
        getView().setVisible(Boolean.TRUE, BTN_EDIT);
        //重置按钮隐藏
        this.getView().setVisible(Boolean.FALSE, BTN_RESET);
        //保存按钮隐藏
        getView().setVisible(Boolean.FALSE, BTN_SAVE);
        //标记为展示
        CACHE.put("portrait_status_" + posId, "view", Integer.MAX_VALUE, TimeUnit.DAYS);

        //备份当前变化的画像
        String data = getPageCache().get("portrait.data");
        //刷新完整度
        if (HRStringUtils.isNotEmpty(data)) {
            //保留两位小数
            double rate = this.getRate(data);
            //设置完整度
            Label rateLabel = this.getView().getControl("rate");
            rateLabel.setText(rate + "%");
        }
        // Overwrites the shared cached portrait that afterCreateNewData and editClick read for
        // this position.
        CACHE.put("portrait_id_" + posId, data, Integer.MAX_VALUE, TimeUnit.DAYS);
        try{
            BizResult result = posPortraitHelper.getPortraitStatus(posId);
            // Labels are pushed to the AI service only when the status call reports an existing
            // portrait. A failed status call is logged and skips the push, but the cache write
            // above has already happened.
            if(result != null && result.getCode().equals(PosPortraitHelper.CODE_HAVE_PORTRAIT)){
                PositionLabelServiceHelper.getInstance().savePositionLabelToAi(posId, data, false);
            }
        }catch (Exception ex){
            logger.error("PosPortraitPlugin.saveClick() exception", ex);
        }
        //切换画像展示态
        setFlexShowForm(posName, MATA_TSIRM_POSPORTRAITVIEW, data);
    }

    /**
     * Switches to edit mode, first taking the per-position lock unless the page was opened by the
     * portrait button.
     */
    private void editClick() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Long posId = (Long) formShowParameter.getCustomParam(POS_ID);
        String posName = (String) formShowParameter.getCustomParam(POS_NAME);
        //是否通过点击画像按钮进入
        Boolean isClickedPortraitBtn = (Boolean) formShowParameter.getCustomParam("isClickedPortraitBtn");
        //不是点击画像按钮进入时,需判断互斥
        if (!isClickedPortraitBtn) {
            List<Long> posIds = Lists.newArrayListWithExpectedSize(1);
            posIds.add(posId);
            // Any lock record returned for this position blocks editing and names the first
            // record's user in the message.
            DynamicObject[] mutexDts = TscMutexHelper.checkHasMutex("tsirm_posportrait", posIds, "donothing");
            if ((mutexDts != null) && (mutexDts.length > 0)) {
                String name = mutexDts[0].getString("user.name");
                // The empty callback id makes confirmCallBack ignore the closing of this message.
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("", this);
                String tip = String.format(Locale.ROOT, ResManager.loadKDString("%s 正在PC端编辑该记录，请稍后再试或联系系统管理员",
                        "PosPortraitPlugin_2", "tsc-tsirm-formplugin"), name);
                getView().showConfirm(tip, MessageBoxOptions.None, confirmCallBackListener);
                return;
            }
            //上锁
            TscMutexHelper.requireMutex("tsirm_posportrait", posId, "donothing", new StringBuilder());
            // Marks the lock as this page's, so pageRelease frees it when the page goes unsaved.
            getView().getPageCache().put(BTN_EDIT, "true");
        }
        //点击编辑按钮后,从缓存中取最新画像数据
        String porInfo = (String) CACHE.get("portrait_id_" + posId);
        //切换画像编辑态
        setFlexShowForm(posName, MATA_TSIRM_POSPORTRAITEDIT, porInfo);
        //编辑按钮隐藏
        getView().setVisible(Boolean.FALSE, BTN_EDIT);
        //重置按钮存在与否的判断
        BizResult result = null;
        // A failing status call is logged and leaves result null, which hides reset below.
        try {
            result = posPortraitHelper.getPortraitStatus(posId);
        } catch (Exception exception) {
            logger.error("PosPortraitPlugin.editClick.getPortraitStatus() exception");
        }
        //当有画像时,显示重置按钮
        if (result != null && result.getCode().equals(PosPortraitHelper.CODE_HAVE_PORTRAIT)) {
            // Reset is offered only when a portrait already exists, matching the condition
            // saveClick uses before pushing labels.
            getView().setVisible(Boolean.TRUE, BTN_RESET);
        } else {
            getView().setVisible(Boolean.FALSE, BTN_RESET);
        }
        //保存按钮显示
        this.getView().setVisible(Boolean.TRUE, BTN_SAVE);
        //标记为编辑
        CACHE.put("portrait_status_" + posId, "edit", Integer.MAX_VALUE, TimeUnit.DAYS);
    }
}
