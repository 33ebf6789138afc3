/*
 * Exercises the hire approval bill tsirm_hireapprovalsg, its list and the card list of a candidate
 * through a HostSession on examples/hire/data.json, logged in as user 2300001001. start builds the
 * session and runs the first commands, run continues on the same session, and the tests assert on
 * output lines with has (substring match) and rows (row ids of a form). The tests cover values
 * filled in from a position, checks before saving, the toolbar for each bill status, list filters
 * and row limits, and the operation records left by saving, submitting, withdrawing, deleting and
 * status changes.
 */
package kd.tsc.tsirm.formplugin.web.hire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * HI1, HI2 from the start, on the README's example data: the hire approval bill, its list and the card list of a candidate,
 * driven by the runner's commands.
 */
class HireJobsTest {

    /**
     * Prefix of lines printed by the bill form. Because has matches substrings, adding this prefix
     * ties a check to that form.
     */
    private static final String BILL = "[tsirm_hireapprovalsg] ";

    private HostSession session;

    /**
     * Replaces any earlier session with a fresh one for user 2300001001 and runs the given
     * commands on it. Later run calls continue on that session.
     */
    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/hire/data.json", 2300001001L);
        return session.run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    @Test
    void hi1_newApprovalByPositionTakesItsPeopleSavesWithARecordAndTurnsToView() throws IOException {
        // postpattern 1 makes position required. Picking position 2300000200 then fills org, the
        // org leader, company and superior from the data.
        List<String> lines = start("open tsirm_hireapprovalsg", "set appfile 2300000100", "set postpattern 1", "set position 2300000200");
        assertTrue(has(lines, BILL + "position must be entered"));
        assertTrue(has(lines, BILL + "set org = 2300000010"));
        assertTrue(has(lines, BILL + "set realityorgleader = [2300001001]"));
        assertTrue(has(lines, BILL + "set company = 2300000001"));
        assertTrue(has(lines, BILL + "set realitysuperior = [2300001002]"));
        // Saving inserts the bill, writes an operation record naming the candidate's file with the
        // edit operation number, and turns the form to VIEW.
        List<String> saved = run("op save");
        assertTrue(has(saved, "store: insert tsirm_hireapprovalsg"));
        assertTrue(has(saved, "bizobj=2300000100, bizobjname=Wang Fang, opnumber=tsirm_edit_employ_appform"));
        assertTrue(has(saved, BILL + "status VIEW"));
    }

    @Test
    void hi2_myApprovalsOfThisMonthFirstThenEveryonesAndADraftDeletedWithARecord() throws IOException {
        // this_month gives the default filters: statuses G, B and D and submit time 63, each
        // listed with its caption. Clearing submittime widens the rows to 2300000702 too, and
        // status A alone shows only the draft 2300000701. Deleting that draft removes it and
        // records the delete operation for its candidate.
        List<String> mine = start("list tsirm_hireapprovalsg timeRangeType=this_month");
        assertTrue(has(mine, "filter billstatus [A:暂存, B:已提交, C:审批通过, D:审批中, E:审批不通过, F:已废弃, G:待重新提交] chosen [G, B, D]"));
        assertTrue(has(mine, "filter submittime [13:今天, 10:本周, 63:本月, 24:近三个月, 68:近一年] chosen [63]"));
        assertEquals(List.of("2300000700"), rows(mine, "tsirm_hireapprovalsg"));
        assertEquals(List.of("2300000700", "2300000702"), rows(run("filter submittime"), "tsirm_hireapprovalsg"));
        assertEquals(List.of("2300000701"), rows(run("filter billstatus A"), "tsirm_hireapprovalsg"));
        List<String> deleted = run("select 2300000701", "op delete");
        assertTrue(has(deleted, "store: delete tsirm_hireapprovalsg 2300000701"));
        assertTrue(has(deleted, "bizobj=2300000102, bizobjname=Liu Yang, opnumber=tsirm_delete_emp_appform"));
    }

    @Test
    void hi1_candidateIsNeededToOpenItsFileAndOneWithAnApprovalLocksSaving() throws IOException {
        // Opening the candidate's file before one is chosen gives an error. A candidate who
        // already has approval HI-0700 disables save and both submit buttons with a tip, yet the
        // file can still be opened.
        assertTrue(has(start("open tsirm_hireapprovalsg", "click editopenappfile"), BILL + "error: 您还没有选择候选人。"));
        List<String> taken = run("set appfile 2300000101");
        assertTrue(has(taken, BILL + "disables bar_submit, bar_submiteffect, bar_save"));
        assertTrue(has(taken, BILL + "tip: 候选人Chen Jie已有录用审批单HI-0700，不能重复发起。"));
        assertTrue(has(run("click openappfile"), "opens tsirm_appfile_view (MainNewTabPage, EDIT)"));
    }

    @Test
    void hi1_pickersOfferFreeCandidatesAndTheCandidateOrgsSchemesAndAreas() throws IOException {
        // Each picker lists only allowed rows: one candidate, then, after picking him, one job
        // scheme and, once that picker is closed, one socarea row.
        assertEquals(List.of("2300000100"), rows(start("open tsirm_hireapprovalsg", "f7 appfile"), "tsirm_appfilemdl"));
        run("pick 2300000100");
        assertEquals(List.of("2300000310"), rows(run("f7 jobscm"), "hbjm_jobscm"));
        assertEquals(List.of("2300000330"), rows(run("close", "f7 socarea"), "hbss_socarea"));
    }

