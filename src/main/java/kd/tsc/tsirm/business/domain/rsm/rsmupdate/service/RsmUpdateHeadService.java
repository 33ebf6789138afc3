/*
 * Copies contact fields and the photo from the update-resume page into its header child page.
 */
package kd.tsc.tsirm.business.domain.rsm.rsmupdate.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.hr.hbp.common.util.HRImageUrlUtil;

/**
 * 更新简历页面的头部。
 */
public class RsmUpdateHeadService {

    /**
     * 头部显示父页面（更新简历）的姓名、手机、邮箱、年龄与照片。
     */
    public static void setHeadData(IFormView headView) {
        DynamicObject rsm = headView.getParentView().getModel().getDataEntity();
        // Values are copied by the same field key, so each key must exist on both pages' models.
        for (String field : new String[] {"fullname", "phone", "email", "age"}) {
            headView.getModel().setValue(field, rsm.get(field));
        }
        String photo = rsm.getString("photo");
        // With no photo, the image control keeps whatever URL it already had.
        if (photo != null && !photo.isEmpty()) {
            headView.<Image>getControl("photo").setUrl(HRImageUrlUtil.getImageFullUrl(photo));
        }
    }
}
