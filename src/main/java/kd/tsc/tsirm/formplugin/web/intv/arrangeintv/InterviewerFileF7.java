/*
 * Drives an interviewer selection list. Rows are narrowed by a time filter, the OK button is
 * blocked when more than 10 distinct interviewers are selected, and hyperlink clicks open the
 * detail page of the row's first enabled interviewer file. beforePackageData loads the main
 * department of every user on the current page into userMainDept. packageData then reads that map
 * to fill the deptname column, so the map holds the departments of the page being packaged.
 */
package kd.tsc.tsirm.formplugin.web.intv.arrangeintv;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.intv.service.BosUserServiceHelper;
import kd.tsc.tsrbd.business.domain.interviewer.helper.InterviewerHelper;
import kd.tsc.tsrbd.business.domain.intvfile.IntvFileHelper;

/**
 * 类 描 述：面试官F7
 *
 */
public class InterviewerFileF7 extends HRDataBaseList {

	public static final String BTN_OK = "btnok";
	public static final String DEPTANME = "deptname";
	public static final String USER_ID = "user_id";
	/**
	 * Main department of each user on the current page, keyed by user id; it is replaced in
	 * beforePackageData and read in packageData.
	 */
	private Map<Long, DynamicObject> userMainDept;

	/**
	 * 打开表单前设置标题。
	 *
	 * @param evt
	 *            打开表单事件
	 */
	@Override
	public void preOpenForm(PreOpenFormEventArgs evt) {
		super.preOpenForm(evt);
		FormShowParameter formShowParameter = evt.getFormShowParameter();
		formShowParameter.setCaption(ResManager.loadKDString("面试官",
				"InterviewerFileF7_0", "tsc-tsirm-formplugin"));
	}

	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		super.setFilter(setFilterEvent);
		// The time filter from IntvFileHelper is added on top of the filters set by the parent
		// list.
		setFilterEvent.addCustomQFilter(IntvFileHelper.getInstance().getIntverF7TimeFilter());
	}

	/**
	 * 注册界面控件的监听器。
	 *
	 * @param e
	 *            事件
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// 确定按钮注册点击事件
		this.addClickListeners(BTN_OK);
	}

	/**
	 * 控件的点击事件。
	 *
	 * @param evt
	 *            点击事件
	 */
	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		if (BTN_OK.equals(key)){
			//检校面试官人数
			ListSelectedRowCollection selectedRows = this.getSelectedRows();
			// Counting distinct primary keys means a row selected twice counts once. For example,
			// 11 distinct interviewers exceed the limit of 10, which shows an error and cancels
			// the OK click.
			long count = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).distinct().count();
			if (count >10){
				this.getView().showErrorNotification(ResManager.loadKDString("最多选择%s个面试官",
						"IntvCheckFalse4",
						"tsc-tsirm-formplugin",
						new Object[]{10}));
				evt.setCancel(true);
			}
		}
	}

	// 点击指定列进入面试官详情页
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		ListSelectedRow currentRow = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow();
		long id = (long) currentRow.getPrimaryKeyValue();
		// The clicked row's id yields its first enabled interviewer file. Only when one exists is
		// the default link action cancelled and the interviewer detail page opened with that
		// file's id; otherwise default handling goes on.
		DynamicObject fistEnableFile = IntvFileHelper.getInstance().getFistEnableFile(id);
		if (!HRObjectUtils.isEmpty(fistEnableFile)){
			args.setCancel(true);
			//面试官ID
			long intverId = fistEnableFile.getLong("id");
			InterviewerHelper.openIntverDetailPage(this.getView(), intverId);
		}
	}

	/**
	 * 打包数据前，查询当前页用户的主部门。
	 *
	 * @param evt
	 *            打包数据前事件
	 */
	@Override
	public void beforePackageData(BeforePackageDataEvent evt) {
		super.beforePackageData(evt);
		DynamicObjectCollection pageData = evt.getPageData();
		// Every row on the page must carry a user reference, and its id is collected so the main
		// departments can be looked up in one batch.
		List<Long> userIds = pageData.stream().map(file -> {
			DynamicObject user = file.getDynamicObject("user");
			return user.getLong("id");
		}).collect(Collectors.toList());
		this.setUserMainDept(BosUserServiceHelper.getInstance().getUserMainDept(userIds));
	}

	/**
	 * 包数据事件，设置单据列表中字段的值。
	 *
	 * @param evt
	 *            WEB包数据事件
	 */
	@Override
	public void packageData(PackageDataEvent evt) {
		super.packageData(evt);
		Object source = evt.getSource();
		if (source instanceof DynamicTextColumnDesc){
			DynamicTextColumnDesc dynamicTextColumnDesc = (DynamicTextColumnDesc) source;
			String key = dynamicTextColumnDesc.getKey();
			if (DEPTANME.equals(key)){
				DynamicObject rowData = evt.getRowData();
				// Only the deptname column is filled here. The row's user_id is looked up in the
				// map loaded for this page, and the department name becomes the shown text.
				long userId = rowData.getLong(USER_ID);
				DynamicObject userDept = this.getUserMainDept().get(userId);
				String deptName = userDept.getString("name");
				evt.setFormatValue(deptName);
			}
		}
	}

	public Map<Long, DynamicObject> getUserMainDept() {
		return userMainDept;
	}

	public void setUserMainDept(Map<Long, DynamicObject> userMainDept) {
		this.userMainDept = userMainDept;
	}
}
