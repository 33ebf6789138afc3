/*
 * Edits an assignment rule whose condition is a list of keywords joined by "、", up to 10 entries
 * of at most 50 characters each. The working list lives in the page cache under key_keyword_str
 * and falls back to the model's keyword field when that entry is absent. Each entry is shown as a
 * tsirm_keyword child form inside the keywordflex panel, and closing a child removes its word.
 * Keyword changes are checked against other rules of the same position through
 * PositionRuleHelper.saveCheck. A duplicate shows a field tip, overlapping conditions open an
 * explanation form and block saving, and a successful save refreshes the parent view.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionResumeRuleHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionRuleHelper;
import kd.tsc.tsirm.common.util.FormShowUtils;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;
import kd.tsc.tsrbs.common.utils.PublishMsgUtil;

import org.springframework.util.StringUtils;

/**
 * 分配规则设置
 *
 */
public class PositionRuleEdit extends HRDataBaseEdit implements SearchEnterListener {

    /**
     * Helper held by this plugin instance; it runs the duplicate and overlap checks and lists the
     * rules of the position.
     */
    private PositionRuleHelper positionRuleHelper = new PositionRuleHelper();

    /**
     * Upper limit on one keyword's length after whitespace and "、" are stripped; longer input is
     * ignored without a message.
     */
    private static final Integer MAX_KEYWORD_LENGTH = 50;

