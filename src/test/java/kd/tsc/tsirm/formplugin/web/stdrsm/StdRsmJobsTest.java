/*
 * Walks the candidate detail page and its embedded forms on the first stdrsm data set. This covers
 * the header, detail blocks, version history, application and delivery records, talent-pool
 * storage and recommending. open starts as user 2450001001 on one candidate and appends the output
 * of later commands, so checks see both. stored reads saved fields from the host's store. One test
 * calls TalentListFunService.saveAppFile directly on the same host and checks only the output
 * lines it adds.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * SR1–SR5 from the start, on the README's example data: the candidate page with its header, detail, history and tabs, driven
 * by the runner's commands.
 */
class StdRsmJobsTest {

    private static final String PAGE = "[tsirm_candidate_detail] ";
    /**
     * Despite the name, the code uses this as the candidate id that the page opens, and as the id
     * in the store updates below.
     */
    private static final long WANG_FANG = 2450000101L;

    private HostSession session;

    private List<String> start(long user, String... commands) throws IOException {
        session = new HostSession("examples/stdrsm/data.json", user);
        return session.run(commands);
    }

    private List<String> open(String... commands) throws IOException {
        List<String> lines = start(2450001001L, "open tsirm_candidate_detail id=" + WANG_FANG);
        // Copied into an ArrayList so later output can be appended whatever list type start
        // returned.
        lines = new java.util.ArrayList<>(lines);
        lines.addAll(run(commands));
        return lines;
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    private String stored(String entity, long id, String field) {
        return session.host.store().find(entity, id).getString(field);
    }

    @Test
    void sr1_pageShowsItsPartsAndStoresTheCandidateInTwoPools() throws IOException {
        List<String> lines = open();
        assertTrue(has(lines, PAGE + "caption 标准简历-Wang Fan..."));
        // Each part is an embedded form; the assertion message names a missing one.
        for (String part : List.of("tsirm_head_template", "tsirm_stdrsm_detail", "tsirm_stdrsmhis_record", "tsirm_reserverelist",
                "tsirm_applyrecord_list", "tsirm_delivery_record")) {
            assertTrue(has(lines, PAGE + "opens " + part + " (InContainer"), part);
        }
        assertTrue(has(run("op storetotalentpool"), PAGE + "opens tsirm_talenttreelistf7 (Modal"));
        // Picking two pools writes one reserve record per pool.
        List<String> stored = run("pick 2450000501,2450000502");
        assertEquals(2, stored.stream().filter(line -> line.startsWith("store: insert tsirm_reservere")).count());
        assertTrue(has(stored, PAGE + "success: 储备成功。"));
        assertTrue(has(stored, "opnumber=storetotalentpool"));
        // Pool 2450000599 is refused as deleted when picked alone. Mixed with a valid pool, the
        // valid one is stored and a result box counts 2 tried, 1 stored and 1 failed.
        assertTrue(has(run("op storetotalentpool", "pick 2450000599"), PAGE + "error: 所选人才库已被删除，请联系管理员。"));
        List<String> box = run("op storetotalentpool", "pick 2450000503,2450000599");
        assertTrue(has(box, "store: insert tsirm_reservere"));
        assertTrue(has(box, "opens bos_operationresult (Modal, ADDNEW) {messages=[\"1个所选人才库已被删除。\"], success=false, "
                + "title=共储备2条，成功1条，失败1条。}"));
    }

    @Test
    void sr1_recommendNeedsTheButtonRightThenStopsAtTheLicenceAndTheFileIsMadeBehindIt() throws IOException {
        // The opening user passes the button right but the licence limit refuses, so the position
        // picker never opens; user 2450001003 fails on the right itself.
        List<String> refused = open("op recommendtoposition");
        assertTrue(has(refused, PAGE + "error: 许可占用数量已超过购买数量上限"));
        assertFalse(has(refused, "opens tsirm_positionlistf7"));
        assertTrue(has(run("close", "user 2450001003", "open tsirm_candidate_detail id=" + WANG_FANG, "op recommendtoposition"),
                PAGE + "error: 您没有\"推荐到职位\"的权限。"));

        // Remembers the output size so only lines printed by the direct service call are checked.
        int before = session.host.out().lines().size();
        // Outside any form, the first call creates the app file on position 2450000300. A second
        // call for the same candidate and position fails, with a title naming the running process.
        TalentPoolFallMessage made = TalentListFunService.saveAppFile(List.of(WANG_FANG), List.of(2450000300L));
        assertTrue(made.getFlag());
        assertTrue(has(session.host.out().lines().subList(before, session.host.out().lines().size()),
                "store: insert tsirm_appfilemdl"));
        TalentPoolFallMessage again = TalentListFunService.saveAppFile(List.of(WANG_FANG), List.of(2450000300L));
        assertFalse(again.getFlag());
        assertEquals("Wang Fang已在职位“Java Developer”的招聘流程中。", again.getTitleMsg());
    }

    @Test
    void sr1_blacklistedCandidateHidesActionsAndAMessageLinkToADeletedResumeIsRefused() throws IOException {
        // For blacklisted candidate 2450000102, the caption changes and a tab and two actions are
        // hidden.
        List<String> black = start(2450001001L, "open tsirm_candidate_detail id=2450000102");
        assertTrue(has(black, PAGE + "caption 黑名单-Chen Jie"));
        assertTrue(has(black, PAGE + "hides tabap3, savetalent, selectposition"));
        // A message-type open of 2450000104 is cancelled, and user 2450001002 may not view the
        // candidate at all.
        assertTrue(has(run("close", "open tsirm_candidate_detail id=2450000104 pageOpenType=msg"), "open cancelled: 任务不存在。"));
        assertTrue(has(run("user 2450001002", "open tsirm_candidate_detail id=" + WANG_FANG), "open cancelled: 您没有该候选人的查看权限。"));
        assertTrue(has(run("user 2450001001", "open tsirm_candidate_detail id=" + WANG_FANG, "click btn_commrec"),
                "opens tsrbs_commrec_form (InContainer"));
    }

    @Test
    void sr2_headerEditRefusesAWrongPhoneSavesARightOneAndSkipsAnUnchangedSave() throws IOException {
        // A malformed phone gives both a field tip and a general tip, and the save is cancelled.
        List<String> wrong = open("view tsirm_head_template", "click btn_edit", "set phone 12ab", "op save");
        assertTrue(has(wrong, "[tsirm_stdrsmheadedit] field tip phone: 手机号格式不正确"));
        assertTrue(has(wrong, "[tsirm_stdrsmheadedit] tip: 请按要求填写“手机号码”。"));
        assertTrue(has(wrong, "operation save cancelled"));
        // Only the changed phone is written, and the header form shows the new value.
        List<String> saved = run("set phone 13900003333", "op save");
        assertTrue(has(saved, "store: update tsirm_stdrsm 2450000101 {phone=13900003333}"));
        assertTrue(has(saved, "[tsirm_head_template] set phone = 13900003333"));
        // A save with no change still reports success but prints no store line.
        List<String> unchanged = run("close", "view tsirm_head_template", "click btn_edit", "op save");
        assertTrue(has(unchanged, "[tsirm_head_template] success: 保存成功"));
        assertFalse(has(unchanged, "store:"));
    }

    @Test
    void sr3_blocksSaveOnlyChangesAndCheckTheResidence() throws IOException {
        // The contact block writes only the changed email.
        List<String> saved = open("view tsirm_stdrsm_detail", "item contactinfoedit", "set email fang.wang@example.com",
                "item contactinfosave");
        assertTrue(has(saved, "store: update tsirm_stdrsm 2450000101 {email=fang.wang@example.com}"));
        List<String> unchanged = run("item contactinfoedit", "item contactinfosave");
        assertTrue(has(unchanged, "[tsirm_stdrsm_detail] success: 保存成功"));
        assertFalse(has(unchanged, "store:"));
        // A residence must be chosen down to city level, so 2450000702 is refused. Cancelling
        // restores 2450000701 on the form, and the store was never changed.
        List<String> province = run("item personalinfoedit", "set currentresidence 2450000702", "item personalinfosave");
        assertTrue(has(province, "tip: “现居住地“请至少选择至市级。"));
        List<String> cancelled = run("item personalinfocancel", "answer Yes");
        assertTrue(has(cancelled, "[tsirm_stdrsm_detail] set currentresidence = 2450000701"));
        assertEquals("2450000701", stored("tsirm_stdrsm", WANG_FANG, "currentresidence"));
    }

    @Test
    void sr3_educationEndingBeforeItStartsIsRefusedThenSavedShownAndDeleted() throws IOException {
        // An end date before the start is refused with a tip naming the end field, and nothing is
        // written.
        List<String> refused = open("view tsirm_stdrsm_detail", "click addedulbl", "set startdate 2016-09-01",
                "set endingdate 2016-06-30", "op save");
        assertTrue(has(refused, "[tsirm_stdeduexp] tip: 请按要求填写“结束时间”。"));
        assertFalse(has(refused, "store:"));
        // A valid end date inserts the education, which appears as eduexpentry[1] after the detail
        // form refreshes.
        List<String> saved = run("set endingdate 2019-06-30", "op save");
        assertTrue(has(saved, "store: insert tsirm_stdeduexp"));
        assertTrue(has(saved, "[tsirm_stdrsm_detail] entry eduexpentry[1]"));
        assertTrue(has(saved, "[tsirm_stdrsm_detail] operation refresh done"));
        // Row 1 selects the new entry, which is deleted after confirmation.
        List<String> deleted = run("row eduexpentry 1", "click deledulbl", "answer Yes");
        assertTrue(has(deleted, "store: delete tsirm_stdeduexp"));
        assertTrue(has(run("click editworklbl", "op save"), "[tsirm_stdworkexp] success: 保存成功"));
    }

    @Test
    void sr3_basicInformationShowsADashForNoPhoneAndNamesTheGender() throws IOException {
        // Candidate 2450000102 has no phone, shown as a dash. The gender label text is checked on
        // both current and history person info.
        List<String> lines = start(2450001001L, "bill tsirm_stdrsmpersoninfo 2450000102");
        assertTrue(has(lines, "[tsirm_stdrsmpersoninfo] set phone = -"));
        assertTrue(has(lines, "[tsirm_stdrsmpersoninfo] genderlabelap text 男"));
        assertTrue(has(run("close", "bill tsirm_stdrsmhispersoninfo 2450000111"), "[tsirm_stdrsmhispersoninfo] genderlabelap text 女"));
    }

    @Test
    void sr4_aVersionIsShownReadOnlyAndAnOlderOneBecomesTheNewestVersion() throws IOException {
        // Version 1 opens read-only, with its older phone and the edit items hidden.
        List<String> version = open("view tsirm_stdrsmhis_record", "link version 1");
        assertTrue(has(version, "[tsirm_stdrsm_detail] caption 查看Wang Fang简历V1"));
        assertTrue(has(version, "[tsirm_stdrsm_detail] set phone = 13800000000"));
        assertTrue(has(version, "[tsirm_stdrsm_detail] hides personalinfoedit, contactinfoedit, jobintentionedit"));
        // The operate link offers to make V1 the newest version. OK copies its data onto the
        // resume and records version V3 for that candidate.
        List<String> compare = run("close", "view tsirm_stdrsmhis_record", "link operate 1");
        assertTrue(has(compare, "[tsirm_version_compare] tipslabel text 引用 V1 版本生成最新版本，此版本会作为标准简历的显示版本"));
        assertTrue(has(compare, "[tsirm_compare_version] set sus_phone = 13800000000"));
        assertTrue(has(compare, "[tsirm_compare_version] set job_entry[0].jobtimeslot = 2021-01-04 至今"));
        List<String> made = run("click btnok");
        assertTrue(has(made, "store: update tsirm_stdrsm 2450000101 {phone=13800000000"));
        assertTrue(has(made, "boid=2450000101, version=V3"));
        assertTrue(has(made, "[tsirm_stdrsmhis_record] success: V3 版本生成成功"));
        // After switching to a user without the view right, a version link is refused on the page.
        assertTrue(has(run("view tsirm_stdrsmhis_record", "user 2450001002", "link version 0"),
                PAGE + "error: 您没有该候选人的查看权限。"));
    }

    @Test
    void sr5_mergedRecordsAndTheirLinksFollowThePositionRight() throws IOException {
        // With ismerge set, the list also shows records of merged candidate 2450000103.
        List<String> merged = open("view tsirm_applyrecord_list", "set ismerge true");
        assertTrue(has(merged, "[tsirm_applyrecord_list] entry entryentity[2] [2450000402, 2450000103"));
        // Row 0's position is outside the user's position right, and row 1's is inside.
        assertTrue(has(run("link applyposition 0"), PAGE + "error: 您暂无该职位的查看权限，可联系职位负责人"));
        assertTrue(has(run("link applyposition 1"), "opens tsirm_position_view (MainNewTabPage, VIEW)"));
        assertTrue(has(run("close", "view tsirm_applyrecord_list", "link checkappfile 1"), "opens tsirm_appfile_viewm (MainNewTabPage, EDIT)"));
        // Delivery records follow the same merge switch, and row 1 opens its delivery details.
        List<String> deliveries = run("close", "view tsirm_delivery_record", "set ismerge true", "link viewresume 1");
        assertTrue(has(deliveries, "[tsirm_delivery_record] entry entryentity[1] [2450000802"));
        assertTrue(has(deliveries, "opens tsirm_rdeliverydetails (MainNewTabPage, ADDNEW) {id=2450000802}"));
    }
}
