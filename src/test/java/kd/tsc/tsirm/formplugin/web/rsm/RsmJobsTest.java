/*
 * Drives a scripted host session through the unallocated resume pool, the assign-position dialog,
 * delivery records, the employee CV, the resume entry form and the add-resume upload. Checks run
 * against the printed output lines and the store writes. Each test builds a new HostSession on the
 * rsm example data as a chosen user through start. Later commands go through run on that same
 * session, so run only works after start. Checks look for a fragment in the output with has, or
 * take a list's row ids in display order with rows.
 */
package kd.tsc.tsirm.formplugin.web.rsm;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * RS6 and RS7 from the start, on the README's example data (examples/rsm): the pool of unallocated resumes and the delivery
 * records of an app file, driven by the runner's commands.
 */
class RsmJobsTest {

    /**
     * Tag prefixes for output lines from each form. The pool and the dialog both print tips, so
     * these prefixes pin which form showed a message.
     */
    private static final String POOL = "[tsirm_rsm_unallocated] ";
    private static final String ASSIGN = "[tsirm_assignposition] ";
    /**
     * User ids from the example data. In the tests below, the first lacks the pool's
     * assign-position right and the second has it.
     */
    private static final long WANG_FANG = 2800000001L;
    private static final long CHEN_JIE = 2800000002L;

    /**
     * Reassigned by every start, so a test never continues another test's session.
     */
    private HostSession session;

    private List<String> start(long user, String... commands) throws IOException {
        session = new HostSession("examples/rsm/data.json", user);
        return session.run(commands);
    }

    /**
     * Continues the session made by start; before start, session is still null and the call throws
     * a NullPointerException.
     */
    private List<String> run(String... commands) {
        return session.run(commands);
    }

    @Test
    void rs6_poolAssignsAResumeToARecruitingPosition() throws IOException {
        // The expected order 503, 502, 504 is the list's own display order, not id order.
        List<String> lines = start(CHEN_JIE, "list tsirm_rsm_unallocated");
        assertEquals(List.of("2800000503", "2800000502", "2800000504"), rows(lines, "tsirm_rsm_unallocated"));
        assertTrue(has(lines, "2800000503: number=RSM0503 | fullname=孙浩") && has(lines, "workingyears=8个月 | recruposi=Java Developer | blackliststatus=1"));
        assertTrue(has(lines, "2800000502: number=RSM0502 | fullname=周宇 | phone=13800000002 | email=zhouyu@example.com | workingyears=2年6个月"));
        // Selecting a row and then the assign item passes the selected ids to the modal dialog as
        // rsmIDList.
        lines = run("select 2800000502", "item distyiposition");
        assertTrue(has(lines, POOL + "opens tsirm_assignposition (Modal, ADDNEW) {rsmIDList=[2800000502]}"));
        run("click position");
        // Picking 2800000201 in the lookup fills the dialog's position. Saving inserts an app file
        // that links resume 502, that position and standard resume 2800000302. The pool then drops
        // 502 and keeps 503 and 504.
        lines = run("pick 2800000201", "click btnsave");
        assertTrue(has(lines, ASSIGN + "set position = Java Developer"));
        assertTrue(has(lines, "store: insert tsirm_appfilemdl") && has(lines, "{appres=2800000502, position=2800000201, stdrsm=2800000302"));
        assertTrue(has(lines, POOL + "success: 分配职位成功。"));
        assertEquals(List.of("2800000503", "2800000504"), rows(lines, "tsirm_rsm_unallocated"));
    }

    @Test
    void rs6_assigningNeedsThePermissionAndARecruitingPosition() throws IOException {
        // Without the right, the menu item is refused before any dialog opens.
        List<String> lines = start(WANG_FANG, "list tsirm_rsm_unallocated", "select 2800000502", "item distyiposition");
        assertTrue(has(lines, POOL + "error: 您没有“待分配简历”的“分配职位”操作的功能权限。"));
        assertFalse(has(lines, "opens tsirm_assignposition"));
        // Switching user keeps the same session and selection, so the same item now opens the
        // dialog, and saving with no position gives the dialog's own tip.
        lines = run("user " + CHEN_JIE, "item distyiposition", "click btnsave");
        assertTrue(has(lines, ASSIGN + "tip: 请选择职位。"));
        // Setting 2800000202 directly skips the lookup. The pool rejects it as no longer valid and
        // nothing is inserted.
        lines = run("set positionid 2800000202", "click btnsave");
        assertTrue(has(lines, POOL + "tip: 所选职位已失效，请重新选择。"));
        assertFalse(has(lines, "store: insert"));
    }

