/*
 * Runs interview work end to end on examples/intv/data2.json through a HostSession started as user
 * 2900000001, and many tests switch user with the user command. Each test chains runner commands
 * across the task and arrangement lists, the detail page, the candidate's and interviewer's reply
 * pages, the evaluation pages and the calendars. It checks the output for messages sent, store
 * writes, opened forms with their parameters, and shown or hidden controls. The fixed reply-link
 * strings are what the reply pages match against the stored data, and a wrong string brings each
 * page's no-access result.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.tsc.tsirm.formplugin.web.HostSession.has;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * IV5, IV9, IV11 and IV12 on examples/intv/data2.json: urging evaluations and replies from the task list and the
 * arrangement's detail, the candidate's reply page, the interview-time calendar, the sign-in QR code and the mail
 * preview, driven by the runner's commands.
 */
class IntvJobs2Test {

    /**
     * Output prefixes of the task list and the arrangement's detail page.
     */
    private static final String TASKS = "[tsirm_appfiletask] ";
    private static final String DETAIL = "[tsirm_argintvdetail] ";
    /** MD5 of Wang Fang's phone 13900000100, as the reply link carries it. */
    private static final String WANG_FANG_PHONE = "ce83d05763cfce59c6421ef1123295be";

    /**
     * Replaced by each start call, and a few tests call start twice to begin again as another
     * user.
     */
    private HostSession session;

    /**
     * Starts a fresh session as user 2900000001 and runs the given commands. Later run calls
     * continue on that session.
     */
    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/intv/data2.json", 2900000001L);
        return session.run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    @Test
    void iv5_urgesTheOpenEvaluationsAndTheUnansweredCandidatesOfTheSelectedTasks() throws IOException {
        start("open tsirm_intvlist", "tab tabap appfiletask", "view tsirm_appfiletask");
        // With no row selected, urging stops with a tip asking for at least one person, and
        // nothing is sent. With task 2900000600 selected, each interviewer with an open evaluation
        // gets a message and the list refreshes. Urging replies on two tasks mails each candidate.
        List<String> none = run("op bar_list_urgeevl");
        assertTrue(has(none, TASKS + "tip: 每次最少催促1人"));
        assertFalse(has(none, "message sent"));
        List<String> urged = run("select 2900000600", "op bar_list_urgeevl");
        assertTrue(has(urged, "message sent (null) to [2900000002]: 请尽快填写面试评价"));
        assertTrue(has(urged, "message sent (null) to [2900000003]: 请尽快填写面试评价"));
        assertTrue(has(urged, TASKS + "success: 催促成功"));
        assertTrue(has(urged, TASKS + "operation refresh done"));
        List<String> replies = run("select 2900000600,2900000601", "op bar_list_urgereply");
        assertTrue(has(replies, "message sent (email) to [wf@example.com]: 请尽快答复面试邀请"));
        assertTrue(has(replies, "message sent (email) to [cj@example.com]: 请尽快答复面试邀请"));
    }

    @Test
    void iv5_theDetailUrgesAllTasksOfTheArrangementSkipsDoneEvaluationsAndNeedsThePermissionItem() throws IOException {
        // link interviewtitle opens the arrangement's detail. Urging there covers every task of
        // the arrangement but messages only 2900000003, and the success text says urged or
        // evaluated interviewers were skipped. User 2900000002 lacks the urge-reply permission
        // item and gets an error with no message sent.
        start("open tsirm_intvlist", "view tsirm_argintv", "link interviewtitle 2900000500", "view tsirm_argintvdetail");
        List<String> urged = run("item bar_urgeevl");
        assertTrue(has(urged, "message sent (null) to [2900000003]: 请尽快填写面试评价"));
        assertTrue(has(urged, DETAIL + "success: 催促成功，自动跳过已催促或已评价的面试官"));
        List<String> refused = run("user 2900000002", "item bar_urgereply");
        assertTrue(has(refused, DETAIL + "error: 无\"面试管理\"的\"催促答复\"权限，请联系管理员。"));
        assertFalse(has(refused, "message sent"));
    }

