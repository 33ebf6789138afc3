/*
 * Drives the interview-arrangement forms through a HostSession loaded from the examples/intv data
 * as user 2900000001, feeding it text commands and asserting on the output lines they print. Each
 * test begins with start, which builds a fresh session and so resets both the store and the
 * current user. It then continues with run on that same session. Assertions use has to find one
 * printed line and rows to read a list's row ids in display order. A few tests reach into
 * session.host directly, either to read stored objects or to choose which open view receives the
 * next command.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * IV1–IV4 from the start, on examples/intv: the arrangement and task lists, arranging an interview, the arrangement's
 * detail with its modify dialogs, and cancelling from the task list and from the detail, driven by the runner's commands.
 */
class IntvJobsTest {

    /**
     * ARG and DETAIL are the prefixes the host prints before lines from the arrangement form and
     * the detail form, so has matches only lines that come from that form.
     */
    private static final String ARG = "[tsirm_argintv] ";
    private static final String DETAIL = "[tsirm_argintvdetail] ";
    /**
     * ARRANGE opens the arrangement form for two application files under one position; some tests
     * append extra parameters, such as recrustg, to it.
     */
    private static final String ARRANGE = "open tsirm_argintv appFileId=[2900000100,2900000101] position=2900000200";

    /**
     * Assigned by start and then reused by run and by the tests that access the host directly;
     * calling run before any start would fail on a null session.
     */
    private HostSession session;

    /**
     * Reloads the data file, so store writes made under an earlier start do not carry over.
     */
    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/intv/data.json", 2900000001L);
        return session.run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    /** Opens the detail of arrangement 500 from the list's title link. */
    private List<String> detail() throws IOException {
        // Goes from the list to the arrangements view to the title link of arrangement 2900000500,
        // leaving the detail form shown for the next run.
        return start("open tsirm_intvlist", "view tsirm_argintv", "link interviewtitle 2900000500");
    }

    @Test
    void iv1_listsMyAndJurisdictionArrangementsNewestFirstWithTaskCountsAndTheTaskTab() throws IOException {
        List<String> lines = start("open tsirm_intvlist");
        // rows keeps display order, so this checks that 500 is listed before 501.
        assertEquals(List.of("2900000500", "2900000501"), rows(lines, "tsirm_argintv"));
        assertTrue(has(lines, ARG + "  2900000500: interviewtitle=Java Developer的面试 | statusicon1=3 | statusnum1=2 | statusicon2=null"
                + " | statusnum2=null | statusicon3=null | statusnum3=null | intvstarttime=2027-06-01 09:00 | intver_name=Zhang Wei;Li Na"));
        assertTrue(has(lines, ARG + "  2900000501: interviewtitle=Chen Jie的面试 | statusicon1=1 | statusnum1=1"));
        List<String> tasks = run("tab tabap appfiletask");
        // Only tasks of the current user's own arrangements appear by default, listed 601 then
        // 600.
        assertEquals(List.of("2900000601", "2900000600"), rows(tasks, "tsirm_appfiletask"), "my arrangements' tasks by default");
        assertTrue(has(tasks, "2900000600: application.name=Wang Fang | argintv.interviewtitle=Java Developer的面试 | taskstatus=A | intvevlstatus=-"));
        assertTrue(has(run("view tsirm_argintv", "link interviewtitle 2900000500"),
                "opens tsirm_argintvdetail (MainNewTabPage, ADDNEW) {arg_intv_id=2900000500}"));
    }

    @Test
    void iv1_theArrangementsNarrowByArrangerAndInterviewDateAndTheTasksByArranger() throws IOException {
        start("open tsirm_intvlist", "view tsirm_argintv");
        // A filter with a value narrows the list; the same filter without a value, on the next
        // line, clears it so the date filter starts from the full list.
        assertEquals(List.of("2900000500"), rows(run("filter interviewarranger.name 2900000001"), "tsirm_argintv"));
        run("filter interviewarranger.name");
        assertEquals(List.of("2900000501"), rows(run("filter interviewdate 63"), "tsirm_argintv"));
        run("view tsirm_intvlist", "tab tabap appfiletask", "view tsirm_appfiletask");
        assertEquals(List.of("2900000602"), rows(run("filter argintv.interviewarranger.name 2900000002"), "tsirm_appfiletask"));
    }

