/*
 * Edits the set of operation team members held in the multi-person employee field, capped at 10.
 * On creation, the field and the card entry are filled from SelectedEmployeeService, and the add
 * and delete controls are enabled or hidden according to the form status. The add button opens the
 * person picker, and delete is handed to the service. A picker change is checked in
 * beforePropertyChanged: more than 10 reverts the field to the service's ids, otherwise the new id
 * list is put in the page cache as addHrEmployee and the view is switched to edit and refreshed.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.metadata.edit.MulPersonEdit;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Button;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.operationmanage.SelectedEmployeeService;

public class SelectedEmployeeEdit extends HRDynamicFormBasePlugin {
    /**
     * Service instance that supplies the selected ids, fills the entry rows and deletes them, each
     * call working on the current view.
     */
    private SelectedEmployeeService selectedAppFileService = SelectedEmployeeService.getInstance();

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Button btnAdd = this.getControl("btn_add");
        btnAdd.addClickListener(this);

        Button btnDelete = this.getControl("deleteap");
        btnDelete.addClickListener(this);
    }


    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        Long[] selectAppFileIds = this.selectedAppFileService.getSelectedAppFileIds(getView()).toArray(new Long[0]);
        this.getModel().setValue("employee", selectAppFileIds);
        this.selectedAppFileService.initAppFileInfo(getView());

        // In view status the add button is disabled and every row's delete control is hidden.
        // Otherwise delete is made visible only when there are two or more rows, so a single
        // remaining member gets no delete control from this code.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        CardEntry cardEntry = this.getView().getControl("entryentity");
        DynamicObjectCollection collection = cardEntry.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        if (OperationStatus.VIEW.equals(status)) {
            this.getView().setEnable(false, "btn_add");
            IntStream.range(0, collection.size())
                    .forEachOrdered(idx -> cardEntry.setChildVisible(false, idx, "deleteap"));
        } else {
            int bound = collection.size();
            if (bound > 1) {
                for (int idx = 0; idx < bound; idx++) {
                    cardEntry.setChildVisible(true, idx, "deleteap");
                }
            }
            this.getView().setEnable(true, "btn_add");
        }
    }



    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        Button button = (Button) eventObject.getSource();
        switch (button.getKey()) {
            case "btn_add":
                this.showAddAppFileF7Page();
                break;
            case "deleteap":
                this.selectedAppFileService.deleteAppFiles(this.getView());
                break;
        }
    }

    private void showAddAppFileF7Page() {
        Long[] selectAppFileIds = this.selectedAppFileService.getSelectedAppFileIds(getView()).toArray(new Long[0]);

        // The test is greater than 10, so with exactly 10 selected the picker still opens;
        // beforePropertyChanged then rejects any result above 10.
        if (selectAppFileIds.length > 10) {
            this.getView().showErrorNotification(String.format(Locale.ROOT,ResManager.loadKDString("最多只能配置%s个运营团队成员。", "SelectedEmployeeEdit_1", "tsc-tsirm-formplugin", new Object[0]), 10));
            return;
        }

        //直接触发人员控件的F7
        MulPersonEdit mulPersonEdit = this.getControl("employee");
        mulPersonEdit.click();
    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs e) {
        super.beforePropertyChanged(e);
        String changeField = e.getProperty().getName();
        if ("employee".equals(changeField)) {
            ChangeData[] changeSet = e.getChangeSet();
            // Only the first change in the set is examined.
            ChangeData changeData = changeSet[0];
            Object newValue = changeData.getNewValue();
            //把cloudList转为arrayList
            List<Long> list = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(newValue), ArrayList.class);
            if (list.size() > 10) {
                this.getView().showErrorNotification(String.format(Locale.ROOT,ResManager.loadKDString("最多只能配置%s个运营团队成员。", "SelectedEmployeeEdit_1", "tsc-tsirm-formplugin", new Object[0]), 10));
                //重置原来的选中行
                Long[] selectAppFileIds = this.selectedAppFileService.getSelectedAppFileIds(getView()).toArray(new Long[0]);
                // Writing the service's ids back restores the field; e.g. with 10 held and 11
                // picked, the error is shown and the original 10 remain.
                this.getModel().setValue("employee", selectAppFileIds);
            } else {
                String appFileIdStr = SerializationUtils.toJsonString(list);
                // The accepted ids are left in the page cache under addHrEmployee before the view
                // is switched to edit and refreshed.
                this.getView().getPageCache().put("addHrEmployee", appFileIdStr);
                this.getView().setStatus(OperationStatus.EDIT);
                this.getView().invokeOperation("refresh");
            }
        }

    }
}