    @Test
    void rs6_aCandidateAlreadyOnThePositionFailsByName() throws IOException {
        // Resume 504 already applied to 2800000201, so the result reports zero successes and one
        // failure named by the resume number, and no app file is inserted.
        start(CHEN_JIE, "list tsirm_rsm_unallocated", "select 2800000504", "item distyiposition", "click position");
        List<String> lines = run("pick 2800000201", "click btnsave");
        assertTrue(has(lines, "{messages=[\"RSM0504:候选人已应聘该职位。\"], success=true, title=分配职位,成功: 0份，失败: 1份}"));
        assertFalse(has(lines, "store: insert tsirm_appfilemdl"));
    }

    @Test
    void rs6_blacklistAndDetailOfAResume() throws IOException {
        // The blacklist status cell of 503 opens the blacklist detail for its standard resume
        // 2800000303, filled with the stored reason and last modifier.
        List<String> lines = start(WANG_FANG, "list tsirm_rsm_unallocated", "link blackliststatus 2800000503");
        assertTrue(has(lines, "opens tsirm_blacklistdetail (Modal, ADDNEW) {stdrsm.id=2800000303}"));
        assertTrue(has(lines, "[tsirm_blacklistdetail] set reason = 面试爽约两次") && has(lines, "[tsirm_blacklistdetail] set lastmod = Chen Jie"));
        // After the modal closes, the bill view of 503 opens read-only with the header template
        // embedded.
        lines = run("close", "bill tsirm_rsm_unallocated 2800000503");
        assertTrue(has(lines, POOL + "caption 渠道简历查看") && has(lines, POOL + "status VIEW"));
        assertTrue(has(lines, POOL + "opens tsirm_head_template (InContainer") && has(lines, "[tsirm_head_template] set fullname = 孙浩"));
        // The header image opens the standard resume detail in a new tab, and the blacklist icon
        // reaches the same detail as the list link.
        assertTrue(has(run("click imgstdrsm"), POOL + "opens tsirm_stdrsm_detail (MainNewTabPage, VIEW) {id=2800000303}"));
        assertTrue(has(run("close", "click blacklisticon"), POOL + "opens tsirm_blacklistdetail (Modal, ADDNEW) {stdrsm.id=2800000303}"));
    }

    @Test
    void rs7_deliveryRecordsAndTheirDetail() throws IOException {
        // Parameters follow the form id inline as key=value pairs; two delivery rows are expected
        // and entryentity[2] must be absent.
        List<String> lines = start(WANG_FANG,
                "open tsirm_rsmdeliverylist id=2800000601 number=AF0601 fullname=李明 recruposi=2800000201 repeatdelnum=2");
        String list = "[tsirm_rsmdeliverylist] ";
        assertTrue(has(lines, list + "entry entryentity[0] [2800000402, 2026-11-10 09:30:00, 候选人, 招聘网站, 主动投递, 渠道获取, 官网, 否]"));
        assertTrue(has(lines, list + "entry entryentity[1] [2800000401, 2026-11-02 10:00:00, Chen Jie, 招聘网站, HR录入, 渠道获取, 内推, 是]"));
        assertFalse(has(lines, "entryentity[2]"));
        assertTrue(has(run("detail recruposi"), list + "opens tsirm_position_view (MainNewTabPage, VIEW)"));
        // Linking applytime on row 0 opens the details of that row's record 2800000402, which
        // embeds the channel resume layout in view mode.
        lines = run("close", "link applytime 0");
        assertTrue(has(lines, list + "opens tsirm_rdeliverydetails (MainNewTabPage, ADDNEW) {id=2800000402}"));
        assertTrue(has(lines, "[tsirm_rdeliverydetails] set recruchnlnm = 2800000731"));
        assertTrue(has(lines, "[tsirm_rdeliverydetails] opens tsirm_srrsm_layout (InContainer, VIEW)"));
    }

