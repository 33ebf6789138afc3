/*
 * Exercises the resume invitation, the resume update by token link and the employee CV forms over
 * the second rsm example data, as one fixed user id. start replaces the shared session and run
 * continues it, so within a test the stored update token, deletions and scope changes carry into
 * later commands. The constants name the recruited resume the invitation and update act on, the
 * employee's own CV, and the prefix of lines written by the update form.
 */
package kd.tsc.tsirm.formplugin.web.rsm;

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
 * RS4, RS5 and RS8 on the README's second rsm example data (examples/rsm/data2.json): inviting a candidate to update the
 * resume, the update by link, and the employee's CV, driven by the runner's commands.
 */
class RsmJobs2Test {

    /**
     * User id for every session here; rs8 switches to user 102 with the "user" command before
     * binding an account.
     */
    private static final long LIU_YANG = 2400000101L;
    /**
     * Recruited resume id: objId for the invitation and the record the link update writes.
     */
    private static final String RSM = "2400000150";
    /**
     * The employee CV shown in the CV list and page.
     */
    private static final String CV = "2400000170";
    /**
     * Prefix of lines from the update form, so asserts tie a tip or field to it rather than to its
     * sub-forms.
     */
    private static final String UPDATE = "[tsirm_srrsmupdate] ";

    private HostSession session;

    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/rsm/data2.json", LIU_YANG);
        return session.run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    @Test
    void rs4_invitationMailsTheLinkWithItsStoredToken() throws IOException {
        // Opening the invitation fills the email from the resume, stores a new update token, and
        // embeds the message form whose link carries the update form id and a token.
        List<String> lines = start("open tsirm_rsminviteupdate objId=" + RSM);
        assertTrue(has(lines, "[tsirm_rsminviteupdate] set email = sunli@example.com"));
        assertTrue(has(lines, "store: update tsirm_srrsm " + RSM + " {updatetoken="));
        assertTrue(has(lines, "opens tsrbd_cfgmsgintegrate (InContainer, ADDNEW)") && has(lines, "formId=tsirm_srrsmupdatemain&token="));
        // The subject is set on the embedded message form, then submit on the invitation sends the
        // mail.
        lines = run("view tsrbd_cfgmsgintegrate", "set emailtheme 邀请您更新简历", "view tsirm_rsminviteupdate", "op submit");
        assertTrue(has(lines, "message sent (email) to [sunli@example.com]: 邀请您更新简历"));
        // Reads the token back from the store so the mailed link is checked against the stored
        // value.
        String token = session.host.store().find("tsirm_srrsm", Long.valueOf(RSM)).getString("updatetoken");
        assertTrue(has(lines, "content=孙丽，您好，请点击链接更新您的简历：") && has(lines, "&token=" + token));
        assertTrue(has(run("answer Yes"), "[tsirm_rsminviteupdate] closed"));
        // a new invitation changes the token: the old link opens no form
        assertTrue(has(run("open tsirm_srrsmupdatemain token=tok2400000150"), "error: 链接已失效。"));
    }

    @Test
    void rs4_emptySubjectCancelsAndAChangedDialogAsksBeforeClosing() throws IOException {
        // Submitting with no subject tips, cancels the operation and sends nothing.
        List<String> lines = start("open tsirm_rsminviteupdate objId=" + RSM, "op submit");
        assertTrue(has(lines, "tip: 请填写邮件主题。") && has(lines, "operation submit cancelled"));
        assertFalse(has(lines, "message sent"));
        // Once the subject has changed, close asks before discarding; Yes closes.
        lines = run("view tsrbd_cfgmsgintegrate", "set emailtheme 邀请", "view tsirm_rsminviteupdate", "op close");
        assertTrue(has(lines, "confirm (YesNo): 内容已修改，是否放弃修改并关闭？"));
        assertTrue(has(run("answer Yes"), "[tsirm_rsminviteupdate] closed"));
    }

