/*
 * Drives the written-exam list of one application file through a HostSession on
 * examples/exam/data.json. Each test opens tsirm_examwrittenlist with custom parameters, feeds
 * runner commands and checks the printed output lines. The tests cover the list's order and score
 * display, adding and editing an exam through tsirm_examwrittentpl, the five-file upload limit,
 * the two checks that block saving, and logical deletion behind a confirmation. The session field
 * carries state from open to run, so a test must call open before run.
 */
package kd.tsc.tsirm.formplugin.web.exam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.tsc.tsirm.formplugin.web.HostSession.has;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import host.Runner;
import kd.bos.bill.OperationStatus;
import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * EX1–EX3 from the start, on the README's example data: the written-exam list of an application file,
 * driven by the runner's commands.
 */
class ExamJobsTest {

    /**
     * Replaced by each open call. run and the store checks in the delete tests read it, so it is
     * null until open has run.
     */
    private HostSession session;

    /**
     * Builds a fresh session on the exam data for the given user, which is null in most tests, and
     * opens the list in EDIT status. params are read as alternating key/value pairs: ("appFileId",
     * 2200000100L, "chanrgrange", "1") becomes {appFileId=2200000100, chanrgrange=1}. An odd count
     * fails on params[i + 1]. The LinkedHashMap keeps the pairs in the order given.
     */
    private List<String> open(Long user, Object... params) throws IOException {
        session = new HostSession("examples/exam/data.json", user);
        Map<String, Object> custom = new LinkedHashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            custom.put((String) params[i], params[i + 1]);
        }
        Runner.open(session.host, "tsirm_examwrittenlist", custom, null, OperationStatus.EDIT);
        // Returns all output printed so far, so callers index into it. The first line comes before
        // the list's row-count line.
        return session.host.out().lines();
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    @Test
    void ex1_listsTheFilesLiveWrittenExamsNewestFirstWithTrimmedScoresAndOpensAPaper() throws IOException {
        List<String> opened = open(null, "appFileId", 2200000100L);
        // subList(1, 4) skips the first line and takes the row count and both rows. The newer exam
        // comes first, and trailing zeros are dropped from the scores, giving 100 and 85.5.
        assertEquals(List.of(
                "[tsirm_examwrittenlist] rows 2",
                "[tsirm_examwrittenlist]   2200000002: examtime=2026-11-20 14:00:00 | scoreshow=100 | showstatus=EDIT",
                "[tsirm_examwrittenlist]   2200000001: examtime=2026-11-02 09:30:00 | scoreshow=85.5 | showstatus=EDIT"),
                opened.subList(1, 4));

        // A row has to be selected before buttonap opens the attachment form, which receives the
        // selected exam's id as examId.
        List<String> paper = run("select 2200000002", "click buttonap");
        assertTrue(has(paper, "opens tsirm_examwrittenattch (Modal, ADDNEW) {examId=2200000002}"));
        assertTrue(has(paper, "[tsirm_examwrittenattch] attachmentpanelap shows [paper-page1.txt, paper-page2.txt]"));
    }

    @Test
    void ex1_clickWithNoSelectedRowOpensNothing() throws IOException {
        open(null, "appFileId", 2200000100L);
        // No select command comes first, so there is no current row and the click must print no
        // opens line.
        assertFalse(has(run("click cardview"), "opens"));
    }

    @Test
    void ex2_newExamTakesTheFileAndTypeIsSavedAndTheListIsRefreshedAndNotified() throws IOException {
        open(null, "appFileId", 2200000100L);
        // The file id comes from the list's appFileId parameter, and examtype 1 is stored without
        // any set command. The score is stored as 92.00 but the list shows 92. After saving, the
        // list refreshes to three rows and the entry form closes.
        List<String> lines = run("op new", "set examtime 2026-12-10 09:00", "set score 92.00",
                "upload attachmentpanelap examples/exam/files/answer-sheet.txt", "op save");
        assertTrue(has(lines, "store: insert tsirm_exam 2200001003 {isdeleted=false, appfile=2200000100, examtype=1, examtime=2026-12-10 09:00:00, score=92.00}"));
        assertTrue(has(lines, "[tsirm_examwrittenlist] rows 3"));
        assertTrue(has(lines, "[tsirm_examwrittenlist]   2200001003: examtime=2026-12-10 09:00:00 | scoreshow=92"));
        assertTrue(has(lines, "[tsirm_examwrittenlist] success: 保存成功。"));
        assertTrue(has(lines, "[tsirm_examwrittentpl] closed"));

        // The file uploaded before saving belongs to the new exam, so its attachment form lists
        // only that file.
        List<String> paper = run("select 2200001003", "click buttonap");
        assertTrue(has(paper, "attachmentpanelap shows [answer-sheet.txt]"));
    }

