/*
 * Fills the read-only application file header from the tsirm_appfilemdl record whose id comes from
 * the page's id custom parameter, hides the edit button, handles no clicks, and writes an uploaded
 * photo URL back onto the record.
 */
package kd.tsc.tsirm.business.domain.appfile.form;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;

/**
 * 应聘档案的头部：候选人姓名、联系方式与应聘职位，只读。
 */
public class AppFileHeaderService implements HeaderService {

    private static final String ENTITY_APPFILE = "tsirm_appfilemdl";

    @Override
    public List<String> getClickListeners() {
        return List.of();
    }

    @Override
    public List<String> getHideItemList(IFormView view) {
        return List.of("btn_edit");
    }

    @Override
    public void initData(IFormView view) {
        // A missing record leaves the four header fields blank instead of failing.
        DynamicObject appFile = new HRBaseServiceHelper(ENTITY_APPFILE).queryOne((Object) view.getFormShowParameter().getCustomParam("id"));
        if (appFile != null) {
            view.getModel().setValue("fullname", appFile.getString("name"));
            view.getModel().setValue("phone", appFile.getString("phone"));
            view.getModel().setValue("email", appFile.getString("email"));
            // The position name is read through the record's position reference.
            view.getModel().setValue("applyposition", appFile.getString("position.name"));
        }
    }

    @Override
    public void click(IFormView view, String key) {
    }

    @Override
    public void savePhoto(Long objId, String url) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_APPFILE);
        DynamicObject appFile = helper.queryOne(objId);
        // Only the photo field changes; the rest of the loaded record is written back as read.
        appFile.set("photo", url);
        helper.updateOne(appFile);
    }
}