    @Test
    void iv2_arrangingTwoCandidatesTakesThePositionsTitleDefaultEvaluationAndShowsBoth() throws IOException {
        List<String> lines = start(ARRANGE);
        assertTrue(has(lines, ARG + "set interviewtitle = Java Developer的面试"));
        // Round 0's evaluation form is prefilled from the position's default, 2900000900.
        assertTrue(has(lines, ARG + "set tsirm_intvroundentry[0].interviewevl = 2900000900"));
        // Two appFileIds select the multi-candidate header, which gets one entry row per file in
        // the order given.
        assertTrue(has(lines, "[tsirm_intvmultiheader] moreheader text 2名候选人"));
        assertTrue(has(lines, "[tsirm_intvmultiheader] set entryentity[0].appfileid = 2900000100"));
        assertTrue(has(lines, "[tsirm_intvmultiheader] set entryentity[1].appfileid = 2900000101"));
        assertTrue(has(lines, ARG + "opens tsirm_unifpersoninfo"));
    }

    @Test
    void iv2_evaluationPickerShowsThePositionsFormsAndReturnsTheOneChosen() throws IOException {
        start(ARRANGE);
        List<String> picker = run("f7 interviewevl");
        assertTrue(has(picker, ARG + "opens tsirm_selectinteva (Modal, ADDNEW) {createorg=2900000010, recruittypid=2900000300, recruscene=2900000310}"));
        assertTrue(has(picker, "[tsirm_selectinteva] treeview nodes 2900000901 综合面试评价表, 2900000900 技术面试评价表"));
        // Choosing a tree node and confirming writes that node's id back into round 0 of the
        // arrangement.
        assertTrue(has(run("node 2900000901", "click btn_confirm"), ARG + "set tsirm_intvroundentry[0].interviewevl = 2900000901"));
    }

    @Test
    void iv2_oneCandidateGetsTheSharedFormWhichRefusesASensitiveVideoAddress() throws IOException {
        // With a single file, the single-candidate header and the common-info form are used
        // instead of the unified person form.
        List<String> lines = start("open tsirm_argintv appFileId=[2900000100] position=2900000200");
        assertTrue(has(lines, ARG + "set interviewtitle = Wang Fang的面试"));
        assertTrue(has(lines, "[tsirm_intvsingleheader] name text Wang Fang"));
        assertTrue(has(lines, ARG + "opens tsirm_commoninfo"));
        assertTrue(has(lines, ARG + "set intvorgfrm = D"));
        // A rejected address raises an error on the arrangement form, and the field is set back to
        // empty on the common-info form.
        List<String> refused = run("view tsirm_commoninfo", "set intvervedioaddress https://x/logout");
        assertTrue(has(refused, ARG + "error: 面试地址包含敏感词，请重新输入。"));
        assertTrue(has(refused, "[tsirm_commoninfo] set intvervedioaddress = "));
    }

    @Test
    void iv2_saveRefusesAFileNotInProcessAndOtherwiseSavesAsTheForbiddenLicenceAnswerPasses() throws IOException {
        // File 2900000102 under position 2900000201 is not in process, so save stops with an error
        // and no store line is printed at all.
        List<String> refused = start("open tsirm_argintv appFileId=[2900000102] position=2900000201", "op save");
        assertTrue(has(refused, ARG + "error: Liu Yang处于已失效状态，无法进行\"安排面试\"。"));
        assertFalse(has(refused, "store:"));
        // A fresh start discards the refused attempt; the licence-check failure text must not
        // appear and the insert must go through.
        List<String> saved = start("open tsirm_argintv appFileId=[2900000100] position=2900000200", "op save");
        assertFalse(has(saved, "许可校验异常"));
        assertTrue(has(saved, "store: insert tsirm_argintv"));
    }

