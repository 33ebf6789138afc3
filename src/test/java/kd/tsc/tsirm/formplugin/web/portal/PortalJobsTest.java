package kd.tsc.tsirm.formplugin.web.portal;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * The portal's jobs on examples/portal/data.json, driven by the runner's commands: PC1 the home page, PC6 the
 * mobile interview sign-in.
 */
class PortalJobsTest {

    private static final long ZHANG_SAN = 3200000001L;

    private HostSession session;

    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/portal/data.json", ZHANG_SAN);
        return session.run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    @Test
    void pc1_refusedLicenceShowsTipsAndClosingThemClosesTheHome() throws IOException {
        List<String> lines = start("open tsirm_homepageapply privacyresult=1");
        assertTrue(has(lines, "opens tsirm_cv_certtips (Modal") && has(lines, "[tsirm_cv_certtips] title text 操作失败"));
        assertTrue(has(lines, "tip text 您的账号异常，无法执行该操作，请联系管理员【运营成员LI SI】。"));
        lines = run("close");
        assertTrue(has(lines, "[tsirm_cv_certtips] closed") && has(lines, "[tsirm_homepageapply] closed"));
    }

    @Test
    void pc1_withoutConsentImagesOpenTheCenterAndSearchOpensTheList() throws IOException {
        List<String> lines = start("open tsirm_homepageapply");
        assertFalse(has(lines, "tsirm_cv_certtips"));
        assertTrue(has(run("click imageap11"), "opens tsirm_personalcenter (MainNewTabPage, ADDNEW) {activetab=tabpageap1}"));
        assertTrue(has(run("view tsirm_homepageapply", "search searchap java"), "opens tsirm_openadvertnew (MainNewTabPage, ADDNEW) {firstOpenKey=java}"));
    }

    @Test
    void pc6_knownPhoneSignsInAndShowsTheInterview() throws IOException {
        List<String> lines = start("open tsirm_intvsignin", "set telephonefield +8613812345678", "click buttonap");
        assertTrue(has(lines, "store: update tsirm_appfiletask 3200000650 {signinstatus=B}"));
        assertTrue(has(lines, "shows successflex") && has(lines, "positionname text Java Dev"));
        assertTrue(has(lines, "intvtime text 2027-06-01 09:00:00") && has(lines, "intvsite text A-301"));
    }

    @Test
    void pc6_unknownEmptyOrMalformedPhonesDoNotSignIn() throws IOException {
        List<String> lines = start("open tsirm_intvsignin", "set telephonefield +8613900000000", "click buttonap");
        assertTrue(has(lines, "shows failflex") && has(lines, "showphone text +8613900000000"));
        assertTrue(has(run("click rebuttonap"), "shows signinphoneflex"));
        lines = start("open tsirm_intvsignin", "click buttonap");
        assertTrue(has(lines, "tip: 请按要求填写\"手机号\"。"));
        lines = run("set telephonefield 12345", "click buttonap");
        assertTrue(has(lines, "phoneerror text 手机号格式错误"));
        assertFalse(has(lines, "store: update"));
    }
}
