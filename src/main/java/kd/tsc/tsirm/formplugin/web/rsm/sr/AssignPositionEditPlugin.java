/*
 * Lets the user pick one position and assign it to a batch of resumes passed in by the opener as
 * "rsmIDList". On creation, the resume data and any matching assignment rule are stored in the
 * page cache as JSON, and the rule is shown in a label. Clicking save checks the chosen position
 * and the resumes' status, then submits one duplicate-check task per resume to a shared thread
 * pool. It saves the rule if the user asked for it, and waits for each task in submission order.
 * Failures open a result form; full success returns true to the parent and closes the dialog.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.PositionAndAddressDto;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmAssignRuleDto;
import kd.tsc.tsirm.business.domain.rsm.sr.helper.AssignPositionHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tsirm.business.domain.rsm.unallocate.UnAllocateRsmHelper;
import kd.tsc.tsirm.common.constants.rsm.unallocate.AssignPositionResult;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;
import kd.tsc.tsrbs.common.utils.EnumUtils;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

/**
 * @Description 为选中的应聘简历分配职位
 */
public class AssignPositionEditPlugin extends HRDynamicFormBasePlugin {
    private static final Log LOGGER = LogFactory.getLog(AssignPositionEditPlugin.class);
    /**
     * The helper is a static singleton, shared by every instance of this plugin and by the pool
     * tasks.
     */
    private static AssignPositionHelper assignPositionHelper = AssignPositionHelper.getInstance();
    //判重任务提交到线程池
    private static ThreadPool assignPositionThreadPools = ThreadPools.newCachedThreadPool("assignPositionThreadPools");
    private static final String KEY_CHECKBOXFIELD = "checkboxfield";

    @Override
    public void registerListener(EventObject ee) {
        super.registerListener(ee);
        // Both keys are handled in click: "btnsave" runs the assignment and "position" opens the
        // position picker.
        this.addClickListeners("btnsave", "position");
    }

    /**
     * 页面初始数据，将应聘简历id存到缓存中
     *
     * @param ee 事件对象
     */
    @Override
    public void afterCreateNewData(EventObject ee) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Without resume ids nothing is cached, so no rule label is filled and afterBindData keeps
        // the checkbox hidden.
        if (customParams.size() == 0 || customParams.get("rsmIDList") == null) {
            return;
        }

        List<Long> rsmList = (List<Long>) customParams.get("rsmIDList");
        // The page cache only holds strings, so the id list is stored as JSON.
        this.getPageCache().put("rsmList", JSON.toJSONString(rsmList));

        //得到应聘简历对应的职位名称和工作地
        DynamicObject[] positionNameAndAddress = assignPositionHelper.getPositionNameAndAddress(rsmList);

        //将应聘简历工作地id和职位名称从dynamicObject转换为dto进行分类
        List<PositionAndAddressDto> assignLists = assignPositionHelper.assignPosition(positionNameAndAddress);
        // Later steps never reuse these objects; click, assignPosition and addErrorMessage each
        // parse this JSON again, so they all see the resumes in the same order.
        this.getPageCache().put("assignLists", JSON.toJSONString(assignLists));

        //查询分配职位的规则
        RsmAssignRuleDto rsmAssignRule = assignPositionHelper.getRsmAssignRule(assignLists);

