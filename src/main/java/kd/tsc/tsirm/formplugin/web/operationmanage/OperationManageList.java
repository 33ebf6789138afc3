/*
 * Serves the internal-application ledger list. It warns about the license when the list data is
 * created and swaps in a data provider that adds each person's current employment columns to every
 * page. It then shows those added columns as plain values. The manual open and cancel operations
 * are intercepted: beforeDoOperation cancels the built-in run and shows a confirm box with a
 * callback id, and confirmCallBack runs the matching operation on the selected rows and refreshes.
 * Clicking the fail-reason link opens a modal with the stored reason.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.operationmanage.OperationManageEmployeeService;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageServiceHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.business.license.VerifyCertTypeEnum;

/**
 * 内部应聘台账列表插件
 */
public class OperationManageList extends HRDataBaseList {
    /**
     * Key passed together with "tsirm_stdrsm" to the license check in both afterCreateNewData and
     * beforeDoOperation.
     */
    private static final String OPERATION_MANAGE_GUID = "2+TXFE9NU13A";
    /**
     * Turns the position-type codes returned by the employment query into display labels; any code
     * other than "0", "1" or "2" maps to null.
     */
    private static final Map<String, String> apositionTypeKv = ImmutableMap.of("0", "标准岗位", "1", "岗位", "2", "职位");
    /**
     * Columns that getData fills at runtime; packageData handles only these keys.
     */
    private static final String[] dynPropertyKeys = {"adminorg", "apositiontype", "position", "stdposition", "job"};


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert(OPERATION_MANAGE_GUID, "tsirm_stdrsm");
        // An empty result, or one without infoType, shows nothing. WARNING and EXCEED give a tip,
        // FORBIDDEN gives an error, and any other type stays silent; the list still opens in every
        // case.
        if (!verifyCert.isEmpty() && verifyCert.containsKey("infoType")) {
            String infoType = (String) verifyCert.get("infoType");
            if (VerifyCertTypeEnum.WARNING.getValue().equals(infoType)
                    || VerifyCertTypeEnum.EXCEED.getValue().equals(infoType)) {
                getView().showTipNotification((String) verifyCert.get("message"));
            } else if (VerifyCertTypeEnum.FORBIDDEN.getValue().equals(infoType)) {
                getView().showErrorNotification((String) verifyCert.get("message"));
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Replaces the default provider so that each page load goes through
        // OperationManageListDataProvider.getData.
        args.setListDataProvider(new OperationManageListDataProvider());
    }

    /**
     * 为动态列设置格式化值
     *
     * @param event 包数据事件
     */
    @Override
    public void packageData(PackageDataEvent event) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String fieldKey = columnDesc.getFieldKey();

        // Other columns get no format value from this method, since super is not called.
        if (Arrays.asList(dynPropertyKeys).contains(fieldKey)) {
            setRowDataFormatValue(event, fieldKey);
        }
    }

