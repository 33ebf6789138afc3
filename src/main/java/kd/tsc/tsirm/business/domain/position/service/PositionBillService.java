/*
 * Drives the position requisition bill page: it shows the status label and buttons, saves a bill
 * in one of several statuses, applies an effective bill to its position, and opens related pages.
 * Save, submit and submit-and-effect all go through saveBill. That method writes a snapshot of the
 * edited position, numbers the bill if needed, and returns the position with the bill's number and
 * status set but not yet stored; each caller then writes the position with updateOne. Only
 * submit-and-effect also copies the edited fields onto the position. A single shared instance is
 * used, and it keeps no state.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 招聘职位申请单：申请单（tsirm_positionbill）记职位 position 与职位快照 positionsnap（tsirm_positionsnap，申请的职位信息），
 * 职位上记其最近申请单的编号 billno 与状态 billstatus。申请单页面的职位信息在子页面中编辑。
 */
public class PositionBillService {

    private static final String PROJECT = "tsc-tsirm-business";

    private static final String POSITION = "tsirm_position";

    private static final String POSITION_BILL = "tsirm_positionbill";

    private static final String POSITION_SNAP = "tsirm_positionsnap";

    /**
     * 单据状态：暂存
     */
    private static final String BILL_STATUS_SAVED = "A";

    /**
     * 单据状态：已提交
     */
    private static final String BILL_STATUS_SUBMITTED = "B";

    /**
     * 单据状态：审核通过
     */
    private static final String BILL_STATUS_AUDITED = "C";

    /**
     * 单据状态：已废弃
     */
    private static final String BILL_STATUS_DISCARDED = "F";

    /**
     * 单据状态：待重新提交
     */
    private static final String BILL_STATUS_RESUBMIT = "G";

    /**
     * 生效时不从申请的职位信息带到职位上的字段
     */
    private static final List<String> POSITION_KEEP_FIELDS = Arrays.asList("id", "positionstatus", "billno", "billstatus");

    private static final PositionBillService INSTANCE = new PositionBillService();

    public static PositionBillService getInstance() {
        return INSTANCE;
    }

    /**
     * 在标签 billstatuslbl 中显示单据状态的名称。
     */
    public void setBillStatusLbl(IFormView view, String billStatus) {
        Map<String, String> statusNames = new HashMap<>(8);
        statusNames.put("A", ResManager.loadKDString("暂存", "PositionBillService_3", PROJECT));
        statusNames.put("B", ResManager.loadKDString("已提交", "PositionBillService_4", PROJECT));
        statusNames.put("C", ResManager.loadKDString("审核通过", "PositionBillService_5", PROJECT));
        statusNames.put("D", ResManager.loadKDString("审核中", "PositionBillService_6", PROJECT));
        statusNames.put("E", ResManager.loadKDString("审核未通过", "PositionBillService_7", PROJECT));
        statusNames.put("F", ResManager.loadKDString("已废弃", "PositionBillService_8", PROJECT));
        statusNames.put("G", ResManager.loadKDString("待重新提交", "PositionBillService_9", PROJECT));
        Label label = view.getControl("billstatuslbl");
        // A null or unknown status shows an empty label.
        label.setText(statusNames.getOrDefault(billStatus, ""));
    }

    /**
     * 按单据状态显示按钮：未保存、暂存、待重新提交时可保存、提交、提交并生效，暂存时可删除，已提交时可撤回，
     * 待重新提交时可废弃；职位已关闭（D）或已结束（G）时都不显示。
     */
    public void setButtonVisableNew(IFormView view, String billStatus, Long positionId) {
        // The position is read fresh from the database, so positionId must refer to an existing
        // position.
        String positionStatus = new HRBaseServiceHelper(POSITION).queryOne(positionId).getString("positionstatus");
        boolean open = !"D".equals(positionStatus) && !"G".equals(positionStatus);
        // A null bill status means the bill has not been saved yet, and it is treated as editable.
        boolean editable = billStatus == null || BILL_STATUS_SAVED.equals(billStatus) || BILL_STATUS_RESUBMIT.equals(billStatus);
        // Each setVisible also hides its buttons when the condition is false, so one call resets
        // all four groups; for example, status "B" on an open position shows only bar_unsubmit.
        view.setVisible(open && editable, "bar_save", "bar_submit", "bar_submiteffect");
        view.setVisible(open && BILL_STATUS_SAVED.equals(billStatus), "bar_del");
        view.setVisible(open && BILL_STATUS_SUBMITTED.equals(billStatus), "bar_unsubmit");
        view.setVisible(open && BILL_STATUS_RESUBMIT.equals(billStatus), "bar_discard");
    }

