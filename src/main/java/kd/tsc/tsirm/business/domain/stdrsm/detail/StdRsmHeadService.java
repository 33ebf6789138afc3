/*
 * Fills and drives the standard resume header. initData loads the record using the id page
 * parameter and shows its fields, working-years text and photo. getHideItemList hides the edit
 * button unless the page marks the record as a full, effective resume. click opens the header edit
 * dialog for the same id, and savePhoto stores a new photo URL on the record.
 */
package kd.tsc.tsirm.business.domain.stdrsm.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 标准简历的头部：姓名、性别、年龄、工作年限、联系方式与照片；生效中的完整简历可编辑头部信息。
 */
public class StdRsmHeadService implements HeaderService {

    private static final String BTN_EDIT = "btn_edit";

    @Override
    public List<String> getClickListeners() {
        return List.of(BTN_EDIT);
    }

    /**
     * 简易简历或不是生效中的简历隐藏编辑按钮。
     */
    @Override
    public List<String> getHideItemList(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        List<String> hidden = new ArrayList<>(1);
        // Any value for isSimpleStdRsm hides the button, even false, and so does a datastatus
        // other than the effective status.
        if (parameter.getCustomParam("isSimpleStdRsm") != null
                || !ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(parameter.getCustomParam("datastatus"))) {
            hidden.add(BTN_EDIT);
        }
        return hidden;
    }

    @Override
    public void initData(IFormView view) {
        // The id is read through its string form, so a Long or a numeric string works, while a
        // missing id throws NumberFormatException. When the record is not found, the header stays
        // empty.
        DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmDy(Long.valueOf(String.valueOf((Object) view.getFormShowParameter().getCustomParam("id"))));
        if (stdRsm == null) {
            return;
        }
        for (String key : List.of("fullname", "gender", "age", "phone", "email")) {
            view.getModel().setValue(key, stdRsm.get(key));
        }
        // Working years are shown as text produced by ResumeAnalysisHelper, not as the raw number.
        view.getModel().setValue("showworkingyears", ResumeAnalysisHelper.getWorkYearShow(stdRsm.getInt("workingyears")));
        String photo = stdRsm.getString("photo");
        if (photo != null && !photo.isEmpty()) {
            Image image = view.getControl("photo");
            // The stored photo value is turned into a full URL before it is shown.
            image.setUrl(HRImageUrlUtil.getImageFullUrl(photo));
        }
    }

    /**
     * 编辑按钮打开头部信息的编辑页面。
     */
    @Override
    public void click(IFormView view, String key) {
        if (BTN_EDIT.equals(key)) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("tsirm_stdrsmheadedit");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // The edit dialog gets the same id the header was opened with, under the key stdRsmId.
            parameter.setCustomParam("stdRsmId", Long.valueOf(String.valueOf((Object) view.getFormShowParameter().getCustomParam("id"))));
            view.showForm(parameter);
        }
    }

    @Override
    public void savePhoto(Long objId, String url) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        // The record is reloaded, and only its photo field is changed before the update.
        DynamicObject stdRsm = helper.queryOne(objId);
        stdRsm.set("photo", url);
        helper.updateOne(stdRsm);
    }
}
