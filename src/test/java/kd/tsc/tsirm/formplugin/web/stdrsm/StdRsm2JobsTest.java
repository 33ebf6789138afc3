/*
 * Exercises blacklisting, message sending and sharing, share links, suspected duplicates and the
 * recycle bin on a second data set, with every test starting as the same user. start builds the
 * session, and run continues it. stored reads a field straight from the host's store, so saved
 * state is checked as well as printed lines. The user command switches identity inside a session,
 * so rights can be tested without starting over.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * SR6–SR10 from their entry forms, on examples/stdrsm/data2.json: blacklist, send and share, the share link, suspected duplicates
 * and the recycle bin, driven by the runner's commands.
 */
class StdRsm2JobsTest {

    /**
     * User ids. Tests start as the first user. The second lacks the blacklist edit right and is
     * also a share recipient.
     */
    private static final long ZHOU_MIN = 2460001001L;
    private static final long QIAN_HAO = 2460001002L;

    private HostSession session;

    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/stdrsm/data2.json", ZHOU_MIN);
        return session.run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    /**
     * Uses find's result directly, so a missing record throws a NullPointerException instead of
     * returning null.
     */
    private String stored(String entity, long id, String field) {
        return session.host.store().find(entity, id).getString(field);
    }

    @Test
    void sr6_addToBlacklistAsksBeforeDroppingEditsThenWritesAndCloses() throws IOException {
        // The recycle list is opened only so the test can see it closed after the blacklist
        // operation succeeds.
        start("list tsirm_stdrsmrecycle");
        // Closing after typing a reason asks before dropping the edit; answering No keeps the form
        // open for the OK button.
        List<String> lines = run("open tsirm_blacklistoperate stdRsmId=2460000001 operatetype=\"1\"", "set operatereason 简历造假", "close");
        assertTrue(has(lines, "operatereason caption: 加入原因"));
        assertTrue(has(lines, "confirm (YesNo): 检测到您有更改内容（加入原因）"));
        lines = run("answer No", "click btnok");
        assertTrue(has(lines, "store: insert tsirm_blacklist"));
        // Besides the blacklist insert, the resume's own datastatus changes, read from the store
        // rather than the output.
        assertEquals("3", stored("tsirm_stdrsm", 2460000001L, "datastatus"));
        assertTrue(has(lines, "[main] success: 加入黑名单成功。"));
        assertTrue(has(lines, "[tsirm_blacklistoperate] closed"));
        assertTrue(has(lines, "[tsirm_stdrsmrecycle] closed"));
    }

    @Test
    void sr6_blacklistInfoIsEditedOnlyWithTheItem() throws IOException {
        List<String> lines = start("open tsirm_blacklistinfo id=2460000002");
        assertTrue(has(lines, "labelap2 text 手动加入"));
        assertTrue(has(lines, "labelap23 text Qian Hao"));
        // The second user is refused the edit button. The first user can edit, and saving writes
        // the reason with the modifier id and then hides the edit buttons.
        assertTrue(has(run("user " + QIAN_HAO, "click btn_edit"), "error: 您没有“编辑“的权限。"));
        lines = run("user " + ZHOU_MIN, "click btn_edit", "set blareason 面试爽约三次", "click btn_save");
        assertTrue(has(lines, "store: update tsirm_blacklist 2460000301 {blareason=面试爽约三次, modifier=" + ZHOU_MIN));
        assertTrue(has(lines, "hides btn_cancel, btn_save"));
    }

