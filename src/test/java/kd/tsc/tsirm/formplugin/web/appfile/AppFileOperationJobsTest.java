/*
 * Runs candidate application-file scenarios end to end on the appfile example data as user
 * 2200001001, checking transcript lines, list rows and stored fields through HostSession. start
 * creates the session and must run first; run and file reuse it. The tests check that locked,
 * invalid or expired files are refused or hidden, and that stage, status, elimination, transfer
 * and invitation changes reach the store.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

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
 * AF5, AF7–AF11 and EX4 from the start, on the README's example data: the candidate operations and their dialogs, the
 * detail page, progress, lock, screening feedback, printing and the written-exam invitation.
 */
class AppFileOperationJobsTest {

    private HostSession session;

    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/appfile/data.json", 2200001001L);
        return session.run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    /**
     * Reads a stored application-file field as text, such as recrustat or filestatus.
     */
    private String file(long id, String field) {
        return session.host.store().find("tsirm_appfilemdl", id).getString(field);
    }

    @Test
    void af5_changeStageGoesOnWithTheUnlockedFilesAndWritesTheirStageAndStatus() throws IOException {
        // One of the two selected files is flow-locked, so a result box names it; pressing OK goes
        // on with only 2200000100.
        List<String> box = start("list tsirm_appfile_viewm", "select 2200000100,2200000101", "item barchangestage");
        assertTrue(has(box, "opens tsirm_appfileopresult"));
        assertTrue(has(box, "Chen Jie已被流程锁定。"));
        List<String> dialog = run("click btnok");
        assertTrue(has(dialog, "opens tsirm_changestagestatus (Modal, ADDNEW) {appFileIdList=[2200000100]}"));
        assertTrue(has(dialog, "recruitmentstage items [2200000410:筛选, 2200000411:面试]"));
        // Choosing stage 2200000411 narrows the status choices to that stage's statuses.
        assertTrue(has(run("set recruitmentstage 2200000411"), "recruitmentstatus items [2200000422:待面试, 2200000423:面试通过]"));
        run("set recruitmentstatus 2200000423", "click btn_ok");
        // Only the unlocked file gets status 2200000423; the locked one keeps 2200000422.
        assertEquals("2200000423", file(2200000100L, "recrustat"));
        assertEquals("2200000422", file(2200000101L, "recrustat"));

        // Opened for file 2200000104, the stage list is empty.
        assertTrue(has(run("open tsirm_changestagestatus appFileIdList=[2200000104]"), "recruitmentstage items []"));
    }

    @Test
    void af5_eliminateOffersOnlyEliminationReasonsThenRecoverAndTransfer() throws IOException {
        start("list tsirm_appfile_viewm", "select 2200000100", "item bareliminate");
        // The reason picker lists only 2200000462 and 2200000463. ensure stores filestatus F, and
        // recover sets it back to A.
        assertEquals(List.of("2200000462", "2200000463"), rows(run("f7 eliminationreason"), "tsrbd_reason"));
        run("pick 2200000462", "op ensure");
        assertEquals("F", file(2200000100L, "filestatus"));
        run("select 2200000100", "item barrecover");
        assertEquals("A", file(2200000100L, "filestatus"));

        // A transfer with iseliminated true inserts a new file on position 2200000201, and the old
        // file is left at F.
        run("select 2200000100", "item bartransferpos", "set iseliminated true");
        List<String> moved = run("pick 2200000201");
        assertTrue(has(moved, "store: insert tsirm_appfilemdl"));
        assertTrue(has(moved, "position=2200000201"));
        assertEquals("F", file(2200000100L, "filestatus"));
    }

    @Test
    void af7_detailPageHidesTheOperationsOfAnInvalidFileAndShowsOtherApplications() throws IOException {
        // File 2200000102 is invalid, so its page hides every operation bar item listed.
        List<String> invalid = start("bill tsirm_appfile_viewm 2200000102");
        assertTrue(has(invalid, "hides bartransferpos, barchangestage, bareliminate, barrecover, barlock, barunlock, barfilter, "
                + "bararrangeaninterview, barhireapproval, bararchive, barsendmsg, barregmark"));
        List<String> other = run("close", "bill tsirm_appfile_viewm 2200000100");
        // The candidate's other applications are listed under the detail page; here
        // position.number carries stage-status text.
        assertTrue(has(other, "[tsirm_appfile_otherlist]   2200000103: number=AF-0103 | name=Wang Fang | position.name=POS00201-Tester"
                + " | position.number=筛选-筛选通过 | posprin=Li Na"));
        // The caption cuts a long name and ends it with "...".
        assertTrue(has(run("view tsirm_appfile_otherlist", "select 2200000103", "op view"), "[tsirm_appfile_viewm] caption 候选人-Wang Fan..."));
        // User 2200001002 may not view file 2200000101, so the open is cancelled.
        assertTrue(has(run("close", "parent", "close", "user 2200001002", "bill tsirm_appfile_srpreview 2200000101"), "open cancelled: 当前人员无查看权限。"));
    }

    @Test
    void af8_progressMarksTheCurrentStageOfAnInvalidFileEndedAndTheTraceEnds() throws IOException {
        List<String> lines = start("open tsirm_appfileprocess appFileId=2200000102");
        // For the invalid file, the current stage ends with status 3 and its total time, while the
        // next stage stays 0. The total is 2d2h30min + 2d4h30min = 4d6h60min, shown as 4d7h0min.
        assertTrue(has(lines, "customcontrolap data [{name=筛选, status=3, desc=耗时：4d7h0min}, {name=面试, status=0}]"));
        assertTrue(has(lines, "inctstatustime=2026-12-05 11:30 | duration=2d2h30min"));
        assertTrue(has(lines, "inctstatustime=2026-12-07 16:00 | duration=2d4h30min"));
        assertTrue(has(lines, "[tsirm_appfileprocess] duration text 4d7h0min"));
    }

