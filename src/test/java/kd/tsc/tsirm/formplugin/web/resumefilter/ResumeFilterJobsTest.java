/*
 * Drives the resume-screening forms through HostSession over the resumefilter example data,
 * building the session with a null user id. Each test calls start, which replaces the shared
 * session, then keeps calling session.run so earlier commands' store updates and open forms stay
 * in effect. The tests cover recommending files to screeners (rf1), batch feedback from the task
 * list (rf2), the task detail's feedback pane (rf3) and a file's feedback history with pressing
 * and interviews (rf4), asserting on the returned lines via has and rows.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * RF2–RF4 from the start, on the README's example data: the screener's task list and batch feedback,
 * the task's detail with its feedback pane, and the file's feedback history.
 */
class ResumeFilterJobsTest {

    /**
     * Set only by start; tests continue with session.run directly.
     */
    private HostSession session;

    private List<String> start(String... commands) throws IOException {
        // null is passed as the user id; rf3 switches user with the "user" command when it needs
        // another one.
        session = new HostSession("examples/resumefilter/data.json", null);
        return session.run(commands);
    }

    @Test
    void rf2_feedbackOfTheOpenTasksAndTheResultBoxForTheOthers() throws IOException {
        List<String> list = start("list tsirm_resumefilterir");
        // The task list shows 800, 801 and 803 in that order, and 802 is not among them.
        assertEquals(List.of("2400000800", "2400000801", "2400000803"), rows(list, "tsirm_resumefilterir"));
        assertTrue(has(list, "2400000800: appfile_name=张明 |") && has(list, "2400000803: appfile_name=王芳 |"));
        // With nothing selected, feedback only tips to select a candidate first.
        List<String> none = session.run("item btn_feedback");
        assertTrue(has(none, "tip: 请先选择需要进行反馈的候选人"));
        // 803 on its own is refused with an error rather than a tip.
        assertTrue(has(session.run("select 2400000803", "item btn_feedback"), "error: 只有未反馈/超期未反馈的数据才能进行反馈!"));
        // Selecting 800 and 803 opens the feedback dialog; OK without a conclusion only tips.
        List<String> dialog = session.run("select 2400000800,2400000803", "item btn_feedback", "click btnok");
        assertTrue(has(dialog, "tip: 请反馈筛选结论"));
        // With a conclusion, 800 is updated while 803's refusal is gathered into the
        // operation-result form instead of stopping the batch.
        List<String> done = session.run("set filterfeedbackconclusion \"1\"", "click btnok");
        assertTrue(has(done, "store: update tsirm_resumefilter 2400000800"));
        assertTrue(has(done, "opens tsirm_operationresultir"));
        assertTrue(has(done, "王芳：只有未反馈/超期未反馈的数据才能进行反馈"));
    }

    @Test
    void rf2_aSingleFeedbackSucceeds() throws IOException {
        // 801 alone with conclusion 2 saves and reports success.
        List<String> done = start("list tsirm_resumefilterir", "select 2400000801", "item btn_feedback",
                "set filterfeedbackconclusion \"2\"", "click btnok");
        assertTrue(has(done, "store: update tsirm_resumefilter 2400000801"));
        assertTrue(has(done, "success: 反馈成功"));
    }

    @Test
    void rf3_submitFromTheDetailNeedsAConclusionThenSavesAndShowsTheInfoPane() throws IOException {
        // bill opens 801's detail with id as a custom parameter; its head template shows the
        // file's name and applied position.
        List<String> page = start("list tsirm_resumefilterir", "bill tsirm_resumefilterir 2400000801 id=2400000801");
        assertTrue(has(page, "[tsirm_head_template] set fullname = 李华") && has(page, "[tsirm_head_template] set applyposition = Java工程师"));
        // Submit on the feedback pane tips until the conclusion radio is set.
        assertTrue(has(session.run("view tsirm_rsmflfeedbackir", "click submit"), "tip: 请反馈筛选结论"));
        List<String> done = session.run("set remarkconclusionradio \"2\"", "click submit");
        // Submitting stores status 3 with conclusion 2, writes an operation record, then swaps in
        // the info pane showing the chosen remark.
        assertTrue(has(done, "store: update tsirm_resumefilter 2400000801 {filterfeedbackstatus=3, filterfeedbackconclusion=2"));
        assertTrue(has(done, "insert tsrbs_oprecord"));
        assertTrue(has(done, "success: 提交成功"));
        assertTrue(has(done, "opens tsirm_rsmflfeedbackinfoir"));
        assertTrue(has(done, "remarkdesc text 不合适"));
    }