    @Test
    void iv2_oneGroupPerCandidateSavesTheUsersOfTheEmployeesChosenInTheInterviewerLookUpAndReachesThem() throws IOException {
        start(ARRANGE + " recrustg=2900000070", "view tsirm_unifpersoninfo", "set unifyintvtime 2027-07-01 10:00:00");
        List<String> lookUp = run("f7 unifyintverhr");
        assertTrue(has(lookUp, "[tsirm_interviewerf7] caption 面试官"));
        assertEquals(List.of("2900000041", "2900000042"), rows(lookUp, "tsirm_interviewerf7"));
        List<String> saved = run("pick 2900000041,2900000042", "view tsirm_unifpersoninfo", "click buttonap", "view tsirm_argintv", "op save");
        // A store line reads "store: insert <entity> <id> {...}", so the fourth space-separated
        // token is the new object's id.
        List<String> groups = saved.stream().filter(line -> line.startsWith("store: insert tsirm_intvgrouptpl"))
                .map(line -> line.split(" ")[3]).toList();
        List<String> tasks = saved.stream().filter(line -> line.startsWith("store: insert tsirm_appfiletask"))
                .map(line -> line.split(" ")[3]).toList();
        // Two candidates give two groups, and each must hold both chosen interviewers and exactly
        // one candidate.
        assertEquals(2, groups.size());
        for (String group : groups) {
            DynamicObject stored = session.host.store().find("tsirm_intvgrouptpl", Long.valueOf(group));
            // intver stores user ids (fbasedataid_id), not the picked employee ids 2900000041 and
            // 2900000042, in pick order.
            assertEquals(List.of(2900000001L, 2900000002L), stored.getDynamicObjectCollection("intver").stream()
                    .map(intver -> intver.getLong("fbasedataid_id")).toList());
            assertEquals(1, stored.getDynamicObjectCollection("groupcandate").size());
        }
        // IV7: the interviewer's evaluations list the new ones; IV5: the arranger's urge reaches both interviewers
        assertEquals(2, run("user 2900000002", "open tsirm_intvevllist").stream()
                .filter(line -> line.startsWith("[tsirm_intvevllist]   ") && line.contains("intvstarttime=10:")).count());
        // Switches back to the arranger and selects both new tasks by joining their ids with
        // commas.
        List<String> urged = run("user 2900000001", "open tsirm_intvlist", "tab tabap appfiletask", "view tsirm_appfiletask",
                "select " + String.join(",", tasks), "op bar_list_urgeevl");
        assertTrue(has(urged, "message sent (null) to [2900000002]: 请尽快填写面试评价"));
        assertTrue(has(urged, "message sent (null) to [2900000001]: 请尽快填写面试评价"));
        // HO2: that day's calendar card names the interviewers, and its cancel confirmation the candidate and the stage
        List<String> day = run("open tsirm_intvcalecard", "set dateshowday 2027-07-01", "set dateshowmonth 2027-06-01", "click flexright",
                "click date_0_4");
        assertTrue(has(day, "[tsirm_intvcalecard] set intventryentity[0].intvertext = Zhang Wei,Li Na"));
        assertTrue(has(run("row intventryentity 0", "click cancleintvap"), "confirm (OKCancel): 是否确认取消Wang Fang2027-07-01的面试？"));
    }

