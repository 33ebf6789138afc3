/*
 * Backs a list form that shows the delivery records of one application. afterCreateNewData reads
 * the caller's custom params, fills the header fields, and fills the entryentity grid from
 * RDeliveryHelper. registerListener sets this one plugin as the listener for three controls. A
 * click on a grid hyperlink opens the delivery detail page, btn_refresh runs the refresh
 * operation, and viewing details of the recruposi field opens a position view page instead of the
 * default detail view. Chat events are cancelled before the parent handler sees them.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RDeliveryHelper;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @description 简历投递列表插件
 */
public class RsmDeliveryListEdit extends AbstractListPlugin implements HyperLinkClickListener, Consumer<BeforeF7ViewDetailEvent> {
	@Override
	public void registerListener(EventObject event) {
		super.registerListener(event);
		// The plugin itself listens to the grid hyperlink, the refresh button and, through its
		// Consumer implementation, the recruposi F7 detail view; accept still checks the field key
		// before it acts.
		EntryGrid entryGrid = this.getView().getControl("entryentity");
		entryGrid.addHyperClickListener(this);
		Button button = this.getView().getControl("btn_refresh");
		button.addClickListener(this);
		BasedataEdit recruposi = this.getControl("recruposi");
		recruposi.addBeforeF7ViewDetailListener(this);
	}

	/**
	 * 基础资料查看详情前，岗位字段改为打开岗位查看页面
	 *
	 * @param beforeF7ViewDetailEvent beforeF7ViewDetailEvent
	 */
	@Override
	public void accept(BeforeF7ViewDetailEvent beforeF7ViewDetailEvent) {
		BasedataEdit source = (BasedataEdit) beforeF7ViewDetailEvent.getSource();
		String fieldKey = source.getFieldKey();
		if ("recruposi".equals(fieldKey)) {
			//简历投递管理.岗位
			popPosition(beforeF7ViewDetailEvent);
		}
	}

	/**
	 * 超链接点击事件
	 *
	 * @param event 超链接点击事件
	 */
	@Override
	public void hyperLinkClick(HyperLinkClickEvent event) {
		//简历投递管理.投递记录超链接
		openDeliveryDetails(event);
	}

	/**
	 * 单击操作
	 *
	 * @param evt 监听事件
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		//界面页面刷新按钮
		if (HRStringUtils.equals("btn_refresh", source.getKey())) {
			this.getView().invokeOperation("refresh");
		}
	}

	@Override
	public void chat(ChatEvent chatEvent) {
		// The event is marked cancelled before the parent handler runs, so the chat action is
		// suppressed on this list.
		chatEvent.setCancel(true);
		super.chat(chatEvent);
	}

	@Override
	public void afterCreateNewData(EventObject event) {
		Map<String, Object> returnData = this.getView().getFormShowParameter().getCustomParams();
		// With no custom params, the header and the grid are left empty.
		if (CollectionUtils.isEmpty(returnData)) {
			return;
		}
		initDeliveryList(returnData);
	}


	/**
	 * 投递记录单击事件
	 * 简历投递管理.投递记录超链接实现,弹出投递记录详情
	 *
	 * @param event event
	 */
	private void openDeliveryDetails(HyperLinkClickEvent event) {
		Long userId = TSCRequestContext.getUserId();
		EntryGrid entryGrid = (EntryGrid) event.getSource();
		DynamicObject[] deliveryArr = entryGrid.getEntryData().getDataEntitys();
		int rowIndex = event.getRowIndex();
		// The clicked row index picks the entity from the grid's current data, so the id is the
		// one of the row shown at the time of the click.
		Long deliveryId = deliveryArr[rowIndex].getLong("id");
		Map<String, Object> returnData = new HashMap<>(1);
		returnData.put("id", deliveryId);
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("tsirm_rdeliverydetails");
		showParameter.setCustomParams(returnData);
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// userId and deliveryId are both Long, so they are added as numbers before the string page
		// id is appended: user 5, delivery 7 and page id "p1" give "12p1".
		showParameter.setPageId(userId + deliveryId + this.getView().getPageId());
		this.getView().showForm(showParameter);
	}

	/**
	 * 弹窗:申请岗位查看
	 *
	 * @param beforeF7ViewDetailEvent BeforeF7ViewDetailEvent
	 */
	private void popPosition(BeforeF7ViewDetailEvent beforeF7ViewDetailEvent) {
		// Cancelling stops the platform's default base data detail view; this method replaces it
		// with the position view page, opened in view status for the same primary key.
		beforeF7ViewDetailEvent.setCancel(true);
		BaseShowParameter baseShowParameter = new BaseShowParameter();
		baseShowParameter.setFormId("tsirm_position_view");
		//设置界面打开样式为主页面新标签页
		baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		baseShowParameter.setCustomParam("name", "0");
		baseShowParameter.setStatus(OperationStatus.VIEW);
		baseShowParameter.setPkId(beforeF7ViewDetailEvent.getPkId());
		this.getView().showForm(baseShowParameter);
	}

	private void initDeliveryList(Map<String, Object> returnData) {
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// All header and entry writes sit between beginInit and endInit, and endInit must come
		// last, after the entry rows are created.
		model.beginInit();
		model.setValue("number", returnData.get("number"));
		model.setValue("fullname", returnData.get("fullname"));
		model.setValue("recruposi", returnData.get("recruposi"));
		model.setValue("repeatdelnum", returnData.get("repeatdelnum"));
		DynamicObject[] deliveryArr = RDeliveryHelper.getDeliveryListByAppFileId((Long) returnData.get("id"));
		// The column order here fixes the argument order of every addRow call below, so a new
		// column needs a value in the same position.
		TableValueSetter tvs = new TableValueSetter("id", "applytime", "deliveryper", "recruchnlmedia", "appmthd", "resacqmthd", "recruchnlnm", "isfiledisplay");
		String dotName = ".name";
		for (DynamicObject dy : deliveryArr) {
			DynamicObject deliveryperDy = dy.getDynamicObject("deliveryper");
			// A delivery with no deliveryper falls back to the localized candidate label.
			String deliveryName = SrRsmKDString.candidate();
			if (deliveryperDy != null) {
				deliveryName = deliveryperDy.getString("name");
			}
			// The ".name" suffix reads the name of each referenced base data record, so the grid
			// gets text rather than objects; isfiledisplay becomes a localized yes or no string.
			tvs.addRow(dy.get("id"),
					dy.get("applytime"),
					deliveryName,
					dy.getString("recruchnlmedia" + dotName),
					dy.getString("appmthd" + dotName),
					dy.getString("resacqmthd" + dotName),
					dy.getString("recruchnlnm" + dotName),
					dy.getBoolean("isfiledisplay") ? SrRsmKDString.yes() : SrRsmKDString.no());
		}
		model.batchCreateNewEntryRow("entryentity", tvs);
		// Runs after the batch insert, so only rows that carry data remain in the entry.
		model.clearNoDataRow();
		model.endInit();
	}
}
