/*
 * Manages the panel of selected operations-team members. The selected ids are kept as a JSON array
 * in the page cache under addHrEmployee, seeded from the custom parameter of the same name.
 * initAppFileInfo rebuilds the card entry from that list and writes the list back to the cache.
 * deleteAppFiles removes one id by the current entry row index and then refreshes the view.
 * Deletion relies on entry rows being in list order, which initAppFileInfo keeps by filling row i
 * from list element i.
 */
package kd.tsc.tsirm.business.domain.operationmanage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 已选运营团队成员面板：已选员工 id 以 JSON 文本放在页面缓存 addHrEmployee 中（打开时取自同名自定义参数），
 * 每个员工在卡片分录中占一行（员工 id、姓名）。
 */
public class SelectedEmployeeService {

    private static final SelectedEmployeeService INSTANCE = new SelectedEmployeeService();

    private static final String KEY_EMPLOYEE_IDS = "addHrEmployee";

    private static final String ENTRY = "entryentity";

    public static SelectedEmployeeService getInstance() {
        return INSTANCE;
    }

    /**
     * 已选员工的 id：页面缓存中的，没有时取自定义参数。
     */
    public List<Long> getSelectedAppFileIds(IFormView view) {
        String employeeIdStr = view.getPageCache().get(KEY_EMPLOYEE_IDS);
        // The cache takes precedence, and the custom parameter is only read when the cache holds
        // nothing.
        if (HRStringUtils.isEmpty(employeeIdStr)) {
            employeeIdStr = view.getFormShowParameter().getCustomParam(KEY_EMPLOYEE_IDS);
        }
        // With no text in either place, a new empty list is returned.
        return HRStringUtils.isEmpty(employeeIdStr)
                ? new ArrayList<>() : SerializationUtils.fromJsonStringToList(employeeIdStr, Long.class);
    }

    /**
     * 按已选员工填卡片分录，并放入页面缓存。
     */
    public void initAppFileInfo(IFormView view) {
        List<Long> employeeIds = getSelectedAppFileIds(view);
        // Writing the list back means later reads no longer fall back to the custom parameter.
        view.getPageCache().put(KEY_EMPLOYEE_IDS, SerializationUtils.toJsonString(employeeIds));

        IDataModel model = view.getModel();
        // Clears the old rows before the new rows are created, so repeated calls do not stack
        // rows.
        model.deleteEntryData(ENTRY);
        // Maps employee id to its row; ids with no record in "hrpi_employee" get a null name
        // below.
        Map<Long, DynamicObject> employeeMap = Arrays.stream(new HRBaseServiceHelper("hrpi_employee")
                .queryOriginalArray("id,name", new QFilter[] {new QFilter("id", "in", employeeIds)}))
                .collect(Collectors.toMap(employee -> employee.getLong("id"), Function.identity()));
        // Creates one row per id, duplicates included, in list order.
        int[] rows = model.batchCreateNewEntryRow(ENTRY, employeeIds.size());
        for (int i = 0; i < rows.length; i++) {
            DynamicObject employee = employeeMap.get(employeeIds.get(i));
            model.setValue("employeeid", employeeIds.get(i), rows[i]);
            model.setValue("name", employee == null ? null : employee.getString("name"), rows[i]);
        }
    }

    /**
     * 从已选员工中去掉卡片分录当前行的员工，并刷新页面。
     */
    public void deleteAppFiles(IFormView view) {
        // A negative index means no current row, and nothing is removed.
        int row = view.getModel().getEntryCurrentRowIndex(ENTRY);
        if (row < 0) {
            return;
        }
        List<Long> employeeIds = getSelectedAppFileIds(view);
        // Removes by index, not by value: row 1 of [7,8,9] drops 8.
        employeeIds.remove(row);
        view.getPageCache().put(KEY_EMPLOYEE_IDS, SerializationUtils.toJsonString(employeeIds));
        // Invokes the view's refresh operation after the shortened list is cached.
        view.invokeOperation("refresh");
    }
}
