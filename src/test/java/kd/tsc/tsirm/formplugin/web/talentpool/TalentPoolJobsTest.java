/*
 * Drives the talent pool forms through a HostSession on examples/talentpool/data.json, replaying
 * text commands such as open, view, node, select, op and pick, and checking the transcript lines
 * each batch returns. Each test builds a fresh session with start or page, then continues on it
 * with run, so later commands see what earlier ones stored and which view is in front. has looks
 * for a text among the returned lines, and rows gives the row ids a list shows, in the order
 * shown. tp3 also calls TalentListFunService.saveAppFile directly and checks the store through
 * session.host.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * TP1–TP5, TP10, TP11 from the start, on the README's example data: the talent pool page and its tree list, storing and removing
 * candidates, recommending them, a candidate's pool records and applied positions, the result box and the business-permission
 * gate, driven by the runner's commands.
 */
class TalentPoolJobsTest {

    /**
     * Transcript lines of the tree list view begin with its form id in brackets, so this prefix
     * ties an assertion to that view.
     */
    private static final String LIST = "[tsirm_talentpool_treelist] ";
    /**
     * Candidate row ids in the example data, used both in commands and in expected transcript
     * text.
     */
    private static final String ALICE = "2700000201";
    private static final String BOB = "2700000202";

    /**
     * Replaced by each start; run and the assertions always act on the latest session.
     */
    private HostSession session;

