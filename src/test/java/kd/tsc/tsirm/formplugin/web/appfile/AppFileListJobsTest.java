/*
 * Drives a HostSession over the appfile example data with text commands, and checks the printed
 * lines each command returns. rows pulls the ids a form lists, in their order, and has checks the
 * lines for the given text. start builds a fresh session for one user and runs its first commands.
 * Later run calls reuse that session, so open forms, chosen filters and selections carry over
 * within a test. The expected text is the exact output, so changing a column order or a message in
 * the plugins breaks these assertions.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * AF1, AF2, AF3, AF6, AF12 from the start, on the README's example data: the candidate lists, the banner, the detail card,
 * the handover re-check, the candidate picker and the selected-candidates panel, driven by the runner's commands.
 */
class AppFileListJobsTest {

    /**
     * Assertions prepend this prefix so that a match must come from a line of the list form and
     * not from another form printing the same text.
     */
    private static final String VIEWM = "[tsirm_appfile_viewm] ";

    /**
     * start sets this and run reuses it, so each test must call start first; run before start
     * throws a NullPointerException.
     */
    private HostSession session;

    private List<String> start(String user, String... commands) throws IOException {
        // The user id arrives as a string and goes through Long.valueOf, so it must be a decimal
        // long or a NumberFormatException is thrown before any command runs.
        session = new HostSession("examples/appfile/data.json", Long.valueOf(user));
        return run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    @Test
    void af1_listsFilesInProcessNewestFirstWithPositionAndPackedFeedbackColumns() throws IOException {
        List<String> lines = start("2200001001", "list tsirm_appfile_viewm");
        // The two files come out newest first: 2200000101 is listed before 2200000100.
        assertEquals(List.of("2200000101", "2200000100"), rows(lines, "tsirm_appfile_viewm"));
        // The feedback columns come in pic/num pairs numbered 1 to 3, and the third pair is empty
        // for this file, so its cells print blank.
        assertTrue(has(lines, VIEWM + "  2200000100: name=Wang Fang | positionnumbername=200-Java Developer | filestatus=A"
                + " | fifbpic1=2 | fifbnum1=3 | fifbpic2=4 | fifbnum2=2 | fifbpic3= | fifbnum3= |"));
        // Both positions of the data are offered, and none is chosen when the list first opens.
        assertTrue(has(lines, VIEWM + "filter position.id [2200000200:200-Java Developer, 2200000201:201-Tester] chosen []"));
    }

    @Test
    void af1_stageLookupNeedsAPositionAndAnotherPositionClearsTheStage() throws IOException {
        start("2200001001", "list tsirm_appfile_viewm");
        // With no position chosen, the stage lookup opens with zero rows; the close that follows
        // dismisses it before a position is set.
        assertTrue(has(run("f7 recrustg.id"), "[tsrbd_rqmtstg] rows 0"));
        List<String> stages = run("close", "filter position.id 2200000200", "f7 recrustg.id");
        assertTrue(has(stages, "[tsrbd_rqmtstg] rows 2"));
        List<String> picked = run("pick 2200000411");
        // Picking the stage 2200000411 also fills the status filter's items and narrows the list
        // to the one file at that stage.
        assertTrue(has(picked, VIEWM + "filter recrustg.name [2200000410:筛选, 2200000411:面试] chosen [2200000411]"));
        assertTrue(has(picked, VIEWM + "filter recrustat.name [2200000422:待面试, 2200000423:面试通过] chosen []"));
        assertEquals(List.of("2200000101"), rows(picked, "tsirm_appfile_viewm"));

        List<String> other = run("filter position.id 2200000201");
        // Switching to the other position keeps the stage items but empties the chosen stage.
        assertTrue(has(other, VIEWM + "filter recrustg.name [2200000410:筛选, 2200000411:面试] chosen []"));
    }

    @Test
    void af1_labelFilterKeepsItsCandidatesAndTheLinkColumnsShow() throws IOException {
        List<String> all = start("2200001001", "list tsirm_appfile_viewm");
        // The link columns print null for these rows, but they are still part of each printed row.
        assertTrue(has(all, "| similarres=null | portrait=null | blackliststatus=null"));
        // Label 2200000741 is on file 2200000101 only, while label 2200000740 is on both files.
        assertEquals(List.of("2200000101"), rows(run("filter candidatelabel.name 2200000741"), "tsirm_appfile_viewm"));
        assertEquals(List.of("2200000101", "2200000100"), rows(run("filter candidatelabel.name 2200000740"), "tsirm_appfile_viewm"));
    }

    @Test
    void af1_myChargeKeepsTheFilesOfTheUsersPositions() throws IOException {
        start("2200001001", "list tsirm_appfile_viewm");
        // The same filter value gives each user their own files: both files for 2200001001, but
        // only 2200000102 for 2200001002, whose list is first narrowed to status B.
        assertEquals(List.of("2200000101", "2200000100"), rows(run("filter chanrgrange 1"), "tsirm_appfile_viewm"));
        start("2200001002", "list tsirm_appfile_viewm", "filter filestatus B");
        assertEquals(List.of("2200000102"), rows(run("filter chanrgrange 1"), "tsirm_appfile_viewm"));
    }

    @Test
    void af1_homeLinkShowsTheHelpersFilesThroughOtherFiltersAndRefreshShowsAll() throws IOException {
        List<String> linked = start("2200001001",
                "list tsirm_appfile_viewm queryType=4 recruitProcId=\"0\" timeRangeType=all isOwner=false orgId=\"2200000010\"");
        // The home-link parameters narrow the list to one file before any filter is touched.
        assertEquals(List.of("2200000101"), rows(linked, "tsirm_appfile_viewm"));
        // Adding a status filter keeps the home-link narrowing in place.
        assertEquals(List.of("2200000101"), rows(run("filter filestatus A"), "tsirm_appfile_viewm"));
        assertEquals(List.of("2200000101", "2200000100"), rows(run("op refresh"), "tsirm_appfile_viewm"));
        start("2200001001",
                "list tsirm_appfile_viewm queryType=4 recruitProcId=\"0\" timeRangeType=all isOwner=false orgId=\"2200000010\"");
        // The only difference from the run above is the missing status A filter, and after refresh
        // all five files appear.
        assertEquals(List.of("2200000101", "2200000102", "2200000100", "2200000103", "2200000104"), rows(run("op refresh"), "tsirm_appfile_viewm"));
    }

    @Test
    void af1_rowLinksOpenFeedbackLockAndSimilarOnlyWhereThereIsSomething() throws IOException {
        start("2200001001", "list tsirm_appfile_viewm");
        // The feedback link opens its pop-up with the file id only for a file that has a feedback
        // count; the close on the next line dismisses that pop-up first.
        assertTrue(has(run("link fifbnum1 2200000100"), "opens tsirm_filterfeedbackpop (NonModal, ADDNEW) {appFileId=2200000100}"));
        assertFalse(has(run("close", "link fifbnum1 2200000101"), "opens"));
        assertTrue(has(run("link flowlockstatus 2200000101"), "opens tsirm_appfileflowlockinfo"));
        assertFalse(has(run("close", "link flowlockstatus 2200000100"), "opens"));
        // The similar-resume link passes the id of the matched record, not the id of the file.
        assertTrue(has(run("link similarres 2200000101"), "opens tsirm_suspectedresume (Modal, ADDNEW) {id=2200000801}"));
        assertFalse(has(run("close", "link similarres 2200000100"), "opens"));
    }

    @Test
    void af2_bannerShowsTheUnallocatedCountUntilClosedForTheSession() throws IOException {
        List<String> lines = start("2200001001", "list tsirm_appfile_viewm");
        assertTrue(has(lines, VIEWM + "shows tipflexpanel"));
        // The unallocated count in the banner is 2 for this data.
        assertTrue(has(lines, VIEWM + "unallocnum text 2"));
        assertTrue(has(run("click lookuarsm"), "opens tsirm_rsm_unallocated"));
        run("close", "click tipclose");
        // After tipclose, listing again in the same session prints no banner line at all.
        assertFalse(has(run("list tsirm_appfile_viewm"), "tipflexpanel"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void af3_detailCardShowsTheResumeAndHidesEmptyBaseLabels() throws IOException {
        start("2200001001", "list tsirm_appfile_viewm");
        List<String> card = run("select 2200000100");
        // The card lines come from the child detail form that opens for the selected file.
        assertTrue(has(card, "[tsirm_appfilelistdetail] basemsgsex text 女"));
        assertTrue(has(card, "[tsirm_appfilelistdetail] basemsgexp text 5年2个月"));
        // An empty school is hidden rather than shown blank.
        assertTrue(has(card, "[tsirm_appfilelistdetail] hides educationschool"));
        assertTrue(has(card, "[tsirm_appfilelistdetail] companysecondtime text 2021-03-01~2024-02-29"));
        // The page cache of the form in front holds childviews as JSON, mapping a file id to the
        // page id of its detail view; parsing into a raw Map is why the method suppresses
        // unchecked warnings.
        Map<String, String> childViews = JSON.parseObject(session.host.shown().getPageCache().get("childviews"), Map.class);
        assertEquals("tsirm_appfilelistdetail", session.host.view(childViews.get("2200000100")).formId());
    }

    @Test
    void af6_handoverOperationsOnAnotherPrincipalsFileAreRefused() throws IOException {
        start("2200001001", "list tsirm_appfile_viewc", "select 2200000100");
        // The selected file passes the change-stage operation for this user.
        assertTrue(has(run("op changestage"), "operation changestage done"));
        List<String> refused = run("select 2200000102", "op changestage", "op modify");
        // Selecting file 2200000102 makes both operations fail, and each fails with its own
        // message.
        assertTrue(has(refused, "error: 交付人权限发生变化，无法执行变更阶段。"));
        assertTrue(has(refused, "error: 您没有该候选人的查看权限。"));
        List<String> bill = run("bill tsirm_appfile_viewc 2200000102", "op changestage");
        // Opened as a bill, the same file has the operation cancelled.
        assertTrue(has(bill, "[tsirm_appfile_viewc] operation changestage cancelled"));
    }

    @Test
    void af12_pickerNeedsRightsAndASelection() throws IOException {
        // User 2200001002 is stopped at opening, before the picker shows.
        assertTrue(has(start("2200001002", "open tsirm_appfilelistf7"), "open cancelled: 您暂无候选人列表的菜单权限"));
        List<String> mine = start("2200001003", "open tsirm_appfilelistf7");
        // User 2200001003 is offered only list type 1.
        assertTrue(has(mine, "listtype items [1:我交付的候选人]"));
        List<String> none = run("click btnok");
        assertTrue(has(none, "error: 请至少选择一位候选人。"));
        // With no row selected, OK shows an error and the picker stays open.
        assertFalse(has(none, "closed"));
    }

    @Test
    void af12_myHandoverListTypeKeepsMyPositionsFilesAndTheNameLinkOpensTheFile() throws IOException {
        // Statuses A and B are chosen first so that file 2200000102, which has status B, can show
        // under list type 0.
        start("2200001001", "open tsirm_appfilelistf7", "filter filestatus A,B");
        assertEquals(List.of("2200000101", "2200000100"), rows(run("set listtype 1"), "tsirm_appfilelistf7"));
        assertEquals(List.of("2200000101", "2200000102", "2200000100"), rows(run("set listtype 0"), "tsirm_appfilelistf7"));
        // The name link opens the file's view, captioned with the candidate's name.
        assertTrue(has(run("link name 2200000102"), VIEWM + "caption 候选人-Liu Yang"));
    }

    @Test
    void af12_panelAddsThroughThePickerAndViewAllDeletes() throws IOException {
        // The panel starts from an empty JSON array of file ids.
        start("2200001001", "open tsirm_commonselappfile appFileIds=\"[]\"");
        List<String> picker = run("click btn_add");
        assertEquals(List.of("2200000101", "2200000100"), rows(picker, "tsirm_appfilelistf7"));
        // Picking two files sets the panel's total label to two.
        assertTrue(has(run("pick 2200000100,2200000101"), "[tsirm_commonselappfile] totallabelap text (共2人)"));
        // labelap opens the view-all list, row selects entry row 1, deleteap removes it and close
        // returns, which leaves a total of one.
        List<String> deleted = run("click labelap", "row entryentity 1", "click deleteap", "close");
        assertTrue(has(deleted, "[tsirm_commonselappfile] totallabelap text (共1人)"));
        assertTrue(has(run("click btn_add_after"), "opens tsirm_appfilelistf7"));
    }
}
