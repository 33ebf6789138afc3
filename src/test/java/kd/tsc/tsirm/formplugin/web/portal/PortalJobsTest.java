package kd.tsc.tsirm.formplugin.web.portal;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * The portal's jobs on examples/portal/data.json, driven by the runner's commands: PC1 the home page, PC4 the
 * personal center, PC5 my applications, PC6 the mobile interview sign-in.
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
    void pc4_favouritesTabListsTheCollectedAdvertsWithTheirCities() throws IOException {
        List<String> lines = start("open tsirm_personalcenter activetab=tab_favoriteadvert");
        assertTrue(has(lines, "tabap shows page tab_favoriteadvert") && has(lines, "opens tsirm_favoriteadvertlist (InContainer"));
        assertTrue(has(lines, "3200000850: advert.fullname=Java Dev | advert.workaddr.name=Shanghai"));
        assertTrue(has(lines, "3200000851: advert.fullname=QA | advert.workaddr.name="));
        assertTrue(has(lines, "opens tsirm_apply_list (InContainer") && has(lines, "opens tsirm_empcv (InContainer, VIEW)"));
        lines = run("view tsirm_favoriteadvertlist", "select 3200000850", "op modify");
        assertTrue(has(lines, "opens tsirm_openadvertnew (MainNewTabPage, VIEW)") && !has(lines, "opens tsirm_favoriteadverts"));
    }

    @Test
    void pc4_nothingCollectedShowsTheEmptyPageWhichOpensTheAdvertList() throws IOException {
        List<String> lines = start("user 3200000003", "open tsirm_personalcenter activetab=tab_favoriteadvert");
        assertTrue(has(lines, "opens tsirm_favoriteadvertempty (InContainer") && !has(lines, "tsirm_favoriteadvertlist"));
        assertTrue(has(run("view tsirm_favoriteadvertempty", "click buttonap"), "opens tsirm_openadvertnew (MainNewTabPage"));
    }

    @Test
    void pc5_oneCardPerDeliveryTheFirstOpenWithItsProgressNodes() throws IOException {
        List<String> lines = start("open tsirm_apply_list");
        assertTrue(has(lines, "flexpanelap1 adds flexpanelap10") && has(lines, "flexpanelap1 adds flexpanelap11"));
        assertTrue(has(lines, "advertid=3200000900, advertname=Java Dev, appfile=3200000100") && has(lines, "demanddpmt=R&D, isopen=1, resumename=Zhang San的简历"));
        assertTrue(has(lines, "{\"nodename\":\"已投递\",\"number\":0,\"time\":\"2026-11-05 10:00\",\"isHasColor\":false},{\"nodename\":\"面试-待面试\",\"number\":0,\"time\":\"2026-11-06 09:30\",\"isHasColor\":true}"));
        assertTrue(has(lines, "advertname=Ops, appfile=0") && has(lines, "[tsirm_apply_card] set demanddpmt = -"));
        lines = run("view tsirm_apply_card", "click btn_open");
        assertTrue(has(lines, "hides applyprogressflex") && has(lines, "shows flex_apply_progress, btn_close"));
        assertTrue(has(run("click btn_close"), "hides btn_close, flex_apply_progress"));
    }

    @Test
    void pc5_noDeliveriesShowsTheEmptyPageWhichOpensTheAdvertList() throws IOException {
        List<String> lines = start("user 3200000002", "open tsirm_apply_list");
        assertTrue(has(lines, "opens tsirm_apply_nodata (InContainer") && !has(lines, "tsirm_apply_card"));
        assertTrue(has(run("view tsirm_apply_nodata", "click buttonap"), "opens tsirm_openadvertnew (MainNewTabPage"));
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
