/*
 * Handles the toolbar "toolbarap": clicking "tblclose" runs the "close" operation on the parent
 * view and sends that view's action to the client.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * 面试评价点击X关闭插件
 *
 */
public class IntvListQuitPlugin extends HRCoreBaseBillEdit {

    @Override
    public void registerListener( EventObject evt ) {
        super.registerListener(evt);
        // Without this registration itemClick is not called for the toolbar's items.
        this.addItemClickListeners(new String[] { "toolbarap" });
    }

    @Override
    public void itemClick( ItemClickEvent evt ) {
        super.itemClick(evt);
        if("tblclose".equals(evt.getItemKey())){
            IFormView intvListView = this.getView().getParentView();
            intvListView.invokeOperation("close");
            this.getView().sendFormAction(intvListView);
        }
    }

}