    /**
     * Keyword count at which the search box is disabled and further additions are rejected.
     */
    private static final Integer MAX_KEYWORDLIST_SIZE = 10;

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The searchap search control is the input for new keywords; pressing Enter reaches search
        // below.
        Search search = this.getControl("searchap");
        search.addEnterListener(this);
    }

    @Override
    public void afterBindData(EventObject evt) {
        BaseShowParameter billShowParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        // The rule id comes from the show parameter's primary key; when no stored rule is found,
        // no keywords are prefilled.
        Long positionRuleId = billShowParameter.getPkId() != null ? Long.valueOf(billShowParameter.getPkId().toString()) : null;
        DynamicObject positionRule = TsrbsHelper.selectById(positionRuleId, "tsirm_positionrule");
        if (Objects.isNull(positionRule)) {
            return;
        }
        setKeyword(positionRule);
    }

    private Long getPositionId() {
        BaseShowParameter billShowParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        Map<String, Object> customParams = billShowParameter.getCustomParams();
        // Reads the owning position from the positionid custom parameter; returns null when it is
        // absent.
        return (Long) customParams.get("positionid");
    }

    private void setKeyword(DynamicObject positionRule) {
        String keyword = positionRule.getString("keyword");
        // 无关键字则直接返回
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        // Seeding the cache makes later additions and removals start from the stored keywords.
        this.getPageCache().put("key_keyword_str", keyword);
        this.getModel().setValue("keyword", keyword);
        // For example, "java、spring" splits into two entries, and each is rendered through
        // setKeywordStyle.
        List<String> keywordList = Arrays.stream(keyword.split("、")).collect(Collectors.toList());
        // Exactly ten stored keywords disable the search box, the same limit setKeyword(String)
        // applies when adding.
        if (keywordList.size() == MAX_KEYWORDLIST_SIZE) {
            this.getView().setEnable(Boolean.FALSE,"searchap");
        }
        keywordList.forEach(this::setKeywordStyle);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String propertyName = evt.getProperty().getName();
        DynamicObject data = this.getModel().getDataEntity();
        // 当关键词改变时
        if ("keyword".equals(propertyName)) {
            // The check receives the rule id, distribution mode, the full joined keyword string
            // and the position.
            BizResult bizResult = positionRuleHelper.saveCheck(data.getLong("id"),
                    data.getString("distrimode"),
                    data.getString("keyword"),
                    getPositionId());
            Integer code = bizResult.getCode();
            // Only the repeat code gives a warning here; the include and included overlaps are
            // reported only when saving.
            if (code.equals(PositionResumeRuleHelper.KEYWORD_REPEAT_CODE)) {
                // 提交失败 不让保存
                // 设置文本框状态
                String confirmTip = String.format(Locale.ROOT, ResManager.loadKDString("该分配条件已存在，请修改", "PositionRuleEdit_0", "tsc-tsirm-formplugin", new Object[0]));
                FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, "textfield", confirmTip);
                tip.setSuccess(false);
                this.getView().showFieldTip(tip);
            } else {
                // Any other code shows a successful tip with no message on the same textfield, in
                // place of an earlier warning.
                FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, "textfield", null);
                rangeDownTip.setSuccess(true);
                this.getView().showFieldTip(rangeDownTip);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        DynamicObject data = this.getModel().getDataEntity();
        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();
        if (key.equalsIgnoreCase("save")) {
            String keyword = data.getString("keyword");
            // A rule without keywords skips all checks and saves as it is.
            if (StringUtils.isEmpty(keyword)) {
                return;
            }
            // 获取关联职位
            Long position = getPositionId();
            // The position id is written into the rule before the check, so the saved rule is
            // linked to its position.
            this.getModel().setValue("positionid", position);
            String distriMode = data.getString("distrimode");
            BizResult bizResult = positionRuleHelper.saveCheck(data.getLong("id"),
                    distriMode,
                    keyword,
                    position);
            Integer code = bizResult.getCode();
            // A duplicate cancels the save without any message of its own.
            if (code.equals(PositionResumeRuleHelper.KEYWORD_REPEAT_CODE)) {
                // 提交失败 不让保存
                args.setCancel(true);
                return;
            }
            // KEYWORD_INCLUDE_CODE means an existing condition covers this one; the helper returns
            // the existing keyword string as data, which showForm puts into the message.
            if (code.equals(PositionResumeRuleHelper.KEYWORD_INCLUDE_CODE)) {
                // 提交失败 不让保存
                args.setCancel(true);
                String keywordDB = (String) bizResult.getData();
                String titleMsg = ResManager.loadKDString("已有条件已覆盖当前条件，请修改当前或已有条件后保存", "PositionRuleEdit_1", "tsc-tsirm-formplugin", new Object[0]);
                showForm(keywordDB, distriMode, titleMsg);
                return;
            }
            if (code.equals(PositionResumeRuleHelper.KEYWORD_INCLUDED_CODE)) {
                // 提交失败 不让保存
                args.setCancel(true);
                String keywordDB = (String) bizResult.getData();
                String titleMsg = ResManager.loadKDString("当前条件已覆盖已有条件，请修改当前或已有条件后保存", "PositionRuleEdit_2", "tsc-tsirm-formplugin", new Object[0]);
                showForm(keywordDB, distriMode, titleMsg);
                return;
            }
            // Once every check passes, the cached working list is dropped, so the next edit
            // reloads from the saved keyword field.
            getPageCache().remove("key_keyword_str");
            DynamicObject [] dynamicObjects = positionRuleHelper.listByPosition(position);
            // The rule takes over the enabled state of the first existing rule of the position and
            // is marked as not system preset; when that state is "1", a publish message with type
            // 2 is sent for this rule.
            if (dynamicObjects.length > 0) {
                String statusDB = dynamicObjects[0].getString("enable");
                data.set("enable", statusDB);
                data.set("issyspreset", '0');
                if (HRStringUtils.equals(statusDB, "1")) {
                    PublishMsgUtil.positionRulePublishMsg(new DynamicObject[]{(DynamicObject) data}, 2);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The list that opened this form is refreshed once the rule is saved.
        if ("save".equalsIgnoreCase(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            // 父标签页刷新
            IFormView view = this.getView().getParentView();
            view.invokeOperation("refresh");
            //通知前端插件内容改变了
            this.getView().sendFormAction(view);
        }
    }

    public void showForm(String keywordDB, String distrimode, String titleMsg) {
        // errorMsg stays empty when distrimode is neither the email nor the attachment code. A
        // stored string containing "、" holds several words, so the "contains all of" wording is
        // chosen. For example, "java、spring" in email mode gives the "subject contains all of"
        // text, while "java" alone gives the plain "contains" text.
        String errorMsg = "";
        if (HRStringUtils.equals(RsmAssignTypeEnum.EMAIL.getCode(), distrimode)) {
            if (!keywordDB.contains("、")) {
                errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("已有条件：邮件主题包含\"%s\"", "PositionRuleEdit_3", "tsc-tsirm-formplugin", new Object[0]), keywordDB);
            }
            if (keywordDB.contains("、")) {
                errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("已有条件：邮件主题同时包含\"%s\"", "PositionRuleEdit_5", "tsc-tsirm-formplugin", new Object[0]), keywordDB);
            }
        }
        if (HRStringUtils.equals(RsmAssignTypeEnum.Attachment.getCode(), distrimode)) {
            if (!keywordDB.contains("、")) {
                errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("已有条件：附件内容包含\"%s\"", "PositionRuleEdit_4", "tsc-tsirm-formplugin", new Object[0]), keywordDB);
            }
            if (keywordDB.contains("、")) {
                errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("已有条件：附件内容同时包含\"%s\"", "PositionRuleEdit_6", "tsc-tsirm-formplugin", new Object[0]), keywordDB);
            }
        }
        // The title and the formatted existing condition are shown in a standard operation-result
        // form.
        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMsg, errorMsg, false);
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        // All whitespace is removed, not only at the ends, and then every "、" is deleted so the
        // input cannot add separators; for example " java 、dev " becomes "javadev". Empty results
        // and results over 50 characters are dropped.
        String text = StringUtils.trimAllWhitespace(searchEnterEvent.getText());
        if (StringUtils.isEmpty(text)) {
            return;
        }
        String keyword = StringUtils.delete(text, "、");
        if (keyword.length() > MAX_KEYWORD_LENGTH) {
            return;
        }
        setKeyword(keyword);
    }

    private void setKeyword(String text) {
        Search search = this.getControl("searchap");
        IPageCache pageCache = this.getPageCache();
        // 从缓存条件列表增加条件
        String keyword = pageCache.get("key_keyword_str");
        if (keyword == null) {
            keyword = (String) getModel().getValue("keyword");
        }
        List<String> keywordList;
        if (StringUtils.isEmpty(keyword)) {
            keywordList = new ArrayList<>();
        } else {
            keywordList = Arrays.stream(keyword.split("、")).collect(Collectors.toList());
        }
        // 已有的条件不添加
        if (keywordList.contains(text)) {
            return;
        }
        // When the list is already full, the word is rejected but the search box is still cleared.
        if (keywordList.size() == MAX_KEYWORDLIST_SIZE) {
            search.setSearchKey("");
            return;
        }
        keywordList.add(text);
        // Reaching ten with this word disables input; for example, nine stored words plus one new
        // word give ten.
        if (keywordList.size() == MAX_KEYWORDLIST_SIZE) {
            this.getView().setEnable(Boolean.FALSE,"searchap");
        }
        // Cache, model and the displayed list are updated together, and the new word gets its own
        // child form.
        String newKeyword = Joiner.on("、").join(keywordList);
        pageCache.put("key_keyword_str", newKeyword);
        search.setSearchKey("");
        getModel().setValue("keyword", newKeyword);
        setKeywordStyle(text);

    }

    private void setKeywordStyle(String text) {
        Container flexPanel = this.getControl("keywordflex");
        // 设置自定义控件内容
        FormShowParameter showParameter = FormShowUtils.setFormShow(flexPanel, text, "tsirm_keyword");
        // 把子打开页面的一些属性隐藏,页面不用设置样式属性动态调整。
        Map<String, Object> map = new HashMap<>(16);
        map.put("gr", 0);
        map.put("sk", 0);
        this.getView().updateControlMetadata(text, map);
        // Closing a keyword's child form calls closedCallBack with action key_word, which removes
        // the returned word from the list.
        showParameter.setCloseCallBack(new CloseCallBack(this,"key_word"));
        showParameter.setCustomParam("keyword_text", text);
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("key_word".equals(actionId)){
            String returnData = (String) closedCallBackEvent.getReturnData();
            IPageCache pageCache = this.getPageCache();
            // Uses the same cache-then-model fallback as setKeyword(String); the returned word is
            // removed once, and the joined result is written back to both cache and model.
            String keyword = pageCache.get("key_keyword_str");
            if (keyword == null) {
                keyword = (String) getModel().getValue("keyword");
            }
            List<String> keywordList = Arrays.stream(keyword.split("、")).collect(Collectors.toList());
            keywordList.remove(returnData);
            // Any count below ten enables the search box again; for example, removing one of ten
            // words leaves nine.
            if (keywordList.size() < MAX_KEYWORDLIST_SIZE) {
                this.getView().setEnable(Boolean.TRUE,"searchap");
            }
            String newKeyword = Joiner.on("、").join(keywordList);
            pageCache.put("key_keyword_str", newKeyword);
            getModel().setValue("keyword", newKeyword);
        }
    }
}