    @Test
    void rs3_anEducationIsCheckedThenAddedAndTheListReloads() throws IOException {
        // The CV's one existing education row has only a major set.
        List<String> lines = start(WANG_FANG, "bill tsirm_empcv 2800000501");
        assertTrue(has(lines, "[tsirm_empcveduexp]   2800000801: schoolname=null | education=null | major=计算机科学"));
        assertTrue(has(run("click btn_addeduexp"), "[tsirm_empcv] opens tsirm_srrsmeduexp (Modal, ADDNEW) {dataSource=null, rsm_id=2800000501}"));
        // An end before the start is refused by a tip before any store write. The form stays open,
        // so changing only the end date and saving again succeeds.
        lines = run("set major 软件工程", "set startdate 2016-09-01", "set endingdate 2016-06-30", "op save");
        assertTrue(has(lines, "[tsirm_srrsmeduexp] tip: 开始日期不能晚于结束日期。"));
        assertFalse(has(lines, "store: insert"));
        lines = run("set endingdate 2019-06-30", "op save");
        assertTrue(has(lines, "store: insert tsirm_srrsmeduexp") && has(lines, "{major=软件工程, startdate=2016-09-01 00:00:00, endingdate=2019-06-30 00:00:00"));
        // After the insert the education list reloads with two rows. The dates set above span two
        // years, nine months and some days, shown as 2年9个月, so the partial month is dropped.
        assertEquals(2, rows(lines, "tsirm_srrsmeduexp").size());
        assertTrue(has(lines, "major=软件工程 | startdate=2016-09-01 00:00:00 | endingdate=2019-06-30 00:00:00 | showlengthofstudy=2年9个月"));
    }

    @Test
    void rs3_workExperiencesARelationAndAProjectAreListedAndAnEndBeforeTheStartIsRefused() throws IOException {
        // With completemodeck set, the CV lists work experiences, a relation and a project; an
        // open-ended job prints endingdate=null.
        List<String> lines = start(WANG_FANG, "bill tsirm_empcv 2800000501", "set completemodeck true");
        assertTrue(has(lines, "2800000751: companyname=星河软件 | positionname=Java 开发 | startdate=2016-07-01 00:00:00 | endingdate=2019-12-31"));
        assertTrue(has(lines, "2800000752: companyname=云帆科技 | positionname=高级开发 | startdate=2020-01-01 00:00:00 | endingdate=null"));
        assertTrue(has(lines, "2800000753: fullname=陈刚 | relation=前同事") && has(lines, "2800000754: projectname=订单中心 | startdate=2020-03-01"));
        // Adding a work experience applies the same start-before-end check as education.
        lines = run("click btn_addworkexp", "set companyname 海图数据", "set startdate 2022-05-01", "set endingdate 2022-01-31", "op save");
        assertTrue(has(lines, "[tsirm_srrsmworkexp] tip: 开始日期不能晚于结束日期。"));
        assertFalse(has(lines, "store: insert"));
    }

    @Test
    void rs2_aResumeByFormIsCheckedThenSavedWithItsAppFile() throws IOException {
        // The form opens with positionId, so a submitted resume also gets an app file on that
        // position.
        start(WANG_FANG, "open tsirm_srrsm positionId=2800000201");
        // A name with neither phone nor email is cancelled at submit.
        List<String> lines = run("set sfullname 吴敏", "op submit");
        assertTrue(has(lines, "[tsirm_srrsm] tip: 手机号码和邮箱至少填写一项。") && has(lines, "operation submit cancelled"));
        // The s-prefixed fields are copied into their plain fields and the birthday fills age; the
        // age value itself is not asserted.
        lines = run("set sphone 13800000009", "set sbirthday 1995-05-01");
        assertTrue(has(lines, "[tsirm_srrsm] set phone = 13800000009") && has(lines, "[tsirm_srrsm] set age = "));
        // Submit inserts the resume and then its app file, opens the app file view and closes the
        // entry form.
        lines = run("op submit");
        assertTrue(has(lines, "store: insert tsirm_srrsm") && has(lines, "fullname=吴敏, phone=13800000009"));
        assertTrue(has(lines, "store: insert tsirm_appfilemdl") && has(lines, "success: 新增候选人成功。"));
        assertTrue(has(lines, "opens tsirm_appfile_view (MainNewTabPage, VIEW)") && has(lines, "[tsirm_srrsm] closed"));
    }

    @Test
    void rs2_aRepeatOnThePositionCoversTheOldResume() throws IOException {
        start(WANG_FANG, "open tsirm_srrsm positionId=2800000201");
        // Name and phone match an existing application on this position, so submit opens the
        // repeat prompt for app file 2800000601 instead of inserting.
        List<String> lines = run("set sfullname 李明", "set sphone 13800000001", "set semail liming@new.example.com", "op submit");
        assertTrue(has(lines, "[tsirm_srrsm] opens tsirm_repeatedapplyprompt (Modal, ADDNEW) {repeatAppFileId=2800000601}"));
        assertFalse(has(lines, "store: insert"));
        // Choosing update and confirming overwrites resume 2800000501 with the new email instead
        // of adding a second resume.
        lines = run("click btnupdate", "answer Yes");
        assertTrue(has(lines, "store: update tsirm_srrsm 2800000501 {email=liming@new.example.com"));
        assertTrue(has(lines, "success: 更新成功。") && has(lines, "[tsirm_srrsm] closed"));
    }