    @Test
    void iv9_theCandidateRepliesOnlyWithAChoiceAndAReasonForARefusalAndTheArrangerIsNoticed() throws IOException {
        String reply = "[tsirm_intvanswer] ";
        // The reply page greets the candidate only when the phone value fits the task. A refusal
        // (joingroup 2) with no reason is stopped and nothing is stored. Joining (joingroup 1)
        // stores answer B, notifies the arranger 2900000001 and writes the operation text.
        assertTrue(has(start("open tsirm_intvanswer appfileTaskId=2900000600 phone=" + WANG_FANG_PHONE),
                reply + "labelap text Wang Fang，"));
        List<String> noReason = run("set joingroup 2", "click buttonap");
        assertTrue(has(noReason, reply + "error: 请选择拒绝原因。"));
        assertFalse(has(noReason, "store: update tsirm_appfiletask"));
        List<String> joins = run("set joingroup 1", "click buttonap");
        assertTrue(has(joins, "store: update tsirm_appfiletask 2900000600 {applicationanswer=B"));
        assertTrue(has(joins, reply + "joinstatus text 参加"));
        assertTrue(has(joins, "message sent (notice) to [2900000001]: 答复通知"));
        assertTrue(has(joins, "content=Wang Fang答复参加您安排的Java Developer的面试"));
        assertTrue(has(joins, "oprtext=候选人Wang Fang答复参加面试“Java Developer的面试”。"));
    }

    @Test
    void iv9_aRefusalStoresItsReasonsAndAWrongPhoneIsRefused() throws IOException {
        start("open tsirm_intvanswer appfileTaskId=2900000600 phone=" + WANG_FANG_PHONE);
        // A refusal stores answer C with the chosen reasons, and the operation record names the
        // candidate as operator. A wrong phone shows the no-access text instead of the greeting.
        List<String> refuses = run("set joingroup 2", "set refusereson [2900000460]", "click buttonap");
        assertTrue(has(refuses, "store: update tsirm_appfiletask 2900000600 {applicationanswer=C, recrursn=[2900000460]"));
        assertTrue(has(refuses, "原因：时间冲突。"));
        assertTrue(has(refuses, "operatorname=Wang Fang, bizobjname=Wang Fang"));
        List<String> wrong = run("close", "open tsirm_intvanswer appfileTaskId=2900000600 phone=wrong");
        assertTrue(has(wrong, "[tsirm_intvanswer] outtimemsg text 您无权访问，请检查地址是否正确。"));
        assertFalse(has(wrong, "labelap text"));
    }

    @Test
    void iv9_aReplyAfterTheInterviewIsCancelledIsNeitherStoredNorNoticed() throws IOException {
        // The reply page is opened first, then the interview is cancelled from the task list.
        // Replying afterwards on the page already open shows that it is cancelled and neither
        // stores nor sends.
        start("open tsirm_intvanswer appfileTaskId=2900000600 phone=" + WANG_FANG_PHONE, "open tsirm_intvlist",
                "tab tabap appfiletask", "view tsirm_appfiletask", "select 2900000600", "op bar_cancelintv", "answer Yes");
        List<String> late = run("view tsirm_intvanswer", "set joingroup 1", "click buttonap");
        assertTrue(has(late, "[tsirm_intvanswer] outtimemsg text 面试已取消"));
        assertFalse(has(late, "store: update tsirm_appfiletask"));
        assertFalse(has(late, "message sent"));
    }

