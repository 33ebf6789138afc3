/*
 * Drives pool management, pool sharing, follow-up records and the quick resume through a
 * HostSession on examples/talentpool/data2.json, with the signed-in user chosen per test. Each
 * test starts a fresh session with start or startOn, then continues with run on the same session,
 * so saves and deletes carry over between command batches. Two tests start from an edited copy of
 * the data written to a temp file: one gives ANN an all-orgs permission instead of an org list,
 * the other dates the follow-up records relative to the current time.
 */
package kd.tsc.tsirm.formplugin.web.talentpool;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * TP6–TP9 from the start, on examples/talentpool/data2.json: the pool management page with its public and private lists, the
 * pool edit forms, sharing a private pool, a candidate's follow-up records and the employee's quick resume.
 */
class TalentPoolMgtJobsTest {

    /**
     * Prefix of transcript lines from the tree list view, as written in brackets.
     */
    private static final String LIST = "[tsirm_talentpool_treelist] ";
    /**
     * User ids given to start; in tp6, ANN may delete public pools and BEN is refused.
     */
    private static final String ANN = "2400000101";
    private static final String BEN = "2400000102";

    private HostSession session;

    private List<String> start(String user, String... commands) throws IOException {
        return startOn("examples/talentpool/data2.json", user, commands);
    }

