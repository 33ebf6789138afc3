/*
 * Supplies the header for a resume preview that is not yet saved. No click items are registered,
 * and the edit button and photo are hidden. Fields are filled from the name, phone and email
 * parameters passed by the opening page, such as those PreRsmService sets.
 */
package kd.tsc.tsirm.business.domain.stdrsm.detail;

import java.util.List;

import kd.bos.form.IFormView;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;

/**
 * 预览简历的头部：简历尚未保存，显示页面传入的姓名与联系方式，只读。
 */
public class PreviewResumeHeaderService implements HeaderService {

    @Override
    public List<String> getClickListeners() {
        // No items are registered for clicks, in line with the empty click handler below.
        return List.of();
    }

    @Override
    public List<String> getHideItemList(IFormView view) {
        return List.of("btn_edit", "photo");
    }

    @Override
    public void initData(IFormView view) {
        for (String key : List.of("fullname", "phone", "email")) {
            Object value = view.getFormShowParameter().getCustomParam(key);
            // A missing parameter leaves its field at the default instead of clearing it.
            if (value != null) {
                view.getModel().setValue(key, value);
            }
        }
    }

    @Override
    public void click(IFormView view, String key) {
    }

    /**
     * 预览的简历尚未保存，没有可存照片的记录。
     */
    @Override
    public void savePhoto(Long objId, String url) {
    }
}