    @Test
    void iv11_theCalendarGetsMyTimesAndConfirmSavesWhatItSendsBack() throws IOException {
        String calendar = "[tsirm_intvcalendarir] ";
        // getIntvData returns the user's saved times, which start empty. Confirm only asks the
        // control to submit. The control's setIntvData answer is then inserted for the user and
        // closes the page, and reopening returns the saved JSON.
        assertTrue(has(start("open tsirm_intvcalendarir", "event customcontrolap getIntvData"),
                calendar + "customcontrolap data {intvData=[]}"));
        assertTrue(has(run("click confirmap"), calendar + "customcontrolap data {customEvtName=submit}"));
        List<String> saved = run("event customcontrolap setIntvData [{\"start\":\"2027-06-01 09:00\"}]");
        assertTrue(has(saved, "store: insert tsirm_ableintvtime"));
        assertTrue(has(saved, "user=2900000001, timedata=[{\"start\":\"2027-06-01 09:00\"}]"));
        assertTrue(has(saved, calendar + "closed"));
        assertTrue(has(run("open tsirm_intvcalendarir", "event customcontrolap getIntvData"),
                calendar + "customcontrolap data {intvData=[{\"start\":\"2027-06-01 09:00\"}]}"));
    }

    @Test
    void iv11_theCloudCalendarsScheduleIsTakenOutOfMyInterviewTimes() throws IOException {
        // Two slots are saved first. viewbutton then rewrites them with the cloud calendar's
        // schedule taken out. The expected result shows 10:00 to 11:00 removed, which splits the
        // first day's 09:00 to 12:00 into two slots and leaves the second day whole.
        start("open tsirm_intvcalendarir", "click confirmap",
                "event customcontrolap setIntvData [{\"start\":\"2027-06-01 09:00\",\"end\":\"2027-06-01 12:00\"},"
                        + "{\"start\":\"2027-06-02 09:00\",\"end\":\"2027-06-02 12:00\"}]");
        assertTrue(has(run("open tsirm_yzjintegration", "item viewbutton"), "store: update tsirm_ableintvtime 2900000981 {timedata=["
                + "{\"start\":\"2027-06-01 09:00\",\"end\":\"2027-06-01 10:00\"},{\"start\":\"2027-06-01 11:00\",\"end\":\"2027-06-01 12:00\"},"
                + "{\"start\":\"2027-06-02 09:00\",\"end\":\"2027-06-02 12:00\"}]}"));
    }

    @Test
    void iv11_cancellingWithChangesAsksBeforeClosing() throws IOException {
        String calendar = "[tsirm_intvcalendarir] ";
        // Cancel only asks the control, and the page stays open until the control reports
        // closePageAgo_isChange. When that is true a confirmation appears, and Yes closes without
        // storing.
        List<String> cancel = start("open tsirm_intvcalendarir", "click cancelap");
        assertTrue(has(cancel, calendar + "customcontrolap data {customEvtName=cancel"));
        assertFalse(has(cancel, calendar + "closed"));
        assertTrue(has(run("event customcontrolap closePageAgo_isChange true"),
                calendar + "confirm (OKCancel): 检测到您有更改内容，是否不保存直接退出？"));
        List<String> yes = run("answer Yes");
        assertTrue(has(yes, calendar + "closed"));
        assertFalse(has(yes, "store:"));
    }

    @Test
    void iv11_theCandidateCalendarArrangesTheInterviewOnlyWithThePermission() throws IOException {
        // With the permission, arrangeintvap opens a new arrangement carrying the file and its
        // position, and the arrangement sets intvcandate from it. For user 2900000002 only
        // arrangeintvap is hidden, while closeap stays shown.
        List<String> arranged = start("open tsirm_intvcalendar appFileId=[2900000100]", "click arrangeintvap");
        assertTrue(has(arranged, "[tsirm_intvcalendar] opens tsirm_argintv (MainNewTabPage, ADDNEW) "
                + "{appFileId=[2900000100], position=2900000200"));
        assertTrue(has(arranged, "[tsirm_argintv] set intvcandate = [2900000100]"));
        List<String> refused = run("user 2900000002", "open tsirm_intvcalendar appFileId=[2900000100]");
        assertTrue(has(refused, "[tsirm_intvcalendar] hides arrangeintvap"));
        assertFalse(has(refused, "[tsirm_intvcalendar] hides closeap"));
    }