    @Test
    void rs5_candidateUpdatesByLinkAndSubmits() throws IOException {
        // The seeded token opens the update form for the resume in a container, with the head
        // showing the name and the education list holding one row.
        List<String> lines = start("open tsirm_srrsmupdatemain token=tok2400000150");
        assertTrue(has(lines, "opens tsirm_srrsmupdate (InContainer, ADDNEW) {objtype=null, rsmid=" + RSM));
        assertTrue(has(lines, "[tsirm_srrsmupdatehead] set fullname = 孙丽"));
        assertEquals(List.of("2400000151"), rows(lines, "tsirm_srrsmupdateeduexp"));
        // Setting a birthday in edit mode sets age on the update form.
        lines = run("view tsirm_srrsmupdate", "item bar_peredit", "set birthday 1990-05-01");
        assertTrue(has(lines, UPDATE + "set age = "));
        // A work entry added through its sub-form closes that sub-form and appears in the list.
        lines = run("item bar_persave", "click btn_addworkexp", "set companyname 示例科技", "set startdate 2016-07-01",
                "set endingdate 2020-06-30", "op save");
        assertTrue(has(lines, "[tsirm_srrsmupdateworkexp] closed") && has(lines, "companyname=示例科技 | positionname=null | startdate=2016-07-01"));
        // Deleting the education row asks first, then leaves the list empty.
        lines = run("view tsirm_srrsmupdateeduexp", "select 2400000151", "click lbl_delete", "answer Yes");
        assertTrue(has(lines, "confirm (YesNo): 确定删除该记录吗？") && has(lines, "[tsirm_srrsmupdateeduexp] rows 0"));
        // Uploading a resume file and accepting the prompt fills the email parsed from it.
        lines = run("view tsirm_srrsmupdate", "upload uploadresume examples/rsm/sunli.txt", "answer Yes");
        assertTrue(has(lines, UPDATE + "set email = sunli@new.example.com"));
        // Submit writes the resume's contact fields, inserts the new work entry and deletes the
        // removed education row, then reports success.
        lines = run("op submit", "answer Yes");
        assertTrue(has(lines, "store: update tsirm_srrsm " + RSM + " {phone=13900000051, email=sunli@new.example.com"));
        assertTrue(has(lines, "store: insert tsirm_srrsmworkexp") && has(lines, "store: delete tsirm_srrsmeduexp 2400000151"));
        assertTrue(has(lines, UPDATE + "success: 简历已更新。"));
        // the link is used up
        assertTrue(has(run("open tsirm_srrsmupdatemain token=tok2400000150"), "error: 链接已失效。"));
    }

    @Test
    void rs5_headEditLabelOpensPersonalInfoForEditing() throws IOException {
        // The head's edit label puts the update form into personal-info edit mode.
        List<String> lines = start("open tsirm_srrsmupdatemain token=tok2400000150", "view tsirm_srrsmupdatehead", "click lbl_edit");
        assertTrue(has(lines, UPDATE + "hides flex_head") && has(lines, UPDATE + "shows bar_persave, bar_percancel"));
    }

    @Test
    void rs5_badTokenAndWrongPhoneAreRefused() throws IOException {
        // An unknown token shows the link error and embeds no update form.
        List<String> lines = start("open tsirm_srrsmupdatemain token=wrong");
        assertTrue(has(lines, "[tsirm_srrsmupdatemain] error: 链接已失效。"));
        assertFalse(has(lines, "opens tsirm_srrsmupdate "));
        // A three-digit phone cancels submit with a tip and writes nothing.
        lines = run("open tsirm_srrsmupdatemain token=tok2400000150", "view tsirm_srrsmupdate", "set phone 123", "op submit");
        assertTrue(has(lines, UPDATE + "tip: 手机号码格式不正确。") && has(lines, "operation submit cancelled"));
        assertFalse(has(lines, "store: update tsirm_srrsm"));
    }