    @Test
    void iv2_theSingleFormSavesTheUserOfTheEmployeeChosenAndItsNoticePreviewTakesHer() throws IOException {
        start("open tsirm_argintv appFileId=[2900000100] position=2900000200", "view tsirm_commoninfo");
        // Choosing employee 2900000042 fills intver with that employee's user, 2900000002, and
        // clears the required-interviewer prompt.
        List<String> chosen = run("set intverhr [2900000042]");
        assertTrue(has(chosen, "[tsirm_commoninfo] set intver = [2900000002]"));
        assertFalse(has(chosen, "请填写面试官"));
        // The preview's interview time spans the start plus groupduration: 14:00 plus 45 minutes
        // gives 14:00-14:45.
        List<String> preview = run("set intvdatetime 2027-07-03 14:00:00", "set groupduration 45", "view tsirm_cfgmsgintegrate", "click previewlbl");
        assertTrue(has(preview, "[tsirm_cfgmsgintegrate] variables {\"interviewername\":\"Li Na\",\"interviewlocation\":\"\","
                + "\"interviewtime\":\"2027-07-03 14:00-14:45\""));
        // The saved group keeps both fields, the employee in intverhr and the user in intver.
        assertTrue(run("view tsirm_argintv", "op save").stream().anyMatch(line -> line.startsWith("store: insert tsirm_intvgrouptpl")
                && line.contains("intverhr=[2900000042]") && line.contains("intver=[2900000002]")));
    }

    @Test
    void iv2_aModifiedOneGroupPerCandidateArrangementRewritesItsGroupsInPlace() throws IOException {
        // The first save creates round 2900000903 with the two groups 2900000904 and 2900000905,
        // which the modify step below rewrites.
        List<String> saved = start(ARRANGE, "view tsirm_unifpersoninfo", "set unifyintvtime 2027-07-01 10:00:00", "click buttonap",
                "view tsirm_argintv", "op save");
        assertTrue(has(saved, "store: insert tsirm_intvroundtpl 2900000903 {roundid=1, interviewmethod=1010, interviewevl=2900000900,"
                + " tsirm_intvgroupentry=[2900000904, 2900000905]}"));
        // bill reopens saved arrangement 2900000902; after a new unified time, group 905 is
        // updated in place at 09:30, half an hour after the unified 09:00, and the group entry is
        // never written empty.
        List<String> modified = run("bill tsirm_argintv 2900000902 position=2900000200", "view tsirm_unifpersoninfo",
                "set unifyintvtime 2027-07-02 09:00:00", "click buttonap", "view tsirm_argintv", "op save");
        assertTrue(has(modified, "store: update tsirm_intvgrouptpl 2900000905 {intvdatetime=2027-07-02 09:30:00"));
        assertFalse(has(modified, "tsirm_intvgroupentry=[]"));
    }

    @Test
    void iv2_aModifiedArrangementsNoticeLoadsTheArrangeNotTheCancelTemplates() throws IOException {
        // Turning on the interviewer notice opens the message-config form; no line for that form
        // may carry msgSceneType=1030.
        List<String> lines = start("bill tsirm_argintv 2900000500 position=2900000200", "set noticeinterviewer true");
        assertTrue(has(lines, ARG + "opens tsirm_cfgmsgintegrate (InContainer, ADDNEW)"));
        assertFalse(lines.stream().anyMatch(line -> line.contains("tsirm_cfgmsgintegrate") && line.contains("msgSceneType=1030")));
    }

    @Test
    void iv3_detailShowsBadgeCountAndOneGroupinfoPerGroupWithItsTasks() throws IOException {
        List<String> lines = detail();
        // The detail shows an unfinished status, a count of two people, and one groupinfo form per
        // group.
        assertTrue(has(lines, DETAIL + "set status = 未完成"));
        assertTrue(has(lines, DETAIL + "set grouping = 共2人"));
        assertEquals(2, lines.stream().filter(line -> line.contains(DETAIL + "opens tsirm_groupinfo")).count());
        assertTrue(has(lines, "opens tsirm_intvinfo (InContainer, ADDNEW) {interviewStatus=A, intvorgfrm=A, key_appFileTask=2900000600"));
        assertTrue(has(lines, "[tsirm_groupinfo] entry entryentity[0] [Zhang Wei, 接受]"));
    }