    @Test
    void iv12_theQrCodeOpensTheMobileSignInAndTheMailPreviewShowsItsContentOrNoContent() throws IOException {
        // The QR code URL points at the mobile sign-in form as Guest. The mail preview shows No
        // content without htmlContent and otherwise the given HTML unchanged.
        assertTrue(has(start("open tsirm_intvsigninqrcode"), "[tsirm_intvsigninqrcode] qrcodeap url "
                + "http://localhost:8080/ierp/mobile.html?userId=Guest&form=tsirm_intvsignin&accountId=host"));
        assertTrue(has(run("open tsirm_intvmailpreview"), "[tsirm_intvmailpreview] htmlap html No content"));
        assertTrue(has(run("open tsirm_intvmailpreview htmlContent=<p>Hello</p>"), "[tsirm_intvmailpreview] htmlap html <p>Hello</p>"));
    }

    /** Li Na's encrypted user id, as the interviewer's mail link carries it. */
    private static final String LI_NA_SECRET = "1a9136a0859aea0a8140e510226a7403";

    @Test
    void iv10_theInterviewerAgreesAndTransfersHerGroupToAnotherPerson() throws IOException {
        // User 2900000002 opens the answer page with her link secret, and agreeing sets her task's
        // answer to B. Transfer with no person gives an error. With 2400000110 chosen, her task is
        // disabled and marked D with her as passedperson, a task enabled with answer A is written
        // for 2900000003, and the dialog returns that person's name.
        start("user 2900000002", "open tsirm_interveranswer argintvid=2900000500 interviewerIdSecretStr=" + LI_NA_SECRET);
        List<String> agreed = run("item btnagree");
        assertTrue(has(agreed, "store: update tsirm_intvtask 2400000100 {interveranswer=B}"));
        run("item btntransfer");
        assertTrue(has(run("click btnok"), "[tsirm_intvanstransfer] error: 请选择转交人"));
        List<String> moved = run("set bdtransferhr 2400000110", "click btnok");
        assertTrue(has(moved, "store: update tsirm_intvtask 2400000100 {enable=0, interveranswer=D, passedperson=2900000002}"));
        assertTrue(has(moved, "interviewer=2900000003, enable=1, interveranswer=A}"));
        assertTrue(has(moved, "[tsirm_intvanstransfer] returns Zhao Lei"));
    }

    @Test
    void iv10_afterTransferringAllHerGroupsThePageOnlyHidesTheAnswerButtons() throws IOException {
        // Once all her groups are transferred, the page hides only the answer toolbar and sets no
        // info text.
        start("user 2900000002", "open tsirm_interveranswer argintvid=2900000500 interviewerIdSecretStr=" + LI_NA_SECRET, "item btntransfer",
                "set bdtransferhr 2400000110");
        List<String> moved = run("click btnok");
        assertTrue(has(moved, "[tsirm_interveranswer] hides toolbtn"));
        assertFalse(has(moved, "lbltextinfo text"), "neither 面试已结束 nor 面试已取消");
    }

    @Test
    void iv10_eachTransferDialogTransfersItsOwnInterviewersGroups() throws IOException {
        // Two transfer dialogs are open at once, one per interviewer. After the two parent
        // commands the OK click acts on 2900000001's dialog, so only task 2400000101 moves.
        start("user 2900000001", "open tsirm_interveranswer argintvid=2900000500 interviewerIdSecretStr=bfe383bc86ff4183e6873f83a347c1fe",
                "item btntransfer", "user 2900000002", "open tsirm_interveranswer argintvid=2900000500 interviewerIdSecretStr="
                + LI_NA_SECRET, "item btntransfer", "parent", "parent");
        List<String> moved = run("user 2900000001", "set bdtransferhr 2400000110", "click btnok");
        assertTrue(has(moved, "store: update tsirm_intvtask 2400000101 {enable=0, interveranswer=D, passedperson=2900000001}"));
        assertFalse(has(moved, "store: update tsirm_intvtask 2400000100"), "Li Na's group stays hers");
    }

