// Stand-in for the base-data application's permission-item check of a toolbar item: the user must hold the permission its operation's metadata names.
package kd.tsc.tsrbd.business.domain.perm;

import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class PermItemCommonService {

    private static final PermItemCommonService INSTANCE = new PermItemCommonService();

    public static PermItemCommonService getInstance() {
        return INSTANCE;
    }

    /** Whether the user may run the item's operation (an item without operation, or an operation naming no permission, is allowed); a refusal is shown. */
    public boolean checkPermItemOp(String itemKey, String operationKey, IFormView view) {
        if (operationKey == null || operationKey.isEmpty()) {
            return true;
        }
        FormView form = (FormView) view;
        Map<String, Object> definition = form.meta().operations.getOrDefault(operationKey, Map.of());
        OperationResult result = new OperationResult();
        boolean permitted = FormView.permitted(form.getEntityId(), definition, result);
        if (!permitted) {
            view.showErrorNotification(result.getMessage());
        }
        return permitted;
    }
}
