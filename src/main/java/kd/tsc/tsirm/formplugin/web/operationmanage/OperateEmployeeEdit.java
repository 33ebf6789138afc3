/*
 * Drives a configuration record that lists operation team members. It opens read-only and is
 * edited only while holding a mutex on the custommodify operation. The members are shown in an
 * embedded tsirm_selectedemployee page inside advconchildpanelap. That page's id is kept in this
 * page's cache, so customsave can read the page's addHrEmployee cache entry into the employees
 * field. After a successful save or cancel, the mutex is released and the form returns to read
 * mode. Closing the page also releases the custommodify mutex if one is found.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.operationmanage.OperateEmployeeService;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class OperateEmployeeEdit extends HRDataBaseEdit {

    /**
     * Page cache key for the embedded page's id. getHeadShowForm writes it and customsave reads
     * it.
     */
    private static final String SELECTEDEMPLOYEE = "selectedemployee";
    private static final String ADVCONCHILDPANELAP = "advconchildpanelap";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Save and cancel stay hidden and only modify is shown; editing starts through
        // custommodify.
        getView().setStatus(OperationStatus.VIEW);
        getView().setVisible(Boolean.FALSE, "save", "cancel");
        getView().setVisible(Boolean.TRUE, "modify");
        showSelectEmployee();
        DynamicObject[] hasMutex = TscMutexHelper.checkHasMutex(getView().getEntityId(),
                Collections.singletonList((Long) getModelVal("id")), "custommodify");
        if (ArrayUtils.isEmpty(hasMutex)){
            getView().setStatus(OperationStatus.VIEW);
        }
    }

    private void showSelectEmployee() {
        // 字段：员工employee
        DynamicObject[] query = OperateEmployeeService.query();
        List<Long> collect = Arrays.stream(query).map(employee -> employee.getLong("employee.id")).collect(Collectors.toList());
        String employees = SerializationUtils.toJsonString(collect);
        if (StringUtils.isNotBlank(employees)) {
            FormShowParameter selectedAppfileParam = getHeadShowForm(employees);
            getView().showForm(selectedAppfileParam);
        }
    }

    /**
     * 获取已选员工列表嵌入页面的showForm参数
     */
    private FormShowParameter getHeadShowForm(String employees) {
        FormShowParameter selectedAppfileParam = new FormShowParameter();
        selectedAppfileParam.setFormId("tsirm_selectedemployee");
        selectedAppfileParam.setShowTitle(false);
        selectedAppfileParam.getOpenStyle().setShowType(ShowType.InContainer);
        selectedAppfileParam.getOpenStyle().setTargetKey("advconchildpanelap");

        // The page id already exists on the parameter before the form is shown. Caching it lets
        // customsave find the embedded view through getView(pageId).
        String pageId = selectedAppfileParam.getPageId();
        getView().getPageCache().put(SELECTEDEMPLOYEE, pageId);
        selectedAppfileParam.setStatus(getView().getFormShowParameter().getStatus());
        // customsave later reads this same key from the embedded page's cache.
        selectedAppfileParam.setCustomParam("addHrEmployee",employees);
        return selectedAppfileParam;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operationKey = formOperate.getOperateKey();
        // The mutex is checked for the operation being run. If nothing comes back, the operation
        // goes ahead; otherwise the returned holder decides which tip is shown.
        DynamicObject[] hasMutex = TscMutexHelper.checkHasMutex(getView().getEntityId(),
                Collections.singletonList((Long) getModelVal("id")), operationKey);
        if (ArrayUtils.isEmpty(hasMutex)) {
            if ("custommodify".equals(operationKey)) {
                IFormView view = getView();
                // Taking the custommodify mutex before switching to edit mode is what sends other
                // users into the locked branch below. The embedded member page is then rebuilt
                // from the stored members.
                TscMutexHelper.requireMutex(getView().getEntityId(), getModelVal("id"), operationKey, new StringBuilder());
                getView().setStatus(OperationStatus.EDIT);
                getView().setVisible(Boolean.TRUE,  "save", "cancel");
                getView().setVisible(Boolean.FALSE,  "modify","tblrefresh","bar_close");
                view.setStatus(OperationStatus.EDIT);
                showSelectEmployee();
            }else if ("customsave".equals(operationKey)) {
                // 选择好的员工带回
                String pageId = getView().getPageCache().get(SELECTEDEMPLOYEE);
                // 列表页面
                String employees = getView().getView(pageId).getPageCache().get("addHrEmployee");
                // 录入员工
                if (StringUtils.isNotEmpty(employees)) {
                    // If the embedded cache holds no value, nothing is written and the stored
                    // members stay as they were.
                    getModel().setValue("employees", employees);
                }
            }
        } else if (ArrayUtils.isNotEmpty(hasMutex) && hasMutex[0].getLong("user.id") != TSCRequestContext.getUserId()) {
            String name = hasMutex[0].getString("user.name");
            String tip = String.format(Locale.ROOT, ResManager.loadKDString("%s 正在PC端编辑该记录，请稍后再试或联系系统管理员。", "PosPortraitPlugin_2", "tsc-tsirm-formplugin"), name);
            args.setCancel(true);
            getView().showTipNotification(tip);
        } else if (ArrayUtils.isNotEmpty(hasMutex) && hasMutex[0].getLong("user.id") == TSCRequestContext.getUserId()) {
            String name = hasMutex[0].getString("user.name");
            String tip = String.format(Locale.ROOT, ResManager.loadKDString("您已打开运营团队成员配置，请返回继续操作。", "PosPortraitPlugin_3", "tsc-tsirm-formplugin"), name);
            args.setCancel(true);
            getView().showTipNotification(tip);
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 操作名
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 操作结果
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // After a failed operation, the form keeps its mode and still holds the mutex.
        if (null != operationResult && !operationResult.isSuccess()) {
            return;
        }
        IFormView view = getView();
        if ("customsave".equals(operateKey) || "cancel".equals(operateKey)) {
            // Releasing the mutex lets the next custommodify take it again. The refresh reloads
            // the saved record, and sendFormAction pushes it to the client.
            TscMutexHelper.releaseMutex(getView().getEntityId(), (Long) getModelVal("id"),"custommodify");
            getView().setStatus(OperationStatus.VIEW);
            getView().setVisible(Boolean.FALSE, "save", "cancel");
            getView().setVisible(Boolean.TRUE, "modify","tblrefresh","bar_close");
            view.setStatus(OperationStatus.VIEW);
            view.invokeOperation("refresh");
            getView().sendFormAction(view);
        }
        if ("customsave".equals(operateKey)) {
            getView().showSuccessNotification(ResManager.loadKDString("保存成功", "OperateEmployeeEdit_0", "tsc-tsirm-formplugin"));
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent closedEvent) {
        super.beforeClosed(closedEvent);
        // Releasing the mutex on close keeps the record from staying locked against later edits.
        DynamicObject[] hasMutex = TscMutexHelper.checkHasMutex(getView().getEntityId(),
                Collections.singletonList((Long) getModelVal("id")), "custommodify");
        if (!ArrayUtils.isEmpty(hasMutex)){
            TscMutexHelper.releaseMutex(getView().getEntityId(), (Long) getModelVal("id"),"custommodify");
        }
    }
}
