/*
 * Lists the experiences of one resume from the page cache rather than from a plain database query.
 * setFilter adds an id = -1 condition to the standard query. beforeCreateListDataProvider swaps in
 * CusListDataProvider, which builds the rows with RsmCommonHelper.getAllExpSortList from the
 * rsm_id param and from the entries deserialized from the parent page cache under the entity name.
 * Display preparation of the rows is delegated to RsmHelper in packageData.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * @description: PC 经历列表单据页面插件
 */
public class RsmExpList extends HRDataBaseList {


	/**
	 * 初始化
	 *
	 * @param eventObject eventObject
	 */
	@Override
	public void registerListener(EventObject eventObject) {
		addClickListeners("lbl_edit", "lbl_delete");
	}


	/**
	 * 拦截过滤事件，阻塞
	 *
	 * @param setFilterEvent 组合过虑事件
	 */
	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		//主动拦截
		setFilterEvent.addCustomQFilter(new QFilter("id", "=", -1));
	}


	/**
	 * 数据查询数据提供器Provider 重新实现
	 *
	 * @param args 参数
	 */
	@Override
	public void beforeCreateListDataProvider(final BeforeCreateListDataProviderArgs args) {
		// Together with the id = -1 filter, the super.getData call in this provider returns only
		// rows stored with id -1, and the list rows come from the sorted experience list instead.
		args.setListDataProvider(new CusListDataProvider());
	}

	/**
	 * 自定义数据提供器Provider
	 */
	class CusListDataProvider extends ListDataProvider {
		/**
		 * 获取当前数据
		 *
		 * @param start 起始
		 * @param limit 数量
		 * @return 动态对象集合
		 */
		@Override
		public DynamicObjectCollection getData(int start, int limit) {
			// 获取当前实体标识
			String entityName = this.getEntityType().getName();
			// rsm_id must be a numeric string, or parsing throws; the cache read uses the parent
			// view's page cache, keyed by entity name.
			Long rsmId = Long.parseLong((String) RsmExpList.this.getView().getFormShowParameter().getCustomParam("rsm_id"));
			List<DynamicObject> cacheData = ResumeUtilsHelper.deserializeDynamicObject(RsmExpList.this.getView().getParentView().getPageCache(), entityName);
			List<DynamicObject> expSorts = RsmCommonHelper.getAllExpSortList(rsmId, cacheData, entityName);
			if (!expSorts.isEmpty()) {
				// The base collection is fetched first to get a collection of the list's row type;
				// each sorted experience is then appended as a new row after whatever it already
				// holds.
				DynamicObjectCollection cacheDataColl = super.getData(start, limit);
				// Registers the display-only duration property for the three known experience
				// entities; any other entity name adds nothing.
				registerProperty(cacheDataColl, entityName);
				for (DynamicObject dy : expSorts) {
					setRowFieldValue(cacheDataColl, dy);
				}
				return cacheDataColl;
			} else {
				return super.getData(start, limit);
			}
		}

		private void setRowFieldValue(DynamicObjectCollection cacheDataColl, DynamicObject dy) {
			DynamicObject row = cacheDataColl.addNew();
			DataEntityPropertyCollection depc = row.getDataEntityType().getProperties();
			for (IDataEntityProperty dep : depc) {
				//不拷贝序号
				String propName = dep.getName();
				// fseq is skipped, so the cached value does not overwrite the sequence of the
				// appended row.
				if ("fseq".equals(propName)) {
					continue;
				}
				Object value = dy.get(propName);
				// Null values are skipped, so the new row keeps its default for those properties.
				if (value != null) {
					row.set(dep.getName(), value);
				}
			}
		}

		private void registerProperty(DynamicObjectCollection cacheDataColl, String entityName) {
			switch (entityName) {
				case "tsirm_srrsmeduexp":
					cacheDataColl.getDynamicObjectType().registerProperty("showlengthofstudy", String.class, "", false);
					break;
				case "tsirm_srrsmworkexp":
					cacheDataColl.getDynamicObjectType().registerProperty("showlengthofwork", String.class, "", false);
					break;
				case "tsirm_srrsmprjexp":
					cacheDataColl.getDynamicObjectType().registerProperty("showprojectduration", String.class, "", false);
					break;
				default:
			}
		}
	}

	@Override
	public void packageData(final PackageDataEvent packageDataEvent) {
		RsmHelper.rsmExpListPackageData(packageDataEvent, this.getView());
	}
}
