/*
 * Helpers for position forms. One walks up the chain of parent views looking for the
 * interviewer-view parameter, and the other joins the names of a multi-select base data field into
 * a label's text.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;

/**
 * 招聘职位页面的通用处理。
 */
public class PositionHelper {

    /**
     * 是否为职位的简易查看页面：该页面或其上级页面以面试官视图（参数 posInterviewerForm 为 true）打开。
     */
    public static boolean isPositionSimpleView(IFormView view) {
        for (IFormView current = view; current != null; current = current.getParentView()) {
            // Boolean.TRUE.equals is false for a missing parameter or a non-Boolean value, so only
            // a Boolean true matches, and the first match ends the walk.
            if (Boolean.TRUE.equals(current.getFormShowParameter().getCustomParam("posInterviewerForm"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把多选基础资料字段的名称以“;”连接，写入标签 labelKey。
     */
    public static void setMulAttrToLbl(IFormView view, String field, String labelKey) {
        StringJoiner names = new StringJoiner(";");
        for (DynamicObject value : view.getModel().getDataEntity().getDynamicObjectCollection(field)) {
            names.add(value.getDynamicObject("fbasedataid").getString("name"));
        }
        Label label = view.getControl(labelKey);
        label.setText(names.toString());
    }
}
