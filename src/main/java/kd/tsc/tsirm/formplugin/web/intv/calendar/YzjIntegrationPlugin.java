/*
 * Handles the integration form for the Yzj calendar control. Clicking the toolbar item
 * "viewbutton" reads the "yzjdetail" field and passes it to
 * SetAbleInterviewTimeHelper.queryYzjDetailAndSetCantIntv. When the field is empty, a fixed
 * literal id is passed instead.
 */
package kd.tsc.tsirm.formplugin.web.intv.calendar;

import java.util.EventObject;

import kd.bos.form.control.events.ItemClickEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intv.service.calendar.SetAbleInterviewTimeHelper;

/**
 * @Description: 云之家日历控件 集成界面的表单插件
 */
public class YzjIntegrationPlugin extends HRDataBaseEdit {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addItemClickListeners(new String[]{"viewbutton"});    //添加监听事件
    }
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if("viewbutton".equals(itemKey)){
            // A fresh helper is created on each click, so no state carries over between clicks.
            SetAbleInterviewTimeHelper setAbleInterviewTimeHelper= new SetAbleInterviewTimeHelper();
            String yzjdetail = this.getModel().getDataEntity().getString("yzjdetail");
            // A null or empty field falls back to the hard-coded id, so the query always receives
            // a non-empty value.
            if (HRStringUtils.isEmpty(yzjdetail)){
                setAbleInterviewTimeHelper.queryYzjDetailAndSetCantIntv("611c9b7fade9a62b76901f04");
            }else {
                setAbleInterviewTimeHelper.queryYzjDetailAndSetCantIntv( yzjdetail);
            }

        }
    }
}
