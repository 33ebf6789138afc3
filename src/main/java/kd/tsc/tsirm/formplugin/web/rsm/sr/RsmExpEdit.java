/*
 * Edits one resume experience record in a dialog and hands the result back to the page that opened
 * it. afterBindData works out the date handling and copies the entity into the parent page cache.
 * On save, afterDoOperation stamps modifytime and checks that the start date comes before the end
 * date when date handling applies. Then, depending on the add or edit status and the dataSource
 * param, it either writes the record into the parent page cache and returns the entity id, or
 * returns the record itself, and closes. A page cache flag set on save tells beforeClosed to skip
 * the unsaved-change check.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import java.time.LocalDateTime;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.id.ID;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * @description: PC 经历编辑单据页面插件
 */
public class RsmExpEdit extends HRDataBaseEdit {

	/**
	 * 是否处理起止日期
	 */
	private boolean dealDateTime;

	/**
	 * 缓存数据修改检查状态，关闭页面时据此决定是否检查数据变更
	 *
	 * @param status 设置状态
	 */
	private void setCheckUpdate(boolean status) {
		// The flag is kept in the page cache rather than in a field, so beforeClosed can read it
		// on a later request.
		this.getPageCache().put("checkupdatestatus", status ? "1" : "0");
	}

	/**
	 * 单据入参初始处理
	 *
	 * @param event 监听事件
	 */
	@Override
	public void createNewData(BizDataEventArgs event) {
		RsmHelper.setExpEditDataModel(event, this.getView(), this.getView().getEntityId());
	}

	@Override
	public void afterBindData(EventObject event) {
		// The result is kept in dealDateTime, but save works it out again from the model rather
		// than reading this field.
		dealDateTime = RsmHelper.dealDateTime(this.getModel());
		if (dealDateTime) {
			RsmHelper.handleRsmExpAfterBindData(this.getView());
		}
		//无论新增还是编辑，都放入父页面缓存
		DynamicObject expEntity = this.getModel().getDataEntity();
		IFormView parentView = this.getView().getParentView();
		IPageCache pageCache = parentView.getPageCache();
		// The cache key is derived from the entity by getCacheEntityKey.
		ResumeUtilsHelper.serialize(pageCache, RsmCommonHelper.getCacheEntityKey(expEntity), expEntity);
	}

	/**
	 * 按钮 保存事件的
	 *
	 * @param afterDoOperationEventArgs afterDoOperationEventArgs 监听操作
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		// Only the save operation is handled. The check-update flag is cleared before date
		// validation, so it stays cleared even when validation stops the flow and the dialog stays
		// open.
		if (afterDoOperationEventArgs.getOperateKey().equals("save")) {
			//提交了保存的动作，关闭时不再检查数据变更
			setCheckUpdate(false);
			DynamicObject rsmExp = this.getModel().getDataEntity();
			// modifytime is set to the current time on every save, before validation, so the
			// returned or cached record carries it.
			rsmExp.set("modifytime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
			// The date check is worked out again on save: afterBindData ran on the plugin of an earlier request.
			if (RsmHelper.dealDateTime(this.getModel())) {
				//判断日期的正确性，开始日期与结束日期的前后判断
				if (!ResumeAnalysisHelper.checkStartEndDate(rsmExp)) {
					String tip = SrRsmKDString.startMustThanEndDate();
					this.getView().showTipNotification(tip);
					return;
				}
			}
			FormShowParameter showParameter = this.getView().getFormShowParameter();
			int opStatus = showParameter.getStatusValue();
			// Only ADDNEW and EDIT return data; any other status closes the dialog without passing
			// anything back.
			if (opStatus == OperationStatus.ADDNEW.getValue()) {
				handleAddNewAfterDoOp(showParameter, rsmExp);
			} else if (opStatus == OperationStatus.EDIT.getValue()) {
				handleEditAfterDoOp(showParameter, rsmExp);
			}
			// 关闭当前对话框
			this.getView().close();
		}
	}

	/**
	 * 处理新增状态保存之后的关闭（弹窗退出）操作
	 *
	 * @param showParameter 页面入参
	 * @param rsmExp        表单实体
	 */
	private void handleAddNewAfterDoOp(FormShowParameter showParameter, DynamicObject rsmExp) {
		// rsm_id must be a numeric string; a value of 0 is handled as a new resume, whose
		// experiences are kept only in the parent page cache.
		Long rsmId = Long.parseLong((String) showParameter.getCustomParam("rsm_id"));
		String dataSource = (String) showParameter.getCustomParam("dataSource");
		String entityId = this.getView().getEntityId();
		IFormView parentView = this.getView().getParentView();
		IPageCache pageCache = parentView.getPageCache();
		// A fresh id is generated on every add save, so each cached or returned record gets its
		// own id.
		rsmExp.set("id", ID.genLongId());
		if (rsmId == null || rsmId == 0) {
			//新简历办理情况，需要先维护到缓存中
			ResumeUtilsHelper.serializeDynamicObject(pageCache, entityId, rsmExp);
			//需要调整父页面的名称
			String viewCaption = this.getView().getFormShowParameter().getCaption();
			// The dialog caption and the parent's entity id are passed so the helper can adjust
			// the parent page name held in its cache.
			ResumeUtilsHelper.cacheChangeDisplayName(viewCaption, pageCache, parentView.getEntityId());
			//返回实体标识
			this.getView().returnDataToParent(entityId);
		} else {
			rsmExp.set("rsm", rsmId);
			// dataSource "1" keeps the record in the parent page cache and returns only the entity
			// id; any other value returns the record itself for the parent to handle.
			if ("1".equals(dataSource)) {
				ResumeUtilsHelper.serializeDynamicObject(pageCache, entityId, rsmExp);
				//返回实体标识
				this.getView().returnDataToParent(entityId);
			} else {
				//返回经历数据
				this.getView().returnDataToParent(rsmExp);
			}
		}
	}

	/**
	 * 处理编辑状态保存之后的关闭（弹窗退出）操作
	 *
	 * @param showParameter 页面入参
	 * @param rsmExp        表单实体
	 */
	private void handleEditAfterDoOp(FormShowParameter showParameter, DynamicObject rsmExp) {
		String dataSource = (String) showParameter.getCustomParam("dataSource");
		String entityId = this.getView().getEntityId();
		IFormView parentView = this.getView().getParentView();
		IPageCache pageCache = parentView.getPageCache();
		if ("1".equals(dataSource)) {
			// The id is taken from the pkId param, so the record carries the id the parent passed
			// in before the cached entry is edited.
			rsmExp.set("id", showParameter.getCustomParam("pkId"));
			//更新缓存对象的值
			ResumeUtilsHelper.editCacheRsmExpData(pageCache, entityId, rsmExp);
			//返回实体标识
			this.getView().returnDataToParent(entityId);
		} else {
			//返回经历数据
			this.getView().returnDataToParent(rsmExp);
		}
	}

	/**
	 * 字段监听事件
	 *
	 * @param event 监听事件
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs event) {
		RsmHelper.handleExpEditPropertyChange(event, this.getView());
	}

	@Override
	public void beforeClosed(final BeforeClosedEvent event) {
		String checkUpdateStatus = this.getPageCache().get("checkupdatestatus");
		// Only a stored "0" turns the check off; a missing, empty or "1" value keeps the
		// platform's data-change check on close.
		boolean isDataChange = HRStringUtils.isNotEmpty(checkUpdateStatus) && "0".equals(checkUpdateStatus);
		event.setCheckDataChange(!isDataChange);
	}
}