    @Test
    void rs8_cvListScopeToChosenOrgsAndRemark() throws IOException {
        // The list row shows the CV with a dash for no remark and its current public scope.
        List<String> lines = start("list tsirm_empcv");
        assertTrue(has(lines, CV + ": fullname=刘洋的简历 | rsmremark=- | rsmupdatetime=2026-01-15 | rsmpubscopestr=对所有组织公开 >"));
        // Choosing specific orgs stores scope B, one relation per chosen org, marks the CV public
        // and changes the row's scope text.
        lines = run("click lab_setrsmpubscope", "set pub2specify true", "set org [2400000130,2400000131]", "op btnok");
        assertTrue(has(lines, "store: update tsirm_srrsm " + CV + " {rsmpubscope=B"));
        assertTrue(has(lines, "{org=2400000130, rsm=" + CV + "}") && has(lines, "{org=2400000131, rsm=" + CV + "}"));
        assertTrue(has(lines, "store: update tsirm_srrsm " + CV + " {ispublic=true}") && has(lines, "success: 保存成功"));
        assertTrue(has(lines, "rsmpubscopestr=对指定组织公开 >"));
        // The remark dialog saves its text onto the CV.
        lines = run("click lab_setrsmremark", "set rsmremark 期望转岗到研发", "op btnok");
        assertTrue(has(lines, "store: update tsirm_srrsm " + CV + " {rsmremark=期望转岗到研发"));
    }

    @Test
    void rs8_cvPageHeadUpdateAndNotPublic() throws IOException {
        // The link opens the CV page, whose head shows the org and the scope; with the all-orgs
        // scope the tips form shows no tips.
        List<String> lines = start("list tsirm_empcv", "link fullname " + CV);
        assertTrue(has(lines, "[tsirm_empcv] caption 刘洋的简历"));
        assertTrue(has(lines, "[tsirm_empcvhead] set org = 研发部") && has(lines, "rsmpubscope text 对所有组织公开"));
        assertTrue(has(run("view tsirm_empcvhead", "tips rsmpubscope tsirm_viewrsmpubscope"), "rsmpubscope shows no tips"));
        // Edit then save updates the CV and shows the edit item again.
        lines = run("view tsirm_empcv", "item edit", "item save");
        assertTrue(has(lines, "store: update tsirm_srrsm " + CV) && has(lines, "[tsirm_empcv] shows edit"));
        // updatersm refreshes the CV's contact details and reports success.
        lines = run("view tsirm_empcvhead", "click updatersm");
        assertTrue(has(lines, "{phone=13900000101, email=liuyang@example.com") && has(lines, "success: 简历更新成功。"));
        // Not public stores scope C on the CV and also on standard resume 161.
        lines = run("click setpubscope", "set notpub true", "op btnok");
        assertTrue(has(lines, "store: update tsirm_srrsm " + CV + " {rsmpubscope=C"));
        assertTrue(has(lines, "store: update tsirm_stdrsm 2400000161 {rsmpubscope=C}"));
        // stored C opens the dialog with notpub (its default) still ticked
        lines = run("view tsirm_empcvhead", "click setpubscope");
        assertFalse(has(lines, "set notpub = false") || has(lines, "set pub2all = true"));
    }

    @Test
    void rs8_tipsListTheChosenOrgsAndBindingMakesACv() throws IOException {
        // After two orgs are chosen, the tips form on the CV head counts them and lists each in
        // its own entry row.
        List<String> lines = start("list tsirm_empcv", "click lab_setrsmpubscope", "set pub2specify true", "set org [2400000130,2400000131]",
                "op btnok", "link fullname " + CV, "view tsirm_empcvhead", "tips rsmpubscope tsirm_viewrsmpubscope");
        assertTrue(has(lines, "[tsirm_viewrsmpubscope] set totalcount = 共2个"));
        assertTrue(has(lines, "entryentity[0] [研发部]") && has(lines, "entryentity[1] [市场部]"));
        // As user 102, binding the account with privacyresult=1 creates a CV for that user and
        // links it to the account.
        lines = run("user 2400000102", "open tsirm_bindaccount privacyresult=1");
        assertTrue(has(lines, "{fullname=赵敏, user=2400000102}") && has(lines, "{account=2400000102, entryentity=[{cvid="));
    }
}
