package kd.tsc.tsirm.formplugin.web.intv;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.tsc.tsirm.formplugin.web.HostSession.has;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * IV5 and IV12 on examples/intv/data2.json: urging evaluations and replies from the task list and the arrangement's
 * detail, the sign-in QR code and the mail preview, driven by the runner's commands.
 */
class IntvJobs2Test {

    private static final String TASKS = "[tsirm_appfiletask] ";
    private static final String DETAIL = "[tsirm_argintvdetail] ";

    private HostSession session;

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
        start("open tsirm_intvlist", "view tsirm_argintv", "link interviewtitle 2900000500", "view tsirm_argintvdetail");
        List<String> urged = run("item bar_urgeevl");
        assertTrue(has(urged, "message sent (null) to [2900000003]: 请尽快填写面试评价"));
        assertTrue(has(urged, DETAIL + "success: 催促成功，自动跳过已催促或已评价的面试官"));
        List<String> refused = run("user 2900000002", "item bar_urgereply");
        assertTrue(has(refused, DETAIL + "error: 无\"面试管理\"的\"催促答复\"权限，请联系管理员。"));
        assertFalse(has(refused, "message sent"));
    }

    @Test
    void iv12_theQrCodeOpensTheMobileSignInAndTheMailPreviewShowsItsContentOrNoContent() throws IOException {
        assertTrue(has(start("open tsirm_intvsigninqrcode"), "[tsirm_intvsigninqrcode] qrcodeap url "
                + "http://localhost:8080/ierp/mobile.html?userId=Guest&form=tsirm_intvsignin&accountId=host"));
        assertTrue(has(run("open tsirm_intvmailpreview"), "[tsirm_intvmailpreview] htmlap html No content"));
        assertTrue(has(run("open tsirm_intvmailpreview htmlContent=<p>Hello</p>"), "[tsirm_intvmailpreview] htmlap html <p>Hello</p>"));
    }
}