    @Test
    void iv10_aWrongSecretShowsOnlyTheNoAuthPanel() throws IOException {
        // A secret that matches no interviewer hides the info, group and toolbar panels and opens
        // no group form.
        List<String> out = start("user 2900000002", "open tsirm_interveranswer argintvid=2900000500 interviewerIdSecretStr=wrong");
        assertTrue(has(out, "[tsirm_interveranswer] hides flexlableinfo, flexgroup, flextool"));
        assertFalse(has(out, "opens tsirm_interveranswergroup"));
    }

    /**
     * Output prefix of the interviewer's own evaluation list.
     */
    private static final String EVALS = "[tsirm_intvevllist] ";

    @Test
    void iv7_myEvaluationsNewestFirstWithTheirTimeAddressAndSignInAndTheLinkOpensTheEvaluation() throws IOException {
        // The list for 2900000002 has five rows, newest interview date first, each with start
        // time, address, sign-in status and recruitment category. Handled, disabled and other
        // interviewers' evaluations are left out.
        List<String> out = start("user 2900000002", "open tsirm_intvevllist");
        assertTrue(has(out, EVALS + "rows 5"));
        assertTrue(has(out, EVALS + "  2400000160: application.name=Liu Yang | intvgroup.intvdate=2027-06-05 00:00:00 | "
                + "intvstarttime=14:00:00 | interview_address=Shenzhen Bay Tower | signinstatus=null | reccategory.name=内部招聘"));
        assertTrue(has(out, "2400000161: application.name=Liu Yang | intvgroup.intvdate=2027-06-03 00:00:00 | "
                + "intvstarttime=09:00:00 | interview_address=null | signinstatus=未签到"));
        // Requires the 2400000160 row directly after the row-count line, which makes it the first
        // row.
        assertTrue(out.indexOf(EVALS + "rows 5") + 1 == out.indexOf(out.stream().filter(l -> l.contains("2400000160:")).findFirst().get()));
        assertFalse(has(out, "2400000162:"), "handled (C) is hidden");
        assertFalse(has(out, "2400000164:"), "disabled is hidden");
        assertFalse(has(out, "2400000163:"), "another interviewer's is hidden");
        // The name link opens the evaluation task page with the candidate, interviewer and
        // arrangement ids, captioned with the candidate's name.
        List<String> opened = run("link application_name 2400000160");
        assertTrue(has(opened, EVALS + "opens tsirm_intvevaltaskir (MainNewTabPage, ADDNEW) {app_id=2900000102, "
                + "interviewers=2900000002, intvTaskId=0, key_argintv_id=2900000503, resume_id=null}"));
        assertTrue(has(opened, "[tsirm_intvevaltaskir] caption 面试评价-Liu Yang"));
    }

    @Test
    void iv7_anotherInterviewerSeesOnlyHisOwn() throws IOException {
        // User 2900000003 sees his own evaluation 2400000163 and none of 2900000002's.
        List<String> out = start("user 2900000003", "open tsirm_intvevllist");
        assertTrue(has(out, EVALS + "  2400000163: application.name=Liu Yang"));
        assertFalse(has(out, "2400000160:"));
    }

    private static final String CARDS = "[tsirm_assessmentinhir] ";

    @Test
    void iv7_theEvaluationPageMarksTheCandidateNotArrivedAndShowsOnlyTheNoticeToAnotherInterviewer() throws IOException {
        List<String> page = start("user 2900000002", "open tsirm_intvevllist", "link application_name 2400000160");
        // The card shows the not-arrived button at index 0. Marking asks first, and Yes sets the
        // task's signinstatus to C. Another interviewer opening the same candidate for interviewer
        // 2900000002 gets both panels hidden and no evaluation cards.
        assertTrue(has(page, CARDS + "shows myfieldcontainer[0].unarrived0"));
        List<String> marked = run("view tsirm_assessmentinhir", "click unarrived0");
        assertTrue(has(marked, CARDS + "confirm (OKCancel): 是否确定标记候选人未到场？"));
        assertTrue(has(run("answer Yes"), "store: update tsirm_appfiletask 2900000603 {signinstatus=C}"));
        List<String> other = start("user 2900000003", "open tsirm_intvevaltaskir app_id=2900000102 interviewers=2900000002");
        assertTrue(has(other, "[tsirm_intvevaltaskir] hides flexpanelap13, flexpanelap12"));
        assertFalse(has(other, "opens tsirm_assessmentinhir"));
    }

