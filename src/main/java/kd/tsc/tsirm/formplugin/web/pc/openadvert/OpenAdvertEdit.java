/*
 * Renders the read-only detail page of an advert. preOpenForm sets the window caption from the
 * advert's full name, and beforeBindData copies that name into the title field. afterBindData
 * fills labels for headcount, education, work experience, cities and departments, hides panels
 * whose data is empty, and sets text colours from the status. setColorByAdvertStatus is the shared
 * step: each label gets the closed colour when the status is D and the open colour otherwise.
 */
package kd.tsc.tsirm.formplugin.web.pc.openadvert;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;

/**
 * @des: 发布详情页
 */
public class OpenAdvertEdit extends HRDataBaseEdit {
    /**
     * 职位名称(展开态)
     */
    private static final String TITLE_NAME_OPEN_COLOR = "#212121";

    /**
     * 通用文本颜色(关闭态)
     */
    private static final String COMMON_CLOSE_COLOR = "#999999";

    /**
     * 通用文本颜色(展开态)
     */
    private static final String COMMON_OPEN_COLOR = "#666666";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The page is opened with the advert's primary key, cast to Long, and the caption is
        // queried from tsirm_advertdetailex by that key before the form loads.
        BaseShowParameter parameter = (BaseShowParameter) args.getFormShowParameter();
        Long advertId = (Long) parameter.getPkId();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_advertdetailex");
        //岗位名称
        DynamicObject fullname = serviceHelper.queryOne("fullname", advertId);
        parameter.setCaption(fullname.getString("fullname"));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before binding so that title_name already holds the name when the view is drawn.
        this.renderHeadData();

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setRecruitNum();
        this.setEducation();
        this.setWorkExp();
        this.setWorkCity();
        this.setAdminorgsdpt();
        // 设置置顶是否隐藏
        IntrecoPageHelper.isShowElement(this.getView(), "istop",
                new String[]{"title_istop"});
        // 设置急招是否隐藏
        IntrecoPageHelper.isShowElement(this.getView(), "isurgent",
                new String[]{"title_isurgent"});
        //如果职位亮点为空，就将亮点区域设为不显示
        OrmLocaleValue poshighlight = (OrmLocaleValue) this.getModel().getValue("poshighlight");
        // An empty localized highlight hides the highlight panel fieldsetpanelap3.
        String localeValue = poshighlight.getLocaleValue();
        if (HRStringUtils.isEmpty(localeValue)) {
            this.getView().setVisible(Boolean.FALSE, "fieldsetpanelap3");
        }
        // Clears the changed flag after rendering, so values set while binding are not counted as
        // user edits.
        this.getModel().setDataChanged(false);
        // 根据单据状态改变模块颜色
        this.setColorByAdvertStatus("title_name", TITLE_NAME_OPEN_COLOR, COMMON_CLOSE_COLOR);
        this.setColorByAdvertStatus("refreshtime", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);

    }

    /**
     * @description: 设置招聘部门信息，为空时隐藏该区域
     */
    private void setAdminorgsdpt() {
        // Department names are gathered into a set, skipping entries with no base data, so a
        // repeated name shows once.
        DynamicObjectCollection adminorgsdpt = (DynamicObjectCollection) this.getModel().getValue("adminorgsdpt");
        Set<String> orgSet = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject org : adminorgsdpt) {
            DynamicObject dyn = org.getDynamicObject("fbasedataid");
            if (dyn == null) {
                continue;
            }
            //组织名称 CHAR
            String city = dyn.getString("name");
            orgSet.add(city);
        }
        Label lbl_org  = this.getView().getControl("lbl_org");
        // An empty set hides the department panel flexpanelap999, but the label text is still set
        // below.
        if (orgSet.size() == 0){
            this.getView().setVisible(Boolean.FALSE,"flexpanelap999");
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String org : orgSet) {
            stringBuilder.append(org).append(",");
        }
        // Joins the names with commas and drops the trailing one, e.g. {Sales, HR} gives
        // "Sales,HR" in the set's order.
        lbl_org.setText(HRStringUtils.substringBeforeLast(stringBuilder.toString(),","));
        this.setColorByAdvertStatus("lbl_org", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);

    }

    /**
     * 单据状态为D时使用关闭态颜色，否则使用展开态颜色
     */
    private void setColorByAdvertStatus(String controlKey, String openColor, String closeColor) {
        // Only status D selects closeColor; any other value, including null, selects openColor.
        // The colour is sent under the key fc through updateControlMetadata.
        String status = (String) this.getModel().getValue("status");
        if (HRStringUtils.equals(status, "D")) {
            HashMap<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(16);
            fieldMap.put("fc", closeColor);
            this.getView().updateControlMetadata(controlKey, fieldMap);
        } else {
            HashMap<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(16);
            fieldMap.put("fc", openColor);
            this.getView().updateControlMetadata(controlKey, fieldMap);
        }
    }

    /**
     * 渲染头部区域的数据：职位名称
     */
    private void renderHeadData() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        //岗位名称
        OrmLocaleValue advName = (OrmLocaleValue) dataEntity.get("fullname");
        // The localized name object is copied whole into title_name, so every language value goes
        // with it.
        this.getModel().setValue("title_name", advName);

    }

    /**
     * @description: 设置职位要求区域--学历
     */
    private void setEducation() {
        //学历信息
        DynamicObject education = (DynamicObject) this.getModel().getValue("education");
        // With an education set, its name fills the label. With none, the panel flexpanelap911 is
        // hidden only when isedulimit is false and stays visible when it is true.
        if (null != education) {
            Label lbl_education  = this.getView().getControl("lbl_education");
            lbl_education.setText(education.getString("name"));
        }else {
            boolean isedulimit = this.getModel().getDataEntity().getBoolean("isedulimit");
            if (!isedulimit){
                this.getView().setVisible(false,"flexpanelap911");
            }
        }
        // Both labels are coloured whether or not they received text.
        this.setColorByAdvertStatus("lbl_education", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);
        this.setColorByAdvertStatus("lbl_isedulimit", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);
    }

    /**
     * @description: 设置招聘人数
     */
    private void setRecruitNum() {
        BigDecimal recruitnum = (BigDecimal) this.getModel().getValue("recruitnum");
        Label safetygoalsuffix = this.getView().getControl("lbl_recruitnum");
        //e.g. 招聘1人
        String msg = ResManager.loadKDString("招聘%s人", "OpenAdvertEdit_0",
                "tsc-tsirm-formplugin");
        // %s formats the BigDecimal through its toString, so its scale shows as stored, e.g. 5.00
        // stays 5.00.
        safetygoalsuffix.setText(String.format(Locale.ROOT, msg, recruitnum));
    }

    /**
     * @description: 设置工作年限要求
     */
    private void setWorkExp() {
        // Both bounds are cast to Integer and compared with equals(0); a zero bound means that
        // bound was not given.
        Integer workexpdown = (Integer) this.getModel().getValue("workexpdown");
        Integer workexpup = (Integer) this.getModel().getValue("workexpup");
        Label lbl_workexp  = this.getView().getControl("lbl_workexp");

        //如果上下限不为0 说明工作经验需要填写区间
        if (!workexpdown.equals(0) && !workexpup.equals(0)) {
            //e.g. 3-4年
            String workMsg = ResManager.loadKDString("%s-%s年", "OpenAdvertEdit_3",
                    "tsc-tsirm-formplugin");
            // Both bounds non-zero: lower 3 and upper 5 give the range text 3-5年.
            lbl_workexp.setText(String.format(Locale.ROOT, workMsg, workexpdown,workexpup));
        } else {
            //如果有填写下限，就显示下限年以上信息
            if (!workexpdown.equals(0)){
                //e.g. 3年以上
                String workMsg = ResManager.loadKDString("%s年以上", "OpenAdvertEdit_1",
                        "tsc-tsirm-formplugin");
                // Reached when at least one bound is zero; a non-zero lower bound wins, e.g. lower
                // 3 and upper 0 give the lower-bound text with 3.
                lbl_workexp.setText(String.format(Locale.ROOT, workMsg, workexpdown));
            }else if (!workexpup.equals(0)){
                //如果填写了上限，就显示上限年以下信息
                //e.g. 4年以下
                String workMsg = ResManager.loadKDString("%s年以下", "OpenAdvertEdit_2",
                        "tsc-tsirm-formplugin");
                lbl_workexp.setText(String.format(Locale.ROOT, workMsg, workexpup));
            }else {
                // Both bounds zero: the label text is left as it was, and the panel
                // flexpanelap9111 is hidden unless isworkexplimit is true.
                boolean isworkexplimit = this.getModel().getDataEntity().getBoolean("isworkexplimit");
                if (!isworkexplimit){
                    this.getView().setVisible(false,"flexpanelap9111");
                }
            }
        }
        this.setColorByAdvertStatus("lbl_workexp", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);
        this.setColorByAdvertStatus("lbl_isworkexplimit", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);
    }

    /**
     * @description: 设置工作城市信息
     */
    private void setWorkCity() {
        //工作地点  workplace
        DynamicObjectCollection workaddrs = (DynamicObjectCollection) this.getModel().getValue("workaddr");
        // Follows the same steps as setAdminorgsdpt but reads city.name of each work place:
        // duplicates collapse, an empty set hides flexpanelap91, and the joined text drops its
        // trailing comma.
        Set<String> cities = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject workaddr : workaddrs) {
            DynamicObject dyn = workaddr.getDynamicObject("fbasedataid");
            if (dyn == null) {
                continue;
            }
            //城市名称 CHAR
            String city = dyn.getString("city.name");
            cities.add(city);
        }
        Label lbl_workcity  = this.getView().getControl("lbl_workcity");
        if (cities.size() == 0){
            this.getView().setVisible(Boolean.FALSE,"flexpanelap91");
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String city : cities) {
            stringBuilder.append(city).append(",");
        }
        lbl_workcity.setText(HRStringUtils.substringBeforeLast(stringBuilder.toString(),","));
        this.setColorByAdvertStatus("lbl_workcity", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);
    }
}
