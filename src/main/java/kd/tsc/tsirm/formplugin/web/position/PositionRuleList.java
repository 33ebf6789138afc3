/*
 * Shows the archive rules of one position as a list. The position id arrives as the custom
 * parameter "positionid" and the position status as "positionStatus". setFilter limits rows to
 * that position, while afterCreateNewData and afterBindData switch toolbar buttons by the rule's
 * enable flag, the position status and the user's execute permission. packageData formats the
 * keyword, row-number and link columns. Disable, enable and row delete all go through a confirm
 * box: beforeDoOperation or showForm opens it, and confirmCallBack does the write, with the page
 * cache carrying the row id for delete.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionRuleHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionRuleServiceHelper;
import kd.tsc.tsirm.common.util.PositionRulePermUtil;
import kd.tsc.tsrbs.common.utils.PublishMsgUtil;

/**
 * 归档规则列表页面
 */

public class PositionRuleList extends HRDataBaseList {
    private static final Log log = LogFactory.getLog(PositionRuleList.class);
    /**
     * Helper used for status checks, status writes and listing a position's rules, by execute,
     * beforeDoOperation and confirmCallBack.
     */
    private PositionRuleHelper positionRuleHelper = new PositionRuleHelper();

    public PositionRuleList() {
    }

    /**
     * Row number for the "count" column: packageData hands out the current value and then
     * increments it, so cells read 1, 2, 3 in the order they are formatted; this class never
     * resets it.
     */
    private Integer count = 1;
    /**
     * Key of the add button; itemClick compares against the literal "addbtn" rather than this
     * field, so both must change together.
     */
    private String BTN_ADDNEW = "addbtn";

    /**
     * 加载数据之后
     *
     * @param evt 事件
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The cast requires "positionid" to have been stored as a Long; any other type throws
        // ClassCastException here.
        Long positionId = (Long) customParams.get("positionid");
        // Flag "1" leaves only the disable button; any other value, including "" when the position
        // has no rule, leaves only enable.
        if ("1".equals(getStatus(positionId))) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"tblenable"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"tbldisable"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"tbldisable"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"tblenable"});
        }

        // Hides execute when the user lacks the execute permission on tsirm_positionrule in the
        // request's org.
        if (!PositionRulePermUtil.verifyHasPerm("tsirm_positionrule", "execute", RequestContext.get().getOrgId())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"execute"});
        }
    }

    /**
     * Returns the enable flag of the first rule found for the position, or "" when there is none;
     * only the first row is consulted.
     */
    private String getStatus(Long positionId) {
        QFilter qFilter = new QFilter("positionid", "=", positionId);
        List<DynamicObject> positionRuleList = TsrbsHelper.selectByFilter(qFilter.toArray(), "tsirm_positionrule");
        if (CollectionUtils.isEmpty(positionRuleList)) {
            return "";
        }
        return positionRuleList.get(0).getString("enable");
    }

    /**
     * 设置过滤条件
     *
     * @param evt 事件
     */
    @Override
    public void setFilter(SetFilterEvent evt) {
        // Parent filters are set first, then a custom filter keeps only rules whose positionid
        // equals the passed id.
        super.setFilter(evt);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Long positionId = (Long) customParams.get("positionid");
        List<QFilter> qFilterList = new ArrayList();
        qFilterList.add(new QFilter("positionid", "=", positionId));
        evt.setCustomQFilters(qFilterList);
    }

