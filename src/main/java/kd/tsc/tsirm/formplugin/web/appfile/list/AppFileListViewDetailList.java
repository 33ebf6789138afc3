/*
 * Fills a candidate detail panel opened from a parent list and records the panel's page in the
 * parent page cache. afterCreateNewData adds this page's id to a JSON map stored under
 * "childviews" in the parent's page cache, keyed by the "pkId" custom parameter. afterBindData
 * runs only under a ListView parent. It turns pkId into the id that the view-object lookup
 * expects, based on the parent's bill form id, then loads an AppFileListDetailViewVO. setValToView
 * writes the VO's fields into an image and fourteen labels, after handleHide has set the
 * visibility of six of those labels.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListViewDetailHelper;
import kd.tsc.tsirm.business.domain.appfile.list.entity.AppFileListDetailViewVO;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileFilterHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;

public class AppFileListViewDetailList extends AbstractFormPlugin implements ClickListener {
    @Override
    public void afterCreateNewData(EventObject evt) {
        // pkId comes in as a String custom parameter and is used unparsed as the key into the
        // parent's child-view map.
        String pkId = (String) getView().getFormShowParameter().getCustomParam("pkId");
        // Every detail page opened from the same parent reads and rewrites this one JSON map, so
        // entries from other pkIds are kept; a missing or empty value starts a new empty map.
        String childViewsStr = getView().getParentView().getPageCache().get("childviews");
        Map<String, String> childViews;
        if (HRStringUtils.isNotEmpty(childViewsStr)) {
            childViews = (Map<String, String>) SerializationUtils.fromJsonString(childViewsStr, Map.class);
        } else {
            childViews = Maps.newHashMap();
        }
        // The cache is rewritten only when the stored page id for this pkId differs, e.g.
        // {"7":"p1"} opened again from page p2 becomes {"7":"p2"}, while reopening p1 leaves the
        // cache untouched.
        if (!HRObjectUtils.equals(childViews.get(pkId), getView().getFormShowParameter().getPageId())) {
            childViews.put(pkId, getView().getFormShowParameter().getPageId());
            getView().getParentView().getPageCache().put("childviews", SerializationUtils.toJsonString(childViews));
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // Long.valueOf throws NumberFormatException when the parameter is absent or not numeric,
        // so a usable pkId is a precondition.
        Long pkId = Long.valueOf((String) parameter.getCustomParam("pkId"));
        IFormView parentView = this.getView().getParentView();

        // Under any parent that is not a ListView, no control is filled and the controls keep
        // their form defaults.
        if (parentView instanceof ListView) {
            ListView parentListView = (ListView) parentView;
            // From forms whose id starts with "tsirm_appfile_view", pkId is an app file id, which
            // is replaced by that file's "appres.id".
            if (parentListView.getBillFormId().startsWith("tsirm_appfile_view")) {
                DynamicObject appFile = AppFileDataHelper.queryAppFileById(pkId);
                pkId = appFile.getLong("appres.id");
            } else if ("tsirm_resumefilterir".equals(parentListView.getBillFormId())) {
                // 单独处理人员筛选任务附件查看，从人员筛选任务跳转过来的查看附件
                DynamicObject resumeFilterTask = AppFileFilterHelper.queryOneResumeFilterTaskByPk(pkId);
                // From the resume filter task list, pkId is a task id and takes two lookups: task
                // to its "appfile" id, then app file to "appres.id"; when no task is found the
                // task id is passed on unchanged.
                if (resumeFilterTask != null) {
                    pkId = resumeFilterTask.getDynamicObject("appfile").getLong("id");
                    DynamicObject appFile = AppFileDataHelper.queryAppFileById(pkId);
                    pkId = appFile.getLong("appres.id");
                }
            }else if ("tsirm_rsm_unallocated".equals(parentListView.getBillFormId())){
                //人才管家跳转过来的
                RsmHelper.findOne(pkId);
            }
            // For every other parent form, pkId reaches this lookup as received; a null result
            // leaves the view as it is.
            AppFileListDetailViewVO appFileListDetailViewVO = AppFileListViewDetailHelper.getAppFileListDetailViewVOByAppRsmId(pkId);
            if (appFileListDetailViewVO == null) {
                return;
            }

            setValToView(appFileListDetailViewVO);
        }
    }

    /**
     * Visibility is set before any text, and label texts are written even for labels that
     * handleHide has just hidden.
     */
    private void setValToView(AppFileListDetailViewVO appFileListDetailViewVO) {
        handleHide(appFileListDetailViewVO);
        Image head = this.getControl("headaddress");
        // The head image URL is set only for a non-empty address, so an empty one keeps whatever
        // the image control already shows.
        if (HRStringUtils.isNotEmpty(appFileListDetailViewVO.getHeadAddress())) {
            head.setUrl(HRImageUrlUtil.getImageFullUrl(appFileListDetailViewVO.getHeadAddress()));
        }
        Label sexLab = this.getControl("basemsgsex");
        sexLab.setText(appFileListDetailViewVO.getSex());
        Label ageLab = this.getControl("basemsgage");
        ageLab.setText(appFileListDetailViewVO.getAge());
        Label expLab = this.getControl("basemsgexp");
        expLab.setText(appFileListDetailViewVO.getWorkYears());
        Label schoolLab = this.getControl("educationschool");
        schoolLab.setText(appFileListDetailViewVO.getSchool());
        Label majorLab = this.getControl("educationmajor");
        majorLab.setText(appFileListDetailViewVO.getMajor());
        Label degreeLab = this.getControl("educationdegree");
        degreeLab.setText(appFileListDetailViewVO.getDegree());
        Label firstNameLab = this.getControl("companyfirstname");
        firstNameLab.setText(appFileListDetailViewVO.getCompanyNameFirst());
        Label firstPositionLab = this.getControl("companyfirstposition");
        firstPositionLab.setText(appFileListDetailViewVO.getPositionFirst());
        Label firstTimeLab = this.getControl("companyfirsttime");
        firstTimeLab.setText(appFileListDetailViewVO.getWorkTimeFirst());
        Label firstCountLab = this.getControl("companyfirstcount");
        firstCountLab.setText(appFileListDetailViewVO.getWorkTimeCountFirst());
        Label secondNameLab = this.getControl("companysecondname");
        secondNameLab.setText(appFileListDetailViewVO.getCompanyNameSecond());
        Label secondPositionLab = this.getControl("companysecondposition");
        secondPositionLab.setText(appFileListDetailViewVO.getPositionSecond());
        Label secondTimeLab = this.getControl("companysecondtime");
        secondTimeLab.setText(appFileListDetailViewVO.getWorkTimeSecond());
        Label secondCountLab = this.getControl("companysecondcount");
        secondCountLab.setText(appFileListDetailViewVO.getWorkTimeCountSecond());

    }

    /**
     * Only the six basic-info and education labels depend on their values; the eight company
     * labels keep their visibility, except in the null case, which hides all fourteen.
     */
    private void handleHide(AppFileListDetailViewVO appFileListDetailViewVO) {
        if (appFileListDetailViewVO == null) {
            this.getView().setVisible(Boolean.FALSE,
                    new String[]{"basemsgsex", "basemsgage", "basemsgexp", "educationschool", "educationmajor",
                            "educationdegree", "companyfirstname", "companyfirstposition", "companyfirsttime",
                            "companyfirstcount", "companysecondname", "companysecondposition", "companysecondtime",
                            "companysecondcount"});
            return;
        }

        // Each label is shown exactly when its value is non-empty, e.g. sex "F" and age "" show
        // basemsgsex and hide basemsgage.
        this.getView().setVisible(!HRStringUtils.isEmpty(appFileListDetailViewVO.getSex()),
                new String[]{"basemsgsex"});
        this.getView().setVisible(!HRStringUtils.isEmpty(appFileListDetailViewVO.getAge()),
                new String[]{"basemsgage"});
        this.getView().setVisible(!HRStringUtils.isEmpty(appFileListDetailViewVO.getWorkYears()),
                new String[]{"basemsgexp"});
        this.getView().setVisible(!HRStringUtils.isEmpty(appFileListDetailViewVO.getSchool()),
                new String[]{"educationschool"});
        this.getView().setVisible(!HRStringUtils.isEmpty(appFileListDetailViewVO.getMajor()),
                new String[]{"educationmajor"});
        this.getView().setVisible(!HRStringUtils.isEmpty(appFileListDetailViewVO.getDegree()),
                new String[]{"educationdegree"});
    }

}
