/*
 * Runs the position example data through a HostSession under user 2400001001, and checks the
 * printed lines and, through stored, the values left in the session's store. start builds a fresh
 * session, so each test begins from the same data. run continues in that session, so the user
 * command, open forms, bills and locks persist across calls within a test. One PO1 test builds its
 * session for user 2400001002 directly.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * PO1, PO3, PO4, PO5, PO8 from the start, on the README's example data: the position list and its variants, a position's
 * page, its management info edited in place, the position bill and the batch import.
 */
class PositionJobsTest {

    private static final String LIST = "[tsirm_position] ";
    private static final String VIEW = "[tsirm_position_view] ";
    private static final String BILL = "[tsirm_positionbill] ";
    /**
     * The licence error with its prefix; where only the bare message is printed, the prefix is cut
     * off with substring.
     */
    private static final String LICENCE = "error: 许可校验未通过";

    /**
     * Set by start, or directly in one test, and used by run and stored.
     */
    private HostSession session;

    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/position/data.json", 2400001001L);
        return session.run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    /**
     * Reads one field, as a string, from the record with this entity name and id in the session's
     * store, so tests can check what operations wrote.
     */
    private String stored(String entity, long id, String field) {
        return session.host.store().find(entity, id).getString(field);
    }

    @Test
    void po1_listsCountsAndPrincipalsThenStopsAndClosesAfterTheAdvertConfirmation() throws IOException {
        List<String> list = start("list tsirm_position");
        assertTrue(has(list, LIST + "  2400000201: number=POS201 | name=Java Developer | positionstatus=A | recruitnum=2"
                + " | candidatornum=2 | candidatechanged=1 | posprin.name=Zhang Wei;Li Na"));
        // Position 2400000202's recruit count prints as text rather than a number.
        assertTrue(has(list, LIST + "  2400000202: number=POS202 | name=Product Manager | positionstatus=A | recruitnum=若干"));
        // The level filter's items read as the plugin named them (the levels' codelevel).
        assertTrue(has(list, LIST + "filter manageinfo.seclevel.name [1070:公开, 1080:私密] chosen []"));

        // Stopping position 2400000201 writes status C with no confirmation.
        assertTrue(has(run("select 2400000201", "op stop_donothing"), "store: update tsirm_position 2400000201 {positionstatus=C}"));
        List<String> confirm = run("select 2400000202", "item tblposclose");
        // Closing asks first: a modal opens carrying the selected ids, and nothing is written yet.
        assertTrue(has(confirm, "opens tsirm_posoperationconfirm (Modal, ADDNEW) {positionIds=[2400000202]}"));
        List<String> closed = run("return yes");
        // Answering yes writes status G and reports success on the list.
        assertTrue(has(closed, "store: update tsirm_position 2400000202 {positionstatus=G}"));
        assertTrue(has(closed, LIST + "success: 职位已关闭"));
    }

    @Test
    void po1_linksOpenThePositionPageOrTheDraftForm() throws IOException {
        List<String> view = start("list tsirm_position", "link number 2400000201");
        // The number link of a live position opens its page in view mode.
        assertTrue(has(view, "opens tsirm_position_view (MainNewTabPage, VIEW) {billFormId=tsirm_position, positionid=2400000201}"));
        List<String> draft = run("close", "link number 2400000204");
        assertTrue(has(draft, "opens tsirm_position (MainNewTabPage, EDIT) {billFormId=tsirm_position, positionid=2400000204}"));
        // The draft's form (PO2) stays closed behind the licence: the list is still in front.
        assertTrue(has(draft, "[tsirm_position] open cancelled: " + LICENCE.substring("error: ".length())));
        List<String> files = run("link candidatornum 2400000201");
        // The candidate-count link opens the file list narrowed to this position's two files.
        assertEquals(List.of("2400000401", "2400000402"), rows(files, "tsirm_appfile_viewm"));
    }