        //给label赋值
        this.setLabelValue(rsmAssignRule);

    }

    /**
     * 为label赋值
     *
     * @param rsmAssignRule 分配职位的规则
     */
    private void setLabelValue(RsmAssignRuleDto rsmAssignRule) {
        if (rsmAssignRule != null) {
            // The cached "rule" decides two things: whether afterBindData shows the checkbox and
            // whether insertAssignRule saves anything; a null rule leaves the key unset, so both
            // stay off.
            this.getPageCache().put("rule", JSON.toJSONString(rsmAssignRule));
            StringBuilder labelText = new StringBuilder();
            // The label text is the mode's display value, then the localized "keyword contains:"
            // prefix, then the rule's keyword.
            labelText.append(EnumUtils.getValueByCode(rsmAssignRule.getDistributedMode(), RsmAssignTypeEnum.class));
            labelText.append(ResManager.loadKDString("关键词包含:", "AssignPositionEditPlugin_0", "tsc-tsirm-formplugin"));
            labelText.append(rsmAssignRule.getKeyword());
            Label labelap = this.getView().getControl("labelap");
            labelap.setText(labelText.toString());
        }
    }

    /**
     * 展现checkbox控件
     *
     * @param ee 事件对象
     */
    @Override
    public void afterBindData(EventObject ee) {
        String rule = this.getPageCache().get("rule");
        // This relies on the rule cached in afterCreateNewData; with no rule the option to save it
        // is hidden.
        this.getView().setVisible(HRStringUtils.isNotEmpty(rule), KEY_CHECKBOXFIELD);

    }

    /**
     * 点击确定按钮分配职位，点击职位字段打开职位选择页面
     *
     * @param evt 事件对象
     */
    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        //如果是确定按钮
        if (HRStringUtils.equals("btnsave", source.getKey())) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // The position id from the form is looked up again in the database so that a stale or
            // empty choice is caught before any assignment.
            long positionID = dataEntity.getLong("positionid");
            //校验选中职位是否有效
            DynamicObject newPosition = RsmPositionHelper.queryOneById(positionID);
            if (newPosition == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择职位。", "AssignPositionEditPlugin_3", "tsc-tsirm-formplugin"));
                return;
            }
            String positionStatus = newPosition.getString("positionstatus");
            // Only positions with status "A" or "C" can be assigned; any other status closes this
            // dialog and shows the tip on the parent.
            List<String> status = Arrays.asList("A", "C");

            if (!status.contains(positionStatus)) {
                this.getView().getParentView().showTipNotification(ResManager.loadKDString("所选职位已失效，请重新选择。", "AssignPositionEditPlugin_1", "tsc-tsirm-formplugin"));
                // The tip is raised on the parent view, so its pending actions are sent before
                // this dialog closes.
                this.getView().sendFormAction(getView().getParentView());
                this.getView().close();
                return;
            }
            List<PositionAndAddressDto> positionAndAddressDtos = getPositionAndAddressDtos();
            //查询应聘简历是否被删除
            Map<Long, String> stdRsmStatusMap = UnAllocateRsmHelper.getStdRsmStatusMap(positionAndAddressDtos.stream()
                    .map(PositionAndAddressDto::getRsmID)
                    .collect(Collectors.toList()));
            // If even one selected resume is marked deleted, the whole batch stops and no resume
            // is assigned.
            if (stdRsmStatusMap.containsValue(ResumeHisDataStatusEnum.DELETED.getStatus())) {
                IFormView tipView = this.getView().getMainView();
                String errorTip = TSCBaseKDString.dataChangedTip();
                IFormView parentView = this.getView().getParentView();
                // When the parent is a BaseView it is closed too and the tip switches to the
                // resume-changed text; otherwise the generic data-changed tip is shown on the main
                // view.
                if (parentView instanceof BaseView) {
                    parentView.close();
                    this.getView().sendFormAction(parentView);
                    errorTip = UnAllocateRsmHelper.getStdRsmChangeTip();
                }
                tipView.showErrorNotification(errorTip);
                this.getView().sendFormAction(tipView);
                this.getView().close();
                return;
            }
            //迭代选中的应聘简历进行分配
            List<AssignPositionResult> errorList = assignPosition(dataEntity, newPosition);
            // 成功直接关闭窗口，不成功，提示失败原因
            if (errorList.isEmpty()) {
                // Returning true tells the parent that every resume was assigned.
                this.getView().returnDataToParent(true);
                this.getView().invokeOperation("close");
            } else {
                addErrorMessage(errorList);
            }
        } else if (HRStringUtils.equals("position", source.getKey())) {
            // The action id "position" given here is the one closedCallBack checks for.
            RsmService.openPositionF7Click(this.getView(), new CloseCallBack(this, "position"));
        }
    }

    /**
     * 关闭弹出页面后，将职位信息赋值
     *
     * @param closedCallBackEvent 关闭回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        String closeActionId = closedCallBackEvent.getActionId();
        // Only the position picker's return is handled; RsmService puts the chosen position into
        // this form.
        if (HRStringUtils.equals("position", closeActionId)) {
            RsmService.selectedPositionClosedCallBack(this.getView(), returnData);
        }
    }

    /**
     * 添加错误消息
     *
     * @param errorList 分配失败的结果
     */
    private void addErrorMessage(List<AssignPositionResult> errorList) {
        List<PositionAndAddressDto> rsmList = this.getPositionAndAddressDtos();
        StringBuilder errorMessage = new StringBuilder();
        // Each error is matched to its cached resume by id so that the message can show the resume
        // number instead of the id.
        rsmList.forEach(rsm -> errorList.forEach(error -> {
            // The ids are Long objects, so they are compared by value.
            if (java.util.Objects.equals(rsm.getRsmID(), error.getRsmID())) {
                errorMessage.append(rsm.getRsmNumber());
                errorMessage.append(":");
                errorMessage.append(error.getMessage());
            }
        }));
        // The success count is the number of cached resumes minus the number of errors; for
        // example, 5 resumes with 2 errors gives "成功: 3份，失败: 2份".
        String title = ResManager.loadKDString(MessageFormat.format("分配职位,成功: {0}份，失败: {1}份",
                rsmList.size() - errorList.size(), errorList.size()), "AssignPositionEditPlugin_2", "tsc-tsirm-formplugin");
        FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(title, errorMessage.toString(), true);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 分配职位
     *
     * @param dataEntity 分配职位页面数据
     * @param newPosition 职位
     * @return 分配失败的结果
     */
    private List<AssignPositionResult> assignPosition(DynamicObject dataEntity, DynamicObject newPosition) {
        //获取应聘简历集合
        List<PositionAndAddressDto> rsmList = getPositionAndAddressDtos();
        //存放线程执行结果
        List<Future<List<SaveCandidateResult>>> futureList = new ArrayList<>(rsmList.size());
        //存放错误信息
        List<AssignPositionResult> errorList = new ArrayList<>(rsmList.size());
        //用线程池进行判重
        for (PositionAndAddressDto rsm : rsmList) {
            rsm.setPositionId(newPosition.getLong("id"));
            // The tasks run at the same time; each lambda captures its own DTO and the chosen
            // position.
            Future<List<SaveCandidateResult>> future = assignPositionThreadPools.submit(
                    () -> assignPositionHelper.appFileJudgmentRepetition(rsm.getRsmID(), newPosition.getLong("id")));
            futureList.add(future);
        }
        //插入分配规则数据
        insertAssignRule(dataEntity, newPosition);

        // futureList has the same order as rsmList, so index i identifies the resume in the
        // timeout branch.
        for (int i = 0; i < futureList.size(); i++) {
            try {
                //查询每个线程执行返回结果
                SaveCandidateResult saveCandidateResult = futureList.get(i).get(6, TimeUnit.SECONDS).get(0);
                //分配职位失败，记录失败原因
                if (saveCandidateResult != null && !saveCandidateResult.isSuccess()) {
                    AssignPositionResult result = new AssignPositionResult(saveCandidateResult.getRsmId(), saveCandidateResult.getMessage());
                    errorList.add(result);
                    LOGGER.error("分配职位调用应聘档案接口：应聘简历ID：{},错误原因：{}", result.getRsmID(), result.getMessage());
                }
            } catch (TimeoutException ex) {
                //分配失败原因：调用应聘档案接口超时
                PositionAndAddressDto positionAndAddressDto = rsmList.get(i);
                // A timeout counts as a failure for that resume alone, and the loop goes on to the
                // next future.
                AssignPositionResult result = new AssignPositionResult(positionAndAddressDto.getRsmID(), "分配职位调用应聘档案接口超时");
                errorList.add(result);
                LOGGER.error("分配职位调用应聘档案接口超时", ex);
            } catch (Exception ex) {
                LOGGER.error("分配职位调用应聘档案接口异常", ex);
                // Any other failure, such as an execution error, an interruption or an empty
                // result list at get(0), stops the loop and throws, so errors already collected
                // are not shown.
                throw new KDException(new ErrorCode("", "分配职位调用应聘档案接口异常"), new Object[0]);
            }
        }
        return errorList;
    }

    /**
     * 返回应聘简历详细信息
     * @return 缓存中的应聘简历信息
     */
    private List<PositionAndAddressDto> getPositionAndAddressDtos() {
        String assignLists = this.getPageCache().get("assignLists");
        return JSON.parseArray(assignLists, PositionAndAddressDto.class);
    }

    /**
     * 插入分配规则数据
     *
     * @param dataEntity  分配职位页面数据
     * @param newPosition 职位
     */
    private void insertAssignRule(DynamicObject dataEntity, DynamicObject newPosition) {
        String rule = this.getPageCache().get("rule");
        // The rule is saved only when one was found and the user ticked the checkbox; the cached
        // rule is given the chosen position id before insertion.
        if (HRStringUtils.isNotEmpty(rule) && dataEntity.getBoolean(KEY_CHECKBOXFIELD)) {
            RsmAssignRuleDto rsmAssignRuleDto = JSON.parseObject(rule, RsmAssignRuleDto.class);
            rsmAssignRuleDto.setPositionId(newPosition.getLong("id"));
            assignPositionHelper.insertRsmAssignRule(rsmAssignRuleDto);
        }

    }


}