    @Test
    void hi1_saveWantsAnEmploymentTypeAndItsPosition() throws IOException {
        // Without postpattern the save is cancelled with the employment-type error. With
        // postpattern set but no position, submit is refused and nothing is inserted.
        List<String> noType = start("open tsirm_hireapprovalsg", "set appfile 2300000100", "op save");
        assertTrue(has(noType, BILL + "error: 请选择用工类型。"));
        assertTrue(has(noType, BILL + "operation save cancelled"));
        List<String> noPosition = run("set postpattern 1", "op submit");
        assertTrue(has(noPosition, BILL + "error: 请填写“岗位”。"));
        assertFalse(has(noPosition, "store: insert"));
    }

    @Test
    void hi1_storedBillOpensInViewWithTheToolbarOfItsStatusAndOperationsLeaveRecords() throws IOException {
        // A stored submitted bill opens in VIEW with the submitted toolbar and the candidate field
        // disabled. Withdrawing sets billstatus back to A, records the revoke and shows the draft
        // toolbar.
        List<String> submitted = start("bill tsirm_hireapprovalsg 2300000700");
        assertTrue(has(submitted, BILL + "status VIEW"));
        assertTrue(has(submitted, BILL + "shows auditstatusb"));
        assertTrue(has(submitted, BILL + "shows bar_unsubmit, bar_viewflowchart"));
        assertTrue(has(submitted, BILL + "disables appfile"));
        List<String> withdrawn = run("item bar_unsubmit");
        assertTrue(has(withdrawn, "store: update tsirm_hireapprovalsg 2300000700 {billstatus=A,"));
        assertTrue(has(withdrawn, "opnumber=tsirm_revoke_employ_appform"));
        assertTrue(has(withdrawn, BILL + "shows bar_modify, bar_submit, bar_submiteffect"));

        // modify_ext switches the draft to EDIT. Changing postpattern to 3 and setting a job
        // clears the position, so the operation text records the position going from Java
        // Developer to empty and the job from empty to Software Engineer.
        List<String> changed = run("close", "bill tsirm_hireapprovalsg 2300000701", "op modify_ext", "set postpattern 3",
                "set job 2300000300", "op save");
        assertTrue(has(changed, BILL + "status EDIT"));
        assertTrue(has(changed, "opnumber=tsirm_edit_employ_appform, optime="));
        assertTrue(has(changed, "“编辑”。岗位由“Java Developer”变更为“”，职位由“”变更为“Software Engineer”。"));
        assertTrue(has(run("op submit"), "opnumber=tsirm_hire_approval"));
    }

    @Test
    void hi2_listOperationsRecordTheRowsAndDiscardAndChangeKeepToTheirRowLimits() throws IOException {
        start("list tsirm_hireapprovalsg");
        List<String> effect = run("select 2300000700", "op effectlist");
        assertTrue(has(effect, "store: update tsirm_hireapprovalsg 2300000700 {billstatus=C}"));
        assertTrue(has(effect, "bizobj=2300000101, bizobjname=Chen Jie, opnumber=tsirm_sub_eff_emp_appform"));
        // Joins the ids 1 to 201 into one select argument. 201 rows break discard's limit of 200,
        // and 1001 rows break dochg's limit of 1000. A single row then discards with billstatus F.
        String rows201 = LongStream.rangeClosed(1, 201).mapToObj(Long::toString).collect(Collectors.joining(","));
        List<String> tooMany = run("select " + rows201, "op discard");
        assertTrue(has(tooMany, "tip: 一次最多只能操作200条数据。"));
        assertTrue(has(tooMany, "operation discard cancelled"));
        String rows1001 = LongStream.rangeClosed(1, 1001).mapToObj(Long::toString).collect(Collectors.joining(","));
        assertTrue(has(run("select " + rows1001, "op dochg"), "tip: 一次最多只能操作1000条数据。"));
        assertTrue(has(run("select 2300000702", "op discard"), "store: update tsirm_hireapprovalsg 2300000702 {billstatus=F}"));
    }

    @Test
    void hi2_cardListShowsTheCandidatesApprovalsAndOpensOneWithItsWorkflowRecordUnlessADraft() throws IOException {
        // Without appFileId the card list has no rows. With a candidate's file it shows that
        // candidate's bills. A submitted bill opens with its workflow record. The draft opens with
        // SHOW_WORK_FLOW_RECORD false and hides the record panel.
        assertEquals(List.of(), rows(start("list tsirm_hireapprovalsgcard"), "tsirm_hireapprovalsgcard"));
        assertEquals(List.of("2300000700"), rows(run("close", "list tsirm_hireapprovalsgcard appFileId=2300000101"), "tsirm_hireapprovalsgcard"));
        assertTrue(has(run("select 2300000700", "op viewsingle"), "opens tsirm_hireapprovalsg (MainNewTabPage, VIEW) {SHOW_WORK_FLOW_RECORD=true}"));
        List<String> draft = run("close", "close", "list tsirm_hireapprovalsgcard appFileId=2300000102", "select 2300000701", "op viewsingle");
        assertTrue(has(draft, "opens tsirm_hireapprovalsg (MainNewTabPage, VIEW) {SHOW_WORK_FLOW_RECORD=false}"));
        assertTrue(has(draft, BILL + "hides recordflex"));
    }
}