    @Test
    void iv8_anEvaluationShowsItsFormWithTheAnswersAndIsSubmittedOnlyWithAConclusionAfterConfirming() throws IOException {
        start("user 2900000002", "open tsirm_intvevllist", "link application_name 2400000160");
        // uninsteadbutton0 opens the evaluation form for editing, and its JSON carries the stored
        // answers. Submitting without intvevlrslt gives a tip. With A it asks to confirm, and only
        // Yes stores handlestatus B. Closing returns change=true and the task page reports
        // success.
        List<String> form = run("view tsirm_assessmentinhir", "click uninsteadbutton0");
        assertTrue(has(form, CARDS + "opens tsirm_intvevl (Modal, ADDNEW) {evlFormId=2900000900, evlId=2400000160, sourceType=edit}"));
        assertTrue(has(form, "\"items\":[{\"sId\":\"2900000953\",\"name\":\"优秀\",\"index\":1,\"checked\":true}"));
        assertTrue(has(form, "\"subComment\":\"扎实\""));
        List<String> refused = run("event customcontrolap submit {\"isTestPass\":true}");
        assertTrue(has(refused, "[tsirm_intvevl] tip: 请按要求填写评价维度评价结论"));
        assertFalse(has(refused, "store:"));
        List<String> asked = run("set intvevlrslt A", "event customcontrolap submit {\"isTestPass\":true}");
        assertTrue(has(asked, "[tsirm_intvevl] confirm (OKCancel): 提交后不可修改，请确认提交"));
        assertFalse(has(asked, "store:"));
        assertTrue(has(run("answer Yes"), "store: update tsirm_intvevl 2400000160 {handlestatus=B, interviewstatus=B"));
        List<String> closed = run("close");
        assertTrue(has(closed, "[tsirm_intvevl] returns {change=true"));
        assertTrue(has(closed, "[tsirm_intvevaltaskir] success: 保存成功"));
    }

    @Test
    void iv8_theSecondInterviewersOwnButtonOpensHisOwnEvaluation() throws IOException {
        // The second interviewer's own button opens his evaluation 2400000163, not the first
        // interviewer's.
        start("user 2900000003", "open tsirm_intvevllist", "link application_name 2400000163");
        List<String> form = run("view tsirm_assessmentinhir", "click uninsteadbutton0");
        assertTrue(has(form, CARDS + "opens tsirm_intvevl (Modal, ADDNEW) {evlFormId=2900000900, evlId=2400000163, sourceType=edit}"));
    }

    @Test
    void iv7_theCloseItemClosesTheEvaluationPageAndHerList() throws IOException {
        // tblclose closes the evaluation task page and the list it was opened from.
        start("user 2900000002", "open tsirm_intvevllist", "link application_name 2400000160", "view tsirm_intvevaltaskir");
        List<String> closed = run("item tblclose");
        assertTrue(has(closed, EVALS + "closed"));
        assertTrue(has(closed, "[tsirm_intvevaltaskir] closed"));
    }

