/*
 * Runs the update page's token check through RsmUpdateMainService each time the main form's data
 * is bound.
 */
package kd.tsc.tsirm.formplugin.web.rsm.rsmupdate;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.rsm.rsmupdate.service.RsmUpdateMainService;

public class RsmUpdateMainPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject ee) {
        // 验证token
        RsmUpdateMainService.validToken(getView());
    }
}
