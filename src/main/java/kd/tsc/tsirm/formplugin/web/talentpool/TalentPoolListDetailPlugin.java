/*
 * Fills a detail card for one talent record named by the "pkId" custom parameter. When created, it
 * records this page's id in a JSON map kept in the parent view's page cache, keyed by pkId. Before
 * binding, it reads the record's photo and source id. It then uses the source id to fill the
 * highest-education labels and the first two sorted work experiences, and to embed a label form. A
 * missing pkId, a missing record or a null source id leaves every control as designed.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.common.util.talentpool.CandidateSortUtil;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

import org.apache.commons.lang3.StringUtils;

public class TalentPoolListDetailPlugin extends HRDataBaseList implements ClickListener {

	/**
	 * Container key where the embedded label-display form is shown.
	 */
	private static final String LABEL_PANEL = "label_panel";

	@Override public void afterCreateNewData(EventObject eventObject) {
		String pkId = (String) getView().getFormShowParameter().getCustomParam("pkId");
		String childPagesStr = getView().getParentView().getPageCache().get("childpages");
		Map<String, String> childPages;
		if (HRStringUtils.isNotEmpty(childPagesStr)) {
			// The cached string is the JSON written below, so it comes back as a plain Map from
			// pkId to page id.
			childPages = (Map<String, String>) SerializationUtils.fromJsonString(childPagesStr, Map.class);
		} else {
			childPages = Maps.newHashMap();
		}
		//判断上次新增的是否是当前选中行的
		if (!HRObjectUtils.equals(childPages.get(pkId), getView().getFormShowParameter().getPageId())) {
			// Writes only when the stored page id for this pkId differs from this page's id. For
			// example, {"5":"pageA"} with this page "pageB" and pkId "5" becomes {"5":"pageB"}; if
			// the ids already match, the cache is not rewritten.
			childPages.put(pkId, getView().getFormShowParameter().getPageId());
			getView().getParentView().getPageCache().put("childpages", SerializationUtils.toJsonString(childPages));
		}
	}

	@Override public void beforeBindData(EventObject eventObject) {
		//获取值
		FormShowParameter parameter = getView().getFormShowParameter();
		String pkId = (String) parameter.getCustomParam("pkId");
		if (pkId == null) {
			return;
		}
		//查询该人才的id,photo,手机号,邮箱,来源的id
		HRBaseServiceHelper stdServiceHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm");
		String selectStd = "id,photo,phone,email,sourcevid";
		// pkId must parse as a long, or this throws NumberFormatException; the "in" filter here
		// holds a single value.
		QFilter stdFilter = new QFilter("id", "in", Long.parseLong(pkId));
		DynamicObject[] stdDynObj = stdServiceHelper.query(selectStd, new QFilter[] {stdFilter });
		if (HRArrayUtils.isEmpty(stdDynObj)) {
			return;
		}
		//来源的id
		String souId = stdDynObj[0].getString("sourcevid");
		// Returning here skips the photo as well as the education, work and label sections, even
		// when the record has a photo.
		if (souId == null) {
			return;
		}
		//获取头像
		Image head = this.getControl("photo");
		// The URL is set only for a non-null, non-empty photo value; otherwise the image control
		// keeps its default.
		if (stdDynObj[0].get("photo") != null && !"".equals(stdDynObj[0].get("photo"))) {
			head.setUrl(HRImageUrlUtil.getImageFullUrl(stdDynObj[0].get("photo").toString()));
		}
		// 最高学历学校
		this.setHigSchoolData(souId);
		//工作经历
		this.setWorkExpData(souId);
		// 标签
		this.setLabelInfo(souId);
	}

	/**
	 * The argument is the source id, matched against the stdrsm field of education rows that are
	 * flagged as highest. If several rows match, each overwrites the same labels, so the last row
	 * returned wins.
	 */
	private void setHigSchoolData(String pkId) {
		//教育经历的entity
		HRBaseServiceHelper eduServiceHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdeduexp");
		String selectPro = "id,ishighestedu,schoolname,specialtyname,education";
		//人才的id==参数的pkId
		QFilter eduFilter = new QFilter("stdrsm", "=", Long.parseLong(pkId));
		//是否是最高学历
		QFilter degreeFilter = new QFilter("ishighestedu", "=", "1");
		DynamicObject[] dynObj = eduServiceHelper.query(selectPro, new QFilter[] { eduFilter, degreeFilter });
		//为空则返回
		if (HRArrayUtils.isEmpty(dynObj)) {
			return;
		}
		for (DynamicObject dynamicObject : dynObj) {
			// Re-checks the flag on each row that the query already filtered on.
			if ((Boolean) dynamicObject.get("ishighestedu")) {
				//获取学校名称
				Label schoolLab = this.getControl("schoolname");
				// School and education are reference fields, so their "name" is shown; specialty
				// is read as a plain value.
				schoolLab.setText(
					dynamicObject.get("schoolname") != null ? dynamicObject.getDynamicObject("schoolname")
						.get("name")
						.toString() : null);
				//获取专业名称
				Label majorLab = this.getControl("specialtyname");
				Object object = dynamicObject.get("specialtyname");
				majorLab.setText(object != null ? object.toString() : null);
				//获取学历
				Label degreeLab = this.getControl("education");
				degreeLab.setText(
					dynamicObject.get("education") != null ? dynamicObject.getDynamicObject("education")
						.get("name")
						.toString() : null);
			}
		}
	}

	/**
	 * Loads every work-experience row for the source id and orders them with CandidateSortUtil by
	 * start date, end date and creation time. It then fills the "first" labels from row 0 and the
	 * "second" labels from row 1; later rows are ignored, and no rows leaves the labels untouched.
	 */
	private void setWorkExpData(String pkId) {
		//查询工作经历
		HRBaseServiceHelper workServiceHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdworkexp");
		String selectPro = "id,startdate,endingdate,createtime,companyname,positionname";
		QFilter workFilter = new QFilter("stdrsm", "=", Long.parseLong(pkId));
		DynamicObject[] dynObj = workServiceHelper.query(selectPro, new QFilter[] { workFilter });
		List<DynamicObject> objects = CandidateSortUtil.sortExperience(dynObj, "startdate", "endingdate", "createtime");

		//第一条经历
		if (objects.size() > 0) {

			//获取第一个公司名称
			Label firstNameLab = this.getControl("companyfirstname");
			firstNameLab.setText(objects.get(0).get("companyname") != null ?
				objects.get(0).get("companyname").toString() :
				null);
			//获取第一个任职
			Label firstPositionLab = this.getControl("companyfirstposition");
			firstPositionLab.setText(objects.get(0).get("positionname") != null ?
				objects.get(0).get("positionname").toString() :
				null);
			//获取第一个任职时间
			Date startDate = objects.get(0).getDate("startdate");
			Date endDate = objects.get(0).getDate("endingdate");
			Label firstTimeLab = this.getControl("companyfirsttime");
			firstTimeLab.setText(formatDataInfo(startDate, endDate));
			//获取第一个工作年限
			int workTime = ResumeAnalysisHelper.calMonthByStartDate(startDate, endDate);
			String lengthOfWork = ResumeAnalysisHelper.getWorkYearShow(workTime);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append('(');
			stringBuilder.append(lengthOfWork);
			stringBuilder.append(')');
			// A non-blank result is shown wrapped in parentheses, so helper text "X" becomes
			// "(X)"; blank text shows as an empty label.
			lengthOfWork = StringUtils.isBlank(lengthOfWork) ? "" : stringBuilder.toString();
			Label firstCountLab = this.getControl("companyfirstcount");
			firstCountLab.setText(lengthOfWork);
		}
		//第二条经历
		if (objects.size() > 1) {
			//获取第二个公司名称
			Label secondNameLab = this.getControl("companysecondname");
			secondNameLab.setText(objects.get(1).get("companyname") != null ?
				objects.get(1).get("companyname").toString() :
				null);
			//获取第二个任职
			Label secondPositionLab = this.getControl("companysecondposition");
			secondPositionLab.setText(objects.get(1).get("positionname") != null ?
				objects.get(1).get("positionname").toString() :
				null);
			//获取第二个任职时间
			Date startDate = objects.get(1).getDate("startdate");
			Date endDate = objects.get(1).getDate("endingdate");
			Label secondTimeLab = this.getControl("companysecondtime");
			secondTimeLab.setText(formatDataInfo(startDate, endDate));
			//获取第二个工作年限
			int workTime = ResumeAnalysisHelper.calMonthByStartDate(startDate, endDate);
			String lengthOfWork = ResumeAnalysisHelper.getWorkYearShow(workTime);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append('(');
			stringBuilder.append(lengthOfWork);
			stringBuilder.append(')');
			lengthOfWork = StringUtils.isBlank(lengthOfWork) ? "" : stringBuilder.toString();
			Label secondCountLab = this.getControl("companysecondcount");
			secondCountLab.setText(lengthOfWork);
		}
	}

	/**
	 * Embeds the label-display form in LABEL_PANEL, passing the source id and the IN_STDRSM object
	 * type as strings. Its buttons and "more" button are hidden, and it is marked as a detail
	 * page.
	 */
	private void setLabelInfo(String pkId) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("tsrbd_label_show");
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey(LABEL_PANEL);
		showParameter.setCustomParam("id", pkId);
		showParameter.setCustomParam("type", String.valueOf(LabelTagObjTypeEnum.IN_STDRSM.getId()));
		showParameter.setCustomParam("isshowbutton", Boolean.FALSE);
		showParameter.setCustomParam("ishidemorebtn", Boolean.TRUE);
		showParameter.setCustomParam("pagetype", "detail");
		showParameter.setSendToClient(true);
		showParameter.setCustomParam("excludeCategorys", null);
		this.getView().showForm(showParameter);
	}

	/**
	 * Formats a period as "start~end" with dates as yyyy-MM-dd, leaving a missing side empty, e.g.
	 * 2020-03-01 to null gives "2020-03-01~". When both dates are null it returns null instead of
	 * "~".
	 */
	private String formatDataInfo(Date startDate, Date endDate) {
		SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM-dd");
		String startTime = "";
		String endTime = "";
		if (startDate != null || endDate != null) {
			if (startDate != null) {
				startTime = yearMonthFormat.format(startDate);
			}
			if (endDate != null) {
				endTime = yearMonthFormat.format(endDate);
			}
			return startTime + '~' + endTime;
		}
		return null;
	}
}
