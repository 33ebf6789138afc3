/*
 * Serves the advert publish page, the channel pages it hosts and the advert detail page. Position
 * data enters the publish page through loadForPublish, called directly or, in loadForApproval,
 * with the position of an approval bill. getAddAndDelData turns a channel selection into added and
 * removed ids; addAndDelChannelFlex then closes pages and builds new page parameters, which
 * goForChannelFlex opens. The publish page cache maps each channel id to its page id, and the
 * chosen channels live in the selectpubchannel entries, so the two must change together.
 * Property-change handlers rebuild the display texts, and validateOperator checks the publish page
 * and every channel page.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.advert.service.state.ChannelDetailViewState;
import kd.tsc.tsirm.business.domain.advert.service.state.PageAdvertContext;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 发布广告页面（tsirm_advertpublish）、其中各渠道页面与广告详情页面的处理：载入数据、增删发布渠道、显示文本、
 * 选择基础资料的范围与操作前的校验。
 */
public class AdvertPublishHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * 渠道页面的表单
     */
    private static final String CHANNEL_PAGE = "tsirm_channeladvertflex";

    /**
     * 发布页面缓存中渠道页面 id 的键前缀，后接渠道 id
     */
    private static final String CHANNEL_PAGE_CACHE = "cache_channel_page_id_";

    /**
     * 发布页面缓存中审批单的键
     */
    private static final String APPROVAL_CACHE = "advertApprovalCacheId";

    /**
     * Multi-valued field holding the chosen publish channels; each entry keeps its channel in
     * fbasedataid.
     */
    private static final String SELECT_CHANNEL = "selectpubchannel";

    /**
     * 发布页面从职位带出的招聘要求
     */
    private static final String[] POSITION_FIELDS = {"recruitnum", "isrecnumlimit", "education", "isedulimit",
        "workexpdown", "workexpup", "isworkexplimit"};

    private AdvertPublishHelper() {
    }

    /**
     * 为职位发布广告：广告取职位、职位名称、职位的创建组织（业务组织）与招聘要求，并显示招聘要求的文本。
     */
    public static void loadForPublish(IFormView view, DynamicObject position) {
        IDataModel model = view.getModel();
        model.setValue("position", position.getPkValue());
        model.setValue("fullname", position.getString("name"));
        model.setValue("advertbuorg", position.getLong("createorg"));
        // Each requirement is copied under the same field name, so the position and the advert
        // must keep matching field names.
        for (String field : POSITION_FIELDS) {
            model.setValue(field, position.get(field));
        }
        // The display texts are set after the raw values because they read those values back from
        // the model.
        setRecruitNumShow(view);
        setEducationShow(view);
        setWorkExpShow(view);
    }

    /**
     * 审批单中的发布页面：记下审批单（页面缓存 advertApprovalCacheId，渠道页面由此取快照），按审批单的职位载入，
     * 并打开审批单各广告的渠道页面。
     */
    public static void loadForApproval(IFormView view) {
        // The parent view is taken as the approval bill page, so this applies only when the
        // publish page is embedded in a bill.
        DynamicObject approval = view.getParentView().getModel().getDataEntity(true);
        IntrecoPageHelper.putPageCache(APPROVAL_CACHE, approval, view.getPageCache());
        loadForPublish(view, approval.getDynamicObject("position"));
        // distinct keeps one page per channel even when several entries share it, e.g. channels 5,
        // 5, 9 open two pages.
        List<Long> channelIds = approval.getDynamicObjectCollection("entryentity").stream()
                .map(entry -> entry.getLong("advertid.channel")).distinct().collect(Collectors.toList());
        // Nothing is removed: the page starts empty, so every channel on the bill counts as added.
        Pair<List<Long>, List<Long>> channels = Pair.of(channelIds, Collections.emptyList());
        // advertchannelflex is the container that hosts the channel pages.
        goForChannelFlex(view, addAndDelChannelFlex(view.getControl("advertchannelflex"), channels, view));
    }

    /**
     * 页面已选的发布渠道 id。
     */
    public static List<Long> getSelectChannelsByPage(IFormView view) {
        // Each channel id comes from the entry's fbasedataid_id, in entry order.
        return view.getModel().getDataEntity(true).getDynamicObjectCollection(SELECT_CHANNEL).stream()
                .map(entry -> entry.getLong("fbasedataid_id")).collect(Collectors.toList());
    }

    /**
     * 渠道选择返回的渠道与页面已选渠道相比：左为新增的渠道 id，右为去掉的渠道 id。
     */
    public static Pair<List<Long>, List<Long>> getAddAndDelData(IFormView view, ListSelectedRowCollection selectedRows) {
        // Primary keys come back as Number and are turned into long so that they match the page's
        // Long ids.
        List<Long> selected = selectedRows.stream().map(row -> ((Number) row.getPrimaryKeyValue()).longValue())
                .collect(Collectors.toList());
        List<Long> onPage = getSelectChannelsByPage(view);
        // Takes the difference both ways, e.g. page 1,2 and selection 2,3 give added [3] and
        // deleted [1].
        List<Long> added = selected.stream().filter(id -> !onPage.contains(id)).collect(Collectors.toList());
        List<Long> deleted = onPage.stream().filter(id -> !selected.contains(id)).collect(Collectors.toList());
        return Pair.of(added, deleted);
    }

    /**
     * 从已选发布渠道中去掉这些渠道。
     */
    public static void deleteSelectChannel(DynamicObjectCollection selectChannels, List<Long> channelIds) {
        // Removes in place, so the collection passed in is changed and nothing is returned.
        selectChannels.removeIf(entry -> channelIds.contains(entry.getLong("fbasedataid_id")));
    }

    /**
     * 渠道页面（view）选中其渠道：渠道加入上级发布页面的已选发布渠道。
     */
    public static void addSelectChannel(DynamicObject channel, IFormView view) {
        // The parent view must be the publish page that owns the selected-channel entries.
        addChannel(view.getParentView().getModel().getDataEntity(true), channel);
    }

    /**
     * 按增删的渠道调整发布页面的渠道页面：去掉的渠道关闭其页面；新增的渠道加入已选发布渠道，
     * 生成其渠道页面（在容器 flexPanel 中，页面 id 记入发布页面缓存）的参数，由 goForChannelFlex 打开。
     */
    public static List<FormShowParameter> addAndDelChannelFlex(Control flexPanel, Pair<List<Long>, List<Long>> channels,
            IFormView view) {
        IPageCache pageCache = view.getPageCache();
        // This loop only closes pages and drops their cache keys, so getPageFromCache and
        // validation stop finding them. A channel with no cached page is skipped, and the
        // selectpubchannel entries are changed by deleteSelectChannel.
        for (Long channelId : channels.getRight()) {
            String pageId = pageCache.get(CHANNEL_PAGE_CACHE + channelId);
            if (pageId != null) {
                view.getView(pageId).close();
                pageCache.remove(CHANNEL_PAGE_CACHE + channelId);
            }
        }
        DynamicObject advert = view.getModel().getDataEntity(true);
        DynamicObject position = advert.getDynamicObject("position");
        // One tsrbd_recruchnlnm helper is reused for every added channel.
        HRBaseServiceHelper channelHelper = new HRBaseServiceHelper("tsrbd_recruchnlnm");
        List<FormShowParameter> showParameters = new ArrayList<>(channels.getLeft().size());
        for (Long channelId : channels.getLeft()) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(CHANNEL_PAGE);
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            // Channel pages open inside the given container and take the publish page's status, so
            // a view-only publish page opens view-only channel pages.
            showParameter.getOpenStyle().setTargetKey(flexPanel.getKey());
            showParameter.setStatus(view.getFormShowParameter().getStatus());
            // The channel id travels as a string, the requirement org as a zh_CN name map, and the
            // admin orgs as basedata entries built below.
            showParameter.setCustomParam("channel", String.valueOf(channelId));
            showParameter.setCustomParam("reqorg", getReqOrg(position));
            showParameter.setCustomParam("adminorgsdpt", getAdminOrgs(position));
            // Caching the page id now lets later lookups find the page once goForChannelFlex opens
            // it.
            pageCache.put(CHANNEL_PAGE_CACHE + channelId, showParameter.getPageId());
            // Adds the channel to the selected entries; a channel already there is not added a
            // second time.
            addChannel(advert, channelHelper.queryOne(channelId));
            showParameters.add(showParameter);
        }
        return showParameters;
    }

    /**
     * 打开渠道页面。
     */
    public static void goForChannelFlex(IFormView view, List<FormShowParameter> showParameters) {
        // Opens the pages in list order; an empty list opens nothing.
        showParameters.forEach(view::showForm);
    }

    /**
     * 页面缓存中 key 记下的页面；没有时为 null。
     */
    public static IFormView getPageFromCache(IFormView view, String key) {
        String pageId = view.getPageCache().get(key);
        return pageId == null ? null : view.getView(pageId);
    }

    /**
     * 广告详情页面改为修改状态。
     */
    public static void changePageForEdit(IFormView view) {
        view.setStatus(OperationStatus.EDIT);
        // After the status change, the channel detail view state updates the page to match.
        new PageAdvertContext(new ChannelDetailViewState(), view).changePageByState();
    }

    /**
     * 广告详情页面的组织：业务组织取职位的创建组织，需求组织取职位的行政组织名称。
     */
    public static void setPosOrgAndBu(IFormView view, DynamicObject position) {
        view.getModel().setValue("advertbuorg", position.getLong("createorg"));
        DynamicObject adminOrg = position.getDynamicObject("adminorg");
        // Without an admin org, the requirement org keeps its current value.
        if (adminOrg != null) {
            view.getModel().setValue("reqorg", adminOrg.getString("name"));
        }
    }

    /**
     * 招聘事由、工作地点的选择范围：广告业务组织（createOrg）创建的。
     */
    public static void initAdvertF7Element(ListShowParameter showParameter, String property, DynamicObject createOrg) {
        // Other properties, or a null org, leave the list unfiltered; the filter is added to the
        // list's existing filters and narrows them.
        if (createOrg != null && ("recruscene".equals(property) || "workaddr".equals(property))) {
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("createorg", "=", createOrg.getPkValue()));
        }
    }

    /**
     * 校验广告页面：广告名称必填；开启推荐奖励时须填奖励金额或积分。
     */
    public static boolean validateOperator(IFormView view) {
        // Checks stop at the first failure, so only one tip shows at a time.
        if (HRStringUtils.isEmpty(view.getModel().getDataEntity().getString("fullname"))) {
            view.showTipNotification(ResManager.loadKDString("请填写广告名称。", "AdvertPublishHelper_0", PROJECT));
            return false;
        }
        return validateReward(view);
    }

    /**
     * 校验发布页面：同广告页面，且至少选择一个发布渠道，各渠道页面的推荐奖励填写完整；
     * channelViews 为空时取页面缓存中已选渠道的页面。
     */
    public static boolean validateOperator(IFormView view, List<IFormView> channelViews) {
        if (!validateOperator(view)) {
            return false;
        }
        // The channel count is checked before any channel page, so an empty selection never
        // reaches the reward checks.
        List<Long> channelIds = getSelectChannelsByPage(view);
        if (channelIds.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请选择发布渠道。", "AdvertPublishHelper_1", PROJECT));
            return false;
        }
        // Channels that have no open page are skipped rather than failing.
        List<IFormView> views = channelViews != null ? channelViews : channelIds.stream()
                .map(channelId -> getPageFromCache(view, CHANNEL_PAGE_CACHE + channelId)).filter(Objects::nonNull)
                .collect(Collectors.toList());
        // allMatch stops at the first failing page, so only that page shows its tip; an empty list
        // passes.
        return views.stream().allMatch(AdvertPublishHelper::validateReward);
    }

    /**
     * 薪资类型（salarytype）改变：原薪资金额不再适用，清空后重新显示薪资文本。
     */
    public static void salaryTypePropertyChange(String name, IFormView view) {
        if ("salarytype".equals(name)) {
            // Both bounds are cleared before the text is rebuilt, so the text reflects the cleared
            // amounts.
            view.getModel().setValue("salarydown", null);
            view.getModel().setValue("salaryup", null);
            setSalaryShow(view);
        }
    }

    /**
     * 币别（currency）改变：重新显示薪资文本。
     */
    public static void currencyPropertyChange(String name, IFormView view) {
        if ("currency".equals(name)) {
            setSalaryShow(view);
        }
    }

    /**
     * 薪资金额、招聘人数、学历、工作年限改变：重新显示其文本。
     */
    public static void otherPropertyChange(String name, IFormView view) {
        // Unlisted names change nothing, and paired fields share one text, e.g. salarydown and
        // salaryup both rebuild the salary text.
        switch (name) {
            case "salarydown":
            case "salaryup":
                setSalaryShow(view);
                break;
            case "recruitnum":
            case "isrecnumlimit":
                setRecruitNumShow(view);
                break;
            case "education":
            case "isedulimit":
                setEducationShow(view);
                break;
            case "workexpdown":
            case "workexpup":
            case "isworkexplimit":
                setWorkExpShow(view);
                break;
            default:
                break;
        }
    }

    /**
     * 招聘开始、结束日期改变：结束日期早于开始日期时提示并清空改变的日期。
     */
    public static void rangeDatePropertyChange(String name, IFormView view) {
        if (!"startdate".equals(name) && !"enddate".equals(name)) {
            return;
        }
        Date startDate = view.getModel().getDataEntity().getDate("startdate");
        Date endDate = view.getModel().getDataEntity().getDate("enddate");
        // If either date is empty the check is skipped. With a start on day 10 and a new end on
        // day 5, only the end date is cleared, because name is the changed field.
        if (startDate != null && endDate != null && endDate.before(startDate)) {
            view.showTipNotification(ResManager.loadKDString("结束日期不能早于开始日期。", "AdvertPublishHelper_2", PROJECT));
            view.getModel().setValue(name, null);
        }
    }

    private static boolean validateReward(IFormView view) {
        DynamicObject data = view.getModel().getDataEntity();
        // With the switch off nothing is checked. With it on, the amount or the points must be
        // above zero, e.g. amount 0 and points 50 passes.
        if (data.getBoolean("isreward") && data.getLong("reward") <= 0L && data.getLong("rewardpoint") <= 0L) {
            view.showTipNotification(ResManager.loadKDString("已开启推荐奖励，请填写奖励金额或奖励积分。", "AdvertPublishHelper_3", PROJECT));
            return false;
        }
        return true;
    }

    /**
     * 渠道加入广告的已选发布渠道（已有时不重复）；已选发布渠道以分录行保存，其 fbasedataid 为渠道。
     */
    private static void addChannel(DynamicObject advert, DynamicObject channel) {
        DynamicObjectCollection channels = advert.getDynamicObjectCollection(SELECT_CHANNEL);
        // Duplicates are detected by comparing channel ids as long values.
        if (channels.stream().noneMatch(entry -> entry.getLong("fbasedataid_id") == channel.getLong("id"))) {
            // The entry type is the advert's entity name plus .selectpubchannel, e.g.
            // tsirm_advertdetailex.selectpubchannel for that entity.
            DynamicObject entry = new DynamicObject(advert.getDataEntityType().getName() + "." + SELECT_CHANNEL);
            entry.set("fbasedataid", channel);
            channels.add(entry);
        }
        advert.set(SELECT_CHANNEL, channels);
    }

    /**
     * A position without an admin org gives a null parameter; otherwise the name is keyed under
     * zh_CN only.
     */
    private static Map<String, String> getReqOrg(DynamicObject position) {
        DynamicObject adminOrg = position.getDynamicObject("adminorg");
        if (adminOrg == null) {
            return null;
        }
        Map<String, String> reqOrg = new HashMap<>(1);
        reqOrg.put("zh_CN", adminOrg.getString("name"));
        return reqOrg;
    }

    private static List<Map<String, Map<String, Object>>> getAdminOrgs(DynamicObject position) {
        List<Map<String, Map<String, Object>>> adminOrgs = new ArrayList<>();
        // Elements may be loaded objects or raw ids, and both become {fbasedataid: {id: ...}}
        // maps; a value that is not a collection gives an empty list.
        Object orgs = position.get("adminorgs");
        if (orgs instanceof Collection) {
            for (Object org : (Collection<?>) orgs) {
                Map<String, Object> basedata = new HashMap<>(1);
                basedata.put("id", org instanceof DynamicObject ? ((DynamicObject) org).getPkValue() : org);
                Map<String, Map<String, Object>> entry = new HashMap<>(1);
                entry.put("fbasedataid", basedata);
                adminOrgs.add(entry);
            }
        }
        return adminOrgs;
    }

    /**
     * The texts come from PositionDataHelper, so adverts word their requirements the same way
     * positions do.
     */
    private static void setRecruitNumShow(IFormView view) {
        DynamicObject advert = view.getModel().getDataEntity();
        view.getModel().setValue("recruitnumshow",
                PositionDataHelper.recruitnumTras(advert.getLong("recruitnum"), advert.getBoolean("isrecnumlimit")));
    }

    private static void setEducationShow(IFormView view) {
        DynamicObject advert = view.getModel().getDataEntity();
        view.getModel().setValue("educationshow",
                PositionDataHelper.eduTras(advert.getDynamicObject("education"), advert.getBoolean("isedulimit")));
    }

    private static void setWorkExpShow(IFormView view) {
        DynamicObject advert = view.getModel().getDataEntity();
        view.getModel().setValue("workexpshow", PositionDataHelper.workexpTras(advert.getLong("workexpdown"),
                advert.getLong("workexpup"), advert.getBoolean("isworkexplimit")));
    }

    /**
     * 薪资文本：未填薪资时为面议（issalarynego），否则为币别符号加薪资范围，如“¥8000-12000”。
     */
    private static void setSalaryShow(IFormView view) {
        DynamicObject advert = view.getModel().getDataEntity();
        BigDecimal salaryDown = advert.getBigDecimal("salarydown");
        BigDecimal salaryUp = advert.getBigDecimal("salaryup");
        // Negotiable only when both bounds are zero; if only one bound is set the range still
        // shows, e.g. 0 to 12000 gives ¥0-12000.
        boolean negotiable = salaryDown.signum() == 0 && salaryUp.signum() == 0;
        view.getModel().setValue("issalarynego", negotiable);
        if (negotiable) {
            view.getModel().setValue("salaryshow", ResManager.loadKDString("面议", "AdvertPublishHelper_4", PROJECT));
            return;
        }
        DynamicObject currency = advert.getDynamicObject("currency");
        // Without a currency, the text has no sign.
        String sign = currency == null ? "" : currency.getString("sign");
        // stripTrailingZeros with toPlainString drops scale without exponent form, e.g. 8000.00
        // becomes 8000 rather than 8E+3.
        view.getModel().setValue("salaryshow", sign + salaryDown.stripTrailingZeros().toPlainString() + "-"
                + salaryUp.stripTrailingZeros().toPlainString());
    }
}