    /**
     * The user id text is parsed with Long.valueOf, so a non-numeric id fails before any command
     * runs.
     */
    private List<String> startOn(String data, String user, String... commands) throws IOException {
        session = new HostSession(data, Long.valueOf(user));
        return session.run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    @Test
    void tp6_publicListShowsANodeWithItsSubPoolsAndDeletesAPoolWithSubPoolsAfterTheConfirmation() throws IOException {
        List<String> page = start(ANN, "open tsirm_talentpoolmgt");
        assertTrue(has(page, "[tsirm_talentpoolmgt] opens tsirm_talentpool_treelist (InContainer, ADDNEW) {formId=tsirm_talentpoolmgt_onjob}"));
        assertTrue(has(page, "[tsirm_talentpoolmgt] hides private"));
        assertTrue(has(page, LIST + "treeview removes 1030, 1040"));
        // Only the first two ids are checked: node 2400000121 lists itself, then 2400000122.
        assertEquals(List.of("2400000121", "2400000122"), rows(run("view tsirm_talentpool_treelist", "node 2400000121"),
                "tsirm_talentpool_treelist").subList(0, 2));

        assertTrue(has(run("item tbldele"), LIST + "tip: 请选择要执行的数据。"));
        // A pool with sub-pools asks for a confirmation first; the Yes answer deletes the pool and
        // its sub-pool 2400000122.
        assertTrue(has(run("select 2400000121", "item tbldele"), "人才库Java等1个人才库包含下级人才库"));
        List<String> deleted = run("answer Yes");
        assertTrue(has(deleted, "store: delete tsirm_talentpool 2400000121"));
        assertTrue(has(deleted, "store: delete tsirm_talentpool 2400000122"));
        assertTrue(has(deleted, LIST + "success: 删除成功。"));
    }

    @Test
    void tp6_aNewPoolStartsUnderTheNodeAndIsSavedAndDeletingNeedsTheDeleteItem() throws IOException {
        // The new form takes the chosen node 2400000124 as parent and presets nodetype B and org
        // 2400000111 before any input.
        start(ANN, "open tsirm_talentpoolmgt", "view tsirm_talentpool_treelist", "node 2400000124");
        List<String> opened = run("op new");
        assertTrue(has(opened, "[tsirm_talentpoolmgt_onjob] caption 在职人才库"));
        assertTrue(has(opened, "[tsirm_talentpoolmgt_onjob] set nodetype = B"));
        assertTrue(has(opened, "[tsirm_talentpoolmgt_onjob] set org = 2400000111"));
        // Saving without a name stops with the required-name error; after a name is set, level 2
        // and a longnumber ending in the new number TPM000007 are stored.
        assertTrue(has(run("click btnsave"), "[tsirm_talentpoolmgt_onjob] error: 请填写“名称”。"));
        List<String> saved = run("set name 自动化测试", "click btnsave");
        assertTrue(has(saved, "{parent=2400000124, pooltype=A, nodetype=B, org=2400000111, "
                + "number=TPM000007, name=自动化测试, level=2, longnumber=PUB.TEST.TPM000007}"));
        assertTrue(has(saved, "number=TPM000007 | name=自动化测试 | org=2400000111 | parent=2400000124 | level=2"));

        // BEN gets the delete-permission error even with nothing selected, so the right is checked
        // before the selection.
        start(BEN, "open tsirm_talentpoolmgt", "view tsirm_talentpool_treelist");
        assertTrue(has(run("item tbldele"), LIST + "error: 无“公共人才库”的“删除”操作权限，请联系管理员。"));
    }

    @Test
    void tp6_aNewPoolAfterADeleteGetsANumberNoOtherPoolHolds() throws IOException {
        start(ANN, "open tsirm_talentpoolmgt", "view tsirm_talentpool_treelist", "node 2400000124", "op new", "set name 甲", "click btnsave");
        run("view tsirm_talentpool_treelist", "select 2400000121", "item tbldele", "answer Yes");
        // While 甲 holds TPM000007, deleting pool 2400000121 and its sub-pool lets 乙 take
        // TPM000006, and 丙 then skips to TPM000008.
        assertTrue(has(run("node 2400000124", "op new", "set name 乙", "click btnsave"), "number=TPM000006, name=乙"));
        List<String> third = run("view tsirm_talentpool_treelist", "op new", "set name 丙", "click btnsave");
        assertTrue(has(third, "number=TPM000008, name=丙"), "TPM000007 is the number of 甲");
    }

    @Test
    void tp6_aUserWithAllOrgsGetsThePublicListAndSavesANewPool() throws IOException {
        // Each of ANN's permission rows loses its org list and gets allorgs true, then the edited
        // data is written to a temp file that startOn reads.
        JSONObject data = JSON.parseObject(Files.readString(Paths.get("examples/talentpool/data2.json")));
        for (Object permission : data.getJSONArray("permissions")) {
            if (ANN.equals(((JSONObject) permission).getString("user"))) {
                ((JSONObject) permission).remove("orgs");
                ((JSONObject) permission).put("allorgs", true);
            }
        }
        Path file = Files.createTempFile("talentpool-allorgs", ".json");
        Files.writeString(file, data.toJSONString(), StandardCharsets.UTF_8);
        startOn(file.toString(), ANN, "open tsirm_talentpoolmgt", "view tsirm_talentpool_treelist", "node 2400000124", "op new");
        assertTrue(has(run("set name 自动化测试", "click btnsave"), "number=TPM000007 | name=自动化测试"));
    }

    @Test
    void tp7_aPrivatePoolIsSharedWithOneMoreUserAndTheListShowsBoth() throws IOException {
        start(BEN, "open tsirm_talentpoolmgt", "tab tabap private", "view tsirm_talentpool_treelist");
        // Pool 2400000131 starts with one sharer; adding user 2400000104 raises the count to two.
        assertTrue(has(run("select 2400000131", "op modify"), "[tsirm_sharer_area] labelap text 1名共享人"));
        assertTrue(has(run("view tsirm_sharer_area", "click btn_add", "pick 2400000104"), "[tsirm_sharer_area] labelap text 2名共享人"));
        // Saving from the tsirm_talentpoolmgt_dimi form writes a sharer row for both the existing
        // sharer 2400000103 and the new one.
        List<String> saved = run("view tsirm_talentpoolmgt_dimi", "click btnsave");
        assertTrue(has(saved, "{talentpool=2400000131, sharer=2400000103}"));
        assertTrue(has(saved, "{talentpool=2400000131, sharer=2400000104}"));
        assertTrue(has(run("view tsirm_talentpool_treelist", "show"), "sharer=Carol;Dan;"));
    }

    @Test
    void tp8_recordsAndCountsWithoutAndWithTheMergedResumeAndARecordAdded() throws IOException {
        // Records are 0, 48 and 120 hours old, plus the merged resume's at 12 hours, so the page
        // starts with onecount 1, threecount 2 and three entries.
        startOn(dataWithRecentRecords(), ANN);
        List<String> page = run("open tsirm_tracecollection id=2400000201");
        assertTrue(has(page, "[tsirm_tracestatistics] onecount text 1"));
        assertTrue(has(page, "[tsirm_tracestatistics] threecount text 2"));
        assertTrue(has(page, "[tsirm_tracerecordlist] entry entryentity[2]"));
        assertFalse(has(page, "[tsirm_tracerecordlist] entry entryentity[3]"));

        // Merging adds the 12-hour record: onecount goes 1 to 2, threecount 2 to 3, and a fourth
        // entry appears, flagged true.
        List<String> merged = run("view tsirm_tracerecordlist", "set switchbtn true");
        assertTrue(has(merged, "[tsirm_tracestatistics] onecount text 2"));
        assertTrue(has(merged, "[tsirm_tracestatistics] threecount text 3"));
        assertTrue(has(merged, "旧简历的沟通, true]"));
        assertTrue(has(merged, "[tsirm_tracerecordlist] entry entryentity[3]"));

        // The new record's tracktime is today; reopening gives onecount 2, counting it with the
        // record from now.
        assertTrue(has(run("open tsirm_tracerecord id=2400000201", "set content 再次沟通", "op save"),
                "store: insert tsirm_tracerecord 2400000902 {tracktime=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(has(run("open tsirm_tracecollection id=2400000201"), "[tsirm_tracestatistics] onecount text 2"));
    }

    /** The example data with the follow-up records dated now, 2 and 5 days ago, and the merged resume's 12 hours ago. */
    private static String dataWithRecentRecords() throws IOException {
        JSONObject data = JSON.parseObject(Files.readString(Paths.get("examples/talentpool/data2.json")));
        JSONArray records = data.getJSONObject("rows").getJSONArray("tsirm_tracerecord");
        // Indexed by record order, so the data must hold at most four follow-up records; the
        // fourth is the merged resume's.
        long[] hoursAgo = {0, 48, 120, 12};
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = 0; i < records.size(); i++) {
            // One extra minute keeps each formatted time, which drops seconds, no later than the
            // moment the page reads it.
            records.getJSONObject(i).put("tracktime", format.format(new Date(System.currentTimeMillis() - hoursAgo[i] * 3600_000L - 60_000L)));
        }
        Path file = Files.createTempFile("talentpool-data2", ".json");
        Files.writeString(file, data.toJSONString(), StandardCharsets.UTF_8);
        return file.toString();
    }

    @Test
    void tp9_quickResumeShowsTheCvAndDeliveriesDeliversAndPublishes() throws IOException {
        start(ANN, "open tsirm_smpleresume");
        // Without an employee number the CV lookup only reports the empty code; with 2400000151
        // the CV embeds in edit mode and lists Eve's delivery 2400000901.
        assertTrue(has(run("click getemployeecv"), "[tsirm_smpleresume] error: 员工编码为空"));
        List<String> cv = run("set employeenumber 2400000151", "click getemployeecv");
        assertTrue(has(cv, "[tsirm_smpleresume] opens tsirm_empcv (InContainer, EDIT)"));
        assertTrue(has(cv, "[tsirm_empdelivery]   2400000901: delivcv.fullname=Eve"));
        assertTrue(has(run("view tsirm_empdelivery", "link delivcv_fullname 2400000901"), "[tsirm_empdelivery] opens tsirm_empcv (NonModal, VIEW)"));

        // Closes the CV, returns to the quick resume and picks advert 2400000701; delivering
        // stores CV 2400000801 against position 2400000711 of that advert.
        run("close", "view tsirm_smpleresume", "f7 advert", "pick 2400000701");
        List<String> delivered = run("click deliveryposition");
        assertTrue(has(delivered, "{delivcv=2400000801, position=2400000711, advert=2400000701"));
        assertTrue(has(delivered, "[tsirm_smpleresume] success: 投递职位成功"));
        assertTrue(has(run("click openresume"), "[tsirm_smpleresume] success: 公开简历成功"));
        assertTrue(has(run("click closeresume"), "[tsirm_smpleresume] success: 取消公开简历成功"));
    }

    @Test
    void tp9_anUnboundEmployeeIsAskedToBindAndBindingMakesACv() throws IOException {
        start(ANN, "open tsirm_smpleresume", "set employeenumber 2400000152");
        // Employee 2400000152 has no bound account; binding fails until a user is set, then
        // inserts the binding row, and the document lookup still reports the employee as not
        // onboarded.
        assertTrue(has(run("click getemployeecv"), "[tsirm_smpleresume] error: 该员工尚未绑定账号，请先绑定员工账号"));
        assertTrue(has(run("click bingemployee"), "[tsirm_smpleresume] error: 员工编码为空"));
        assertTrue(has(run("set user [2400000152]", "click bingemployee"), "store: insert tsirm_empcvrel"));
        assertTrue(has(run("click getemployeedoc"), "[tsirm_smpleresume] error: 该员工未入职"));
        assertTrue(has(run("set employeenumber 2400000151", "click getemployeedoc"), "{fullname=Eve Li, phone=13800000002"));
    }
}