    @Test
    void po1_refusesWithoutSelectionAndBehindTheLicenceAndStopOffersToStopAdverts() throws IOException {
        start("list tsirm_position");
        // Closing with nothing selected is refused with a tip.
        assertTrue(has(run("item tblposclose"), LIST + "tip: 请选择要执行的数据。"));
        List<String> start = run("select 2400000203", "op posstart_donothing");
        assertTrue(has(start, LIST + LICENCE));
        assertTrue(has(start, "operation posstart_donothing cancelled"));
        // The licence refusal cancels the start, so the position's stored status stays C.
        assertEquals("C", stored("tsirm_position", 2400000203L, "positionstatus"));

        List<String> stop = run("select 2400000202", "op stop_donothing");
        assertTrue(has(stop, "opens tsirm_posstopopresult (Modal, ADDNEW)"));
        // Answering yes to the stop result opens the advert stop list with the stopped position
        // and its new status.
        assertTrue(has(run("return yes"), "opens tsirm_advertstoplist (MainNewTabPage, ADDNEW) {position=[2400000202], positionstatus=C}"));
    }

    @Test
    void po1_othersSeeTheirOrgsAndRelatedDataKeepsTheirPositions() throws IOException {
        // The session is built here for user 2400001002 instead of through start, which fixes the
        // user to 2400001001.
        session = new HostSession("examples/position/data.json", 2400001002L);
        // This user sees three positions, and 2400000203 is not among them.
        assertEquals(List.of("2400000204", "2400000202", "2400000201"), rows(run("list tsirm_position"), "tsirm_position"));
        // The related-data filter keeps only the position this user is linked to.
        assertEquals(List.of("2400000201"), rows(run("filter relevantdata 1"), "tsirm_position"));
        // Opened as "my positions" from the home page: isOwner only rewrites a related-data filter, and there is none.
        assertEquals(List.of("2400000202", "2400000201"),
                rows(run("list tsirm_position isOwner=true recruitProcId=\"0\""), "tsirm_position"));
    }

    @Test
    void po1_variantsLookUpNoDraftsAndCountAdverts() throws IOException {
        List<String> lookUp = start("open tsirm_positionlistf7");
        // The lookup variant leaves out draft 2400000204 and hides the iseliminated column.
        assertEquals(List.of("2400000203", "2400000202", "2400000201"), rows(lookUp, "tsirm_positionlistf7"));
        assertTrue(has(lookUp, "hides iseliminated"));
        List<String> adverts = run("close", "open tsirm_positionadvlist");
        // The advert variant adds error and success counts next to their icons.
        assertTrue(has(adverts, "2400000202: number=POS202 | name=Product Manager | erroricon=E | erradvcount=0 | successicon=S | succadvcount=1"));
        // The success link opens the advert list filtered by org, position and status S.
        assertTrue(has(run("link successicon 2400000202"), "opens tsirm_adverttplexlistb (MainNewTabPage, ADDNEW) {createorg=2400000010, positionid=2400000202, status=S}"));
    }

    @Test
    void po3_positionPageShowsItsHeaderAndOpensANewBillOnModify() throws IOException {
        List<String> page = start("bill tsirm_position_view 2400000201");
        assertTrue(has(page, VIEW + "labelposname text Java Developer"));
        assertTrue(has(page, VIEW + "labelcandidate text 2人"));
        assertTrue(has(page, VIEW + "labelchanged text 1人"));
        assertTrue(has(page, VIEW + "chargeperlbl text Zhang Wei;Li Na"));
        // The age range is written into age_text as text built from its two bounds.
        assertTrue(has(page, VIEW + "set age_text = 22-35岁"));
        // An empty completion date shows as a dash.
        assertTrue(has(page, VIEW + "completedate text -"));
        assertTrue(has(page, VIEW + "shows modifyflex"));

        List<String> modify = run("op modifyposition");
        // Modify opens a new bill for the position in its own tab.
        assertTrue(has(modify, "opens tsirm_positionbill (MainNewTabPage, ADDNEW) {positionid=2400000201}"));
    }

