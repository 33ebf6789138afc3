/*
 * Lets a user pick a CV's publish scope: all (code A), chosen organizations (B) or not public (C).
 * It loads the stored scope into the form and saves it back to the CV. Three checkboxes work like
 * a radio group. Each visibility helper shows the matching labels, clears the other two boxes and
 * writes the scope code into rsmpubscope. On a successful Donothing operation, the CV and its
 * scope rows are updated and a delivery or standard-resume update follows. The parent and
 * grandparent views are then refreshed and the dialog closes.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr.empcv;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.tsc.tsirm.extpoint.cv.DeliveryParam;
import kd.sdk.tsc.tsirm.extpoint.cv.EmpDeliveryTypeEnum;
import kd.tsc.tsirm.business.domain.pc.factory.PCServiceFactory;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsirm.business.domain.pc.helper.RsmPubScopeHelper;
import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 设置简历公开范围插件.
 *
 */
public class SetRsmPubScopePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

	/**
	 * Shared service instance used to deliver the CV once it is published to all or to chosen
	 * organizations.
	 */
	private static final AbstractEmpCVService empCVService = PCServiceFactory.getEmpCVService();

	/**
	 * Maps each checkbox property name to its change handler; setVisibleHandle looks up the
	 * changed property here and ignores any name not in the map.
	 */
	private final Map<String, Consumer<ChangeData>> ORG_MAP = new HashMap<>(16);

	/**
	 * Maps stored scope codes to load-time handlers. The pub2AllHandle, pub2SpecifyHandle and
	 * notPubHandle overloads that take a DynamicObject are chosen here by the Consumer target
	 * type, not the ChangeData ones.
	 */
	private final Map<String, Consumer<DynamicObject>> RSMPUBSCOPE_MAP = new HashMap<>(16);

	/**
	 * 初始化.
	 */
	public SetRsmPubScopePlugin() {
		ORG_MAP.put("pub2all", this::pub2AllHandle);
		ORG_MAP.put("pub2specify", this::pub2SpecifyHandle);
		ORG_MAP.put("notpub", this::notPubHandle);

		RSMPUBSCOPE_MAP.put("A", this::pub2AllHandle);
		RSMPUBSCOPE_MAP.put("B", this::pub2SpecifyHandle);
		RSMPUBSCOPE_MAP.put("C", this::notPubHandle);
	}

	/**
	 * register listener.
	 * @param event event
	 */
	@Override
	public void registerListener(EventObject event) {
		super.registerListener(event);

		// The org multi-select field needs this plugin as its F7 listener so beforeF7Select can
		// swap in the organization list form.
		MulBasedataEdit edit = this.getView().getControl("org");
		edit.addBeforeF7SelectListener(this);
	}

	/**
	 * before bind data.
	 * @param eventObj event
	 */
	@Override
	public void beforeBindData(EventObject eventObj) {
		//设置数据
		this.setDataHandle();
	}

	/**
	 * property changed.
	 * @param args args
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);
		//属性发生变化
		this.setVisibleHandle(args);
	}

	/**
	 * before F7 select.
	 * @param beforeF7SelectEvent event
	 */
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
		// Replaces the default picker with the admin-org list form and gives it a localized
		// caption.
		formShowParameter.setFormId("haos_adminorghrlistf7");
		String titleStr = ResManager.loadKDString("请选择组织", "SetRsmPubScopePlugin_0", "tsc-tsirm-formplugin");
		formShowParameter.setCaption(titleStr);
		beforeF7SelectEvent.setFormShowParameter(formShowParameter);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// Only a successful Donothing operation saves; other operations and failed results leave
		// the CV untouched.
		if (args.getSource() instanceof Donothing && args.getOperationResult().isSuccess()) {
			//设置基础信息
			this.empCvHandle();
			//需要存在父视图及其父视图
            if (getView().getParentView() == null || null == getView().getParentView().getParentView()) {
                // refreshParentViewHandle walks two levels up, so when either the parent or the
                // grandparent view is missing it is skipped. The data is already saved by then,
                // and the dialog stays open.
                return;
            }
            IFormView parentView = getView().getParentView().getParentView();
			parentView.showSuccessNotification(
					ResManager.loadKDString("保存成功","SetRsmPubScopePlugin_1",
							"tsc-tsirm-formplugin"));
			//刷新表单
			this.refreshParentViewHandle();
		}
	}

	/**
	 * 设置数据.
	 */
	private void setDataHandle() {
		//获取参数
		Long empCvId = (Long) this.getView().getFormShowParameter().getCustomParam("empCvId");
		//根据简历ID查询简历信息
		DynamicObject empCv = RsmPubScopeHelper.selectEmpCvById(empCvId);
		//简历公开范围
		String rsmPubScope = empCv.getString("rsmpubscope");
		// A CV with no stored scope is shown as not public, so the map lookup below finds the "C"
		// handler.
		rsmPubScope = StringUtils.isEmpty(rsmPubScope) ? "C" : rsmPubScope;
		//设置简历公开范围
		this.getModel().setValue("rsmpubscope", rsmPubScope);
		//设置可见性处理
		RSMPUBSCOPE_MAP.get(rsmPubScope).accept(empCv);
	}

	/**
	 * 不公开可见性处理.
	 */
	private void notPubHandle(DynamicObject empCv) {
		this.notPubVisibleHandle();
	}

	/**
	 * 指定组织可见性处理.
	 *
	 * @param empCv 简历
	 */
	private void pub2SpecifyHandle(DynamicObject empCv) {
		this.pub2SpecifyVisibleHandle();
		//赋值
		this.getModel().setValue("pub2specify", Boolean.TRUE);
		//根据简历ID查询简历公开范围
		List<DynamicObject> rsmPubScopeList = RsmPubScopeHelper.selectRsmPubScopeListByEmpCvId(empCv.getLong("id"));
		//创建集合
		DynamicObjectCollection orgList = new DynamicObjectCollection();
		// Each stored scope row holds one organization; their org references fill the multi-select
		// field.
		rsmPubScopeList.forEach(rsmPubScope -> orgList.add(rsmPubScope.getDynamicObject("org")));
		// With no rows the org field keeps its default, but the pub2specify box is still checked
		// and the field stays mandatory.
		if (CollectionUtils.isNotEmpty(orgList)) {
			//设置值
			this.getModel().setValue("org", orgList);
		}
	}

	/**
	 * 公开所有可见性处理.
	 * @param empCv 所有简历
	 */
	private void pub2AllHandle(DynamicObject empCv) {
		// Also sets rsmpubscope to "A" and clears the other two boxes before the checkbox and the
		// isshldctorg value are filled from the CV.
		this.pub2AllVisibleHandle();
		//赋值
		this.getModel().setValue("pub2all", Boolean.TRUE);
		//同步简历中的isshldctorg值
		this.getModel().setValue("isshldctorg", empCv.getBoolean("isshldctorg"));
	}

	/**
	 * 刷新父视图处理.
	 */
	private void refreshParentViewHandle() {
		// Refreshes the parent, pushes its actions to the client, then repeats for the grandparent
		// before closing this dialog.
		IFormView view =this.getView().getParentView();
		view.invokeOperation("refresh");
		//推送父视图指令
		this.getView().sendFormAction(view);

		//获取父视图
		 view = view.getParentView();
		//刷新视图
        view.invokeOperation("refresh");
        //推送父视图指令
		this.getView().sendFormAction(view);
		//关闭当前视图
		this.getView().close();
	}

	/**
	 * 简历处理.
	 */
	private void empCvHandle() {
		//获取参数
		Long empCvId = (Long) this.getView().getFormShowParameter().getCustomParam("empCvId");
		//获取简历
		DynamicObject empCv = RsmPubScopeHelper.selectEmpCvById(empCvId);
		//赋值
		empCv.set("rsmpubscope", this.getModel().getValue("rsmpubscope"));
		//是否公开到所有
		if ("A".equals(this.getModel().getValue("rsmpubscope"))) {
			// isshldctorg is written only for scope A; under B or C the CV keeps whatever value it
			// had stored.
			empCv.set("isshldctorg", this.getModel().getValue("isshldctorg"));
		}
		empCv.set("rsmupdatetime", new Date());
		//更新数据
		RsmPubScopeHelper.updateEmpCv(empCv);

		// Re-read after the CV update so the branches below act on the scope just saved.
		String pubScope = (String) this.getModel().getValue("rsmpubscope");
		if ("B".equals(pubScope)) {
			//获取选择的组织
			DynamicObjectCollection selOrgList = (DynamicObjectCollection) this.getModel().getValue("org");
			// With scope B but no organization selected, the method returns here. Old scope rows
			// are kept, and neither the delivery nor the standard-resume update below runs.
			if (CollectionUtils.isEmpty(selOrgList)) {
				return;
			}

			//按选择的组织生成简历公开范围数据
			DynamicObject[] rsmPubScopes = selOrgList.stream()
					.map(org -> {
						//生成默认的简历公开范围
						DynamicObject rsmPubScope = RsmPubScopeHelper.generateRsmPubScope();

						// Rows of a multi-basedata value wrap the picked record; fbasedataid holds
						// the organization itself.
						rsmPubScope.set("org", org.get("fbasedataid"));
						rsmPubScope.set("rsm", empCvId);

						return rsmPubScope;
					})
					.toArray(DynamicObject[]::new);

			//根据简历ID删除简历公开范围
			RsmPubScopeHelper.deleteRsmPubScopeByEmpCvId(empCvId);
		    //插入数据
            RsmPubScopeHelper.insertRsmPubScope(rsmPubScopes);
		}

		// For A or B the CV is delivered as an open CV under the account of the user linked to it.
		// For C, only the current-version standard resume of the linked employee is marked "C", if
		// one exists.
		if (!"C".equals(pubScope)) {
			// 查询简历关联的用户并投递简历
			DynamicObject empCvRel = EmpCVHelper.queryEmpCVRel("entryentity.cvid", empCvId);
			// The account id of the relation record becomes the delivering user in the
			// DeliveryParam.
			long userId = empCvRel.getLong("account.id");
			DeliveryParam deliveryParam = new DeliveryParam(EmpDeliveryTypeEnum.DELIVTYPE_OPENCV, userId);
			deliveryParam.setCvId(empCvId);
			empCVService.deliveryCV(deliveryParam);
		} else {
			// 不公开：直接设置标准简历中的公开范围字段
			DynamicObject empCVRelDy = EmpCVHelper.queryEmpCVRel("entryentity.cvid", empCvId);
			HRBaseServiceHelper stdRsmServiceHelper = new HRBaseServiceHelper("tsirm_stdrsm");
			QFilter qFilter = new QFilter("empid", "=", empCVRelDy.getLong("empid"));
			// The filter is limited to the current version so older standard-resume versions keep
			// their scope value.
			qFilter.and("iscurrentversion", "=", "1");
			DynamicObject stdRsmDy = stdRsmServiceHelper.queryOne("rsmpubscope", qFilter);
			if (ObjectUtils.isNotEmpty(stdRsmDy)) {
				stdRsmDy.set("rsmpubscope", "C");
				stdRsmServiceHelper.updateOne(stdRsmDy);
			}
		}
	}

	/**
	 * 设置可见性处理.
	 * @param args args
	 */
	private void setVisibleHandle(PropertyChangedArgs args) {
		//获取当前属性名称
		String keyName = args.getProperty().getName();
		if (ORG_MAP.containsKey(keyName)) {
			// Only the first entry of the change set is passed to the handler.
			ORG_MAP.get(keyName).accept(args.getChangeSet()[0]);
		}
	}

	/**
	 * 不公开处理.
	 * @param changeData 当次变化值
	 */
	private void notPubHandle(ChangeData changeData) {
		//获取新值
		Boolean newValue = (Boolean) changeData.getNewValue();
		// The new value is unboxed directly, so the handler expects a non-null Boolean.
		if (newValue) {
			this.notPubVisibleHandle();
		} else {
			//获取其他选项的值
			Boolean isPub2All = (Boolean) this.getModel().getValue("pub2all");
			Boolean isPub2Specify = (Boolean) this.getModel().getValue("pub2specify");
			//如果都不选择，默认选中第三个
			if (!isPub2All && !isPub2Specify) {
				// Unchecking notpub while the other two are unchecked checks it again, so the
				// three boxes are not left all cleared.
				this.getModel().setValue("notpub", Boolean.TRUE);
			}
		}
	}

	/**
	 * 不公开可见性处理.
	 */
	private void notPubVisibleHandle() {
		//设置可见
		this.getView().setVisible(Boolean.TRUE, "notpub_lab");
		// Hides the other two labels, the isshldctorg field and the org picker, then clears the
		// other boxes and sets code "C".
		this.getView().setVisible(Boolean.FALSE, "pub2all_lab", "pub2specify_lab", "isshldctorg", "org");

		this.getModel().setValue("pub2all", Boolean.FALSE);
		this.getModel().setValue("pub2specify", Boolean.FALSE);
		this.getModel().setValue("rsmpubscope", "C");
	}

	/**
	 * 指定组织处理.
	 * @param changeData 当次改变值
	 */
	private void pub2SpecifyHandle(ChangeData changeData) {
		//获取新值
		Boolean newValue = (Boolean) changeData.getNewValue();
		if (newValue) {
			this.pub2SpecifyVisibleHandle();
		} else {
			//获取其他选项的值
			Boolean isPub2All = (Boolean) this.getModel().getValue("pub2all");
			Boolean isNotPub = (Boolean) this.getModel().getValue("notpub");
			//如果都不选择，默认选中第二个
			if (!isPub2All && !isNotPub) {
				// If pub2specify is unchecked and neither other box is set, it is checked again
				// and the rest is skipped.
				this.getModel().setValue("pub2specify", Boolean.TRUE);
				return;
			}

			//设置必录
			MulBasedataEdit mulBasedataEdit = this.getControl("org");
			// When another option is already checked, the org picker is hidden while still marked
			// mandatory.
			mulBasedataEdit.setMustInput(true);
			//设置不可见
			this.getView().setVisible(Boolean.FALSE, "org");
		}
	}

	/**
	 * 指定组织可见性处理处理.
	 */
	private void pub2SpecifyVisibleHandle() {
		//设置可见性
		this.getView().setVisible(Boolean.TRUE, "org", "pub2specify_lab");
		//设置必录
		MulBasedataEdit mulBasedataEdit = this.getControl("org");
		// The org picker is mandatory only while it is the chosen mode. The model then clears
		// pub2all and notpub and sets code "B".
		mulBasedataEdit.setMustInput(true);
		this.getView().setVisible(Boolean.FALSE, "pub2all_lab", "notpub_lab", "isshldctorg");

		this.getModel().setValue("pub2all", Boolean.FALSE);
		this.getModel().setValue("notpub", Boolean.FALSE);
		this.getModel().setValue("rsmpubscope", "B");
	}

	/**
	 * 公开所有处理.
	 * @param changeData 当次改变值
	 */
	private void pub2AllHandle(ChangeData changeData) {
		//获取新值
		Boolean newValue = (Boolean) changeData.getNewValue();
		// isshldctorg is hidden on uncheck even when pub2all is checked again just after.
		if (newValue) {
			this.pub2AllVisibleHandle();
		} else {
			//设置不可见性
			this.getView().setVisible(Boolean.FALSE, "isshldctorg");
			//获取其他选项的值
			Boolean isPub2Specify = (Boolean) this.getModel().getValue("pub2specify");
			Boolean isNotPub = (Boolean) this.getModel().getValue("notpub");
			//如果都不选择，默认选中第一个
			if (!isPub2Specify && !isNotPub) {
				// Same rule as the other handlers: pub2all is checked again if neither other box
				// is set.
				this.getModel().setValue("pub2all", Boolean.TRUE);
			}
		}
	}

	/**
	 * 设置公开所有可见性处理.
	 */
	private void pub2AllVisibleHandle() {
		//设置可见性
		this.getView().setVisible(Boolean.TRUE, "isshldctorg", "pub2all_lab");
		// Shows isshldctorg, hides the org picker and other labels, then clears the other two
		// boxes and sets code "A".
		this.getView().setVisible(Boolean.FALSE, "pub2specify_lab", "notpub_lab", "org");

		this.getModel().setValue("pub2specify", Boolean.FALSE);
		this.getModel().setValue("notpub", Boolean.FALSE);
		this.getModel().setValue("rsmpubscope", "A");
	}
}
