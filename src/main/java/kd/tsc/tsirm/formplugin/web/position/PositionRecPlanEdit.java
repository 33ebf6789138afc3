/*
 * Embeds the recruitment requirement page in a panel of the position form and saves it together
 * with the position. afterBindData opens the child page in add-new/edit state. It passes the
 * position id (generating one for a new position and storing it in the model), the parent page id
 * and any recreqIds list this form was opened with, then caches the child's pageId. After a
 * successful save, submit or save-and-commit of the position, the cached pageId is used to fetch
 * the child view, which is saved with the position id as an operation variable.
 */
package kd.tsc.tsirm.formplugin.web.position;

import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class PositionRecPlanEdit extends HRDataBaseEdit {

    /**
     * Custom parameter key used both to read requirement ids from this form's show parameter and
     * to forward them to the child page.
     */
    private static final String RECREQIDS = "recreqIds";
    /**
     * 招聘需求页面标识
     */
    private static final String PAGE_REQPLAN = "tsrpm_reqplan";
    /**
     * 招聘需求父标签
     */
    private static final String PANEL_REQPLAN = "recplanpanel";

    /**
     * 数据绑定完成之后
     * @param evt
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 负责填充招聘需求页面
        openRecReqPlanPage();
    }

    /**
     * 操作执行后
     * 
     * @param args 操作事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals(operateKey, "saveandcommit") || HRStringUtils.equals(operateKey, "savewithoutvail")
                || HRStringUtils.equals(operateKey, "submit")) {
            // Only a successful parent operation triggers the child save, so requirements are not
            // saved for a position whose own save failed.
            if (!args.getOperationResult().isSuccess()) {
                return;
            }
            // 职位页面 提交/保存 后保存招聘需求
            String pageId = this.getPageCache().get(PAGE_REQPLAN);
            // 修改参数
            final IFormView childView = getView().getViewNoPlugin(pageId);
            OperateOption operateOption = OperateOption.create();
            // The id is sent as a string variable. For a new position it is the id generated and
            // stored in the model by openRecReqPlanPage, so the child saves against the same
            // position.
            operateOption.setVariableValue("positionid", getModel().getValue("id").toString());
            // 执行保存命令
            childView.invokeOperation("save", operateOption);
        }
    }

    /**
     * 打开表单，展示数据
     */
    private void openRecReqPlanPage() {
        Object recReqIds = this.getView().getFormShowParameter().getCustomParam(RECREQIDS);
        BaseShowParameter para = new BaseShowParameter();
        // 设置 子 标识
        para.setFormId(PAGE_REQPLAN);
        // 设置 展示位置 标识
        para.getOpenStyle().setTargetKey(PANEL_REQPLAN);
        // 设置 展示样式
        // ShowType.Modal-模态（弹窗）；ShowType.MainNewTabPage-在新的标签页中显示这个子页面；ShowType.NewWindow-在新的浏览器页大开子页面（开浏览器子页面）；ShowType.InContainer-在容器中显示这个子页面；
        para.getOpenStyle().setShowType(ShowType.InContainer);
        // 以新增、编辑状态打开招聘需求页面
        para.setBillStatus(BillOperationStatus.ADDNEW);
        para.setStatus(OperationStatus.EDIT);
        Long positionId = (Long) this.getModel().getValue("id");
        if (positionId == null || positionId.equals(0L)) {
            positionId = ORM.create().genLongId("tsirm_position");
            // Storing the generated id in the model keeps the position and the requirement page on
            // one id, which the later child save relies on.
            this.getModel().setValue("id", positionId);
        }
        para.getCustomParams().put("positionid", positionId);
        para.getCustomParams().put("posreqstatus", this.getView().getFormShowParameter().getStatus());
        // 将父级页面存入
        para.getCustomParams().put("parentpageid", this.getView().getPageId());
        // The ids are forwarded only when the parameter is a List; any other value, or null, is
        // left out.
        if (recReqIds instanceof List) {
            List<Long> idList = (List<Long>)recReqIds;
            para.getCustomParams().put(RECREQIDS, idList);
        }
        // 获取子页面id
        String pageId = para.getPageId();
        // 打开页面
        this.getView().showForm(para);
        // 缓存 父子关系
        this.getView().getPageCache().put(PAGE_REQPLAN, pageId);
    }
}
