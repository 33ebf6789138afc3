/*
 * Supplies the read-only header for one unallocated resume stored in tsirm_srrsm. initData loads
 * the record named by the form's "id" custom parameter and copies its name, phone and email into
 * the header model. btn_edit is hidden, no click listeners are registered and clicks do nothing.
 * savePhoto is the only write path, and it stores a photo URL on the record.
 */
package kd.tsc.tsirm.business.domain.stdrsm.detail;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;

/**
 * 待分配简历的头部：简历的姓名与联系方式，只读。
 */
public class UnAllocateRsmHeaderService implements HeaderService {

    private static final String ENTITY_SRRSM = "tsirm_srrsm";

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
        // The cast to Object selects the single-id queryOne overload for the generic custom
        // parameter rather than the filter-array form.
        DynamicObject rsm = new HRBaseServiceHelper(ENTITY_SRRSM).queryOne((Object) view.getFormShowParameter().getCustomParam("id"));
        // A missing record leaves the three header fields at their defaults instead of failing.
        if (rsm != null) {
            view.getModel().setValue("fullname", rsm.getString("fullname"));
            view.getModel().setValue("phone", rsm.getString("phone"));
            view.getModel().setValue("email", rsm.getString("email"));
        }
    }

    @Override
    public void click(IFormView view, String key) {
    }

    @Override
    public void savePhoto(Long objId, String url) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_SRRSM);
        DynamicObject rsm = helper.queryOne(objId);
        rsm.set("photo", url);
        helper.updateOne(rsm);
    }
}