    @Test
    void rs2_discardingTheChangesClosesTheForm() throws IOException {
        // An unsaved name edit makes close ask first, and answering Yes closes without a store
        // write.
        start(WANG_FANG, "open tsirm_srrsm", "set sfullname 周周");
        List<String> lines = run("close");
        assertTrue(has(lines, "[tsirm_srrsm] confirm (YesNo): 简历有未保存的修改，是否放弃修改？"));
        assertTrue(has(run("answer Yes"), "[tsirm_srrsm] closed"));
    }

    @Test
    void rs1_theSampleResumeShipsWithTheCode() throws IOException {
        // Clicking the button loads the bundled resume.json, which parses into a success row with
        // a preview link.
        List<String> lines = start(WANG_FANG, "open tsirm_addresume", "click buttonap");
        assertTrue(has(lines, "resume.json, 赵倩, 13800000011, zhaoqian@example.com, 解析成功, 预览简历]"));
    }

    @Test
    void rs1_anEmptyJsonFileIsUnreadableLikeAPdf(@TempDir Path dir) throws IOException {
        // A zero-length .json is written into a JUnit temporary directory and uploaded. It yields
        // empty fields and the same unsupported result as a pdf.
        Path empty = Files.writeString(dir.resolve("d.json"), "");
        start(WANG_FANG, "open tsirm_addresume");
        assertTrue(has(run("upload uploadresume " + empty), "d.json, , , , 简历格式不支持或文件不存在, 重新解析]"));
    }

    @Test
    void rs1_filesAreReadPreviewedAndAddedThenARepeatIsUpdated() throws IOException {
        String add = "[tsirm_addresume] ";
        start(WANG_FANG, "open tsirm_addresume", "click position", "pick 2800000201");
        // Submit with a position but no upload is refused first.
        assertTrue(has(run("op submit"), add + "tip: 请上传简历。"));
        // Three files upload in one command; both .txt files parse, and the .pdf does not, so its
        // result cell is coloured #FD6C6A.
        List<String> lines = run("upload uploadresume examples/rsm/a.txt examples/rsm/b.txt examples/rsm/c.pdf");
        assertTrue(has(lines, "a.txt, 王磊, 13800000007, wanglei@example.com, 解析成功, 预览简历]"));
        assertTrue(has(lines, "b.txt, 李明, 13800000001, liming@example.com, 解析成功, 预览简历]"));
        assertTrue(has(lines, "c.pdf, , , , 简历格式不支持或文件不存在, 重新解析]") && has(lines, "resumelistlentryentity[2].result colour #FD6C6A"));
        // Previewing row 0 embeds an editable resume form filled from the parsed file, plus the
        // original file.
        lines = run("link viewresume 0");
        assertTrue(has(lines, add + "opens tsirm_previewresume (MainNewTabPage") && has(lines, "[tsirm_previewresume] opens tstpm_srrsm (InContainer, EDIT)"));
        assertTrue(has(lines, "[tstpm_srrsm] set fullname = 王磊") && has(lines, "[tsirm_previewresume] opens tsirm_originalresume (InContainer"));
        // Out of 3 files only one candidate is added, so exactly one app file insert appears. The
        // pdf fails, and b.txt matches an existing candidate, so its result row carries code 500
        // and app file 2800000601.
        lines = run("close", "op submit");
        assertTrue(has(lines, "store: insert tsirm_srrsm") && has(lines, "store: insert tsirm_appfilemdl"));
        assertEquals(1, lines.stream().filter(line -> line.startsWith("store: insert tsirm_appfilemdl")).count());
        assertTrue(has(lines, "[tsirm_addcandidateresult] set resultlog = 共3份简历，成功1份，失败2份。"));
        assertTrue(has(lines, "[tsirm_addcandidateresult] entry resumelistlentryentity[1] [500, 2800000601, TR"));
        // Confirming the update link on that row updates resume 2800000501 and opens the app file
        // view.
        lines = run("link updatersm 1", "answer Yes");
        assertTrue(has(lines, "store: update tsirm_srrsm 2800000501 {resumestoadd="));
        assertTrue(has(lines, add + "success: 更新成功。") && has(lines, add + "opens tsirm_appfile_view (MainNewTabPage, VIEW)"));
    }
}
