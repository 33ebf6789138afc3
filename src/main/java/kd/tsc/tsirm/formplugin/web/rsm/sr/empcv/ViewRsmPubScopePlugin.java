/*
 * Shows, read-only, the organizations a CV is published to. It loads that CV's scope rows, writes
 * a localized total count and rebuilds the entry grid with one organization name per row.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr.empcv;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.pc.helper.RsmPubScopeHelper;

/**
 * 查看简历公开范围插件
 *
 */
public class ViewRsmPubScopePlugin extends HRDynamicFormBasePlugin {

	/**
	 * afterCreateNewData.
	 * @param evt evt
	 */
	@Override
	public void afterCreateNewData(EventObject evt) {
		// The count is the number of scope rows found, so three rows render as the localized text
		// with %s replaced by 3.
		super.afterCreateNewData(evt);
		//获取参数
		Long empCvId = (Long) this.getView().getFormShowParameter().getCustomParam("empCvId");
		//根据简历ID查询简历公开范围
		List<DynamicObject> empCvList = RsmPubScopeHelper.selectRsmPubScopeListByEmpCvId(empCvId);
		//组织总数
		String totalCountStr = ResManager.loadKDString("共%s个",
				"ViewRsmPubScopePlugin_0", "tsc-tsirm-formplugin", empCvList.size());
		//赋值
		this.getModel().setValue("totalcount", totalCountStr);

		//删除分录
		this.getModel().deleteEntryData("entryentity");

		// Row index i receives the org name of the i-th scope row, so the grid keeps the query's
		// order.
		TableValueSetter vs = new TableValueSetter();
		for (int index = 0; index < empCvList.size(); index++) {
			vs.set("org", empCvList.get(index).getString("org.name"), index);
		}

		AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
		// All rows are created in one batch after the existing entries were deleted, so reopening
		// never doubles the list.
		dataModel.batchCreateNewEntryRow("entryentity", vs);
	}
}
