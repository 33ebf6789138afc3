// Stand-in for the platform's form operation: its key and its options, the source of the operation events.
package kd.bos.form.operate;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public class FormOperate extends AbstractOperate {

    private final String operateKey;
    private OperateOption option;
    private final FormView view;
    private ListSelectedRowCollection listSelectedData;

    public FormOperate(String operateKey, OperateOption option, FormView view) {
        this.operateKey = operateKey;
        this.option = option;
        this.view = view;
    }

    /** The operation's name from the form's metadata, else its key. */
    public LocaleString getOperateName() {
        return new LocaleString(String.valueOf(view.meta().operations.getOrDefault(operateKey, Map.of()).getOrDefault("name", operateKey)));
    }

    /** On a list, the rows selected (or those a plugin set for the operation). */
    public ListSelectedRowCollection getListSelectedData() {
        if (listSelectedData != null) {
            return listSelectedData;
        }
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        if (view instanceof ListView) {
            selected.addAll(((ListView) view).getSelectedRows());
        }
        return selected;
    }

    /** The rows the operation works on instead of those selected. */
    public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }

    /** On a list, the row in focus (the last one selected or clicked). */
    public ListSelectedRow getListFocusRow() {
        return view instanceof ListView ? ((ListView) view).getFocusRow() : null;
    }

    @Override
    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }
}
