/*
 * Guards the confirm button of a list selection dialog whose list control is billlistap. If the
 * caller passes maxSelectNumber, both pressing btnok and closing the dialog are cancelled when
 * more rows are selected than that limit. Without the parameter, btnok only requires at least one
 * selected row. handleOutMaxSelectNum is public and static, so other list plugins can run the same
 * limit check.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;

public class MaxSelectedRowsF7Edit extends AbstractListPlugin{

    @Override
    public void registerListener(EventObject ee) {
        super.registerListener(ee);
        this.addClickListeners("btnok");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control ctrl = (Control)evt.getSource();
        // Cancelling the BeforeClickEvent keeps the click from going on to the confirm action.
        if (isCancel(ctrl)){
            evt.setCancel(true);
        }
    }

    private boolean isCancel(Control ctrl) {
        if ("btnok".equals(ctrl.getKey())) {
            Object maxSelectNumberObj = this.getView().getFormShowParameter().getCustomParam("maxSelectNumber");
            if (maxSelectNumberObj != null) {
                // The parameter can be any type, because its text is parsed. For example, 5 and
                // "5" both give 5, while a non-numeric value throws NumberFormatException.
                int maxSelectNumber = Integer.parseInt(maxSelectNumberObj.toString());
                return handleOutMaxSelectNum(this, maxSelectNumber);
            } else {
                BillList billList = (BillList)this.getControl("billlistap");
                ListSelectedRowCollection selectedRows = billList.getSelectedRows();
                if (selectedRows.isEmpty()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请至少选择一位候选人。", "AppFileListF7Plugin_3", "tsc-tsirm-formplugin"));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
       super.beforeClosed(evt);
       Object maxSelectNumberObj = this.getView().getFormShowParameter().getCustomParam("maxSelectNumber");
       if (maxSelectNumberObj != null) {
           int maxSelectNumber = Integer.parseInt(maxSelectNumberObj.toString());
           // Closing is checked against the limit as well, through AppFileListHelper's check, so
           // the dialog cannot be left with too many rows selected.
           evt.setCancel(AppFileListHelper.handleOutMaxSelectNum(this, maxSelectNumber));
       }
    }

    /**
     * Returns true, after showing a tip with the limit, only when the selection is strictly larger
     * than the limit. With a limit of 3, three rows pass and four are refused.
     */
    public static boolean handleOutMaxSelectNum(AbstractListPlugin listPlugin, final int maxSelectedNums) {
        BillList billList = (BillList) listPlugin.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        if (selectedRows.size() > maxSelectedNums) {
            listPlugin.getView().showTipNotification(
                    String.format(Locale.ROOT,
                            ResManager.loadKDString("最多只能配置%s个运营团队成员。", "SelectedEmployeeEdit_1", "tsc-tsirm-formplugin"),
                            maxSelectedNums));
            return true;
        }
        return false;
    }
}
