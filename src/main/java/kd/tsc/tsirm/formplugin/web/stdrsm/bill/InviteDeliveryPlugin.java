/*
 * Lets the user pick a position for an invitation. Clicking the addposition control opens a
 * position selection list through RsmService, tagged with this plugin's close callback. When that
 * list closes with a selection, the chosen position's id and name are written into the model. The
 * action id constant ties the opened list to the branch in closedCallBack that handles its return.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service.SendMsgServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class InviteDeliveryPlugin extends HRDynamicFormBasePlugin {

    /**
     * Action id sent with the close callback so closedCallBack can tell this list's return from
     * any other.
     */
    public static final String ACTIONID_INVITE_DELIVERY_ADDPOSITON = "actionid_invite_delivery_addpositon";

    @Override
    public void registerListener(EventObject event) {
        this.addClickListeners("addposition");
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if (StringUtils.equals("addposition",key)){
            RsmService.openPositionF7Click(getView(),new CloseCallBack(this,ACTIONID_INVITE_DELIVERY_ADDPOSITON));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A null return means the list was closed without a choice, and the model is then left
        // unchanged.
        if (StringUtils.equals(ACTIONID_INVITE_DELIVERY_ADDPOSITON,actionId) && returnData != null){
            // Only the first selected row is used; its primary key is taken as the position id.
            Long positionId = (Long) ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue();
            // The position record is loaded to get its name: positionid keeps the id, while the
            // addposition field shows the name.
            DynamicObject positonDy = SendMsgServiceHelper.getInstance().queryPositionById(positionId);
            String name = positonDy.getString("name");
            this.getModel().setValue("positionid",positionId);
            this.getModel().setValue("addposition",name);
        }
    }
}
