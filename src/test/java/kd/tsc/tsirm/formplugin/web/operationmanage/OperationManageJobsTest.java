/*
 * Drives the operation-team members form, the internal-application ledger and the test-data
 * generator through a HostSession on the examples/operationmanage data as user 2600001001,
 * asserting on the printed output lines. Each test starts a fresh session, then continues it with
 * run, and can count stored members through the host's store. Editing members depends on a
 * bos_mutex lock row taken by custommodify and released by customsave, so these steps must run in
 * that order. The ledger tests run under a licence check that is refused, which blocks opening but
 * lets the list and cancelling work.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * OM1, OM2, DG1 from their entry forms, on the README's example data: the operation team's members, the internal-application
 * ledger on its two forms (behind the refusing licence) and the test-data generation, driven by the runner's commands.
 */
class OperationManageJobsTest {

    /**
     * Prefixes printed before lines from the members form, its selected-employee panel and the
     * employee picker.
     */
    private static final String MEMBERS = "[tsirm_operateemployee] ";
    private static final String PANEL = "[tsirm_selectedemployee] ";
    private static final String PICKER = "[tsirm_employeef7] ";
    private static final String TREE = "tsirm_operationmngtreelist";
    private static final String LIST = "tsirm_operationmanagelist";
    /**
     * Picks eleven employees, one more than the ten-member limit.
     */
    private static final String ELEVEN = "pick 2600002001,2600002002,2600002003,2600002004,2600002005,2600002006,2600002007,"
            + "2600002008,2600002009,2600002010,2600002011";

    private HostSession session;

    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/operationmanage/data.json", 2600001001L);
        return session.run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    /**
     * Counts every stored member row with no filter, so it counts the saved team as a whole.
     */
    private long members() {
        return session.host.store().query("tsirm_operateemployee", List.of(), null).size();
    }

    @Test
    void om1_membersOpenReadOnlyThenEditPickAndSave() throws IOException {
        // The config link opens members read-only: the panel is in VIEW status with the two seeded
        // members, and btn_add is disabled.
        List<String> opened = start("open tsirm_operationconfig", "click labelap21");
        assertTrue(has(opened, "opens tsirm_operateemployee (MainNewTabPage, ADDNEW)"));
        assertTrue(has(opened, "opens tsirm_selectedemployee (InContainer, VIEW) {addHrEmployee=[2600002001,2600002002]}"));
        assertTrue(has(opened, PANEL + "set entryentity[1].name = Liu Yang"));
        assertTrue(has(opened, PANEL + "disables btn_add"));

        // custommodify inserts a lock row and switches the form to EDIT; a second custommodify by
        // the same user only shows a tip.
        List<String> edit = run("op custommodify");
        assertTrue(has(edit, "store: insert bos_mutex"));
        assertTrue(has(edit, MEMBERS + "status EDIT"));
        assertTrue(has(run("op custommodify"), MEMBERS + "tip: 您已打开运营团队成员配置，请返回继续操作。"));

        List<String> picked = run("view tsirm_selectedemployee", "click btn_add", "pick 2600002001,2600002002,2600002003");
        assertTrue(has(picked, PANEL + "set entryentity[2].name = Zhao Min"));

        // Saving inserts the members and deletes the lock row, leaving three members.
        List<String> saved = run("view tsirm_operateemployee", "op customsave");
        assertTrue(has(saved, "store: insert tsirm_operateemployee"));
        assertTrue(has(saved, "store: delete bos_mutex"));
        assertTrue(has(saved, MEMBERS + "success: 保存成功"));
        assertEquals(3, members());
    }

    @Test
    void om1_atMostTenMembersAndAnotherUsersLockRefusesEditing() throws IOException {
        start("open tsirm_operationconfig", "click adconfig", "op custommodify", "view tsirm_selectedemployee", "click btn_add");
        // Eleven picks are refused, so the later save inserts nothing and the count stays at the
        // two seeded members.
        assertTrue(has(run(ELEVEN), PANEL + "error: 最多只能配置10个运营团队成员。"));
        List<String> saved = run("view tsirm_operateemployee", "op customsave");
        assertFalse(has(saved, "store: insert tsirm_operateemployee"));
        assertEquals(2, members());

        // Another user takes the lock first; the original user's modify is then refused with that
        // user's name and cancelled.
        run("user 2600001002", "op custommodify", "user 2600001001");
        List<String> refused = run("op custommodify");
        assertTrue(has(refused, MEMBERS + "tip: Li Na 正在PC端编辑该记录，请稍后再试或联系系统管理员。"));
        assertTrue(has(refused, MEMBERS + "operation custommodify cancelled"));
    }

    @Test
    void om1_pickerRefusesNoSelectionAndMoreThanItsLimit() throws IOException {
        start("open tsirm_operationconfig", "click adconfig", "op custommodify", "view tsirm_selectedemployee", "click btn_add");
        assertTrue(has(run("click btnok"), PICKER + "error: 请至少选择一位候选人。"));

        // Opens the picker directly with a limit of two.
        run("close", "open tsirm_employeef7 maxSelectNumber=2");
        // Three picks exceed the limit, and the close is refused until the selection is brought
        // down to one row.
        List<String> over = run("pick 2600002001,2600002002,2600002003", "close");
        assertTrue(has(over, PICKER + "tip: 最多只能配置2个运营团队成员。"));
        assertTrue(has(over, PICKER + "tip: 最多只能选择2位候选人。"));
        assertFalse(has(over, PICKER + "closed"));
        assertTrue(has(run("select 2600002001", "close"), PICKER + "closed"));
    }

