// Stand-in for the platform's operation service: runs an entity's operation on records (as its form's metadata defines it: permission, type, service plugins) and gives back its result.
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import host.Host;
import host.Meta;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.form.FormView;

public class OperationServiceHelper {

    /** Runs the operation on the stored records of these primary keys. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds, OperateOption option) {
        DynamicObject[] rows = Arrays.stream(pkIds).map(pk -> Host.current().store().find(entityNumber, pk)).filter(Objects::nonNull)
                .toArray(DynamicObject[]::new);
        return executeOperate(operationKey, entityNumber, rows, option);
    }

    /**
     * Runs the operation on these records: unless the user lacks its permission, a save (type "save" or "submit") writes them,
     * an update writes them with its values, a delete removes them, other types leave them; then its service plugins.
     */
    @SuppressWarnings("unchecked")
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        Map<String, Object> definition = Meta.form(entityNumber).operations.getOrDefault(operationKey, Map.of());
        OperationResult result = new OperationResult();
        if (!FormView.permitted(entityNumber, definition, result)) {
            return result;
        }
        String type = String.valueOf(definition.getOrDefault("type", operationKey));
        for (DynamicObject row : dataEntities) {
            if ("save".equals(type) || "submit".equals(type)) {
                Host.current().store().save(row);
            } else if ("update".equals(type)) {
                ((Map<String, Object>) definition.get("values")).forEach(row::set);
                Host.current().store().save(row);
            } else if ("delete".equals(type)) {
                Host.current().store().delete(entityNumber, java.util.List.of(row.getPkValue()));
            }
            result.getSuccessPkIds().add(row.getPkValue());
        }
        FormView.runOperationPlugins(definition, operationKey, dataEntities, option);
        result.setSuccess(true);
        return result;
    }
}