    @Test
    void rf3_anotherUsersTaskIsNotFoundAndATaskFedBackMeanwhileIsNotSavedAgain() throws IOException {
        // Under user 1002 the same detail finds no task and shows the not-found error.
        assertTrue(has(start("user 2400001002", "list tsirm_resumefilterir", "bill tsirm_resumefilterir 2400000801 id=2400000801"),
                "error: 筛选任务数据不存在！"));
        // As the default user: open 801's detail, return to the list with parent, and feed back
        // 801 there, so the detail's pane still shows it unanswered.
        start("list tsirm_resumefilterir", "bill tsirm_resumefilterir 2400000801 id=2400000801",
                "view tsirm_resumefilterir", "parent", "select 2400000801", "item btn_feedback",
                "set filterfeedbackconclusion \"1\"", "click btnok");
        // Submitting from that pane opens the confirm popup saying it was already handled, and
        // writes no update.
        List<String> again = session.run("view tsirm_rsmflfeedbackir", "set remarkconclusionradio \"2\"", "click submit");
        assertTrue(has(again, "opens tsirm_rsmflconfirmpopir"));
        assertTrue(has(again, "你已经操作过这份简历，请勿重复操作。"));
        assertTrue(again.stream().noneMatch(l -> l.contains("store: update tsirm_resumefilter")));
        // Dismissing the popup and submitting again brings the popup back, so the check runs on
        // every submit.
        assertTrue(has(session.run("click btnok", "view tsirm_rsmflfeedbackir", "set remarkconclusionradio \"2\"", "click submit"), "opens tsirm_rsmflconfirmpopir"));
    }

    @Test
    void rf3_refreshRebindsItsOwnPageNotTheNewestOne() throws IOException {
        // Two detail pages end up open, 800's first and 801's last.
        start("list tsirm_resumefilterir", "bill tsirm_resumefilterir 2400000800 id=2400000800", "parent",
                "bill tsirm_resumefilterir 2400000801 id=2400000801");
        // Finds 800's page by its id custom parameter, so the refresh below is fired on that page
        // rather than the newest.
        String first = session.host.views().stream()
                .filter(v -> "2400000800".equals(String.valueOf(v.getFormShowParameter().<Object>getCustomParam("id"))))
                .findFirst().orElseThrow().getPageId();
        // view takes a page id here as well as a form id, and refresh must rebind 800's data.
        assertTrue(has(session.run("view " + first, "item tblrefresh"), "binds its data again (2400000800)"));
    }

    @Test
    void rf4_theHistoryShowsTheCardsNewestFirstWithTheirElapsedTimes() throws IOException {
        // File 100's history lists task 802 before 800, newest first.
        List<String> file100 = start("open tsirm_rsmflfeedbacklistir appFileId=2400000100");
        assertTrue(has(file100, "entryentity[0].resscrtaskid = 2400000802"));
        assertTrue(has(file100, "entryentity[1].resscrtaskid = 2400000800"));
        // File 102's second card shows its handler, its status text, an elapsed time of 5h12min
        // and the screener's opinion; the first card reads 2d.
        List<String> file102 = session.run("open tsirm_rsmflfeedbacklistir appFileId=2400000102");
        assertTrue(has(file102, "entryentity[0].filetime = 2d"));
        assertTrue(has(file102, "entryentity[1].filterhandlepeople = 2400001001"));
        assertTrue(has(file102, "entryentity[1].filterfeedbackstatus = 合适"));
        assertTrue(has(file102, "entryentity[1].filetime = 5h12min"));
        assertTrue(has(file102, "entryentity[1].filteropinion = 沟通顺畅"));
    }

    @Test
    void rf4_pressingMailsAndNotifiesTheHandlerThenShowsThePressedMark() throws IOException {
        start("open tsirm_rsmflfeedbacklistir appFileId=2400000100");
        // row selects entry 0; pressing then emails the handler and sends a notice to user 1002,
        // and hides that row's press button.
        List<String> pressed = session.run("row entryentity 0", "click pressfilter");
        assertTrue(has(pressed, "message sent (email) to [zhou@example.com]: 简历筛选催促-来自林一"));
        assertTrue(has(pressed, "message sent (notice) to [2400001002]: 简历筛选催促"));
        assertTrue(has(pressed, "hides entryentity[0].pressfilter"));
    }