    @Test
    void om2_treeLedgerShowsEmploymentsAndFiltersByOrgBehindTheLicence() throws IOException {
        List<String> opened = start("open " + TREE);
        // The refused licence is shown as an error, but the tree ledger still loads both rows.
        assertTrue(has(opened, "[" + TREE + "] error: 许可校验未通过"));
        assertTrue(has(opened, "[" + TREE + "]   2600000700: employee.name=Chen Jie | adminorg=研发部 | apositiontype=岗位 | position=Dev"));
        assertEquals(List.of("2600000700", "2600000701"), rows(opened, TREE));
        // A node filters to its own org; clearing iscontainlower1 drops the rows of lower orgs,
        // leaving only 701.
        assertEquals(List.of("2600000700"), rows(run("node 2600000020"), TREE));
        assertEquals(List.of("2600000701"), rows(run("set iscontainlower1 false"), TREE));
        assertEquals(List.of("2600000700", "2600000701"), rows(run("set iscontainlower1 true"), TREE));
    }

    @Test
    void om2_listLedgerFiltersByTheNodeClicked() throws IOException {
        List<String> opened = start("open " + LIST);
        assertTrue(has(opened, "[" + LIST + "] error: 许可校验未通过"));
        assertEquals(List.of("2600000700", "2600000701"), rows(opened, LIST));
        assertEquals(List.of("2600000700"), rows(run("node 2600000020"), LIST));
        assertEquals(List.of("2600000701"), rows(run("node 2600000010"), LIST));
    }

    @Test
    void om2_openingIsRefusedCancellingRunsOnceAfterYesAndTheReasonOpens() throws IOException {
        // Runs the same checks on both ledger forms, each with a fresh session.
        for (String form : List.of(TREE, LIST)) {
            start("open " + form, "select 2600000700");
            // Opening is refused by the licence quota before anything is stored.
            List<String> refused = run("op manualoperation");
            assertTrue(has(refused, "error: 许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量"));
            assertFalse(has(refused, "store:"));

            // Answering No writes nothing; the next attempt must show exactly one confirmation,
            // and Yes must give exactly one update.
            assertFalse(has(run("op canceloperation", "answer No"), "store:"));
            List<String> confirm = run("op canceloperation");
            assertEquals(1, confirm.stream().filter(line -> line.contains("confirm (OKCancel)")).count());
            List<String> cancelled = run("answer Yes");
            assertEquals(1, cancelled.stream().filter(line -> line.contains("store: update")).count());
            assertTrue(has(cancelled, "store: update tsirm_operationmanage 2600000700 {servicestatus=0}"));
            assertTrue(has(cancelled, "success: 取消开通成功"));

            // The fail-reason link opens a dialog holding the stored reason text.
            List<String> reason = run("link failreasoncombo 2600000700");
            assertTrue(has(reason, "opens tsirm_operationfailreason (Modal, ADDNEW) {textarea=no account}"));
            assertTrue(has(reason, "[tsirm_operationfailreason] set textarea = no account"));
        }
    }

    @Test
    void om2_behindTheLicenceAConfirmedOpeningRuns() throws IOException {
        start("open " + TREE, "select 2600000700");
        // Records the output length, then answers the licence message box with Yes inside
        // begin/endAction, and keeps only the lines printed after that point.
        int from = session.host.out().lines().size();
        session.host.beginAction();
        ((FormView) session.host.shown()).answer("OPENING_LICENSE_CLOSE", MessageBoxResult.Yes);
        session.host.endAction();
        List<String> opened = session.host.out().lines().subList(from, session.host.out().lines().size());
        // A confirmed opening sets servicestatus to 1 and clears both fail-reason fields.
        assertTrue(has(opened, "store: update tsirm_operationmanage 2600000700 {servicestatus=1, failreasoncombo=, failreason=}"));
        assertTrue(has(opened, "success: 开通成功"));
    }

    @Test
    void dg1_generatesPositionsInBatchesAndFilesOnEachPosition() throws IOException {
        // Ten records in batches of 3 give 9 inserts, because 10 / 3 = 3 per batch and 3 batches ×
        // 3 = 9.
        List<String> positions = start("open tsirm_datagenerating", "set entitykey tsirm_position", "set number 10", "set jobcount 3",
                "click buttonap");
        assertEquals(9, positions.stream().filter(line -> line.startsWith("store: insert tsirm_position")).count());
        assertTrue(has(positions, "number=TEST8, name=测试职位8}"));

        List<String> files = run("set entitykey tsirm_appfile_viewm", "set positionstr 2600000200,2600000201", "set number 4",
                "set jobcount 2", "click buttonap");
        // Four files over two positions give two files on each position, all with filestatus A.
        assertEquals(2, files.stream().filter(line -> line.contains("position=2600000200, filestatus=A}")).count());
        assertEquals(2, files.stream().filter(line -> line.contains("position=2600000201, filestatus=A}")).count());

        // A batch count of 0 makes the generator's division throw ArithmeticException, which
        // propagates out of run.
        run("set jobcount 0");
        assertThrows(ArithmeticException.class, () -> run("click buttonap"));
    }
}
