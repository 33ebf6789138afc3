/*
 * Fills the single-candidate header with the photo, name, phone and email of the first candidate
 * in the main form's candidate list, and uses a default person image when that candidate has no
 * photo.
 */
package kd.tsc.tsirm.formplugin.web.intv.arrangeintv;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;

/**
 * DESCRIPTION  面试安排单个头部插件
 */
public class IntvSingleHeader extends HRCoreBaseBillEdit {

    /** 电话 */
    public static final String LBLPHONE = "lblphone";

    /** 邮箱 */
    public static final String LBLMAIL = "lblmail";

    /** 头像 */
    public static final String IMAGEAP = "imageap";

    @Override
    public void afterCreateNewData(EventObject evt) {
        IFormView mainView = getView().getParentView();

        List<AppFileUser> linkedList =  IntvCommonFun.INSTANCE.getAppFileUsers(mainView);
        // The list must hold at least one candidate, since get(0) throws on an empty list.
        AppFileUser appFileUser = linkedList.get(0);
        String photo = appFileUser.getPhoto();
        if (HRStringUtils.isEmpty(photo)) {
            photo = "/images/pc/emotion/default_person_82_82.png";
        }
        Image photoControl = this.getView().getControl(IMAGEAP);
        // Both a stored photo path and the default path are turned into a full image URL before
        // being shown.
        photoControl.setUrl(HRImageUrlUtil.getImageFullUrl(photo));

        Label label = this.getControl("name");
        label.setText(appFileUser.getName());
        Label phone = this.getControl(LBLPHONE);
        phone.setText(appFileUser.getPhone());
        Label mail = this.getControl(LBLMAIL);
        mail.setText(appFileUser.getEmail());
    }
}
