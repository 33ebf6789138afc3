/*
 * Exercises the recruitment portal's forms against one JSON data set, each test opening a fresh
 * HostSession as a fixed user id and feeding it text commands. start replaces the shared session
 * field, so every test calls start before run or itemClicked. Calling start again mid-test drops
 * the earlier session's forms and store changes. Assertions search the returned output lines with
 * has, or pull listed row ids in order with rows. itemClicked skips the command runner and fires a
 * toolbar click straight into a form. This reaches the apply flow, which the runner's item command
 * stops at the licence refusal.
 */
package kd.tsc.tsirm.formplugin.web.portal;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.mvc.form.FormView;
import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * The portal's jobs on examples/portal/data.json, driven by the runner's commands: PC1 the home page, PC2 the open adverts
 * and an advert's page, PC3 applying (behind the licence), PC4 the personal center, PC5 my applications, PC6 the mobile
 * interview sign-in.
 */
class PortalJobsTest {

    /**
     * Default user id for every session built here; tests that need someone else switch with the
     * "user" command, as pc4 and pc5 do with users 002 and 003.
     */
    private static final long ZHANG_SAN = 3200000001L;

    /**
     * Set only by start; run and itemClicked act on whichever session start last created and throw
     * NullPointerException if called before it.
     */
    private HostSession session;