    @Test
    void af9_lockDetailsShowPositionAndLocker() throws IOException {
        List<String> lines = start("list tsirm_appfile_viewm", "link flowlockstatus 2200000101");
        assertTrue(has(lines, "set posname = Java Developer/POS00200"));
        assertTrue(has(lines, "set locker = Li Na/U1002"));
        assertTrue(has(lines, "set locktime = 2026-12-06 09:00"));
    }

    @Test
    void af10_urgeMailsTheHandlerOnceAndRefusesWithoutMailOrOutOfProcess() throws IOException {
        // Urging sends one email and one notice to the handler and hides that row's button. Row
        // 1's handler has no email, so only an error shows, and file 2200000102 is refused as out
        // of process.
        List<String> urged = start("open tsirm_filterfeedbackpop appFileId=2200000100", "click pressfilter");
        assertTrue(has(urged, "message sent (email) to [lina@example.com]: 简历筛选催促-来自Zhang Wei"));
        assertTrue(has(urged, "message sent (notice) to [2200001002]: 简历筛选催促"));
        assertTrue(has(urged, "hides entryentity[0].pressfilter"));
        List<String> noMail = run("row entryentity 1", "click pressfilter");
        assertTrue(has(noMail, "error: 催促面试官未设置邮箱！"));
        assertFalse(has(noMail, "(email)"));
        assertTrue(has(run("close", "open tsirm_filterfeedbackpop appFileId=2200000102", "click pressfilter"),
                "error: 只能对流程中的候选人进行催促反馈"));
    }

    @Test
    void af11_printNeedsAChoiceThenPreviewsAndRecords() throws IOException {
        // With no content box ticked, ensure only shows a tip. With checkbox_web ticked, the print
        // preview opens for template tsirm_print_appfile and the box closes.
        List<String> none = start("bill tsirm_appfile_viewm 2200000102", "open tsirm_downloadappfilebox operationKey=\"printfile\"",
                "click button_ensure");
        assertTrue(has(none, "tip: 请选择要下载/打印的数据"));
        List<String> printed = run("set checkbox_web true", "click button_ensure");
        assertTrue(has(printed, "opens bos_printpreview"));
        assertTrue(has(printed, "opnumber=tsirm_print_appfile"));
        assertTrue(has(printed, "[tsirm_downloadappfilebox] closed"));
        List<String> noDates = run("close", "close", "bill tsirm_appfile_viewm 2200000100",
                "open tsirm_downloadappfilebox operationKey=\"printfile\"", "set checkbox_web true", "click button_ensure");
        // For 2200000100, an education row without dates prints its last column empty.
        assertTrue(has(noDates, "[bos_printpreview] tsirm_srrsmeduexp [2200000520, 2200000500, 计算机科学, 2200000630, ]"));
    }

    @Test
    void ex4_invitationChecksFilesAndChannelsThenRecordsAndSends() throws IOException {
        // A file in an invalid state blocks the invitation, and nothing is sent.
        List<String> invalid = start("open tsirm_messagepush appFileIdList=[2200000100,2200000102]", "view tsrbd_msgtplintegrate",
                "set emailtheme 笔试邀约", "view tsirm_messagepush", "item btnok");
        assertTrue(has(invalid, "tip: Liu Yang处于已失效状态，无法进行“发通知”。"));
        assertFalse(has(invalid, "message sent"));

        run("close", "answer Yes", "open tsirm_messagepush appFileIdList=[2200000100,2200000101] chanrgrange=\"1\"");
        // An empty channel list gives a tip of the shape built by
        // ViewUtils.getCommonTipNotification.
        List<String> noChannel = run("view tsrbd_msgtplintegrate", "set msgchannellist \"\"", "view tsirm_messagepush", "item btnok");
        assertTrue(has(noChannel, "tip: 请按要求填写“通知方式”。"));

        // The channel list is comma-wrapped ids. With two channels, each of the two candidates
        // gets an operation record naming both channels and one email,sms send.
        List<String> sent = run("view tsrbd_msgtplintegrate", "set msgchannellist \",475773782250774528,475773159430184960,\"",
                "set emailtheme 笔试邀约", "view tsirm_messagepush", "item btnok");
        assertTrue(has(sent, "oprtext=Zhang Wei通过邮件、短信对候选人Wang Fang发起了笔试邀约。"));
        assertTrue(has(sent, "oprtext=Zhang Wei通过邮件、短信对候选人Chen Jie发起了笔试邀约。"));
        assertEquals(2, sent.stream().filter(line -> line.startsWith("message sent (email,sms)")).count());
        assertTrue(has(sent, "[main] success: 发送成功。"));
    }

    @Test
    void ex4_af5_refusalsNameAnExpiredFilesStatus() throws IOException {
        // An expired file blocks the invitation. After filtering filestatus G, recovering that
        // file is refused with the same state name.
        List<String> invited = start("open tsirm_messagepush appFileIdList=[2200000100,2200000103]", "view tsrbd_msgtplintegrate",
                "set emailtheme 笔试邀约", "view tsirm_messagepush", "item btnok");
        assertTrue(has(invited, "tip: Wang Fang处于已过期状态，无法进行“发通知”。"));
        List<String> recovered = run("close", "answer Yes", "list tsirm_appfile_viewm", "filter filestatus G", "select 2200000103", "item barrecover");
        assertTrue(has(recovered, "error: Wang Fang处于已过期状态，无法进行“恢复”。"));
    }
}