    /**
     * 暂存申请单：保存职位快照与单据，职位记下单据编号与状态。
     */
    public void savePositionBill(IFormView view, DynamicObject billDyn, DynamicObject positionDyn) {
        // saveBill has already stored the snapshot and the bill, so this writes only the number
        // and status onto the position.
        new HRBaseServiceHelper(POSITION).updateOne(saveBill(billDyn, positionDyn, BILL_STATUS_SAVED));
        view.showSuccessNotification(ResManager.loadKDString("保存成功。", "PositionBillService_10", PROJECT));
    }

    /**
     * 提交申请单：同暂存，单据状态为已提交。
     */
    public void submitPositionBill(IFormView view, DynamicObject billDyn, DynamicObject positionDyn) {
        new HRBaseServiceHelper(POSITION).updateOne(saveBill(billDyn, positionDyn, BILL_STATUS_SUBMITTED));
        view.showSuccessNotification(ResManager.loadKDString("提交成功。", "PositionBillService_11", PROJECT));
    }

    /**
     * 提交并生效：单据审核通过，申请的职位信息写入职位，草稿（B）或待生效（E）的职位变为招聘中（A）。
     */
    public void submitEffectPositionBill(IFormView view, DynamicObject billDyn, DynamicObject positionDyn) {
        DynamicObject position = saveBill(billDyn, positionDyn, BILL_STATUS_AUDITED);
        // Every edited field is copied except id, positionstatus, billno and billstatus, so the
        // number and status set by saveBill and the position's own status survive the copy.
        copyFields(positionDyn, position, POSITION_KEEP_FIELDS);
        String positionStatus = position.getString("positionstatus");
        // For example, status B becomes A, while any other status, including A itself, is kept.
        if ("B".equals(positionStatus) || "E".equals(positionStatus)) {
            position.set("positionstatus", "A");
        }
        new HRBaseServiceHelper(POSITION).updateOne(position);
        view.showSuccessNotification(ResManager.loadKDString("提交并生效成功。", "PositionBillService_12", PROJECT));
    }

    /**
     * 废弃申请单：单据状态为已废弃，职位记下该状态。
     */
    public void updatePositionStatus(DynamicObject billDyn, DynamicObject positionDyn) {
        // Unlike the save paths, this writes no snapshot and assigns no number, so the bill must
        // already carry its number and position.
        billDyn.set("billstatus", BILL_STATUS_DISCARDED);
        new HRBaseServiceHelper(POSITION_BILL).saveOne(billDyn);
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper(POSITION);
        // The position is reloaded rather than taken from positionDyn, so unsaved page edits do
        // not reach it.
        DynamicObject position = positionHelper.queryOne(billDyn.getLong("position"));
        position.set("billno", billDyn.getString("billno"));
        position.set("billstatus", BILL_STATUS_DISCARDED);
        positionHelper.updateOne(position);
    }