    /**
     * Builds a new session over the portal data, so nothing from an earlier test or earlier start
     * call carries over, then runs the commands and hands back what session.run returns.
     */
    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/portal/data.json", ZHANG_SAN);
        return session.run(commands);
    }

    /**
     * Continues on the existing session without reloading the data, so inserts, deletes and direct
     * store edits from earlier commands stay visible.
     */
    private List<String> run(String... commands) {
        return session.run(commands);
    }

    /** Behind the licence: the last open form of this id hears that the user clicked the toolbar item. */
    private List<String> itemClicked(String formId, String itemKey) {
        // reduce keeping its right operand yields the last matching view in the host's order, and
        // orElseThrow fails the test when no such form is open. The last one matters because a
        // form id can be open twice; in the apply test tsirm_openadvertnew is open both as the
        // search list and as the advert's page, and the page is opened second.
        FormView view = session.host.views().stream().filter(v -> formId.equals(v.formId())).reduce((first, last) -> last).orElseThrow();
        // Remembers the current output length so that only the lines added by this click are
        // returned.
        int from = session.host.out().lines().size();
        // fire runs outside the command runner, so the action is opened here and closed right
        // after the event.
        session.host.beginAction();
        // The lambda calls itemClick on what fire passes it, with an event whose source is the
        // view, whose item key is the given key and whose third argument is null.
        view.fire(p -> p.itemClick(new ItemClickEvent(view, itemKey, null)));
        session.host.endAction();
        // Slice from the remembered size to the current end: the lines appended between
        // beginAction and endAction.
        return session.host.out().lines().subList(from, session.host.out().lines().size());
    }

    @Test
    void pc1_refusedLicenceShowsTipsAndClosingThemClosesTheHome() throws IOException {
        // privacyresult=1 is passed to the home as a form parameter and drives the refused path:
        // the certificate-tips modal opens with a failure title and the account tip.
        List<String> lines = start("open tsirm_homepageapply privacyresult=1");
        assertTrue(has(lines, "opens tsirm_cv_certtips (Modal") && has(lines, "[tsirm_cv_certtips] title text 操作失败"));
        assertTrue(has(lines, "tip text 您的账号异常，无法执行该操作，请联系管理员【运营成员LI SI】。"));
        // A single close is expected to close both the tips form and the home behind it.
        lines = run("close");
        assertTrue(has(lines, "[tsirm_cv_certtips] closed") && has(lines, "[tsirm_homepageapply] closed"));
    }

    @Test
    void pc1_withoutConsentImagesOpenTheCenterAndSearchOpensTheList() throws IOException {
        // Without privacyresult the tips form must not appear at all.
        List<String> lines = start("open tsirm_homepageapply");
        assertFalse(has(lines, "tsirm_cv_certtips"));
        // imageap11 opens the personal center on tabpageap1, the same activetab that viewappprgs
        // passes on an advert's page.
        assertTrue(has(run("click imageap11"), "opens tsirm_personalcenter (MainNewTabPage, ADDNEW) {activetab=tabpageap1}"));
        // view makes the home the target again after the click opened the personal center; the
        // search word then reaches the advert list as firstOpenKey.
        assertTrue(has(run("view tsirm_homepageapply", "search searchap java"), "opens tsirm_openadvertnew (MainNewTabPage, ADDNEW) {firstOpenKey=java}"));
    }

    @Test
    void pc1_theHomesEmbeddedListShowsThePublishedPortalAdverts() throws IOException {
        // Exactly these two ids, in this order, must be listed for the embedded advert form.
        assertEquals(List.of("3200000900", "3200000901"), rows(start("open tsirm_homepageapply"), "tsirm_advert_homepagenew"));
    }

    @Test
    void pc2_searchWordsPickTheOpenAdvertsAndTheLinkOpensTheAdvertsPage() throws IOException {
        List<String> lines = start("open tsirm_homepageapply", "search searchap java");
        assertTrue(has(lines, "[tsirm_openadvertnew] searchap text java"));
        // The second-to-last line carries the row count and the last line the single row, so this
        // checks the listing printed last rather than an earlier one.
        assertTrue(lines.get(lines.size() - 2).endsWith("rows 1") && has(lines.subList(lines.size() - 1, lines.size()), "3200000900: name=Java Dev | workaddr.city.name=Shanghai"));
        lines = run("search searchap qa");
        // A new search replaces the earlier word: qa must list 901 alone.
        assertTrue(has(lines, "3200000901: name=QA") && !has(lines, "3200000900") && !has(lines, "3200000902"));
        // Opening 901's page and closing it returns to the list; a city search then finds 900,
        // whose link opens its own page in VIEW mode with its labels filled.
        lines = run("link cardlistcolumnap 3200000901", "close", "search searchap shanghai", "link cardlistcolumnap 3200000900");
        assertTrue(has(lines, "opens tsirm_openadvertnew (MainNewTabPage, VIEW)") && has(lines, "caption Java Dev"));
        assertTrue(has(lines, "lbl_recruitnum text 招聘3人") && has(lines, "lbl_workexp text 3-5年"));
        assertTrue(has(lines, "lbl_workcity text Shanghai") && has(lines, "lbl_org text R&D"));
    }

    @Test
    void pc2_aDepartmentPicksItsAdvertsAndThoseOfItsSubOrgsTheRootPicksAll() throws IOException {
        start("open tsirm_homepageapply", "search searchap qa");
        // The org filter narrows the current search results; org 011 still keeps the QA advert.
        List<String> lines = run("filter adminorgsdpt.fbasedataid.id 3200000011");
        assertTrue(has(lines, "3200000901: name=QA"));
        // Org 012 matches none of the java results, so the list's last line reports rows 0.
        lines = run("search searchap java", "filter adminorgsdpt.fbasedataid.id 3200000012");
        assertTrue(lines.get(lines.size() - 1).endsWith("rows 0"));
        // Per the test name 010 is the root; Java Dev reappearing after 012 showed none proves
        // this filter replaces the previous one rather than adding to it.
        lines = run("filter adminorgsdpt.fbasedataid.id 3200000010");
        assertTrue(has(lines, "3200000900: name=Java Dev") && !has(lines, "3200000902"));
    }

    @Test
    void pc2_collectAndUncollectFromTheListAndThePageAnOfflineAdvertIsNotCollected() throws IOException {
        // The data already holds relation 851 marking 901 as collected, so bar_uncollect deletes
        // it and the row's isreward turns false.
        List<String> lines = start("open tsirm_homepageapply", "search searchap QA", "select 3200000901", "click bar_uncollect");
        assertTrue(has(lines, "store: delete tsirm_useradvertrel 3200000851") && has(lines, "success: 取消收藏"));
        assertTrue(has(lines, "3200000901: name=QA | workaddr.city.name=[] | isreward=false"));
        // Collecting inserts a new relation of type 1 for this user and advert, and the row shows
        // isreward=true again.
        lines = run("click bar_collect");
        assertTrue(has(lines, "store: insert tsirm_useradvertrel") && has(lines, "{user=3200000001, advert=3200000901, type=1}"));
        assertTrue(has(lines, "success: 收藏成功，请在我的收藏中查看") && has(lines, "isreward=true"));
        // On the advert's own page the uncollect panel deletes the relation and shows the collect
        // panel in its place.
        lines = run("link cardlistcolumnap 3200000901", "click uncollectpanel");
        assertTrue(has(lines, "store: delete tsirm_useradvertrel") && has(lines, "shows collectpanel"));
        // start begins a fresh session, so the changes above are gone; the Ops advert reached from
        // a my-applications card is offline, and collecting it only shows a tip, with no insert.
        lines = start("open tsirm_apply_list", "view tsirm_apply_card", "click advertname", "click collectpanel");
        assertTrue(has(lines, "caption Ops") && has(lines, "tip: 职位已下线") && !has(lines, "store: insert"));
    }

    @Test
    void pc3_applyingIsRefusedByTheLicenceAndAnOfflineAdvertIsTurnedDownFirst() throws IOException {
        List<String> lines = start("open tsirm_homepageapply", "search searchap QA", "link cardlistcolumnap 3200000901");
        // The user has not applied to 901, so its page keeps the apply item and hides the progress
        // item.
        assertTrue(has(lines, "hides viewappprgs") && !has(lines, "hides bar_deliv"));
        // Through the runner the apply item meets the licence refusal and opens no CV list.
        lines = run("item bar_deliv");
        assertTrue(has(lines, "error: 您的账号异常，无法执行该操作，请联系管理员【运营成员LI SI】。") && !has(lines, "tsirm_empcv_list"));
        // Editing the store directly: with status C saved on 901, the same item reports the advert
        // offline, hides the apply item and never reaches the licence error, so the offline check
        // comes first.
        DynamicObject advert = session.host.store().find("tsirm_advertdetailex", 3200000901L);
        advert.set("status", "C");
        session.host.store().save(advert);
        lines = run("item bar_deliv");
        assertTrue(has(lines, "tip: 职位已下线。") && has(lines, "hides bar_deliv") && !has(lines, "您的账号异常"));
    }

    @Test
    void pc3_anAdvertAppliedToShowsItsProgressInMyApplications() throws IOException {
        // 900 already has a delivery, so its page hides apply and shows progress instead.
        List<String> lines = start("open tsirm_homepageapply", "search searchap java", "link cardlistcolumnap 3200000900");
        assertTrue(has(lines, "hides bar_deliv") && !has(lines, "hides viewappprgs"));
        // viewappprgs opens the personal center carrying the advert id, and the applications card
        // for 900 is shown open (isopen=1).
        lines = run("item viewappprgs");
        assertTrue(has(lines, "opens tsirm_personalcenter (MainNewTabPage, ADDNEW) {activetab=tabpageap1, advertId=3200000900}"));
        assertTrue(has(lines, "advertid=3200000900, advertname=Java Dev, appfile=3200000100") && has(lines, "isopen=1"));
    }

    @Test
    void pc3_behindTheLicenceTheCvIsDeliveredOnceAndAgainIsARepeat() throws IOException {
        start("open tsirm_homepageapply", "search searchap QA", "link cardlistcolumnap 3200000901");
        // itemClicked gets past the licence refusal seen with the item command and opens the CV
        // list for 901, passing its name and position id.
        List<String> lines = itemClicked("tsirm_openadvertnew", "bar_deliv");
        assertTrue(has(lines, "opens tsirm_empcv_list (NonModal, ADDNEW) {advertId=3200000901, advertName=QA, positionId=3200000201}"));
        assertTrue(has(lines, "labelap2 text QA") && has(lines, "fullname text Zhang San的简历"));
        // The two clicks together update resume 600 from the user's data, report success on the
        // list and open that CV in VIEW mode.
        lines = run("click labelap4", "click fullname");
        assertTrue(has(lines, "store: update tsirm_srrsm 3200000600 {email=zhangsan@example.com") && has(lines, "[tsirm_empcv_list] success: 简历更新成功。"));
        assertTrue(has(lines, "opens tsirm_empcv (NonModal, VIEW)"));
        // Closing the CV returns to the list so confirmapp can be fired on it.
        run("close");
        // confirmapp inserts one delivery linking resume 600 to 901, reports success on the advert
        // page, closes the list and hides the apply item there.
        lines = itemClicked("tsirm_empcv_list", "confirmapp");
        assertTrue(has(lines, "store: insert tsirm_empdelivery") && has(lines, "delivcv=3200000600") && has(lines, "advert=3200000901"));
        assertTrue(has(lines, "[tsirm_openadvertnew] success: 应聘成功，你可在我的应聘中查看应聘进展。") && has(lines, "[tsirm_empcv_list] closed"));
        assertTrue(has(lines, "hides bar_deliv"));
        // A second attempt opens the list again, but confirming finds the existing delivery, tips
        // that it is a repeat and inserts nothing.
        itemClicked("tsirm_openadvertnew", "bar_deliv");
        lines = itemClicked("tsirm_empcv_list", "confirmapp");
        assertTrue(has(lines, "[tsirm_openadvertnew] tip: 应聘失败，重复应聘。") && !has(lines, "store: insert"));
        // advertId narrows my applications to 901, whose new card is shown open with the resume's
        // name.
        lines = run("open tsirm_apply_list advertId=3200000901");
        assertTrue(has(lines, "advertid=3200000901, advertname=QA") && has(lines, "isopen=1, resumename=Zhang San的简历"));
    }

    @Test
    void pc4_favouritesTabListsTheCollectedAdvertsWithTheirCities() throws IOException {
        // activetab picks the favourites tab; the center also embeds my applications and the CV in
        // containers. 851's advert has no work address, so its value prints blank.
        List<String> lines = start("open tsirm_personalcenter activetab=tab_favoriteadvert");
        assertTrue(has(lines, "tabap shows page tab_favoriteadvert") && has(lines, "opens tsirm_favoriteadvertlist (InContainer"));
        assertTrue(has(lines, "3200000850: advert.fullname=Java Dev | advert.workaddr.name=Shanghai"));
        assertTrue(has(lines, "3200000851: advert.fullname=QA | advert.workaddr.name="));
        assertTrue(has(lines, "opens tsirm_apply_list (InContainer") && has(lines, "opens tsirm_empcv (InContainer, VIEW)"));
        // op modify on a favourite opens the advert's page rather than a favourites edit form.
        lines = run("view tsirm_favoriteadvertlist", "select 3200000850", "op modify");
        assertTrue(has(lines, "opens tsirm_openadvertnew (MainNewTabPage, VIEW)") && !has(lines, "opens tsirm_favoriteadverts"));
    }

    @Test
    void pc4_theFavouritesCardUncollectsItsAdvertAndTheListReloads() throws IOException {
        start("open tsirm_personalcenter activetab=tab_favoriteadvert");
        // Uncollecting from the favourites card deletes relation 851 and reloads the list, which
        // drops to one row.
        List<String> lines = run("view tsirm_favoriteadvertlist", "select 3200000851", "click bar_uncollect");
        assertTrue(has(lines, "store: delete tsirm_useradvertrel 3200000851") && has(lines, "[tsirm_favoriteadvertlist] success: 取消收藏"));
        assertTrue(has(lines, "[tsirm_favoriteadvertlist] rows 1") && !has(lines, "3200000851: advert.fullname"));
    }

    @Test
    void pc4_nothingCollectedShowsTheEmptyPageWhichOpensTheAdvertList() throws IOException {
        // User 003 has collected nothing, so the empty page stands in for the list; its button
        // opens the open-adverts list.
        List<String> lines = start("user 3200000003", "open tsirm_personalcenter activetab=tab_favoriteadvert");
        assertTrue(has(lines, "opens tsirm_favoriteadvertempty (InContainer") && !has(lines, "tsirm_favoriteadvertlist"));
        assertTrue(has(run("view tsirm_favoriteadvertempty", "click buttonap"), "opens tsirm_openadvertnew (MainNewTabPage"));
    }

    @Test
    void pc4_anEmployeeWithoutACvOpensThePersonalCenterFromTheHome() throws IOException {
        // User 002 has no CV: the head opens with empCvId=0 and the favourites tab shows the empty
        // page.
        List<String> lines = start("user 3200000002", "open tsirm_homepageapply", "click imageap121");
        assertTrue(has(lines, "opens tsirm_empcvhead (InContainer, ADDNEW) {empCvId=0}") && has(lines, "opens tsirm_favoriteadvertempty"));
    }

    @Test
    void pc5_oneCardPerDeliveryTheFirstOpenWithItsProgressNodes() throws IOException {
        // One panel is added per delivery, with suffixes 0 and 1; only the first card is open
        // (isopen=1).
        List<String> lines = start("open tsirm_apply_list");
        assertTrue(has(lines, "flexpanelap1 adds flexpanelap10") && has(lines, "flexpanelap1 adds flexpanelap11"));
        assertTrue(has(lines, "advertid=3200000900, advertname=Java Dev, appfile=3200000100") && has(lines, "demanddpmt=R&D, isopen=1, resumename=Zhang San的简历"));
        // Progress nodes arrive as a JSON array; in this pair only the later node has isHasColor
        // true.
        assertTrue(has(lines, "{\"nodename\":\"已投递\",\"number\":0,\"time\":\"2026-11-05 10:00\",\"isHasColor\":false},{\"nodename\":\"面试-待面试\",\"number\":0,\"time\":\"2026-11-06 09:30\",\"isHasColor\":true}"));
        // The Ops delivery has no file (appfile=0), and its department is printed as a dash.
        assertTrue(has(lines, "advertname=Ops, appfile=0") && has(lines, "[tsirm_apply_card] set demanddpmt = -"));
        // btn_open swaps the short progress panel for the full one and shows btn_close, which
        // hides them again.
        lines = run("view tsirm_apply_card", "click btn_open");
        assertTrue(has(lines, "hides applyprogressflex") && has(lines, "shows flex_apply_progress, btn_close"));
        assertTrue(has(run("click btn_close"), "hides btn_close, flex_apply_progress"));
    }

    @Test
    void pc5_noDeliveriesShowsTheEmptyPageWhichOpensTheAdvertList() throws IOException {
        // User 002 has no deliveries, so the no-data page replaces the cards; its button opens the
        // open-adverts list.
        List<String> lines = start("user 3200000002", "open tsirm_apply_list");
        assertTrue(has(lines, "opens tsirm_apply_nodata (InContainer") && !has(lines, "tsirm_apply_card"));
        assertTrue(has(run("view tsirm_apply_nodata", "click buttonap"), "opens tsirm_openadvertnew (MainNewTabPage"));
    }

    @Test
    void pc6_knownPhoneSignsInAndShowsTheInterview() throws IOException {
        // A phone matching an interview task sets that task's signinstatus to B and shows the
        // success panel with position, time and site.
        List<String> lines = start("open tsirm_intvsignin", "set telephonefield +8613812345678", "click buttonap");
        assertTrue(has(lines, "store: update tsirm_appfiletask 3200000650 {signinstatus=B}"));
        assertTrue(has(lines, "shows successflex") && has(lines, "positionname text Java Dev"));
        assertTrue(has(lines, "intvtime text 2027-06-01 09:00:00") && has(lines, "intvsite text A-301"));
    }

    @Test
    void pc6_unknownEmptyOrMalformedPhonesDoNotSignIn() throws IOException {
        // A phone with no matching task shows the fail panel echoing the number; rebuttonap
        // returns to the phone entry panel.
        List<String> lines = start("open tsirm_intvsignin", "set telephonefield +8613900000000", "click buttonap");
        assertTrue(has(lines, "shows failflex") && has(lines, "showphone text +8613900000000"));
        assertTrue(has(run("click rebuttonap"), "shows signinphoneflex"));
        // Fresh session with the field left empty: the sign-in button only tips that the phone is
        // required.
        lines = start("open tsirm_intvsignin", "click buttonap");
        assertTrue(has(lines, "tip: 请按要求填写\"手机号\"。"));
        // A five-digit value fails the format check, and this path writes nothing to the store.
        lines = run("set telephonefield 12345", "click buttonap");
        assertTrue(has(lines, "phoneerror text 手机号格式错误"));
        assertFalse(has(lines, "store: update"));
    }
}