    /**
     * Every call begins from the data file again, as user 2700001001, so nothing stored by an
     * earlier session carries over.
     */
    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/talentpool/data.json", 2700001001L);
        return session.run(commands);
    }

    /** The talent pool page, with its on-job tree list in front. */
    private List<String> page(String... commands) throws IOException {
        // The all-pools page embeds the tree list, and view brings it to the front so the commands
        // that follow act on the list.
        start("open tsirm_talentpool_all", "view tsirm_talentpool_treelist");
        return session.run(commands);
    }

    /**
     * Continues the current session without resetting it; a test must call start, page or the
     * constructor first.
     */
    private List<String> run(String... commands) {
        return session.run(commands);
    }

    @Test
    void tp1_poolShowsItsAndItsSubPoolsCandidatesNewestFirstWithoutTheBlacklistedAndTheRowDetail() throws IOException {
        List<String> opened = start("open tsirm_talentpool_all");
        assertTrue(has(opened, "[tsirm_talentpool_all] opens tsirm_talentpool_treelist (InContainer, ADDNEW) {formId=tsirm_stdrsm_onjob}"));
        assertTrue(has(opened, LIST + "treeview nodes 2700000011 Java 人才库 [2700000012 Java 高级人才库]"));
        // rows keeps the shown order, so this checks both which candidates node 2700000011 lists
        // and that Bob comes before Alice.
        assertEquals(List.of(BOB, ALICE), rows(run("view tsirm_talentpool_treelist", "node 2700000011"), "tsirm_talentpool_treelist"));
        assertTrue(has(run("node 2700000011"), LIST + "  " + ALICE + ": fullname=Alice | workingyear=5年2个月"));

        // Selecting Alice fills the detail panel: Fudan, then Globex and Acme as first and second
        // companies, and Initech must appear nowhere in the output.
        List<String> detail = run("select " + ALICE);
        assertTrue(has(detail, "[tsirm_talentpool_listdetail] schoolname text Fudan University"));
        assertTrue(has(detail, "[tsirm_talentpool_listdetail] companyfirstname text Globex"));
        assertTrue(has(detail, "[tsirm_talentpool_listdetail] companysecondname text Acme"));
        assertFalse(has(detail, "Initech"));
        assertTrue(has(detail, "[tsirm_talentpool_listdetail] opens tsrbd_label_show"));

        assertTrue(has(run("link fullname " + ALICE), LIST + "opens tsirm_candidate_detail (MainNewTabPage, ADDNEW) {id=" + ALICE + "}"));
        // After the detail closes, choosing node 3000000001 must hide the removetalent item.
        assertTrue(has(run("close", "node 3000000001"), LIST + "hides removetalent"));
    }

    @Test
    void tp1_theDismissedTabLoadsItsListOnce() throws IOException {
        start("open tsirm_talentpool_all");
        assertTrue(has(run("tab tabap leave"), "opens tsirm_talentpool_treelist (InContainer, ADDNEW) {formId=tsirm_stdrsm_dimi}"));
        // Returning to the tab and leaving again must open nothing, so the dismissed list is
        // loaded only on the first visit.
        assertFalse(has(run("tab tabap on", "tab tabap leave"), "opens"));
    }

    @Test
    void tp2_storeInAPoolLeavesTheAllocatedPoolAndRemoveOffersOnlyTheCandidatesPools() throws IOException {
        // Without a selection the store operation only shows the select-data tip and never opens
        // the pool picker.
        List<String> none = page("op storetotalentpool");
        assertTrue(has(none, LIST + "tip: 请选择要执行的数据。"));
        assertFalse(has(none, "opens tsirm_talentpoolmgt_onjob"));

        List<String> picker = run("select " + ALICE + "," + BOB, "op storetotalentpool");
        assertTrue(has(picker, LIST + "opens tsirm_talentpoolmgt_onjob (Modal, ADDNEW) {formId=tsirm_talentpoolmgt_onjob"));
        // The store right (the picker's permission item on tsirm_stdrsm) lists the pools, without a pool-management view right.
        assertTrue(rows(picker, "tsirm_talentpoolmgt_onjob").containsAll(List.of("2700000011", "2700000012", "2700000014", "2700000015")));
        // Picking pool 2700000014 inserts one reserve row per selected candidate, with ids
        // following the highest id in the store, and deletes row 2700000305 in the same step.
        List<String> stored = run("pick 2700000014");
        assertTrue(has(stored, "store: insert tsirm_reservere 3000000003 {talentpool=2700000014, stdrsm=" + ALICE));
        assertTrue(has(stored, "store: insert tsirm_reservere 3000000004 {talentpool=2700000014, stdrsm=" + BOB));
        assertTrue(has(stored, "store: delete tsirm_reservere 2700000305"));
        assertTrue(has(stored, LIST + "success: 储备成功。"));

        List<String> remove = run("select " + ALICE, "op removefromtalentpool");
        // The remove picker offers only Alice's pools: 2700000011 and 2700000014, the one just
        // stored.
        assertEquals(List.of("2700000011", "2700000014"), rows(remove, "tsirm_talenttreef7_remove"));
        List<String> removed = run("pick 2700000011");
        assertTrue(has(removed, "store: delete tsirm_reservere 2700000301"));
        assertTrue(has(removed, LIST + "success: 移出成功。"));
        assertFalse(has(removed, "store: insert tsirm_reservere"));
    }

    @Test
    void tp3_recommendStopsAtTheLicenceAndTheFilesAreMadeBehindIt() throws IOException {
        // Two candidates hit the licence limit and the operation is cancelled; with one candidate
        // an error still appears and the position picker never opens.
        List<String> two = page("select " + ALICE + "," + BOB, "op recommendtoposition");
        assertTrue(has(two, LIST + "error: 许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。"));
        assertTrue(has(two, LIST + "operation recommendtoposition cancelled"));
        List<String> one = run("select " + ALICE, "op recommendtoposition");
        assertTrue(has(one, LIST + "error: "));
        assertFalse(has(one, "opens tsirm_positionlistf7"));

        // Called twice with the same two candidates and position 2700000501: the first call
        // succeeds and leaves two app files in status A, the second fails for both, so the title
        // counts 2 recommended, 0 succeeded and 2 failed.
        TalentPoolFallMessage made = TalentListFunService.saveAppFile(List.of(2700000201L, 2700000202L), List.of(2700000501L));
        assertTrue(made.getFlag());
        assertEquals(2, session.host.store().query("tsirm_appfilemdl", List.of(), null).stream()
                .filter(file -> "A".equals(file.getString("filestatus"))).count());
        TalentPoolFallMessage again = TalentListFunService.saveAppFile(List.of(2700000201L, 2700000202L), List.of(2700000501L));
        assertFalse(again.getFlag());
        assertEquals("共推荐2条，成功0条，失败2条。", again.getTitleMsg());
        assertTrue(again.getErrorMsgTotal().contains("Alice已在职位“Java Developer”的招聘流程中。"));
    }

    @Test
    void tp4_poolRecordsAreShownRemovedAndTransferredAlone() throws IOException {
        // The talentpoolnum link opens Alice's reserve records, captioned with her name, with Java
        // 人才库 as the first entry.
        List<String> records = page("link talentpoolnum " + ALICE);
        assertTrue(has(records, "[tsirm_showreservecord] caption Alice-储备人才库"));
        assertTrue(has(records, "[tsirm_showreservecord] set entryentity[0].talentpoolname = Java 人才库"));

        // User 2700001003 is refused the remove item, and the store receives no write at all.
        List<String> refused = start("user 2700001003", "open tsirm_reserverelist id=" + ALICE, "row entryentity 0", "op remove");
        assertTrue(has(refused, "您没有“移出人才库”的操作权限。"));
        assertFalse(has(refused, "store:"));

        // A fresh session as the default user: removing the first entry succeeds, drops the entry
        // from the form and writes the reserve row described below.
        List<String> removed = start("open tsirm_reserverelist id=" + ALICE, "row entryentity 0", "op remove");
        assertTrue(has(removed, "[main] success: 移除成功。"));
        assertTrue(has(removed, "[tsirm_reserverelist] entry entryentity[0] deleted"));
        // alone, the list's own formId puts the candidate left without a pool in the on-job allocated pool
        assertTrue(has(removed, "store: insert tsirm_reservere 3000000004 {talentpool=3000000001, stdrsm=" + ALICE));

        // Same session: transferring Bob's second entry offers pool 2700000015 but not 2700000012,
        // and picking it inserts Bob there and deletes record 2700000302.
        List<String> picker = run("open tsirm_reserverelist id=" + BOB, "row entryentity 1", "op transfer");
        assertTrue(has(picker, "opens tsirm_talentpoolmgt_onjob (Modal, ADDNEW) {formId=tsirm_talentpoolmgt_onjob"));
        assertFalse(rows(picker, "tsirm_talentpoolmgt_onjob").contains("2700000012"));
        assertTrue(rows(picker, "tsirm_talentpoolmgt_onjob").contains("2700000015"));
        List<String> moved = run("pick 2700000015");
        assertTrue(has(moved, "{talentpool=2700000015, stdrsm=" + BOB));
        assertTrue(has(moved, "store: delete tsirm_reservere 2700000302"));
        assertTrue(has(moved, "success: 转移成功。"));
    }

    @Test
    void tp5_appliedPositionsEmbedTheApplyRecords() throws IOException {
        // The positionnum link opens Alice's applied positions, which embed the apply record list
        // given Alice's id and the parent form id; its first entry ties record 2700000401 to
        // position 2700000501.
        List<String> lines = page("link positionnum " + ALICE);
        assertTrue(has(lines, "[tsirm_talentpositionlist] caption Alice-应聘职位"));
        assertTrue(has(lines, "[tsirm_talentpositionlist] opens tsirm_applyrecord_list (InContainer, ADDNEW) {id=" + ALICE
                + ", parent=tsirm_talentpositionlist}"));
        assertTrue(has(lines, "[tsirm_applyrecord_list] entry entryentity[0] [2700000401, " + ALICE + ", 2700000501, Java Developer"));
    }

    @Test
    void tp10_resultBoxShowsTheErrorsAndReturnsOnDetermine() throws IOException {
        // errorMsg ["a","b"] becomes "a", separator, "b", separator; hasMore=true keeps btnmore
        // visible and the OK option hides flexpanelap7.
        List<String> box = start("open tsirm_judgeopresult title=\"结果\" errorMsg=[\"a\",\"b\"] hasMore=true messageBoxOptions=\"OK\"");
        assertTrue(has(box, "[tsirm_judgeopresult] ftitle text 结果"));
        assertTrue(has(box, "[tsirm_judgeopresult] set content = a" + System.lineSeparator() + "b" + System.lineSeparator()));
        assertFalse(has(box, "hides btnmore"));
        assertTrue(has(box, "[tsirm_judgeopresult] hides flexpanelap7"));
        List<String> determined = run("click btn_determine");
        assertTrue(has(determined, "[tsirm_judgeopresult] returns {btnmore=btnmore}"));
        assertTrue(has(determined, "[tsirm_judgeopresult] closed"));

        // The br tags split the text into lines, and since the content must start with 11, the
        // leading tag leaves no empty first line; without hasMore btnmore is hidden, and OKCancel
        // hides flexpanelap5 instead.
        List<String> html = run("open tsirm_judgeopresult errorMsg=\"<br/>11<br/>22<br/>33<br/>44<br/>\" messageBoxOptions=\"OKCancel\"");
        assertTrue(has(html, "set content = 11" + System.lineSeparator() + "22" + System.lineSeparator() + "33"
                + System.lineSeparator() + "44"));
        assertTrue(has(html, "hides btnmore"));
        assertTrue(has(html, "hides flexpanelap5"));
    }

    @Test
    void tp11_aUserWithoutBusinessPermissionSeesTheNoPermissionPageOnFormAndList() throws IOException {
        // Built directly rather than through start, so the session runs as user 2700001002, who is
        // shown the no-permission page in the current form for both the form and its list.
        session = new HostSession("examples/talentpool/data.json", 2700001002L);
        assertTrue(has(run("open tsirm_bizpermconf"), "[tsirm_bizpermconf] opens tsrbs_nobizperm (InCurrentForm, ADDNEW)"));
        List<String> list = run("close", "close", "list tsirm_bizpermconf");
        assertTrue(has(list, "[tsrbs_nobizperm] caption 列表"));
        // After signing in as 2700001001 in the same session, the same form opens without the
        // no-permission page.
        run("close", "close", "user 2700001001");
        assertFalse(has(run("open tsirm_bizpermconf"), "tsrbs_nobizperm"));
    }
}