    private void setRowDataFormatValue(PackageDataEvent event, String propertyName) {
        DynamicObject rowData = event.getRowData();
        DataEntityPropertyCollection properties = rowData.getDataEntityType().getProperties();
        // Guards against a property that was never registered on the row's type, which is the case
        // when getData found no employment data for the page.
        if (properties.containsKey(propertyName)) {
            event.setFormatValue(rowData.get(propertyName));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if ("manualoperation".equals(formOperate.getOperateKey())) {
            // Stops the built-in run so the operation only executes from confirmCallBack. The
            // callback ids given here must match the strings checked there.
            args.setCancel(true);
            Map<String, Object> verifyCertMap = TSIRMCertCommonHelper.verifyCert(OPERATION_MANAGE_GUID, "tsirm_stdrsm");
            // Only the literal "FORBIDDEN" blocks opening; a null map or any other type goes on to
            // the confirmation.
            if (verifyCertMap != null && "FORBIDDEN".equals(verifyCertMap.get("infoType"))) {
                getView().showErrorNotification(ResManager.loadKDString("许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量", "OperationMngTreeListPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
            } else {
                String message = ResManager.loadKDString("将为所选的候选人开通内部应聘服务，确定继续吗？", "OperationMngTreeListPlugin_1", "tsc-tsirm-formplugin", new Object[0]);
                this.getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("OPENING_LICENSE_CLOSE", this));
            }
        } else if ("canceloperation".equals(formOperate.getOperateKey())) {
            // Cancelling has no license check and goes straight to confirmation.
            args.setCancel(true);
            String message = ResManager.loadKDString("将为所选的候选人取消开通内部应聘服务，确定继续吗？", "OperationMngTreeListPlugin_2", "tsc-tsirm-formplugin", new Object[0]);
            this.getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("CANCEL_LICENSE_CLOSE", this));

        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only the Yes button acts; Cancel or closing the box does nothing. The operation uses the
        // primary keys of the rows selected when the box closes.
        if ("OPENING_LICENSE_CLOSE".equals(messageBoxClosedEvent.getCallBackId()) && "Yes".equals(messageBoxClosedEvent.getResult().name())) {
            OperationResult operationResult = OperationServiceHelper.executeOperate("manualoperation", "tsirm_operationmanage", getSelectedRows().getPrimaryKeyValues(), (OperateOption) null);
            if (operationResult.isSuccess()) {
                String message = ResManager.loadKDString("开通成功", "OperationMngTreeListPlugin_3", "tsc-tsirm-formplugin", new Object[0]);
                getView().showSuccessNotification(message);
            } else {
                getView().showOperationResult(operationResult);
            }
            // The list is refreshed after both success and failure, so status changes show either
            // way.
            getView().invokeOperation("refresh");
        } else if ("CANCEL_LICENSE_CLOSE".equals(messageBoxClosedEvent.getCallBackId()) && "Yes".equals(messageBoxClosedEvent.getResult().name())) {
            // The cancel operation is invoked through a locally created OperationServiceImpl
            // instead of OperationServiceHelper, but its result is handled the same way.
            OperationServiceImpl opImpl = new OperationServiceImpl();
            OperationResult operationResult = opImpl.localInvokeOperation("canceloperation", "tsirm_operationmanage", getSelectedRows().getPrimaryKeyValues(), null);
            if (operationResult.isSuccess()) {
                String message = ResManager.loadKDString("取消开通成功", "OperationMngTreeListPlugin_4", "tsc-tsirm-formplugin", new Object[0]);
                getView().showSuccessNotification(message);
            } else {
                getView().showOperationResult(operationResult);
            }
            getView().invokeOperation("refresh");
        }
    }

    /**
     * 列表超链点击事件
     *
     * @param args 单据列表超链事件参数
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);

        // 取消默认的超链接处理
        args.setCancel(true);
        String fieldName = args.getFieldName();
        BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
        ListSelectedRow selectedRow = list.getCurrentSelectedRowInfo();
        // The clicked row's primary key is cast to Long before it is used to query the record.
        Long id = (Long) selectedRow.getPrimaryKeyValue();
        // Only the fail-reason column opens a form; links in other columns are cancelled above and
        // get no action here.
        if ("failreasoncombo".equals(fieldName)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("tsirm_operationfailreason");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // Loads just id and failreason. If no record matches, no form is shown.
            DynamicObject object = OperationManageServiceHelper.Singleton.INSTANCE.getInstance().queryOne("id,failreason", id);
            if (!Objects.isNull(object)) {
                // The reason text goes to the modal under the custom parameter "textarea".
                formShowParameter.setCustomParam("textarea", object.getString("failreason"));
                getView().showForm(formShowParameter);
            }
        }
    }

    /**
     * <h1>内部应聘台账列表数据提供者</h1>
     * <p>为列表行补充人员的任职信息列</p>
     */
    private static class OperationManageListDataProvider extends ListDataProvider {
        /**
         * 查询分页数据，并按人员补充任职信息
         *
         * @param start 开始索引
         * @param limit 最大行数
         * @return 包含 行政组织 职位类型 岗位 标准岗位 职位 表头列字段 的集合
         */
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            DynamicObjectCollection pageData = super.getData(start, limit);
            // Rows with an empty employee.person are skipped, so they add no id to the query.
            List<Long> personIds = pageData.stream()
                    .filter(data -> !HRObjectUtils.isEmpty(data.getDynamicObject("employee.person")))
                    .map(data -> data.getDynamicObject("employee.person").getLong("id"))
                    .collect(Collectors.toList());
            // 候选人在岗的任职经历
            List<Map<String, Object>> empPosOrgRels = OperationManageEmployeeService.queryEmpposorgrel(personIds, null);
            // With no employment records the page comes back unchanged and no dynamic properties
            // are registered.
            if (CollectionUtils.isEmpty(empPosOrgRels)) {
                return pageData;
            }
            // Codes are replaced in place before indexing, so a record with apositiontype "1"
            // reaches the row as "岗位".
            empPosOrgRels.forEach(data -> {
                Object aPositionType = data.get("apositiontype");
                if (Objects.nonNull(aPositionType) && HRStringUtils.isNotEmpty(aPositionType.toString())) {
                    data.put("apositiontype", apositionTypeKv.get(aPositionType.toString()));
                }
            });
            // Keyed by the "person" value through toString and Long.valueOf. When one person has
            // several records, the merge function keeps the first one seen.
            Map<Long, Map<String, Object>> empPosOrgRelInfoMap = empPosOrgRels.stream()
                    .collect(Collectors.toMap(empPosOrgRelMap -> Long.valueOf(empPosOrgRelMap.get("person").toString()),
                            empPosOrgRelMap -> empPosOrgRelMap, (v1, v2) -> v1));

            for (DynamicObject pageDataRow : pageData) {
                DynamicObject personObj = pageDataRow.getDynamicObject("employee.person");
                // Rows without a person, or whose person has no record, keep the added columns
                // unset.
                if (HRObjectUtils.isEmpty(personObj)) {
                    continue;
                }
                long personId = personObj.getLong("id");
                Map<String, Object> empPosOrgRelInfo = empPosOrgRelInfoMap.get(personId);
                if (CollectionUtils.isEmpty(empPosOrgRelInfo)) {
                    continue;
                }
                // set docField
                setRowDataValue(pageDataRow, empPosOrgRelInfo, "adminorg");
                setRowDataValue(pageDataRow, empPosOrgRelInfo, "apositiontype");
                setRowDataValue(pageDataRow, empPosOrgRelInfo, "position");
                setRowDataValue(pageDataRow, empPosOrgRelInfo, "stdposition");
                setRowDataValue(pageDataRow, empPosOrgRelInfo, "job");
            }
            return pageData;
        }

        /**
         * 为数据集行对象设置数据值
         *
         * @param pageDataRow             数据行对象
         * @param empPosOrgRelInfo        员工岗位组织RelInfo
         * @param propertyName      属性名称
         */
        private void setRowDataValue(DynamicObject pageDataRow, Map<String, Object> empPosOrgRelInfo, String propertyName) {
            // 属性不存在时注册为不入库的文本属性
            DataEntityPropertyCollection properties = pageDataRow.getDataEntityType().getProperties();
            // Registers the column once on the row's type as a text property that is ignored by
            // the database. Rows of the same type then find it already present.
            if (!properties.containsKey(propertyName)) {
                TextProp prop = new TextProp();
                prop.setName(propertyName);
                prop.setDbIgnore(true);
                pageDataRow.getDynamicObjectType().registerSimpleProperty(prop);
            }
            // The value is null when the record has no entry for this key.
            pageDataRow.set(propertyName, empPosOrgRelInfo.get(propertyName));
        }

    }
}
