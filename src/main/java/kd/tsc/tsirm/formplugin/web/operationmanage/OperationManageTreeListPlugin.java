/*
 * Filters the ledger list by an admin-organization tree: clicking a node shows only ledger records
 * whose person has a current employment record under the selected organizations. The constructor
 * builds the tree model. Both initialize and initializeTree then reapply the same settings after
 * the base class runs: include-child from the metadata default, the current (non-historical) tree,
 * and no node-permission filtering. buildNodeClickFilter gathers the organization ids, loads every
 * ledger record's person, keeps the records whose person has an employment record in those
 * organizations, and returns an id filter.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.constants.org.OrgTreeDynEnum;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.org.template.AdminOrgTreeListTemplate;
import kd.tsc.tsirm.business.domain.operationmanage.OperationManageEmployeeService;
import kd.tsc.tsirm.business.domain.operationmanage.helper.OperationManageServiceHelper;

/**
 * @description: 内部应聘台账数据查询列表插件
 */
public class OperationManageTreeListPlugin extends AdminOrgTreeListTemplate {
    /**
     * Used only to note that no organization id list was returned.
     */
    private static final Log logger = LogFactory.getLog(OperationManageTreeListPlugin.class);

    /**
     * @description: 使用行政组织树模型构造
     */
    public OperationManageTreeListPlugin() {
        super(new OrgTreeModel(OrgTreeDynEnum.ADMIN_STRUCT.getDynEntity(),
                OrgTreeDynEnum.ADMIN_MAIN_ENTITY.getDynEntity(), Boolean.TRUE, Boolean.FALSE, false));
    }

    @Override
    public void initialize() {
        // These settings are applied after super, so they replace whatever the base initialization
        // set.
        super.initialize();
        // 初始化是否包含子节点参数
        orgTreeModel.setIncludeChild(getDefaultIsIncludeChild());
        // 使用当前生效组织，不使用历史组织
        orgTreeModel.setHisTree(false);
        // 不过滤树节点权限
        orgTreeModel.setFilterTreePerm(false);

    }

    /**
     * 重写初始化树结构方法，重新设置组织树参数
     *
     * @param evt 事件类
     */
    @Override
    public void initializeTree(EventObject evt) {
        super.initializeTree(evt);
        // 初始化是否包含子节点参数
        orgTreeModel.setIncludeChild(getDefaultIsIncludeChild());
        // 当前生效组织
        orgTreeModel.setHisTree(false);
        // 不过滤树节点权限
        orgTreeModel.setFilterTreePerm(false);

    }

    /**
     * 获取是否包含子节点的初始化数据
     */
    private boolean getDefaultIsIncludeChild() {
        // Looks up the entity metadata by the current form id to read the checkbox's default.
        MainEntityType metadata = MetadataServiceHelper.getDataEntityType(getView().getFormShowParameter().getFormId());
        // 获取包含子节点模板字段
        DynamicProperty isIncludeChildProp = metadata.getProperty("chkincludechild");
        // 获取包含子节点模板字段初始化值
        return Boolean.parseBoolean(String.valueOf((Object) isIncludeChildProp.getDefaultValue()));
    }

    /**
     * 当前页面是否包含子节点
     */
    public boolean isInCludeChild() {
        // Reads the checkbox's current value from the page model, not the metadata default.
        return (boolean) this.getModel().getDataEntity().getBoolean("chkincludechild");
    }

    /**
     * 树节点单击事件
     *
     * @return QFilter
     */
    @Override
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent buildTreeListFilterEvent){
        // 获取所有树节点
        List<Long> allOrgBoIdList = super.getAllOrgBoIdListFast();
        // A null list returns a null filter; an empty list continues and ends with an empty id
        // list.
        if (allOrgBoIdList == null) {
            logger.info("buildNodeClickFilter, allOrgBoIdList is null.");
            return null;
        }
        // 内部应聘台账信息
        DynamicObject[] operationMngs = OperationManageServiceHelper.Singleton.INSTANCE.getInstance().query("employee.person.id", null);
        // 所有内部应聘人员
        List<Long> allPersonIdList = Arrays.stream(operationMngs).map(dynamicObject -> dynamicObject.getLong("employee.person.id"))
                .collect(Collectors.toList());
        //通过人员以及组织关系数组，获取人员
        List<Map<String, Object>> empPosorgrels = OperationManageEmployeeService.queryEmpposorgrel(allPersonIdList, allOrgBoIdList);
        // Sized to the ledger count, the largest number of ids that can match.
        List<Long> operationMngIdList = new ArrayList<>(operationMngs.length);
        // The raw cast lets these "person" values be compared by contains against the Long person
        // ids below.
        List<Long> personIdList = (List) empPosorgrels.stream().map(stringObjectMap -> stringObjectMap.get("person"))
                .collect(Collectors.toList());

        // Example: record A with person 1 and record B with person 2, where only person 1 has a
        // relation under the selected organizations, give a filter of id in [A].
        for (DynamicObject operationMng : operationMngs) {
            if (personIdList.contains(operationMng.getLong("employee.person.id"))) {
                operationMngIdList.add(operationMng.getLong("id"));
            }
        }
        // When nothing matches, the filter's id list is empty.
        return new QFilter("id", "in", operationMngIdList);
    }
}