    @Test
    void iv3_modifyReplyNeedsAStatusThenWritesTheTask() throws IOException {
        detail();
        // Picks the open view whose key_appFileTask parameter is task 2900000600 and shows it, so
        // the next op runs on that task; comparing from the Long side tolerates views without the
        // parameter.
        session.host.views().stream().filter(v -> Long.valueOf(2900000600L).equals(v.getFormShowParameter().getCustomParam("key_appFileTask")))
                .findFirst().ifPresent(session.host::show);
        assertTrue(has(run("op modifyreply"), "opens tsirm_modifyreply (Modal, ADDNEW) {appfiletask=2900000600"));
        // Confirming with no reply status only shows a tip; after a status is set, the task is
        // updated and the dialog closes.
        assertTrue(has(run("op btnok"), "[tsirm_modifyreply] tip: 请勾选答复状态。"));
        List<String> saved = run("set replystatus B", "op btnok");
        assertTrue(has(saved, "store: update tsirm_appfiletask 2900000600 {applicationanswer=B}"));
        assertTrue(has(saved, "[tsirm_modifyreply] closed"));
    }

    @Test
    void iv3_modifyOpensTheArrangementForEditOnlyWithThePermission() throws IOException {
        detail();
        // The arranger can open the arrangement for edit; after closing it, user 2900000002 lacks
        // the modify permission and nothing opens.
        assertTrue(has(run("item bar_modify"), "opens tsirm_argintv (MainNewTabPage, EDIT) {pageId=null, position=2900000200}"));
        List<String> refused = run("close", "user 2900000002", "view tsirm_argintvdetail", "item bar_modify");
        assertTrue(has(refused, DETAIL + "error: 无\"面试管理\"的修改权限，请联系管理员。"));
        assertFalse(has(refused, "opens tsirm_argintv"));
    }

    @Test
    void iv4_cancelFromTheTaskListNeedsARowAndConfirmation() throws IOException {
        start("open tsirm_intvlist", "tab tabap appfiletask", "view tsirm_appfiletask");
        // Cancelling with no row selected gives a tip and writes nothing to the store.
        List<String> none = run("op bar_cancelintv");
        assertTrue(has(none, "[tsirm_appfiletask] tip: 每次最少操作1人"));
        assertFalse(has(none, "store:"));
        assertTrue(has(run("select 2900000600", "op bar_cancelintv"), "confirm (OKCancel): 是否确认取消面试"));
        // Answering Yes sets the task's taskstatus to B, and the refreshed list shows the new
        // status.
        List<String> cancelled = run("answer Yes");
        assertTrue(has(cancelled, "store: update tsirm_appfiletask 2900000600 {taskstatus=B}"));
        assertTrue(has(cancelled, "success: 取消成功，自动跳过面试已结束的候选人"));
        assertTrue(has(cancelled, "2900000600: application.name=Wang Fang | argintv.interviewtitle=Java Developer的面试 | taskstatus=B"));
    }

    @Test
    void iv4_cancelTheWholeArrangementFromItsDetailHidesItsButtons() throws IOException {
        detail();
        // Cancelling from the detail asks for confirmation first; after Yes, the arrangement's
        // interviewstatus becomes C, bar_modify and bar_cancle are hidden and the status label
        // changes.
        assertTrue(has(run("item bar_cancle"), DETAIL + "confirm (OKCancel): 是否确认取消面试：Java Developer的面试"));
        List<String> cancelled = run("answer Yes");
        assertTrue(has(cancelled, "store: update tsirm_argintv 2900000500 {interviewstatus=C}"));
        assertTrue(has(cancelled, DETAIL + "success: 取消成功"));
        assertTrue(has(cancelled, DETAIL + "hides bar_modify, bar_cancle"));
        assertTrue(has(cancelled, DETAIL + "set status = 已取消"));
    }
}