    @Test
    void sr7_inviteToApplyChecksPositionChannelsAndSuspectsThenSends() throws IOException {
        // One send attempt reports both the missing position and the disabled channel.
        List<String> lines = start("open tsirm_sendmessage cfgMsgScene=INVITE_DELIVERY stdRsmIdList=[2460000001,2460000003]",
                "item btn_send");
        assertTrue(has(lines, "[tsirm_invitedelivery] control flexpanelap metadata {title={zh_CN=收件人(2)}}"));
        assertTrue(has(lines, "tip: 请按要求填写“添加职位”。"));
        assertTrue(has(lines, "tip: 通知方式微信已禁用，请重新选择。"));
        // view picks which open form receives later commands, so the position, channel and email
        // subject are filled in their sub-forms before sending from the parent.
        lines = run("view tsirm_invitedelivery", "click addposition", "pick 2460000200", "view tsrbd_msgtplintegrate",
                "set msgchannellist ,2460000801,", "set emailtheme 诚邀投递", "view tsirm_sendmessage", "item btn_send");
        assertTrue(has(lines, "set addposition = Senior Java Engineer"));
        // The two recipients share a name, so sending first lists them as suspected duplicates.
        // Returning ok sends one message per recipient and sets activatebtn on 2460000003.
        assertTrue(has(lines, "title=以下为疑似候选人"));
        assertTrue(has(lines, "Liu Yang(SR-0001)、Liu Yang(SR-0003)；"));
        lines = run("return ok");
        assertEquals(2, lines.stream().filter(line -> line.startsWith("store: insert bos_message")).count());
        assertEquals("4", stored("tsirm_stdrsm", 2460000003L, "activatebtn"));
        assertTrue(has(lines, "success: 发送成功"));
    }

    @Test
    void sr7_recipientsPopupDeletesARow() throws IOException {
        start("open tsirm_sendmessage cfgMsgScene=NOTICE stdRsmIdList=[2460000001,2460000003,2460000005]");
        // Deleting row 2 of the three recipients updates the parent's title count to 2.
        List<String> lines = run("view tsirm_recipients", "click labelap", "delrow entryentity 2");
        assertTrue(has(lines, "opens tsirm_recipients_popup (NonModal"));
        assertTrue(has(lines, "[tsirm_recipients] control flexpanelap metadata {title={zh_CN=收件人(2)}}"));
    }

    @Test
    void sr7_shareNeedsOneToTenRecipientsThenSendsEachTheLinksAndTheNote() throws IOException {
        start("open tsirm_sendmessage cfgMsgScene=SHARE stdRsmIdList=[2460000001,2460000003]", "view tsrbd_msgtplintegrate",
                "set msgchannellist ,2460000801,", "set emailtheme 推荐一位候选人", "view tsirm_sendmessage");
        // Share needs a recipient; eleven picks are refused by the ten-recipient limit.
        assertTrue(has(run("item btn_send"), "tip: 请按要求填写“分享收件人”。"));
        List<String> lines = run("view tsirm_sharecandidates", "f7 mulbasedatafield", "pick 2460001001,2460001002,2460001003,"
                + "2460001004,2460001005,2460001006,2460001007,2460001008,2460001009,2460001010,2460001011");
        assertTrue(has(lines, "tip: 最多可选10个收件人"));
        lines = run("f7 mulbasedatafield", "pick 2460001002,2460001003", "set textareafield 请看看", "view tsirm_sendmessage", "item btn_send");
        assertTrue(has(lines, "message sent (email) to [Qian Hao]: 推荐一位候选人"));
        assertTrue(has(lines, "message sent (email) to [Sun Li]: 推荐一位候选人"));
        // Each receiver's message holds the note and a link per candidate; SR8: a link opens its candidate's resume.
        List<String> messages = lines.stream().filter(line -> line.startsWith("store: insert bos_message")).toList();
        assertEquals(2, messages.size());
        // The pattern requires the note as content and exactly two links, one per shared
        // candidate, each ending in a word-character token after id=.
        messages.forEach(message -> assertTrue(message.matches(".*content=请看看, url=(http://\\S+formId=tsirm_simplestdrsm&id=\\w+ ?){2}}")));
        // Splits on &id= and cuts at the first non-word character, keeping the first link's token.
        // Opening it shows 2460000001, the first shared candidate.
        String token = messages.get(0).split("&id=")[1].split("\\W")[0];
        assertTrue(has(run("open tsirm_simplestdrsm id=" + token), "opens tsirm_head_template (InContainer, ADDNEW) {id=2460000001, isSimpleStdRsm=1"));
    }