    @Test
    void ex2_anUploadOfMoreThanFiveFilesIsRefusedWithTheLimitErrorAndFiveAreTaken() throws IOException {
        open(null, "appFileId", 2200000100L);
        // Six names exceed the limit of five, so the whole upload is refused with the limit error.
        // Exactly five names then upload with no error line.
        List<String> six = run("op new", "upload attachmentpanelap a b c d e f");
        assertTrue(has(six, "[tsirm_examwrittentpl] error: 上传文件数量不允许超过5个，请重新选择"));
        assertTrue(has(six, "attachmentpanelap upload refused"));

        List<String> five = run("upload attachmentpanelap a b c d e");
        assertTrue(has(five, "attachmentpanelap uploaded [a, b, c, d, e]"));
        assertFalse(has(five, "error"));
    }

    @Test
    void ex2_saveIsBlockedWhenTheApplicationFileIsInvalid() throws IOException {
        // File 2200000101 fails the validity check, so the save is cancelled with a tip and no
        // store line is written.
        open(null, "appFileId", 2200000101L);
        List<String> lines = run("op new", "set score 70", "op save");
        assertTrue(has(lines, "[tsirm_examwrittentpl] tip: Chen Jie处于已失效状态，无法进行“录入笔试结果”。"));
        assertTrue(has(lines, "operation save cancelled"));
        assertFalse(has(lines, "store:"));
    }

    @Test
    void ex2_saveIsBlockedWhenTheHandlingRightWasLostAndPassesWhileItIsHeld() throws IOException {
        // chanrgrange 1 turns on the handling-right check. User 2200001002 gets the error and
        // nothing is stored. User 2200001001, on a fresh session, gets the insert.
        open(2200001002L, "appFileId", 2200000100L, "chanrgrange", "1");
        List<String> lost = run("op new", "op save");
        assertTrue(has(lost, "[tsirm_examwrittentpl] error: 交付人权限发生变化，无法执行录入笔试结果。"));
        assertFalse(has(lost, "store:"));

        open(2200001001L, "appFileId", 2200000100L, "chanrgrange", "1");
        assertTrue(has(run("op new", "op save"), "store: insert tsirm_exam"));
    }

    @Test
    void ex2_editingAnExamKeepsItsValuesAndGivesTheEditMessage() throws IOException {
        open(null, "appFileId", 2200000100L);
        // Modifying an existing exam writes only the changed score and never sets appfile again.
        // The success text is the edit message, not the save one.
        List<String> lines = run("select 2200000002", "op modify", "set score 99.5", "op save");
        assertFalse(has(lines, "set appfile"));
        assertTrue(has(lines, "store: update tsirm_exam 2200000002 {score=99.5}"));
        assertTrue(has(lines, "[tsirm_examwrittenlist] success: 修改成功。"));
    }

    @Test
    void ex3_deleteRunsOnlyAfterYesMarksTheExamDeletedAndRefreshesTheList() throws IOException {
        open(null, "appFileId", 2200000100L);
        // The delete operation only asks for confirmation, and the store stays untouched until an
        // answer comes.
        List<String> asked = run("select 2200000001", "op logicdelexam");
        assertTrue(has(asked, "confirm (OKCancel): 确定要删除该笔试记录吗？"));
        assertFalse(has(asked, "store:"));

        List<String> deleted = run("answer Yes");
        assertTrue(has(deleted, "store: update tsirm_exam 2200000001 {isdeleted=true}"));
        assertTrue(has(deleted, "[main] success: 删除成功。"));
        assertTrue(has(deleted, "[tsirm_examwrittenlist] rows 1"));
        // Reads the record back from the store, so the flag is checked in the data as well as in
        // the printed update line.
        assertEquals(true, session.host.store().find("tsirm_exam", 2200000001L).getBoolean("isdeleted"));
    }

    @Test
    void ex3_anyAnswerButYesLeavesTheExam() throws IOException {
        open(null, "appFileId", 2200000100L);
        // Cancel leaves the record with isdeleted still false in the store.
        List<String> lines = run("select 2200000001", "op logicdelexam", "answer Cancel");
        assertFalse(has(lines, "store:"));
        assertFalse(session.host.store().find("tsirm_exam", 2200000001L).getBoolean("isdeleted"));
    }
}