    /**
     * 在绑定数据之后
     *
     * @param evt 事件
     */
    @Override
    public void afterBindData(EventObject evt) {
        // Pushes a style value into flexpanelap1's metadata under the "cstyles" key; the string is
        // passed through as given.
        Map<String, Object> cstylesMap = new HashMap(16);
        String styleValue = "eyJ0eXBlIjowLCJjb250ZW50IjoiLmFnLXBpbm5lZC1sZWZ0LWhlYWRlciB7XG4gIGRpc3BsYXk6IG5vbmUgIWltcG9ydGFudDtcbn1cbi5hZy1waW5uZWQtbGVmdC1jb2xzLWNvbnRhaW5lciB7XG4gIGRpc3BsYXk6IG5vbmUgIWltcG9ydGFudDtcbn1cbi5fMm9BRUlraXkge1xuICBkaXNwbGF5OiBub25lICFpbXBvcnRhbnQ7XG59In0=";
        cstylesMap.put("cstyles", styleValue);
        this.getView().updateControlMetadata("flexpanelap1", cstylesMap);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String positionStatus = (String) customParams.get("positionStatus");
        // Statuses A and C keep all action buttons. Any other status hides execute, disable and
        // enable, and every status but E also hides add; for example B leaves none of these, while
        // E keeps only add.
        if (!HRStringUtils.equals(positionStatus, "A") && !HRStringUtils.equals(positionStatus, "C")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"execute", "tbldisable", "tblenable"});
            if (!HRStringUtils.equals(positionStatus, "E")) {
                this.getView().setVisible(Boolean.FALSE, new String[]{this.BTN_ADDNEW});
            }
        }

        // D also hides tblnew; add was already hidden above, since D is neither A, C nor E.
        if (HRStringUtils.equals(positionStatus, "D")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"tblnew", "execute", "tbldisable", this.BTN_ADDNEW});
        }

    }

    /**
     * 处理列表列的显示值
     *
     * @param evt data which are going to display in client UI
     */
    @Override
    public void packageData(PackageDataEvent evt) {
        // Called once per cell; the column's field key picks the formatting, and other columns
        // keep their default value.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String positionStatus = (String) customParams.get("positionStatus");
        DynamicObject positionRule = evt.getRowData();
        String concatStr;
        if ("keyword".equals(fieldKey)) {
            String keyWord = positionRule.getString("keyword");
            // An empty keyword leaves the cell unformatted and only logs a warning.
            if (StringUtils.isEmpty(keyWord)) {
                log.warn("keyword is empty!");
                return;
            }

            // Keywords are stored joined by "、"; more than one piece switches to the "contains
            // all" prefix, so "a、b" shows that prefix plus "a、b" rejoined with the same separator,
            // while "a" gets the plain "contains" prefix.
            List<String> keyWordList = Arrays.asList(keyWord.split("、"));
            if (keyWordList.size() > 1) {
                //关键词同时包含XXXX
                concatStr = ResManager.loadKDString("关键词同时包含", "PositionRuleList_2", "tsc-tsirm-formplugin");
            } else {
                //关键词包含XXXX
                concatStr = ResManager.loadKDString("关键词包含", "PositionRuleList_1", "tsc-tsirm-formplugin");
            }

            evt.setFormatValue(concatStr.concat(Joiner.on("、").join(keyWordList)));
        } else if ("update".equals(fieldKey)) {
            // The update and delete cells get link text only when getText allows it; otherwise
            // they get "", which leaves nothing to click.
            evt.setFormatValue(this.getText(positionStatus, positionRule.getString("issyspreset"), "修改"));
        } else if ("delete".equals(fieldKey)) {
            evt.setFormatValue(this.getText(positionStatus, positionRule.getString("issyspreset"), "删除"));
        } else if ("count".equals(fieldKey)) {
            // Post-increment: this cell shows the current value and the next count cell gets one
            // more.
            Integer currentCount = count++;
            evt.setFormatValue(currentCount);
        }
    }

    /**
     * Returns text only when the position status is A, D or E and issyspreset reads as the string
     * "false"; for example status C or a preset rule gives "".
     */
    private String getText(String positionStatus, String isSysPreset, String text) {
        String ret = "";
        if ((HRStringUtils.equals(positionStatus, "A") || HRStringUtils.equals(positionStatus, "D") || HRStringUtils.equals(positionStatus, "E")) && HRStringUtils.equals(isSysPreset, "false")) {
            ret = text;
        }

        return ret;
    }

    /**
     * 工具栏点击事件
     *
     * @param evt 事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if ("execute".equals(itemKey)) {
            Long positionId = (Long) customParams.get("positionid");
            this.execute(positionId);
        }
        // Opens a new rule form in a main tab and forwards this list's custom params, so the new
        // rule gets the same positionid and positionStatus.
        if ("addbtn".equals(itemKey)) {
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setFormId("tsirm_positionrule");
            showParameter.setStatus(OperationStatus.ADDNEW);
            showParameter.setCustomParams(customParams);
            OpenStyle openStyle = showParameter.getOpenStyle();
            // getOpenStyle may return null, so the show type is set only when a style exists.
            Optional.ofNullable(openStyle).ifPresent((style) -> {
                style.setShowType(ShowType.MainNewTabPage);
            });
            this.getView().showForm(showParameter);
        }

    }

    /**
     * 执行按钮：按归档规则分配职位下待分配的简历
     *
     * @param positionId 职位id
     */
    public void execute(Long positionId) {
        // No rules returns silently; otherwise only the first rule's flag is checked, and "0"
        // stops with a tip.
        List<DynamicObject> positionRuleList = PositionRuleServiceHelper.getInstance().selectPositionRuleByPositionId(positionId);
        if (CollectionUtils.isEmpty(positionRuleList)) {
            return;
        }
        if ("0".equals(positionRuleList.get(0).getString("enable"))) {
            this.getView().showTipNotification(ResManager.loadKDString("请启用规则后执行", "PositionRuleList_2", "tsc-tsirm-formplugin"));
            return;
        }
        // The returned array is counted as pending resumes; null or empty gives 0, which shows a
        // tip and skips publishing.
        DynamicObject[] positionRules = PositionRuleServiceHelper.getInstance().getRsmObjsByPositionId(positionId);
        int count = ArrayUtils.isEmpty(positionRules) ? 0 : positionRules.length;
        if (0 == count) {
            //当前没有待分配的简历
            this.getView().showTipNotification(ResManager.loadKDString("当前没有待分配的简历", "PositionRuleList_7", "tsc-tsirm-formplugin"));
            return;
        }
        //分配任务正在后台执行中，共%s份简历，预计需要%s秒左右
        String message = String.format(ResManager.loadKDString("分配任务正在后台执行中，共%s份简历，预计需要%s秒左右", "PositionRuleList_3",
                "tsc-tsirm-formplugin"), count, 30);
        // The text shows the resume count and a fixed 30-second estimate, e.g. 12 resumes still
        // says 30 seconds. The box has no callback, so publishing below runs at once, without
        // waiting for the user to close it.
        this.getView().showConfirm(message, MessageBoxOptions.OK);

        //发布归档规则消息
        PublishMsgUtil.positionRulePublishMsg(positionRuleHelper.listByPosition(positionId), 2);
    }

    /**
     * 描述:超链接事件监听
     *
     * @param args 超链接点击参数
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default link handling so only the update/delete behaviour below runs, keyed
        // by the clicked field and the selected row's primary key.
        args.setCancel(true);

        this.showForm(args.getFieldName(), this.getPrimaryKey());
    }

    /**
     * update opens the rule for editing in a main tab with this list's custom params; delete asks
     * for confirmation and parks the key in the page cache, under the page id, for
     * confirmCallBack. Other columns do nothing.
     */
    private void showForm(String column, Long primaryKey) {
        if ("update".equals(column)) {
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setFormId("tsirm_positionrule");
            showParameter.setStatus(OperationStatus.EDIT);
            showParameter.setPkId(primaryKey);
            showParameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
            OpenStyle openStyle = showParameter.getOpenStyle();
            Optional.ofNullable(openStyle).ifPresent((style) -> {
                style.setShowType(ShowType.MainNewTabPage);
            });
            this.getView().showForm(showParameter);
        } else if ("delete".equals(column)) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("delete", this);
            this.getView().showConfirm(ResManager.loadKDString("确定要删除该归档条件吗？", "PositionRuleList", "tsc-tsirm-formplugin"), MessageBoxOptions.OKCancel, confirmCallBackListener);
            // One cache entry per page, so a later delete click overwrites the key saved by an
            // earlier one.
            this.getPageCache().put(this.getView().getPageId(), String.valueOf(primaryKey));
        }

    }

    /**
     * Casts the view to IListView and the key to Long, so this only works on a list view whose
     * primary keys are Longs.
     */
    private Long getPrimaryKey() {
        IListView listView = (IListView) this.getView();
        ListSelectedRow baseDataListRow = listView.getCurrentSelectedRowInfo();
        return (Long) baseDataListRow.getPrimaryKeyValue();
    }

    /**
     * 「禁用」「启用」 按钮的逻辑：禁用则将职位-归档规则的启用状态改为禁用，启用则改为启用，成功后弹出确认提示
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Both donothing operations are cancelled so the platform runs nothing itself; the confirm
        // callback makes the actual status change.
        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();
        //禁用
        if (key.equalsIgnoreCase("donothing_disable")) {
            args.setCancel(true);
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            Long position = (Long) customParams.get("positionid");
            // The status is only checked here; it is written when the user answers Yes.
            BizResult bizResult = positionRuleHelper.checkStatus(position, "0");
            // Success from checkStatus with target "0" means disabling is allowed; the callback id
            // tbldisable routes the answer to confirmCallBack.
            if (bizResult.getSuccess()) {
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("tbldisable", this);
                //禁用后邮箱收取的简历将无法归档至当前职位，确定要禁用吗？
                String msg = ResManager.loadKDString("禁用后邮箱收取的简历将无法归档至当前职位，确定要禁用吗？", "PositionRuleList_0", "tsc-tsirm-formplugin");
                this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, confirmCallBackListener);
            } else {
                Integer code = bizResult.getCode();
                // Failure codes other than already-disabled show no message.
                if (code.equals(PositionRuleHelper.STATUS_HAS_DISABLED_CODE)) {
                    //当前归档规则已为禁用状态
                    this.getView().showTipNotification(ResManager.loadKDString("当前归档规则已为禁用状态", "PositionRuleList_1", "tsc-tsirm-formplugin"));
                }
            }
        }
        //启用
        if (key.equalsIgnoreCase("donothing_enable")) {
            args.setCancel(true);
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            Long position = (Long) customParams.get("positionid");
            // As with disable, enabling is saved only once the user confirms.
            BizResult bizResult = positionRuleHelper.checkStatus(position, "1");
            if (bizResult.getSuccess()) {
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("tblenable", this);
                //启用后邮箱收取的简历将通过归档规则归档至当前职位，确定要重启吗？
                String msg = ResManager.loadKDString("启用后邮箱收取的简历将通过归档规则归档至当前职位，确定要重启吗？", "PositionRuleList_4", "tsc-tsirm-formplugin");
                this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, confirmCallBackListener);
            } else {
                // Of the failure codes, only already-enabled and no-mailbox get a message; others
                // give no feedback.
                Integer code = bizResult.getCode();
                if (code.equals(PositionRuleHelper.STATUS_HAS_ENABLED_CODE)) {
                    //当前归档规则已为启用状态
                    this.getView().showTipNotification(ResManager.loadKDString("当前归档规则已为启用状态", "PositionRuleList_5", "tsc-tsirm-formplugin"));
                } else if (code.equals(PositionRuleHelper.NO_EMAIL_CODE)) {
                    //请先添加简历收取邮箱后，再进行归档规则的启用
                    this.getView().showTipNotification(ResManager.loadKDString("请先添加简历收取邮箱后，再进行归档规则的启用", "PositionRuleList_6", "tsc-tsirm-formplugin"));
                }
            }

        }
    }

    /**
     * 描述:确认框回调统一处理
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // Each branch acts only on Yes; Cancel changes nothing.
        int result = evt.getResult().getValue();
        if (HRStringUtils.equals("tbldisable", evt.getCallBackId()) && result == MessageBoxResult.Yes.getValue()) {
            // Saves "0", then refreshes the parent position list, if there is one, and sends that
            // action to it so its display follows the new status.
            positionRuleHelper.setStatus((Long) this.getView().getFormShowParameter().getCustomParams().get("positionid"), "0");
            //"归档规则"禁用成功
            this.getView().showSuccessNotification(ResManager.loadKDString("\"归档规则\"禁用成功", "PositionRuleList_2", "tsc-tsirm-formplugin"));
            IFormView positionListView = getView().getParentView();
            if (positionListView != null) {
                positionListView.invokeOperation("refresh");
                this.getView().sendFormAction(positionListView);
            }
        }
        if (HRStringUtils.equals("tblenable", evt.getCallBackId()) && result == MessageBoxResult.Yes.getValue()) {
            //"归档规则"启用成功
            this.getView().showSuccessNotification(ResManager.loadKDString("\"归档规则\"启用成功", "PositionRuleList_3", "tsc-tsirm-formplugin"));
            //职位-归档规则启用后发布归档规则消息
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            Long position = (Long) customParams.get("positionid");
            // The status is saved first; then the position's rules are listed and published with
            // the same type value 2 that execute uses.
            positionRuleHelper.setStatus(position, "1");
            // Rules are republished only after the user confirms enabling.
            PublishMsgUtil.positionRulePublishMsg(positionRuleHelper.listByPosition(position), 2);
            // Same parent refresh as the disable branch.
            IFormView positionListView = getView().getParentView();
            if (positionListView != null) {
                positionListView.invokeOperation("refresh");
                this.getView().sendFormAction(positionListView);
            }
        }
        if ("delete".equals(evt.getCallBackId()) && MessageBoxResult.Yes.getValue() == result) {
            // Reads back the id that showForm stored; Long.valueOf throws if the entry is missing.
            // Afterwards this list is refreshed.
            PositionRuleServiceHelper.getInstance().deleteById(Long.valueOf(this.getPageCache().get(this.getView().getPageId())));
            this.getView().invokeOperation("refresh");
        }

    }
}
