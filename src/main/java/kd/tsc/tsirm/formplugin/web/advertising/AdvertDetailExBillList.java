/*
 * Advertisement list for recruitment positions. It narrows rows by the opener's position id and
 * publish-state filter, reformats several columns, and opens detail, approval or preview pages
 * from links, double-clicks and buttons. It also reacts to start, stop, refresh and modify
 * operations. In afterBindData each list page registers its page id in the parent view's cache
 * under advertCommonList. refreshTabChild later reads that list to refresh every registered page
 * after the published-advert count on the parent is recalculated. In the position simple view,
 * hyperlinks and double-clicks are cancelled.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;

/**
 * 广告列表插件
 *
 */
public class AdvertDetailExBillList extends HRCoreBaseBillList {

	/**
	 * Key of the refresh button, registered with the other click listeners.
	 */
	public static final String ADVREFRESH = "advrefresh";

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		//注册事件
		addClickListeners("editadvert", ADVREFRESH, "startadvert", "stopadvert", "modify", "advpreview", "waitpubmodify");
	}

	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		// Filters by position only when the opener passed positionid. isPublish keeps status S
		// sorted by refresh time, noPublish keeps all other statuses sorted by creation time, and
		// any other state keeps all of the position's adverts with no ordering set here.
		Object positionId = this.getView().getFormShowParameter().getCustomParams().get("positionid");
		if (!Objects.isNull(positionId)) {
			Long positionIdLong = Long.valueOf(String.valueOf(positionId));
			String publishState =
					(String) this.getView().getFormShowParameter().getCustomParams().get("filterState");
			QFilter qFilter = new QFilter("position.id", "=", positionIdLong);
			if (publishState != null && HRStringUtils.equals("isPublish", publishState)) {
				qFilter.and(new QFilter("status", "=", "S"));
				setFilterEvent.setOrderBy("refreshtime DESC");
			}
			if (publishState != null && HRStringUtils.equals("noPublish", publishState)) {
				qFilter.and(new QFilter("status", "!=", "S"));
				setFilterEvent.setOrderBy("createtime DESC");
			}
			setFilterEvent.addCustomQFilter(qFilter);
		}
		// Applied to every list, with or without a position.
		setFilterEvent.addCustomQFilter(new QFilter("channel", "!=", 1180L));
		super.setFilter(setFilterEvent);
	}

	@Override
	public void packageData(PackageDataEvent evt) {
		super.packageData(evt);
		DynamicObject rowData = evt.getRowData();
		AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
		String fieldKey = columnDesc.getFieldKey();
		// Name column: rows with no approval bill (approvalid 0) show a blank name. Otherwise the
		// name is placed into the localized application-form template.
		if ("name".equals(fieldKey)) {
			final long approvalId = rowData.getLong("approvalid");
			if (0 == approvalId) {
				evt.setFormatValue(null);
			} else {
				String name = String.format(Locale.ROOT,
						ResManager.loadKDString("%s广告申请单", "AdvertTplExCommonHelper_0", "tsc-tsirm-business", new Object[0])
						, rowData.getString("name"));
				evt.setFormatValue(name);
			}
		} else if ("reward".equals(fieldKey)) {
			// Reward and reward-point cells are reformatted only when positive. Zero or negative
			// values keep the default display.
			final int reward = rowData.getInt(fieldKey);
			if (reward > 0) {
				String rewardVal =
						String.format(Locale.ROOT, IntrecoPageHelper.getRewardTpl(rowData), reward);
				evt.setFormatValue(rewardVal);
			}
		} else if (HRStringUtils.equals(fieldKey, "rewardpoint")) {
			final int point = rowData.getInt(fieldKey);
			if (point > 0) {
				evt.setFormatValue(IntrecoPageHelper.getRewardPointTpl(rowData));
			}
		} else if (HRStringUtils.equals(fieldKey, "issimple") && PositionHelper.isPositionSimpleView(getView())) {
			evt.setFormatValue("1");
		}
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		super.billListHyperLinkClick(args);

		// Simple view cancels every hyperlink before any row is read.
		if (PositionHelper.isPositionSimpleView(getView())) {
			args.setCancel(true);
			return;
		}

		// The clicked row's primary key is cast to Long. The bill is queried on every link click,
		// but only the approval column uses it.
		Long pkId = (Long) ((BillListHyperLinkClickEvent) (Object) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
		String fieldName = args.getFieldName();
		DynamicObject bill = AdvertDetailExDataHelper.getInstance().queryAdvertAuditDetail(pkId);
		// Both name columns open the advert detail page in place of the default bill view.
		if ("cardlistcolumnap6".equals(fieldName) || "fullname".equals(fieldName)) {
			args.setCancel(true);
			AdvertFormHelper.getInstance().openAdvertDetailPage(this.getView(), pkId);
			clearSelection();
		}

		// The approval column opens the approval bill in view mode. Its editadvert close callback
		// is passed on to the approval helper in closedCallBack.
		if ("cardlistcolumnap7".equals(fieldName) && !HRObjectUtils.isEmpty(bill)) {
			args.setCancel(true);
			long billNum = bill.getLong("approvalid");
			AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(this.getView(), Long.valueOf(billNum), OperationStatus.VIEW,
					new CloseCallBack(this, "editadvert"));
			clearSelection();
		}

	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Button source = (Button) evt.getSource();
		String key = source.getKey();
		ListSelectedRowCollection selectedRows = this.getSelectedRows();
		// Buttons do nothing without a selection. Only the first selected row is used, so with
		// several rows selected the preview shows the first.
		if (selectedRows.isEmpty()) {
			return;
		}
		Long id = (Long) selectedRows.getPrimaryKeyValues()[0];
		// 广告预览
		if ("advpreview".equals(key)) {
			AdvertBusinessHelper.previewAdvert(this.getView(), id);
			clearSelection();
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Every close callback, including editadvert and close_approval_detail, goes through the
		// approval helper.
		AdvertApprovalHelper.solveApprovalCallBack(this.getView(), closedCallBackEvent);
	}

	/**
	 * 记录当前页面，关联子页面，用一个列表存到上级页面缓存中
	 *
	 * @param evt
	 */
	@Override
	public void afterBindData(EventObject evt) {
		super.afterBindData(evt);
		IFormView parentView = this.getView().getParentView();
		// A list opened without a parent has no cache to register into.
		if (parentView == null) {
			return;
		}
		String pageIdStr = parentView.getPageCache().get("advertCommonList");
		// The cache holds a JSON array of page ids. A page id is added only once, even when data
		// is bound again.
		List<String> pageIds = pageIdStr == null ? new ArrayList<>(3) : JSONObject.parseObject(pageIdStr, List.class);
		if (!pageIds.contains(this.getView().getPageId())) {
			pageIds.add(this.getView().getPageId());
		}
		parentView.getPageCache().put("advertCommonList", JSONObject.toJSONString(pageIds));
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();

		if ("refreashadvert".equals(operateKey) || "editadvert".equals(operateKey)) {
			clearSelection();
			this.getView().updateView();
			return;
		}

		// Starting an advert clears the selection, shows the enable tip and refreshes the view,
		// then refreshes the parent count and the registered lists. Stopping does only the
		// refresh.
		if ("startadvert".equals(operateKey)) {
			this.clearSelection();
			afterEnable(afterDoOperationEventArgs);
			this.refreshTabChild();
			return;
		}

		if ("stopadvert".equals(operateKey)) {
			this.refreshTabChild();
			return;
		}
		// 含等待发布为发布时的修改/普通修改
		if (HRStringUtils.equals("waitpubmodify", operateKey) ||
				HRStringUtils.equals("edit", operateKey)) {
			// 根据返回的id是否为0决定打开广告详情页还是申请单页
			afterModify(afterDoOperationEventArgs);
			clearSelection();
		}
	}

	/**
	 * 刷新tab页面上的广告情况
	 */
	private boolean refreshTabChild() {

		// Expects a parent view. The page id list is read before the published-advert count is
		// recalculated and pushed to the parent with sendFormAction.
		IFormView parentView = this.getView().getParentView();
		String advCommonListPageIds = parentView.getPageCache().get("advertCommonList");

		// 重新计算的广告数量
		PositionDataHelper.setPubAdvNum(parentView);
		// 调用发送发送动作
		this.getView().sendFormAction(parentView);

		// 运营广告列表
		if (!HRStringUtils.isNotEmpty(advCommonListPageIds)) {
			// Returns false when no list page has registered. The parent count has already been
			// refreshed by then.
			return false;
		}

		// 记录了所有的 子页面ID
		List<String> pageIds = JSONObject.parseObject(advCommonListPageIds, List.class);

		// 清空pagecache
		this.getView().getPageCache().put("advertCommonList", null);

		// Each registered page runs its refresh operation and is then pushed to the client.
		for (String pageId : pageIds) {
			IFormView childrenView = this.getView().getView(pageId);
			childrenView.invokeOperation("refresh");
			this.getView().sendFormAction(childrenView);
		}


		return true;
	}

	/**
	 * 查看并编辑
	 *
	 * @param evt
	 */
	@Override
	public void listRowDoubleClick(ListRowClickEvent evt) {
		// Simple view blocks the double-click. Otherwise the default open is cancelled and the
		// advert detail page opens instead.
		if (PositionHelper.isPositionSimpleView(getView())) {
			evt.setCancel(true);
			return;
		}

		super.listRowDoubleClick(evt);
		evt.setCancel(true);
		ListSelectedRow currentListSelectedRow = evt.getCurrentListSelectedRow();
		Long primaryKeyValue = (Long) currentListSelectedRow.getPrimaryKeyValue();
		AdvertFormHelper.getInstance().openAdvertDetailPage(this.getView(), primaryKeyValue);
	}

	/**
	 * 处理启用广告中的动态结果集
	 *
	 * @param afterDoOperationEventArgs
	 */
	private void afterEnable(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		// When the operation already shows its own message, no extra tip or view update is done.
		if (operationResult.isShowMessage()) {
			return;
		}

		AdvertBusinessHelper.showEnableAdvTip(this.getView(), operationResult);

		// 刷新展示
		this.getView().updateView();
	}

	/**
	 * 修改操作之后的处理，跳转打开对应页面
	 *
	 * @param args 操作结束事件参数
	 */
	private void afterModify(AfterDoOperationEventArgs args) {

		OperationResult operationResult = args.getOperationResult();
		// A failed modification opens nothing.
		if (!operationResult.isSuccess()) {
			return;
		}

		// The operation's message carries a bill id as text. 0 means there is no approval bill, so
		// the selected advert's detail page opens in edit mode. A non-zero id opens that approval
		// bill in edit mode. A non-numeric message makes parseLong throw.
		final long billId = Long.parseLong(operationResult.getMessage());
		if (billId == 0L) {
			ListSelectedRowCollection selectedRows = this.getSelectedRows();
			if (selectedRows.isEmpty()) {
				return;
			}
			Long id = (Long) selectedRows.getPrimaryKeyValues()[0];
			AdvertFormHelper.getInstance().openAdvertDetailPage(this.getView(), id, null,
					OperationStatus.EDIT, new CloseCallBack(this, "editadvert"));
		}
		else {

			// 扩展参数
			Map<String, Object> param = Maps.newHashMapWithExpectedSize(1);

			// Only the waitpubmodify operation passes the waitpubmodify=1 flag to the approval
			// page.
			if (HRStringUtils.equals(args.getOperateKey(),"waitpubmodify")) {
				param.put("waitpubmodify", "1");
			}

			AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(this.getView(),
					Long.valueOf(billId), OperationStatus.EDIT, new CloseCallBack(this, "close_approval_detail"), param);

		}
	}
}