    @Test
    void po3_modifyNeedsTheItemAndNoBillInProcessAndAuditTabListsTheBills() throws IOException {
        start("bill tsirm_position_view 2400000201", "user 2400001002");
        // User 2400001002 lacks the modify permission on the bill, so the operation is refused.
        assertTrue(has(run("op modifyposition"), VIEW + "error: 您没有“我管理的招聘职位申请单”的“修改”操作的功能权限，请联系管理员。"));
        List<String> audit = run("user 2400001001", "tab tabap audtirecord");
        // Back as user 2400001001, the audit tab lists the position's existing bill.
        assertEquals(List.of("2400000501"), rows(audit, "tsirm_positionbill"));
        // The enable item is refused behind the licence.
        assertTrue(has(run("item barenablepos"), VIEW + LICENCE));

        // A bill is changed, submitted and closed here, so one bill is now in process.
        run("op modifyposition", "view tsirm_position_billview", "set recruitnum 3", "parent", "op submit", "close");
        List<String> again = run("op modifyposition");
        // With a bill in process, modify is refused and no new bill opens.
        assertTrue(has(again, VIEW + "error: 当前存在流程中的申请单，请处理完成后再进行操作。"));
        assertFalse(has(again, "opens tsirm_positionbill"));
    }

    @Test
    void po3_interviewerViewNeedsATaskOfTheUser() throws IOException {
        List<String> none = start("bill tsirm_position_irview 2400000201 fromView=intv");
        // Opened from an interview without a task for the user, the view refuses to open.
        assertTrue(has(none, "open cancelled: 用户无筛选或面试任务。"));
        List<String> task = run("bill tsirm_position_irview 2400000201 fromView=resumeFilter taskId=2400000801");
        // With a screening task, the view opens but hides the panels and tabs listed.
        assertTrue(has(task, "[tsirm_position_irview] hides flexpanelap4, audtirecord, channeladverttab"));
    }

    @Test
    void po4_privateLevelNeedsAnAuthorizerThenSavesAndUnlocks() throws IOException {
        start("bill tsirm_position_view 2400000201");
        // Starting the edit inserts a tsirm_lock record.
        assertTrue(has(run("op managemodify_donothing"), "store: insert tsirm_lock"));
        // The level is set in the embedded management view, and the edit then switches back to the
        // page.
        run("view tsirm_positionmanageview", "set seclevel 1080", "view tsirm_position_view");
        List<String> refused = run("op managesave_donothing");
        // The private level needs an authorizer: the save is refused, nothing is written and the
        // lock is kept.
        assertTrue(has(refused, VIEW + "tip: 请填写授权人"));
        assertFalse(has(refused, "store: update tsirm_positionmanage"));
        assertFalse(has(refused, "store: delete tsirm_lock"));

        run("view tsirm_positionmanageview", "set authorizer [2400001002]", "view tsirm_position_view");
        List<String> saved = run("op managesave_donothing");
        // With an authorizer set, the save writes both fields and then releases the lock.
        assertTrue(has(saved, "store: update tsirm_positionmanage 2400000301 {seclevel=1080, authorizer=[2400001002]}"));
        assertTrue(has(saved, "store: delete tsirm_lock"));
    }

    @Test
    void po4_anotherUsersLockKeepsTheEditClosed() throws IOException {
        start("bill tsirm_position_view 2400000201", "op managemodify_donothing", "user 2400001002");
        List<String> locked = run("op managemodify_donothing");
        // A second user is refused while the first user's lock stands, and no lock is inserted.
        assertTrue(has(locked, VIEW + "tip: 该招聘职位管理已在编辑中。"));
        assertFalse(has(locked, "store: insert tsirm_lock"));
        // Only after switching back can the lock holder cancel and release the lock.
        assertTrue(has(run("user 2400001001", "click positioncancle"), "store: delete tsirm_lock"));
    }