    /**
     * 附件标识的加密文本（Base64）。
     */
    public String encryId(String id) {
        // Standard Base64 of the UTF-8 bytes, which decodes back to the id; for example, "abc"
        // becomes "YWJj".
        return Base64.getEncoder().encodeToString(id.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 在 view 的容器 targetKey 中打开子页面 formId，pkId 为其数据；子页面 id 记入 view 的页面缓存，键为 formId。
     */
    public void openPositionPage(String formId, String targetKey, IFormView view, BillOperationStatus billStatus,
            OperationStatus status, Long pkId) {
        openPositionPage(formId, targetKey, view, billStatus, status, pkId, Collections.emptyMap());
    }

    /**
     * 同上，另传入页面参数。
     */
    public void openPositionPage(String formId, String targetKey, IFormView view, BillOperationStatus billStatus,
            OperationStatus status, Long pkId, Map<String, Object> customParams) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        // The page id is the parent page id plus the form id, so reopening the same form in the
        // same parent gives the same id.
        showParameter.setPageId(view.getPageId() + formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setBillStatus(billStatus);
        showParameter.setStatus(status);
        showParameter.setPkId(pkId);
        showParameter.getCustomParams().putAll(customParams);
        // The id is stored before the form is shown so the parent can later find the child page by
        // its form id.
        view.getPageCache().put(formId, showParameter.getPageId());
        view.showForm(showParameter);
    }

    /**
     * 打开已有申请单：暂存、待重新提交的单据可编辑，其余只可查看。
     */
    public void openPositionBillEditPage(String formId, DynamicObject bill, IFormView view) {
        String billStatus = bill.getString("billstatus");
        // Every other status, including submitted and audited, opens the bill read-only.
        boolean editable = BILL_STATUS_SAVED.equals(billStatus) || BILL_STATUS_RESUBMIT.equals(billStatus);
        openBillPage(formId, bill, view, editable ? BillOperationStatus.EDIT : BillOperationStatus.VIEW,
                editable ? OperationStatus.EDIT : OperationStatus.VIEW);
    }

    /**
     * 查看申请单。
     */
    public void openPositionBillPage(String formId, DynamicObject bill, IFormView view) {
        openBillPage(formId, bill, view, BillOperationStatus.VIEW, OperationStatus.VIEW);
    }

    /**
     * 新建申请单，页面参数如 positionid（申请修改的职位）。
     */
    public void openNewPositionBillPage(String formId, Map<String, Object> customParams, IFormView view) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        // Opens in a new main tab in add-new mode with no primary key, and the page reads its
        // inputs from customParams.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setBillStatus(BillOperationStatus.ADDNEW);
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.getCustomParams().putAll(customParams);
        view.showForm(showParameter);
    }

    private void openBillPage(String formId, DynamicObject bill, IFormView view, BillOperationStatus billStatus,
            OperationStatus status) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setBillStatus(billStatus);
        showParameter.setStatus(status);
        // Uses the bill's primary key, so the bill must already have been saved.
        showParameter.setPkId(bill.getPkValue());
        view.showForm(showParameter);
    }

    /**
     * 保存职位快照与单据（没有编号时按职位编号加序号编号），返回记下单据编号与状态、尚未保存的职位。
     */
    private DynamicObject saveBill(DynamicObject billDyn, DynamicObject positionDyn, String billStatus) {
        // The position comes from the bill's position field, not from positionDyn, and it must
        // exist.
        DynamicObject position = new HRBaseServiceHelper(POSITION).queryOne(billDyn.getLong("position"));
        HRBaseServiceHelper snapHelper = new HRBaseServiceHelper(POSITION_SNAP);
        DynamicObject snap = snapHelper.generateEmptyDynamicObject();
        // Every field of the edited position except id goes into a fresh snapshot object.
        copyFields(positionDyn, snap, Collections.singletonList("id"));
        long snapId = billDyn.getLong("positionsnap");
        // Reusing the bill's snapshot id makes the save overwrite that snapshot instead of adding
        // a new one; a bill whose snapshot is 0 gets a new one.
        if (snapId != 0L) {
            snap.set("id", snapId);
        }
        // The snapshot is saved and linked to the bill before the bill itself is saved.
        billDyn.set("positionsnap", snapHelper.saveOne(snap));
        billDyn.set("billstatus", billStatus);
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper(POSITION_BILL);
        // Only unnumbered bills get a number, so saving or resubmitting later keeps the first
        // number.
        if (HRStringUtils.isEmpty(billDyn.getString("billno"))) {
            // Counts this position's other bills, excluding this one, to choose the starting
            // sequence.
            int billCount = billHelper.queryOriginalArray("id", new QFilter[] {new QFilter("position", "=", position.getPkValue()),
                new QFilter("id", "!=", billDyn.getPkValue())}).length;
            int seq = billCount + 1;
            // Numbers already taken are skipped; for example, position number P01 with two other
            // bills starts at P01-3 and moves to P01-4 if P01-3 exists.
            while (billHelper.queryOriginalArray("id", new QFilter[] {new QFilter("billno", "=", position.getString("number") + "-" + seq)}).length > 0) {
                seq++;
            }
            billDyn.set("billno", position.getString("number") + "-" + seq);
        }
        // The bill is saved after numbering, so the stored bill always has a number.
        billHelper.saveOne(billDyn);
        position.set("billno", billDyn.getString("billno"));
        position.set("billstatus", billStatus);
        // The position is returned unsaved, and callers store it.
        return position;
    }

    /**
     * Copies by the property names of the source's own entity type; fields listed in skipFields
     * keep the target's value.
     */
    private void copyFields(DynamicObject source, DynamicObject target, List<String> skipFields) {
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (!skipFields.contains(name)) {
                target.set(name, source.get(name));
            }
        }
    }
}
