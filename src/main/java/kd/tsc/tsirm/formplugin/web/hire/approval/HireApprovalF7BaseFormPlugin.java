/*
 * Restricts the choices offered by the appfile base-data picker on a hire approval form.
 * registerListener attaches this plugin as the pre-selection listener of that control when the
 * form has it. beforeF7Select then replaces the picker's custom filters with the single filter
 * built by HireApprovalService.verifyAddDataEdit.
 */
package kd.tsc.tsirm.formplugin.web.hire.approval;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.EventObject;
import java.util.Set;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalService;

/**
 * @Description 入职单基础信息F7界面过滤处理
 */
public class HireApprovalF7BaseFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * 需要监听的 F7控件
     */
    private static final Set<String> REGISTER_F7_SELECT = Sets.newHashSet();

    static {
        REGISTER_F7_SELECT.add("appfile");
    }

    /**
     * 为F7控件绑定事件
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        for (String key : REGISTER_F7_SELECT) {
            BasedataEdit basedataEdit = (BasedataEdit) getView().getControl(key);
            // A key with no matching control on the form is skipped, so the plugin also works on
            // forms without the picker.
            if (basedataEdit != null) {
                basedataEdit.addBeforeF7SelectListener(this);
            }
        }
    }

    /**
     * 为F7控件绑定过滤条件
     * 先获取到 F7触发的标识 然后按标识设置过滤条件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        if ("appfile".equals(key)) {
            // setCustomQFilters takes a list, so the one filter is wrapped in a single-element
            // list.
            beforeF7SelectEvent.setCustomQFilters(Collections.singletonList(HireApprovalService.verifyAddDataEdit()));
        }
    }
}
