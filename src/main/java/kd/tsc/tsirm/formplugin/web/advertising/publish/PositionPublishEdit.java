/*
 * Position edit page that hosts the position's advert lists in a tab. Selecting the channel-advert
 * tab either refreshes child lists whose page IDs are cached under "advertCommonList", or, when
 * none are cached, checks whether the position has adverts. If it has, two embedded
 * tsirm_advertcardex lists are built for published and unpublished adverts; if not, a no-data
 * panel is shown. After a successful "publishadvert" operation on an open position, the advert
 * publish page opens in a new tab, and closing it refreshes the cached child lists. Opening the
 * page with from=advertCount selects that tab at bind time.
 */
package kd.tsc.tsirm.formplugin.web.advertising.publish;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.common.constants.advert.AdvertConstants;

public class PositionPublishEdit extends HRDataBaseEdit implements TabSelectListener {
    private static final Log LOGGER = LogFactory.getLog(PositionPublishEdit.class);
    private static final String POSITION_DETAIL_FLEX = "flexpanelap4";
    private static final String KEY_POSITION_DETAIL_OPEN = "imageap1";
    private static final String MODULE = PositionPublishEdit.class.getName();
    private static final String CLOSE_PUBLISH_PAGE = "close_publish_page";
    @Override
    public void tabSelected(TabSelectEvent event) {
        String tabKey = event.getTabKey();
        // refreshTabChild runs first; when it finds cached child pages it refreshes them and the
        // lists are not rebuilt.
        if (HRStringUtils.equals(tabKey, "channeladverttab") && !this.refreshTabChild()) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String positionId = (String)formShowParameter.getCustomParam("positionid");
            // Without a "positionid" parameter the current record's ID is used, so record 42 gives
            // "42".
            if (HRObjectUtils.isEmpty(positionId)) {
                DynamicObject dataEntity = this.getModel().getDataEntity();
                positionId = String.valueOf(dataEntity.getLong("id"));
            }
            // Hides both list containers and shows the no-data panel when the position has no
            // adverts.
            if (!PositionDataHelper.hasAdvFromPosition(Long.valueOf(positionId))) {
                this.getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap40", "flexpanelap401" });
                this.getView().setVisible(Boolean.TRUE, new String[] { "advnodataflex" });
                return;
            }
            this.getView().setVisible(Boolean.TRUE, new String[] { "flexpanelap40", "flexpanelap401" });
            this.getView().setVisible(Boolean.FALSE, new String[] { "advnodataflex" });
            // The two list parameters differ only in filterState and target container, which
            // splits the published and unpublished adverts into separate panels.
            ListShowParameter isPublistShowParameter = new ListShowParameter();
            isPublistShowParameter.setCustomParam("positionid", positionId);
            isPublistShowParameter.setCustomParam("filterState", "isPublish");
            isPublistShowParameter.setBillFormId("tsirm_advertcardex");
            isPublistShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            isPublistShowParameter.getOpenStyle().setTargetKey("ispiblishadvertflex");
            isPublistShowParameter.setFormId("bos_list");
            this.getView().showForm(isPublistShowParameter);
            ListShowParameter noPublistShowParameter = new ListShowParameter();
            noPublistShowParameter.setCustomParam("positionid", positionId);
            noPublistShowParameter.setCustomParam("filterState", "noPublish");
            noPublistShowParameter.setBillFormId("tsirm_advertcardex");
            noPublistShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            noPublistShowParameter.getOpenStyle().setTargetKey("nopiblishadvertflex");
            noPublistShowParameter.setFormId("bos_list");
            this.getView().showForm(noPublistShowParameter);
        }
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        Tab appTabs = this.getView().getControl("tabap");
        // Registers this plugin as the tab listener so tabSelected is called.
        appTabs.addTabSelectListener((TabSelectListener)this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A missing result is logged with its operation key and otherwise ignored.
        if (operationResult == null) {
            LOGGER.info("operationResult == nul, operateKey:{}", afterDoOperationEventArgs.getOperateKey());
            return;
        }
        if (operationResult.isSuccess() && HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "publishadvert")) {
            DynamicObject position = this.getModel().getDataEntity();
            Long positionId = position.getLong("id");
            // A position that fails the open check gets a tip notification, and no publish page is
            // opened.
            if (!AdvertBusinessHelper.checkPositionOpen(position)) {
                this.getView().showTipNotification(AdvertConstants.STATUS_ERROR_NOTICE());
            } else {
                BillShowParameter formShowParameter = new BillShowParameter();
                formShowParameter.setFormId("tsirm_advertpublish");
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setStatus(OperationStatus.EDIT);
                formShowParameter.setCaption(ResManager.loadKDString("发布广告", "PositionPublishEdit_0", "tsc-tsirm-formplugin", new Object[0]));
                formShowParameter.setCustomParam("positionid", String.valueOf(positionId));
                // This callback ID is the one closedCallBack matches to refresh the child lists.
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "close_publish_page"));
                this.getView().showForm(formShowParameter);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals("close_publish_page", actionId)) {
            this.refreshTabChild();
        }
    }

    private boolean refreshTabChild() {
        // The cache value is a JSON array of page IDs for the embedded child lists.
        String advCommonListPageIds = (String)this.getView().getPageCache().get("advertCommonList");
        if (HRStringUtils.isNotEmpty(advCommonListPageIds)) {
            List<String> pageIds = (List)JSONObject.parseObject(advCommonListPageIds, List.class);
            // Clearing the entry before refreshing means the next tab selection rebuilds the lists
            // through showForm instead of refreshing them again.
            this.getView().getPageCache().put("advertCommonList", null);
            for (String pageId : pageIds) {
                IFormView childrenView = this.getView().getView(pageId);
                childrenView.invokeOperation("refresh");
                // Each child is refreshed, then sendFormAction pushes its update to the client,
                // because the change was made from the parent.
                this.getView().sendFormAction(childrenView);
            }
            return true;
        }
        return false;
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String form = (String)formShowParameter.getCustomParam("from");
        Tab tab = (Tab)this.getControl("tabap");
        // Only the "advertCount" origin opens directly on the channel-advert tab.
        if (HRStringUtils.equals(form, "advertCount")) {
            tab.activeTab("channeladverttab");
        }
    }
}
