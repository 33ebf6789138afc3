/*
 * Keeps an advertising bill in step with its workflow. On each notify it reads the current node
 * name and that node's approvers from the execution, and looks up the approvers' display names. It
 * then writes the node name and the joined names onto the bill whose id is the business key, saves
 * the bill, and passes the execution on to the interface's default notify.
 */
package kd.tsc.tsirm.formplugin.web.advertising.workflow;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.tsc.tsirm.business.domain.advert.service.AdvBillTplDataHelper;
import kd.tsc.tsirm.common.util.CommonUtils;

/**
 * 广告报销单-流程监听点
 */
public class AdvertReverseOperatePlugin implements IWorkflowPlugin {

    @Override
    public void notify(AgentExecution execution) {
        String businessKey = execution.getBusinessKey();
        //当前节点名称
        String name = execution.getCurrentFlowElement().getName();
        //当前节点审批人ID
        List<Long> currentApprover = execution.getCurrentApprover();
        //根据审批人ID,返回value是用户的名称的集合
        List<Map<String, Object>> userResult =
                UserServiceHelper.get(currentApprover);
        // Each name is followed by a comma, so approvers A and B give "A,B,". The joined text is
        // then cut to at most 490 characters.
        String userNames = userResult.stream().map(map -> ((OrmLocaleValue) map.get("name")).getLocaleValue())
                .map(singleName -> singleName + ",").collect(Collectors.joining());
        //审核人名称截断至490个字符
        String userName = CommonUtils.subStrBySize(userNames, 490);

        LocaleString userNameLocaleString = new LocaleString(userName);
        LocaleString nameLocaleString = new LocaleString(name);
        // The business key must hold a number. Otherwise Long.valueOf throws before any bill is
        // queried or updated.
        Long billId = Long.valueOf(businessKey);
        //单据详情
        DynamicObject billDetail = AdvBillTplDataHelper.getInstance().queryAdvertBillWFNodeById(billId);
        //更新单据的当前节点
        billDetail.set("nownode", nameLocaleString);
        //更新单据的当前节点的审核人
        billDetail.set("nownodeauditor", userNameLocaleString);
        //更新单据
        AdvBillTplDataHelper.getInstance().updateBill(billDetail);

        // The default notify runs only after the bill update has returned.
        IWorkflowPlugin.super.notify(execution);
    }

}