    @Test
    void iv8_aSubmittedEvaluationStoresItsAnswersAndTimeAndShowsThemWhenViewed() throws IOException {
        // The submitted JSON answers one single-choice question with option 2900000954 and a
        // comment, and one short-answer question. After Yes each answer is stored as its own row
        // and the evaluation gets its time. Viewing again opens with sourceType view and that
        // option checked.
        start("user 2900000002", "open tsirm_intvevllist", "link application_name 2400000160", "view tsirm_assessmentinhir",
                "click uninsteadbutton0", "set intvevlrslt A", "event customcontrolap submit {\"isTestPass\":true,\"data\":[{\"id\":"
                + "\"2900000950\",\"content\":[{\"qId\":\"2900000951\",\"type\":\"singleChoice\",\"items\":[{\"sId\":\"2900000954\","
                + "\"checked\":true}],\"subComment\":\"一般\"},{\"qId\":\"2900000952\",\"type\":\"simpleAnswer\",\"subAnswer\":\"支付\"}]}]}");
        List<String> submitted = run("answer Yes");
        assertTrue(has(submitted, "inspectqu=2900000951, suboption=2900000954, comment=一般}"));
        assertTrue(has(submitted, "inspectqu=2900000952, subanswer=支付}"));
        assertTrue(has(submitted, "store: update tsirm_intvevl 2400000160 {interviewevaluationtime="));
        assertTrue(has(submitted, "operator=2900000002, operatorname=Li Na, bizobjname=Liu Yang"));
        List<String> viewed = run("close", "view tsirm_assessmentinhir", "click viewbtn");
        assertTrue(has(viewed, "sourceType=view"));
        assertTrue(has(viewed, "{\"sId\":\"2900000954\",\"name\":\"一般\",\"index\":2,\"checked\":true}],\"subComment\":\"一般\""));
        assertTrue(has(viewed, "\"subAnswer\":\"支付\""));
    }

    @Test
    void iv6_theCardShowsTheRefusalsReasonsAndTheVideoPageBothAddresses() throws IOException {
        // Two reasons are chosen on refusal. The assessment card joins their names with 、 and
        // shows the reason field. The video page shows both the interviewer's and the candidate's
        // address.
        start("open tsirm_intvanswer appfileTaskId=2900000600 phone=" + WANG_FANG_PHONE, "set joingroup 2", "set refusereson [2900000460,2900000461]",
                "click buttonap", "close");
        List<String> card = run("bill tsirm_appfile_viewm 2900000100", "view tsirm_assessment");
        assertTrue(has(card, "[tsirm_assessment] set myfieldcontainer[0].recrursn = 时间冲突、已接受其他机会"));
        assertTrue(has(card, "[tsirm_assessment] shows myfieldcontainer[0].recrursn, recrursnlab"));
        List<String> video = run("click vedioaddressap");
        assertTrue(has(video, "[tsirm_vedioaddressshow] set interviewervideoaddressv = https://meet.example.com/i/710"));
        assertTrue(has(video, "[tsirm_vedioaddressshow] set candidatevdeioaddressv = https://meet.example.com/c/710"));
    }

    @Test
    void iv6_theApplicationsCardsShowASlotPerInterviewerUrgeAndRefuseAReplyChangeWithoutPermission() throws IOException {
        // show opens the assessment inside its container with the application id, and its card
        // carries the task, time, status and one slot per interviewer. Urging reports success on
        // the application form. User 2900000002 changing the reply status gets the permission
        // error, and the modify-reply form does not open.
        List<String> cards = start("bill tsirm_appfile_viewm 2900000100", "view tsirm_assessment", "show");
        assertTrue(has(cards, "opens tsirm_assessment (InContainer, EDIT) {applicationid=2900000100}"));
        assertTrue(has(cards, "appfiletask=2900000600, intvtime=2027-06-01 09:00:00, taskstatus=A"));
        assertTrue(has(cards, "intver=Li Na, intver1=Zhao Lei"));
        assertTrue(has(run("click urgebutton"), "[tsirm_appfile_viewm] success: 催促成功"));
        assertTrue(has(run("click vedioaddressap"), "opens tsirm_vedioaddressshow (Modal, ADDNEW)"));
        List<String> refused = run("close", "user 2900000002", "view tsirm_assessment", "set combofield B");
        assertTrue(has(refused, "[tsirm_assessment] error: 无\"面试管理\"的\"修改答复状态\"权限，请联系管理员。"));
        assertFalse(has(refused, "opens tsirm_modifyreply"));
    }
}
