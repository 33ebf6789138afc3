/*
 * Narrows selection lists and validates numeric ranges on the position edit form. registerListener
 * hooks nine basedata fields into beforeF7Select, which adds filters by recruitment category or
 * creating organisation plus a per-field filter from PositionDataHelper. propertyChanged runs
 * three steps in order on every change: the recruit-number check, clearing of fields governed by
 * checkbox flags, and range validation of salary, work experience and age bounds against fixed
 * caps. After binding, all three ranges are validated once and whether a work country is set is
 * recorded in the page cache.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FieldTip;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;

/**
 * 职位编辑页面插件
 */
public class PositionEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
	private static final int MUL_BASE_DATA_MAX_SIZE = 10;
	/**
	 * Compared with the size of the "recreqIds" parameter; a list of exactly one locks category
	 * and scene.
	 */
	private static final int SYS_PRE_SET_STATUS = 1;
	/**
	 * Cap for both salary bounds.
	 */
	private static final Long SALARY_MAX_VALUE = 9999999999L;
	/**
	 * Cap shared by the work-experience and age bounds.
	 */
	private static final Long HUNDRED_MAX_VALUE = 100L;
	/**
	 * Upper end of the accepted recruit number, whose lower end is 1.
	 */
	private static final long RECRUIT_NUM_MAX_VALUE = 10000L;
	/**
	 * Page-cache key whose value is "b" when a work country is set and null otherwise.
	 */
	private static final String WORK_COUNTRY_PAGE_ID = "workCountryPageId";
	private static final String[] CREATEORG_RELATEFIELDS = new String[]{"adminorg", "workaddrs", "jobscm"};

	@Override
	public void registerListener(EventObject event) {
		super.registerListener(event);
		// 注册F7监听
		BasedataEdit education = (BasedataEdit) this.getControl("education");
		BasedataEdit createOrg = (BasedataEdit) this.getControl("createorg");
		BasedataEdit lowJobLevel = (BasedataEdit) this.getControl("lowjoblevel");
		BasedataEdit highJobLevel = (BasedataEdit) this.getControl("highjoblevel");
		BasedataEdit lowJobGrade = (BasedataEdit) this.getControl("lowjobgrade");
		BasedataEdit highJobGrade = (BasedataEdit) this.getControl("highjobgrade");
		BasedataEdit recruscene = (BasedataEdit) this.getControl("recruscene");
		BasedataEdit jobScm = (BasedataEdit) this.getControl("jobscm");
		BasedataEdit workaddrs = (BasedataEdit) this.getControl("workaddrs");
		jobScm.addBeforeF7SelectListener(this);
		education.addBeforeF7SelectListener(this);
		createOrg.addBeforeF7SelectListener(this);
		lowJobLevel.addBeforeF7SelectListener(this);
		highJobLevel.addBeforeF7SelectListener(this);
		lowJobGrade.addBeforeF7SelectListener(this);
		highJobGrade.addBeforeF7SelectListener(this);
		recruscene.addBeforeF7SelectListener(this);
		workaddrs.addBeforeF7SelectListener(this);
	}

	@Override
	public void afterBindData(EventObject event) {
		super.afterBindData(event);
		getPageCache().put(WORK_COUNTRY_PAGE_ID, getModel().getValue("workcountry") == null ? null : "b");
		// Enablement of the scene field is set before the range tips are shown.
		setRecrusceneEnable();
		rangeCheck();
	}

	@Override
	public void afterCreateNewData(EventObject event) {
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String property = beforeF7SelectEvent.getProperty().getName();
		ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
		switch (property) {
			// Only scenes whose multi-valued recruitment category contains the chosen category id
			// are listed; with no category, no restriction is added here.
			case "recruscene":
				DynamicObject categoryDyn = (DynamicObject) this.getModel().getValue("reccategory");
				if (categoryDyn != null) {
					QFilter qFilter = new QFilter("recruitmentcategory.fbasedataid", QCP.in, new Long[]{categoryDyn.getLong("id")});
					formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
				}
				break;
			case "workaddrs":
				DynamicObject createOrg = (DynamicObject) this.getModel().getValue("createorg");
				if (createOrg == null) {
					// Without a creating organisation the work-address selector is cancelled and
					// does not open.
					beforeF7SelectEvent.setCancel(true);
					break;
				}
				QFilter qFilter = new QFilter("createorg.id", QCP.equals, createOrg.getLong("id"));
				formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
				break;
			default:
		}
		// The per-field filter map is rebuilt from the current model on each open and is added on
		// top of any filter from the switch.
		HashMap<String, QFilter> qFilterMap = PositionDataHelper.generateQFilterMap(this.getModel());
		QFilter qFilter = qFilterMap.get(property);
		if (qFilter != null) {
			formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs event) {
		String propertyName = event.getProperty().getName();
		personNumCheck(propertyName);
		checkBoxPropertyChange(propertyName);
		rangeCheck(propertyName);
	}

	private void checkBoxPropertyChange(String propertyName) {
		Map<String, List<String>> checkBoxChangedFields = getCheckBoxChangedFields();
		List<String> fields = checkBoxChangedFields.get(propertyName);
		// Only checking a flag clears its fields; unchecking leaves them. For example, checking
		// "isagelimit" sets "agedown" and "ageup" to null.
		if (fields != null && (boolean) this.getModel().getValue(propertyName)) {
			for (String field : fields) {
				this.getModel().setValue(field, null);
			}
		}

	}

	private Map<String, List<String>> getCheckBoxChangedFields() {
		Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(16);
		result.put("issalarynego", Lists.newArrayList("salarydown", "salaryup"));
		result.put("isagelimit", Lists.newArrayList("agedown", "ageup"));
		result.put("isworkexplimit", Lists.newArrayList("workexpdown", "workexpup"));
		result.put("issexlimit", Collections.singletonList("sex"));
		result.put("isedulimit", Collections.singletonList("education"));
		return result;
	}

	private void personNumCheck(String propertyName) {
		// With no limit flag, a recruit number from 1 to 10000 clears the tip. Otherwise a warning
		// is shown and the value is clamped: -5 or 0 becomes 0, and 20000 becomes 10000.
		if ("recruitnum".equals(propertyName) &&
				!Boolean.parseBoolean(this.getModel().getValue("isrecnumlimit").toString())) {
			DynamicObject positionDynObj = (DynamicObject) getModel().getDataEntity();
			long recruitNum = positionDynObj.getLong(propertyName);
			if (recruitNum > 0 && recruitNum <= RECRUIT_NUM_MAX_VALUE) {
				FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, propertyName, null);
				rangeDownTip.setSuccess(true);
				this.getView().showFieldTip(rangeDownTip);
				return;
			}
			FieldTip salaryTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, propertyName,
					ResManager.loadKDString("请输入1-10000整数", "PositionEdit_1", "tsc-tsirm-formplugin"));
			this.getView().showFieldTip(salaryTip);
			getModel().setValue("recruitnum", recruitNum <= 0 ? 0 : RECRUIT_NUM_MAX_VALUE);
		}
		// Checking "isrecnumlimit" empties the recruit number, and unchecking it resets the number
		// to 1.
		if ("isrecnumlimit".equals(propertyName) &&
				Boolean.parseBoolean(this.getModel().getValue("isrecnumlimit").toString())) {
			getModel().setValue("recruitnum", null);
		}
		if ("isrecnumlimit".equals(propertyName) &&
				!Boolean.parseBoolean(this.getModel().getValue("isrecnumlimit").toString())) {
			getModel().setValue("recruitnum", 1);
		}

	}

	private void rangeCheck(String propertyName) {
		if ("salaryup".equals(propertyName) ||
				"salarydown".equals(propertyName)) {
			// When the pair's flag is set, both bounds are cleared before validation, so
			// validation sees empty bounds.
			if ((boolean) this.getModel().getValue("issalarynego")) {
				this.getModel().setValue("salaryup", null);
				this.getModel().setValue("salarydown", null);
			}
			validRangeField("salaryup", "salarydown", propertyName,
					"PositionEdit_2", "薪资下限必须小于薪资上限", SALARY_MAX_VALUE);
		}
		if ("workexpdown".equals(propertyName) ||
				"workexpup".equals(propertyName)) {
			if ((boolean) this.getModel().getValue("isworkexplimit")) {
				this.getModel().setValue("workexpdown", null);
				this.getModel().setValue("workexpup", null);
			}
			validRangeField("workexpup", "workexpdown", propertyName,
					"PositionEdit_7", "工作年限下限必须小于工作年限上限", HUNDRED_MAX_VALUE);
		}
		if ("agedown".equals(propertyName) ||
				"ageup".equals(propertyName)) {
			if ((boolean) this.getModel().getValue("isagelimit")) {
				this.getModel().setValue("agedown", null);
				this.getModel().setValue("ageup", null);
			}
			validRangeField("ageup", "agedown", propertyName,
					"PositionEdit_8", "年龄下限必须小于年龄上限", HUNDRED_MAX_VALUE);
		}

	}

	private void rangeCheck() {
		// Used after binding; each pair reports an order problem on its upper field.
		validRangeField("salaryup", "salarydown", "salaryup",
				"PositionEdit_2", "薪资下限必须小于薪资上限", SALARY_MAX_VALUE);
		validRangeField("workexpup", "workexpdown", "workexpup",
				"PositionEdit_7", "工作年限下限必须小于工作年限上限", HUNDRED_MAX_VALUE);
		validRangeField("ageup", "agedown", "ageup",
				"PositionEdit_8", "年龄下限必须小于年龄上限", HUNDRED_MAX_VALUE);

	}

	private void validRangeField(String rangeUpField, String rangeDownField, String propertyName, String recourseId,
			String description, Long maxValue) {
		// Success tips are shown on both fields first to clear earlier warnings. The checks then
		// run in order: negative upper bound, negative lower bound, upper over cap, lower over
		// cap. Each stops at its first failure and rewrites the offending field: negatives become
		// 1 and values over the cap become the cap.
		FieldTip rangeUpTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, rangeUpField, null);
		rangeUpTip.setSuccess(true);
		this.getView().showFieldTip(rangeUpTip);
		FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, rangeDownField, null);
		rangeDownTip.setSuccess(true);
		this.getView().showFieldTip(rangeDownTip);
		DeleteRule deleteRule = new DeleteRule();
		deleteRule.setAction("isChange");
		// This rule names both fields of the pair and is attached to every warning raised below.
		deleteRule.setFields(Arrays.asList(rangeUpField, rangeDownField));
		DynamicObject positionDynObj = (DynamicObject) getModel().getDataEntity();
		long rangeUp = positionDynObj.getLong(rangeUpField);
		long rangeDown = positionDynObj.getLong(rangeDownField);
		if (rangeUp < 0) {
			FieldTip salaryTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, rangeUpField,
					ResManager.loadKDString("请填写正整数", "PositionEdit_1", "tsc-tsirm-formplugin"));
			salaryTip.setDeleteRule(deleteRule);
			this.getView().showFieldTip(salaryTip);
			getModel().setValue(rangeUpField, 1);
			return;
		}
		if (rangeDown < 0) {
			FieldTip salaryTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, rangeDownField,
					ResManager.loadKDString("请填写正整数", "PositionEdit_1", "tsc-tsirm-formplugin"));
			salaryTip.setDeleteRule(deleteRule);
			this.getView().showFieldTip(salaryTip);
			getModel().setValue(rangeDownField, 1);
			return;
		}
		if (rangeUp > maxValue) {
			FieldTip salaryTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, rangeUpField,
					String.format(Locale.ROOT, ResManager.loadKDString("最大值为%d,请重新输入", "PositionEdit_10", "tsc-tsirm-formplugin"), maxValue));
			salaryTip.setDeleteRule(deleteRule);
			this.getView().showFieldTip(salaryTip);
			// A bound above the cap takes the cap.
			getModel().setValue(rangeUpField, maxValue);
			return;
		}
		if (rangeDown > maxValue) {
			FieldTip salaryTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, rangeDownField,
					String.format(Locale.ROOT, ResManager.loadKDString("最大值为%d,请重新输入", "PositionEdit_10", "tsc-tsirm-formplugin"), maxValue));
			salaryTip.setDeleteRule(deleteRule);
			this.getView().showFieldTip(salaryTip);
			getModel().setValue(rangeDownField, maxValue);
			return;
		}

		// An upper bound of 0 counts as open, so age 30 to 0 passes while 30 to 20 warns. This
		// check only warns and leaves both values unchanged.
		if (rangeDown > rangeUp && rangeUp != 0) {
			FieldTip salaryRangeTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, propertyName,
					ResManager.loadKDString(description, recourseId, "tsc-tsirm-formplugin"));
			salaryRangeTip.setDeleteRule(deleteRule);
			this.getView().showFieldTip(salaryRangeTip);
		}
	}

	private void setRecrusceneEnable() {
		Object recReqIds = this.getView().getFormShowParameter().getCustomParam("recreqIds");
		// When exactly one recruitment request id is passed, category and scene are both locked.
		// Otherwise scene is enabled only once a category is chosen.
		if (recReqIds != null && ((List) recReqIds).size() == SYS_PRE_SET_STATUS) {
			this.getView().setEnable(Boolean.FALSE, "reccategory", "recruscene");
			return;
		}
		Object recCategory = this.getModel().getValue("reccategory");
		if (HRObjectUtils.isEmpty(recCategory)) {
			this.getView().setEnable(Boolean.FALSE, "recruscene");
		} else {
			this.getView().setEnable(Boolean.TRUE, "recruscene");
		}
	}
}