    @Test
    void sr8_shareLinkOpensTheResumeWithinSevenDays() throws IOException {
        // Tokens come from the data file. The first opens its resume parts. The second opens the
        // invalid-link page with no resume parts. A deleted resume's token opens the delete page,
        // and an unknown token opens the invalid page.
        List<String> lines = start("open tsirm_simplestdrsm id=tok2d");
        assertTrue(has(lines, "opens tsirm_head_template (InContainer, ADDNEW) {id=2460000003, isSimpleStdRsm=1, page_type=2"));
        assertTrue(has(lines, "opens tsirm_stdrsm_detail (InContainer"));
        lines = run("open tsirm_simplestdrsm id=tok8d");
        assertTrue(has(lines, "opens tsirp_linkinvalid (InContainer"));
        assertFalse(has(lines, "opens tsirm_head_template") || has(lines, "opens tsirm_stdrsm_detail"));
        assertTrue(has(run("open tsirm_simplestdrsm id=tokdel"), "opens tsirm_stdrsmdelete (InContainer"));
        assertTrue(has(run("open tsirm_simplestdrsm id=nosuchtoken"), "opens tsirp_linkinvalid (InContainer"));
    }

    @Test
    void sr9_cancelSuspectThenMergeKeepingTheBlacklistedOne() throws IOException {
        // 2460000003 appears as the second suspect of 2460000001.
        List<String> lines = start("open tsirm_suspectedresume id=2460000001");
        assertTrue(has(lines, "set resumelist[1].susid = 2460000003"));
        assertTrue(has(lines, "set job_entry[0].companyname = Acme Ltd"));
        // Cancelling that row deletes its similarity record 2460000402 and hides the suspect list
        // box.
        lines = run("row resumelist 1", "click cancelsus", "answer Yes");
        assertTrue(has(lines, "store: delete tsirm_stdrsmsimilar 2460000402"));
        assertTrue(has(lines, "success: 取消疑似成功"));
        assertTrue(has(lines, "hides suslist_box"));
        // Merging first requires choosing the one to keep. Choosing the suspect asks for an
        // irreversible confirmation. Yes then points 2460000001 at 2460000002 through mid, moves
        // its app file and deletes the other similarity record.
        assertTrue(has(run("click mergercddt", "click nextstep"), "error: 请选择要保留的候选人。"));
        assertTrue(has(run("click susstdrsm", "click nextstep"), "confirm (OKCancel): 合并候选人后将无法进行逆转，并且候选人被加入黑名单"));
        lines = run("answer Yes");
        assertTrue(has(lines, "store: update tsirm_stdrsm 2460000001 {mid=2460000002}"));
        assertTrue(has(lines, "store: update tsirm_appfilemdl 2460000601 {stdrsm=2460000002}"));
        assertTrue(has(lines, "[tsirm_suspectedresume] set key = 2460000002"));
        assertNull(session.host.store().find("tsirm_stdrsmsimilar", 2460000401L));
    }

    @Test
    void sr10_recycleBinShowsDeletedResumesAndRecoversOne() throws IOException {
        // Only deleted resumes 4 and 5 are listed; parent returns from the detail tab to the list,
        // and recovering 4 sets its datastatus to 1 and removes it from the list.
        List<String> lines = start("list tsirm_stdrsmrecycle");
        assertTrue(has(lines, "caption 简历回收站"));
        assertEquals(List.of("2460000004", "2460000005"), rows(lines, "tsirm_stdrsmrecycle"));
        assertTrue(has(lines, "showworkingyears=10年5个月"));
        assertTrue(has(run("link fullname 2460000004"), "opens tsirm_recyclestdrsm (MainNewTabPage, VIEW) {id=2460000004}"));
        lines = run("parent", "select 2460000004", "op recover");
        assertEquals("1", stored("tsirm_stdrsm", 2460000004L, "datastatus"));
        assertEquals(List.of("2460000005"), rows(lines, "tsirm_stdrsmrecycle"));
    }
}
