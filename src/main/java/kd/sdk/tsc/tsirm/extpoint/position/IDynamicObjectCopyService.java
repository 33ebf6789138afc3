package kd.sdk.tsc.tsirm.extpoint.position;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 招聘职位复制扩展：把被复制职位（页面参数 copyId）的数据带到新职位页面。
 */
public interface IDynamicObjectCopyService {

    /**
     * 复制职位的基本信息。
     *
     * @param view 新职位页面
     * @param model 新职位的数据模型
     */
    void copy(IFormView view, IDataModel model);

    /**
     * 复制职位的管理信息。
     *
     * @param view 新职位的管理信息页面
     * @param model 管理信息的数据模型
     */
    void copyManage(IFormView view, IDataModel model);
}