    @Test
    void po5_newBillChecksFieldsThenSubmitsAndMarksThePosition() throws IOException {
        List<String> bill = start("open tsirm_positionbill positionid=2400000201");
        // The bill shows the position's principals, joined with a semicolon.
        assertTrue(has(bill, BILL + "posprinlbl text Zhang Wei;Li Na"));
        run("view tsirm_position_billview", "set recruitnum 0", "parent");
        List<String> refused = run("op submit");
        // A recruit count of 0 stops the submit before any bill is inserted.
        assertTrue(has(refused, BILL + "tip: 请按要求填写“招聘人数”"));
        assertFalse(has(refused, "store: insert tsirm_positionbill"));

        run("view tsirm_position_billview", "set recruitnum 3", "parent");
        List<String> submitted = run("op submit");
        assertTrue(has(submitted, "store: insert tsirm_positionbill"));
        // Submitting numbers the bill after the position as POS201-2 and marks the position with
        // the bill's status.
        assertTrue(has(submitted, "store: update tsirm_position 2400000201 {billno=POS201-2, billstatus=B}"));
        assertTrue(has(submitted, "[tsirm_position_billview] set age_text = 22-35岁"));
    }

    @Test
    void po5_anOlderPageIsRefusedAndADeletedBillReturnsToTheList() throws IOException {
        // Two bill pages are opened for one position; the second is submitted and closed, which
        // leaves the earlier page in front.
        start("list tsirm_position", "open tsirm_positionbill positionid=2400000201", "open tsirm_positionbill positionid=2400000201",
                "view tsirm_position_billview", "set recruitnum 3", "parent", "op submit", "close");
        List<String> stale = run("op save");
        // The earlier page's data is now stale, so its save is refused and cancelled.
        assertTrue(has(stale, BILL + "error:  当前数据已发生变化，请退出刷新后再进行操作。"));
        assertTrue(has(stale, "operation save cancelled"));

        // Draft position 2400000204 gets a saved bill first, so that there is a bill to delete.
        run("close", "open tsirm_positionbill positionid=2400000204", "op save");
        List<String> deleted = run("op delete");
        assertTrue(has(deleted, "store: delete tsirm_positionbill"));
        // Deleting the bill returns to the position list with deletePosition set and a success
        // message.
        assertTrue(has(deleted, "opens tsirm_position (MainNewTabPage, ADDNEW) {deletePosition=true}"));
        assertTrue(has(deleted, LIST + "success: 删除成功。"));
    }

    @Test
    void po5_billNumberOfThePositionsOpensItsBill() throws IOException {
        List<String> list = start("open tsirm_positionbilllist");
        assertTrue(has(list, "2400000201: number=POS201 | name=Java Developer | billno=POS201-1 | status=C"));
        // A position with no bill prints null for the bill number and an empty status.
        assertTrue(has(list, "2400000204: number=POS204 | name=UI Designer | billno=null | status="));
        List<String> bill = run("link billno 2400000201");
        assertTrue(has(bill, BILL + "caption 招聘职位申请单-Java Developer"));
        // The bill-number link opens the bill by its snapshot id in view mode, inside the bill's
        // container.
        assertTrue(has(bill, "opens tsirm_position_billview (InContainer, VIEW) {positionsnap=2400000601}"));
        assertTrue(has(bill, "[tsirm_position_billview] set age_text = 22-35岁"));
    }

    @Test
    void po8_importsTheRowsOfKnownOrgsWithTheirManageInfoAndPrincipals() throws IOException {
        List<String> imported = start("open tsirm_positionimport", "import examples/position/positions.csv");
        // Row 3 names org ORG99, which the data lacks, so that row alone is refused.
        assertTrue(has(imported, "import row 3 refused: createorg ORG99 not found"));
        assertTrue(has(imported, "import positions.csv: 2 of 3 rows saved"));
        // Each saved row gets management info with its level and principals.
        assertTrue(has(imported, "{position=2400001003, seclevel=1080, posprin=[2400001001, 2400001002]}"));
        assertTrue(has(imported, "{position=2400001004, seclevel=1070, posprin=[2400001002]}"));
        assertTrue(has(imported, "store: update tsirm_position 2400001004 {isrecnumlimit=true, reccategory=1020}"));
        // The imported position points at its new management record, 2400001005.
        assertEquals("2400001005", stored("tsirm_position", 2400001003L, "manageinfo"));
        // The text Field Agent appears in none of the printed lines.
        assertFalse(has(imported, "Field Agent"));
    }
}