    @Test
    void rf4_onlyAFileInProcessGetsAnInterview() throws IOException {
        // File 102 is not in process, so arranging an interview from its second row errors.
        List<String> done = start("open tsirm_rsmflfeedbacklistir appFileId=2400000102", "row entryentity 1", "click interview");
        assertTrue(has(done, "error: 只能对流程中的候选人进行安排面试"));
    }

    /**
     * Opens the recommendation form for files 100 and 101; each rf1 test starts from it.
     */
    private static final String RF1 = "open tsirm_filterrecommend appFileIdList=[2400000100,2400000101]";

    @Test
    void rf1_recommendAsksAboutMissingMailAndRepeatsThenSavesTheRestAndCloses() throws IOException {
        // f7 opens the person picker on filterhrperson and pick chooses screeners 1002 and 1003.
        start(RF1, "f7 filterhrperson", "pick 2400001002,2400001003");
        // One chosen screener has no email, so OK first shows the no-email notice naming that
        // person.
        List<String> noMail = session.run("item btnok");
        assertTrue(has(noMail, "opens tsirm_notifynoemail"));
        assertTrue(has(noMail, "txtuserwithoutemail = 吴三"));
        // Confirming leads to the repeat check, which lists task 802 as an existing
        // recommendation.
        List<String> repeat = session.run("click btnok");
        assertTrue(has(repeat, "opens tsirm_notifyrepeatrecom (Modal, ADDNEW) {repeatRecommendList=[2400000802]}"));
        assertTrue(has(repeat, "entry entryentity[0] [张明, Java工程师, 周二"));
        // Clearing the repeat selection and confirming saves the recommendation and its tasks: 2
        // files × 2 screeners = 4 pairs, less the repeated pair of file 100 with screener 1002,
        // leaves 3 inserts.
        List<String> saved = session.run("select entryentity -", "click btnok");
        assertTrue(has(saved, "store: insert tsirm_filterrecommend"));
        assertTrue(has(saved, "appfile=2400000100, candidate=null, recruitmentposition=null, resscr"));
        assertTrue(has(saved, "filterrecommender=2400001001, filterhandlepeople=2400001003"));
        assertEquals(3, saved.stream().filter(line -> line.contains("store: insert tsirm_resumefilter")).count());
        assertTrue(saved.stream().noneMatch(line -> line.contains("insert tsirm_resumefilter") && line.contains("appfile=2400000100")
                && line.contains("filterhandlepeople=2400001002")));
        // The remaining screeners are mailed and the recommendation form closes.
        assertTrue(has(saved, "message sent (email) to [周二]"));
        assertTrue(has(saved, "[tsirm_filterrecommend] closed"));
    }

    @Test
    void rf1_atMostTenPresenteesAndNoneSavesWithoutTasks() throws IOException {
        // Eleven picks exceed the cap of ten: a tip is shown and the presentee field is never set.
        List<String> eleven = start(RF1, "f7 filterhrperson", "pick 2400001001,2400001002,2400001003,2400001004,2400001005,"
                + "2400001006,2400001007,2400001008,2400001009,2400001010,2400001011");
        assertTrue(has(eleven, "tip: 最多只能选择10个要推荐给的人"));
        assertTrue(eleven.stream().noneMatch(line -> line.contains("set presentee")));
        // none chosen: the recommendation is saved without tasks and the page closes
        List<String> none = session.run("item btnok");
        assertTrue(has(none, "store: insert tsirm_filterrecommend"));
        assertTrue(none.stream().noneMatch(line -> line.contains("insert tsirm_resumefilter")));
        assertTrue(has(none, "[tsirm_filterrecommend] closed"));
    }

    @Test
    void rf1_theSelectedPanelOpensViewAllFromItsLabel() throws IOException {
        // The label on the selected-files panel opens the view-all form.
        List<String> viewAll = start(RF1, "view tsirm_selectedappfile", "click labelap");
        assertTrue(has(viewAll, "opens tsirm_viewallappfile"));
    }
}
