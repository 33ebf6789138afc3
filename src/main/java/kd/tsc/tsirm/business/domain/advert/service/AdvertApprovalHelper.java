/*
 * Drives the advert approval bill page. It embeds the publish page, reads per-channel snapshots
 * from the bill's entries, copies channel-page fields into those entries before save or submit,
 * and reacts when an approval page closes. The bill page cache holds the publish page id, and the
 * publish page cache holds each channel page id. loadPublishAdvPage must therefore run before
 * assembleApprovalSnapByPage can find the pages. Page lookups go through AdvertPublishHelper.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.enums.advert.ChannelFieldEnum;

/**
 * 广告审批单（tsirm_advertbill）的处理：单据是否存在、单据页面中的发布页面、按渠道的广告快照与审批页面关闭后的处理。
 */
public class AdvertApprovalHelper {

    /**
     * 审批单页面缓存中发布页面 id 的键
     */
    private static final String PUBLISH_PAGE_CACHE = "cachePublicPageId";

    /**
     * 发布页面缓存中渠道页面 id 的键前缀，后接渠道 id
     */
    private static final String CHANNEL_PAGE_CACHE = "cache_channel_page_id_";

    private AdvertApprovalHelper() {
    }

    /**
     * 审批单是否存在。
     */
    public static boolean existById(Object approvalId) {
        // Converts the id through its string form, so a Long, an Integer or the string "42" all
        // load bill 42; a null id returns false without a query.
        return approvalId != null
                && AdvertApprovalDataHelper.getInstance().loadApprovalData(Long.valueOf(String.valueOf(approvalId))) != null;
    }

    /**
     * 在审批单页面的容器 advertpublishflex 中打开发布页面（tsirm_advertpublish，与单据页面同一状态），
     * 其页面 id 记入单据页面缓存 cachePublicPageId；发布页面由单据载入（见 AdvertPublishHelper.loadForApproval）。
     */
    public static void loadPublishAdvPage(IFormView view) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tsirm_advertpublish");
        // Deriving the page id from the bill page id ties one publish page to each bill page, e.g.
        // bill page p1 gives p1tsirm_advertpublish.
        showParameter.setPageId(view.getPageId() + "tsirm_advertpublish");
        showParameter.setStatus(view.getFormShowParameter().getStatus());
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("advertpublishflex");
        // The id is cached before the form is shown so that later operations on the bill page can
        // reach the publish page.
        view.getPageCache().put(PUBLISH_PAGE_CACHE, showParameter.getPageId());
        view.showForm(showParameter);
    }

    /**
     * 审批单中该渠道广告的快照：广告在该渠道的分录行；没有时为 null。
     */
    public static DynamicObject getAdvByChannelSnap(DynamicObject approval, Long channelId) {
        // Matches on the channel of each entry's advert; if several entries share a channel, only
        // the first is returned.
        return approval.getDynamicObjectCollection("entryentity").stream()
                .filter(entry -> entry.getLong("advertid.channel") == channelId).findFirst().orElse(null);
    }

    /**
     * 保存、提交审批单前由页面生成快照：校验发布页面，不通过时取消操作；各广告的分录行记下其渠道页面上的渠道字段。
     */
    public static void assembleApprovalSnapByPage(IFormView view, BeforeDoOperationEventArgs args) {
        IFormView publishView = AdvertPublishHelper.getPageFromCache(view, PUBLISH_PAGE_CACHE);
        // Validation shows its own tip, and cancelling here stops the save or submit before any
        // snapshot is written. Passing null makes validation find the channel pages through the
        // publish page cache.
        if (!AdvertPublishHelper.validateOperator(publishView, null)) {
            args.setCancel(true);
            return;
        }
        // Works on the bill's data entity together with its entries, so the values written below
        // go into the bill being saved.
        for (DynamicObject entry : view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity")) {
            long channelId = entry.getLong("advertid.channel");
            IFormView channelView = AdvertPublishHelper.getPageFromCache(publishView, CHANNEL_PAGE_CACHE + channelId);
            // A channel with no open page keeps the snapshot values it already had.
            if (channelView != null) {
                for (String field : ChannelFieldEnum.getFieldsByChannel(channelId)) {
                    entry.set(field, channelView.getModel().getValue(field));
                }
            }
        }
    }

    /**
     * 审批单页面关闭后（回调 close_approval_detail、editadvert）：有返回的提示时显示；有返回数据或审批单
     * 标记了数据变化（页面缓存 datachange）时刷新页面。
     */
    public static void solveApprovalCallBack(IFormView view, ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Other callbacks return at once, untouched, so the page's own handlers can deal with
        // them.
        if (!HRStringUtils.equals(actionId, "close_approval_detail") && !HRStringUtils.equals(actionId, "editadvert")) {
            return;
        }
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData instanceof String && HRStringUtils.isNotEmpty((String) returnData)) {
            view.showSuccessNotification((String) returnData);
        }
        // Either signal triggers a single refresh. The flag is removed first so that a later close
        // with no changes does not refresh again.
        if (returnData != null || "1".equals(view.getPageCache().get("datachange"))) {
            view.getPageCache().remove("datachange");
            view.invokeOperation("refresh");
        }
    }
}
