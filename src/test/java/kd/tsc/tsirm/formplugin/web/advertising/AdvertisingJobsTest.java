/*
 * Runs advertising scenarios end to end. Each test starts a fresh HostSession on the advertising
 * example data as one user, drives forms with runner commands, and asserts on transcript lines,
 * listed row keys and stored field values. The helpers share the session field, so start must run
 * before run, stored, view or succeeded. Where the licence check stops an operation, succeeded
 * fires the form plugins' after-operation event by hand so the flow after a successful run can
 * still be checked.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.form.FormView;
import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * AD1–AD7 from the start, on the README's example data: the advert lists, stopping by channel, a position's adverts tab, the
 * publish page, an advert's page, the approval bills and the small dialogs, driven by the runner's commands.
 */
class AdvertisingJobsTest {

    /**
     * These are transcript prefixes: a form's lines begin with its form id in brackets followed by
     * a space, so the constants match lines from list A, the advert page and the stop list.
     */
    private static final String LIST_A = "[tsirm_adverttplexlista] ";
    private static final String DETAIL = "[tsirm_advertdetailex] ";
    private static final String STOP = "[tsirm_advertstoplist] ";
    /**
     * LICENCE is the refusal text of the licence check, and ENABLED is the success text shown
     * after an advert is started.
     */
    private static final String LICENCE = "error: 许可校验未通过";
    private static final String ENABLED = "success: 广告已启用，审批通过后自动发布。";

    /**
     * Replaced by each start call; JUnit 5 creates a new test instance per test method by default,
     * so tests do not share a session.
     */
    private HostSession session;

    private List<String> start(String... commands) throws IOException {
        // Every test begins as user 2500001001; some tests later switch to 2500001002 with the
        // user command to see refusals.
        session = new HostSession("examples/advertising/data.json", 2500001001L);
        return session.run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    /**
     * Reads the persisted value rather than the form's, so it shows whether an operation actually
     * reached the store.
     */
    private String stored(String entity, long id, String field) {
        return session.host.store().find(entity, id).getString(field);
    }

    /** The last open form of this id. */
    private FormView view(String formId) {
        // reduce keeps the last match, so the most recently opened view of that form id wins when
        // several are open; orElseThrow fails the test if none is open.
        return session.host.views().stream().filter(v -> formId.equals(v.formId())).reduce((first, last) -> last).orElseThrow();
    }

    /** Behind the licence: the form's plugins hear that the operation ran and succeeded. */
    private List<String> succeeded(String formId, String operateKey) {
        FormView view = view(formId);
        // A successful OperationResult and an AfterDoOperationEventArgs for the key stand in for
        // what the form builds after a real run.
        OperationResult ok = new OperationResult();
        ok.setSuccess(true);
        FormOperate operate = new FormOperate(operateKey, OperateOption.create(), view);
        AfterDoOperationEventArgs args = new AfterDoOperationEventArgs(operate, operateKey, ok);
        // The line count is taken before firing, so only the lines this event adds are returned,
        // just as HostSession.run does.
        int from = session.host.out().lines().size();
        // The event fires inside a host action opened here and closed right after it.
        session.host.beginAction();
        view.fire(p -> p.afterDoOperation(args));
        session.host.endAction();
        return session.host.out().lines().subList(from, session.host.out().lines().size());
    }

    @Test
    void ad1_listAShowsAllButChannel1160AndBlanksRepeatedTimesAndApprovalsOfStatusZ() throws IOException {
        List<String> list = start("list tsirm_adverttplexlista");
        // Advert 2500000003 is missing from list A but appears in list B in a test below.
        assertEquals(List.of("2500000001", "2500000002", "2500000004"), rows(list, "tsirm_adverttplexlista"));
        // The whole row segment is matched exactly, including an empty refreshtime for this row.
        assertTrue(has(list, "2500000004: number=ADV004 | fullname=Java Developer - Company Site (old) | position.number=POS200"
                + " | channel.name=Company Site | status=D | istop=false | isurgent=false | pubtime=2026-09-01 10:00:00"
                + " | refreshtime= |"));
        assertTrue(has(list, "2500000001: number=ADV001"));
        assertTrue(has(list, "refreshtime=2026-12-05 10:00:00 | approvestatus= | advbillno="));
        assertTrue(has(list, "approvestatus=B | advbillno=ADB900"));
        // Filter lines show the offered values and then the chosen ones; only the creating-org
        // filter starts with a choice, 2500000010.
        assertTrue(has(list, LIST_A + "filter position.id [2500000200:Java Developer] chosen []"));
        assertTrue(has(list, LIST_A + "filter channel.id [1200:Job Board, 1170:Company Site, 1160:Campus] chosen []"));
        assertTrue(has(list, LIST_A + "filter position.positionstatus [A:招聘中, C:已暂停, D:已完成, G:已关闭] chosen []"));
        assertTrue(has(list, LIST_A + "filter position.createorg.name [2500000010:Example Co., 2500000011:Example Labs]"
                + " chosen [2500000010]"));
    }

    @Test
    void ad1_batchActionsNeedRowsThenTopAndRefreshAndStartIsBehindTheLicence() throws IOException {
        start("list tsirm_adverttplexlista");
        // With no row selected, top only shows a tip and writes nothing.
        assertTrue(has(run("item top"), LIST_A + "tip: 请选择要执行的数据。"));
        List<String> top = run("select 2500000001", "item top");
        // Top writes istop=true straight to the store, reports success and then refreshes the
        // list.
        assertTrue(has(top, "store: update tsirm_advertdetailex 2500000001 {istop=true}"));
        assertTrue(has(top, LIST_A + "success: 广告置顶成功。"));
        assertTrue(has(top, LIST_A + "operation refresh done"));
        List<String> started = run("item startadvert");
        // startadvert is refused by the licence check and the operation is reported cancelled.
        assertTrue(has(started, LIST_A + LICENCE));
        assertTrue(has(started, "operation startadvert cancelled"));
    }

    @Test
    void ad1_linksOpenTheAdvertItsBillAndItsPositionAndADeletedBillRefreshesTheList() throws IOException {
        start("list tsirm_adverttplexlista");
        List<String> advert = run("link number 2500000002");
        // The number link opens the advert in a new tab in view mode, captioned with its full
        // name.
        assertTrue(has(advert, "opens tsirm_advertdetailex (MainNewTabPage, VIEW)"));
        assertTrue(has(advert, DETAIL + "caption 广告-Java Developer - Job Board"));
        assertTrue(has(run("close", "link position_number 2500000001"), "opens tsirm_position_view (MainNewTabPage, VIEW)"));
        List<String> bill = run("close", "link advbillno 2500000002");
        assertTrue(has(bill, "opens tsirm_advertbill (MainNewTabPage, VIEW)"));
        // The delete runs on the bill page opened last, which is bill 2500000900 linked from
        // advert 2500000002.
        List<String> deleted = run("op advertdelete");
        assertTrue(has(deleted, "store: delete tsirm_advertbill 2500000900"));
        assertTrue(has(deleted, LIST_A + "success: 删除成功"));
    }

    @Test
    void ad1_listBTakesItsPositionStatusesAndStartDateAsChoicesTheUserMayClear() throws IOException {
        // Open parameters become chosen filter values: status "A,D" splits into two choices and
        // startdate 68 picks the last date range.
        List<String> list = start("list tsirm_adverttplexlistb positionid=2500000200 status=\"A,D\" startdate=\"68\"");
        assertTrue(has(list, "filter position.id [2500000200:Java Developer] chosen [2500000200]"));
        assertTrue(has(list, "filter status [A:待发布, S:已发布, D:已停用, E:发布失败] chosen [A, D]"));
        assertTrue(has(list, "filter startdate [13:今天, 10:本周, 63:本月, 24:近三个月, 68:近一年] chosen [68]"));
        assertTrue(has(list, "filter channel.id [1160:Campus] chosen []"));
        // With A and D chosen, only 2500000003 and 2500000004 remain; clearing the status filter
        // brings all four adverts back.
        assertEquals(List.of("2500000003", "2500000004"), rows(list, "tsirm_adverttplexlistb"));
        assertEquals(List.of("2500000001", "2500000002", "2500000003", "2500000004"),
                rows(run("filter status"), "tsirm_adverttplexlistb"));
    }

    @Test
    void ad2_treeShowsTheChannelsOfPublishedAdvertsAndStopsAfterTheStopRight() throws IOException {
        // For two positions, the tree lists the channels of published adverts and focuses the
        // first one, 1170, whose only row is 2500000001.
        List<String> tree = start("open tsirm_advtreelist position=[2500000200,2500000201] positionstatus=C");
        assertTrue(has(tree, STOP + "treeview nodes 1170 Company Site, 1200 Job Board"));
        assertTrue(has(tree, STOP + "treeview focuses 1170"));
        assertEquals(List.of("2500000001"), rows(tree, "tsirm_advertstoplist"));
        // Choosing node 1200 reloads the list with that channel's advert.
        assertEquals(List.of("2500000002"), rows(run("node 1200"), "tsirm_advertstoplist"));
        assertTrue(has(run("select 2500000002", "op stopadvert"), "store: update tsirm_advertdetailex 2500000002 {status=D}"));
        // As user 2500001002 the stop is refused for lack of the stop right, and the store still
        // holds status S for 2500000001.
        List<String> refused = run("user 2500001002", "select 2500000001", "op stopadvert");
        assertTrue(has(refused, STOP + "error: 您没有“停用”的操作权限。"));
        assertTrue(has(refused, "operation stopadvert cancelled"));
        assertEquals("S", stored("tsirm_advertdetailex", 2500000001L, "status"));
    }

    @Test
    void ad2_aFinishedPositionHidesTheToolbarSelectsTheChannelsAdvertsAndStopsAll() throws IOException {
        // With positionstatus D the toolbar is hidden and row checkboxes are turned off. The
        // focused channel's adverts are selected instead, and stopadvertall then stops the adverts
        // of both channels.
        List<String> tree = start("open tsirm_advtreelist position=2500000200 positionstatus=D");
        assertTrue(has(tree, STOP + "hides toolbarap1"));
        assertTrue(has(tree, STOP + "control gridview metadata {selcheckbox=false}"));
        assertTrue(has(tree, STOP + "selected [2500000001]"));
        assertTrue(has(run("node 1200"), STOP + "selected [2500000002]"));
        List<String> all = run("op stopadvertall");
        assertTrue(has(all, "store: update tsirm_advertdetailex 2500000001 {status=D}"));
        assertTrue(has(all, "store: update tsirm_advertdetailex 2500000002 {status=D}"));
    }

    @Test
    void ad3_advertsTabListsPublishedAndOtherAdvertsOrTheNoDataPanel() throws IOException {
        // The adverts tab embeds two card lists for the position, filterState isPublish and
        // noPublish, and rows from both are collected in the order shown.
        List<String> tab = start("bill tsirm_position_view 2500000200", "tab tabap channeladverttab");
        assertTrue(has(tab, "opens tsirm_advertcardex (InContainer, ADDNEW) {filterState=isPublish, positionid=2500000200}"));
        assertTrue(has(tab, "opens tsirm_advertcardex (InContainer, ADDNEW) {filterState=noPublish, positionid=2500000200}"));
        assertEquals(List.of("2500000002", "2500000001", "2500000003", "2500000004"), rows(tab, "tsirm_advertcardex"));
        assertTrue(has(tab, "2500000002: number=ADV002 | fullname=Java Developer - Job Board | name=Java Developer广告申请单"));
        assertTrue(has(tab, "name=null | channel.name=Company Site | status=S | reward=推荐奖励500人民币"));
        // Position 2500000201 has no adverts, so the tab hides both list panels, shows the no-data
        // panel and opens no card list.
        List<String> none = run("close", "bill tsirm_position_view 2500000201", "tab tabap channeladverttab");
        assertTrue(has(none, "[tsirm_position_view] hides flexpanelap40, flexpanelap401"));
        assertTrue(has(none, "[tsirm_position_view] shows advnodataflex"));
        assertFalse(has(none, "opens tsirm_advertcardex"));
    }

    @Test
    void ad3_cardListStartsRefreshingBothListsAndEditOpensTheAdvertOrItsBill() throws IOException {
        start("bill tsirm_position_view 2500000200", "tab tabap channeladverttab");
        // The first card list opened is kept by page id so the test can switch back to it later
        // with view.
        String published = session.host.views().stream().filter(v -> "tsirm_advertcardex".equals(v.formId())).findFirst()
                .orElseThrow().getPageId();
        // Starting 2500000004 stores status A and updates the position page's published count
        // label to 2个; after the refresh the card rows keep their order.
        List<String> started = run("view tsirm_advertcardex", "select 2500000004", "op startadvert");
        assertTrue(has(started, "store: update tsirm_advertdetailex 2500000004 {status=A}"));
        assertTrue(has(started, "[tsirm_advertcardex] " + ENABLED));
        assertTrue(has(started, "[tsirm_position_view] labelispubadv text 2个"));
        assertEquals(List.of("2500000002", "2500000001", "2500000003", "2500000004"), rows(started, "tsirm_advertcardex"));
        // Edit of 2500000004 opens the advert page, while edit of 2500000002 on the first list
        // opens its approval bill instead.
        assertTrue(has(run("select 2500000004", "op edit"), "opens tsirm_advertdetailex (MainNewTabPage, EDIT)"));
        List<String> bill = run("close", "view " + published, "select 2500000002", "op edit");
        assertTrue(has(bill, "opens tsirm_advertbill (MainNewTabPage, EDIT)"));
    }

    @Test
    void ad3_publishAdvertOpensThePublishPageOrTellsThePositionIsNotRecruiting() throws IOException {
        start("bill tsirm_position_view 2500000200");
        // publishadvert is first refused by the licence check; succeeded then replays a successful
        // run, and the publish page opens with the position id.
        assertTrue(has(run("op publishadvert"), "[tsirm_position_view] " + LICENCE));
        assertTrue(has(succeeded("tsirm_position_view", "publishadvert"),
                "opens tsirm_advertpublish (MainNewTabPage, EDIT) {positionid=2500000200}"));
        // The two closes leave the publish page and the position. For position 2500000201 the same
        // replayed event only shows a tip and opens nothing.
        run("close", "close", "bill tsirm_position_view 2500000201");
        assertTrue(has(succeeded("tsirm_position_view", "publishadvert"), "tip: 职位不是招聘中状态，不能发布广告。"));
    }

    @Test
    void ad4_pickedChannelsGetPagesAndPublishRebuildsTheEntryBehindTheLicence() throws IOException {
        start("open tsirm_advertpublish positionid=\"2500000200\"");
        List<String> picker = run("item selectchannel");
        // The channel picker offers 1160 and 1170. Picking "1170,1160" opens one channel page per
        // pick, in pick order.
        assertEquals(List.of("1160", "1170"), rows(picker, "tsrbd_recruchnlnm_add"));
        List<String> picked = run("pick 1170,1160");
        assertTrue(has(picked, "opens tsirm_channeladvertflex (InContainer, ADDNEW) {adminorgsdpt=[], channel=1170"));
        // The channelname line comes from the page opened last, the one for 1160.
        assertTrue(has(picked, "[tsirm_channeladvertflex] set channelname = Campus"));
        // Publish is refused by the licence check, yet the entry already holds one row per picked
        // channel, in pick order, with Long ids 1170 then 1160.
        List<String> publish = run("op publish");
        assertTrue(has(publish, "[tsirm_advertpublish] " + LICENCE));
        assertTrue(has(publish, "operation publish cancelled"));
        List<Object> channels = new ArrayList<>();
        view("tsirm_advertpublish").getModel().getDataEntity().getDynamicObjectCollection("entryentity")
                .forEach(entry -> channels.add(entry.get("channelet")));
        assertEquals(List.of(1170L, 1160L), channels);
        // show prints the page's fields; the requesting-org field carries the position's
        // department name.
        assertTrue(has(run("show"), "reqorget=R&D Department"));
    }

    @Test
    void ad4_aChannelPageUnselectedLeavesThePublishPageAndPickingAgainSwapsThePages() throws IOException {
        start("open tsirm_advertpublish positionid=\"2500000200\"", "item selectchannel", "pick 1170,1160");
        // Unticking selectedchannel on a channel page drops that channel from the publish page.
        // selectpubchannel keeps only 1170, and the cached page id for 1160 is removed.
        run("view tsirm_channeladvertflex", "set selectedchannel false", "view tsirm_advertpublish");
        assertTrue(has(run("show"), "selectpubchannel = [{fbasedataid=1170}]"));
        assertFalse(view("tsirm_advertpublish").getPageCache().getAll().containsKey("cache_channel_page_id_1160"));
        // Picking only 1160 again closes a channel page and opens a new one for 1160.
        List<String> swapped = run("item selectchannel", "pick 1160");
        assertTrue(has(swapped, "[tsirm_channeladvertflex] closed"));
        assertTrue(has(swapped, "opens tsirm_channeladvertflex (InContainer, ADDNEW) {adminorgsdpt=[], channel=1160"));
        // After a replayed successful publish, both the publish page and its channel page switch
        // to view status.
        List<String> published = succeeded("tsirm_advertpublish", "publish");
        assertTrue(has(published, "[tsirm_advertpublish] " + ENABLED));
        assertTrue(has(published, "[tsirm_advertpublish] status VIEW"));
        assertTrue(has(published, "[tsirm_channeladvertflex] status VIEW"));
    }

    @Test
    void ad5_detailShowsItsHeaderTheDisabledChannelBannerAndItsApprovalBills() throws IOException {
        // Advert 2500000002's channel, Job Board, is disabled, so the banner shows with that text
        // and the start button is hidden.
        List<String> page = start("list tsirm_adverttplexlista", "link number 2500000002");
        assertTrue(has(page, DETAIL + "set warntext = Job Board渠道已被禁用。"));
        assertTrue(has(page, DETAIL + "shows channeldisableflex"));
        assertTrue(has(page, DETAIL + "set position_name = Java Developer（POS200）"));
        assertTrue(has(page, DETAIL + "hides startadvert"));
        // Clicking vectorap hides the banner; advert 2500000001 is checked below to show no
        // banner.
        assertTrue(has(run("click vectorap"), DETAIL + "hides channeldisableflex"));
        // The audit tab lists bill 2500000900, with the current approvers after a label prefix.
        List<String> bills = run("tab tabap tabadvertaudit");
        assertEquals(List.of("2500000900"), rows(bills, "tsirm_advapprovaltab"));
        assertTrue(has(bills, "nownodeauditor=当前节点审批人：Zhang Wei,"));
        assertFalse(has(run("close", "link number 2500000001"), DETAIL + "shows channeldisableflex"));
    }

    @Test
    void ad5_startIsBehindTheLicenceStopRefreshesAndLeavingWithChangesAsks() throws IOException {
        start("list tsirm_adverttplexlista", "link number 2500000002");
        assertTrue(has(run("item startadvert"), DETAIL + LICENCE));
        // After the replayed start, the advert page refreshes and list A's page cache holds
        // datachange=1.
        List<String> enabled = succeeded("tsirm_advertdetailex", "startadvert");
        assertTrue(has(enabled, DETAIL + ENABLED));
        assertTrue(has(enabled, DETAIL + "operation refresh done"));
        assertEquals("1", view("tsirm_adverttplexlista").getPageCache().get("datachange"));
        // Stopping stores status D and shows the start button again.
        List<String> stopped = run("item stopadvert");
        assertTrue(has(stopped, "store: update tsirm_advertdetailex 2500000002 {status=D"));
        assertTrue(has(stopped, DETAIL + "shows startadvert"));
        // Changing fullname and then closing asks an OKCancel question, and the page stays open
        // until the answer is Yes.
        List<String> leave = run("set fullname Java Developer (Job Board)", "item close");
        assertTrue(has(leave, DETAIL + "confirm (OKCancel): 检测到您有更改内容，是否不保存直接退出？"));
        assertFalse(has(leave, DETAIL + "closed"));
        assertTrue(has(run("answer Yes"), DETAIL + "closed"));
    }

    @Test
    void ad5_editTakesTheLockOrOpensTheBillAndSavesWithoutAudit() throws IOException {
        start("list tsirm_adverttplexlista", "link number 2500000001");
        // Edit inserts a tsirm_lock row and switches to edit status; savewithnoaudit then stores
        // the new fullname and returns to view.
        List<String> edit = run("item edit");
        assertTrue(has(edit, "store: insert tsirm_lock"));
        assertTrue(has(edit, DETAIL + "status EDIT"));
        List<String> saved = run("set fullname Java Developer (2027)", "item savewithnoaudit");
        assertTrue(has(saved, "store: update tsirm_advertdetailex 2500000001 {fullname=Java Developer (2027)"));
        assertTrue(has(saved, DETAIL + "success: 保存成功。"));
        assertTrue(has(saved, DETAIL + "status VIEW"));
        // While the lock is held, user 2500001002 gets a busy tip; advert 2500000002 opens its
        // approval bill on edit instead.
        List<String> locked = run("user 2500001002", "view tsirm_adverttplexlista", "link number 2500000001", "item edit");
        assertTrue(has(locked, DETAIL + "tip: 数据正在被其他用户修改，请稍后再试。"));
        List<String> audited = run("close", "link number 2500000002", "item edit");
        assertTrue(has(audited, "opens tsirm_advertbill (MainNewTabPage, EDIT)"));
    }

    @Test
    void ad6_billListShowsPermittedBillsWithoutStatusFAndABillIsDeletedFromItsPage() throws IOException {
        // createtime "past_one_year" becomes range 68, and the bill status filter starts with B, G
        // and D chosen.
        List<String> list = start("list tsirm_advertbill createtime=\"past_one_year\"");
        assertTrue(has(list, "filter billstatus [A:暂存, B:审批中, C:已审批, D:审批中（已退回）, G:待重新提交] chosen [B, G, D]"));
        assertTrue(has(list, "filter createtime [13:今天, 10:本周, 63:本月, 24:近三个月, 68:null] chosen [68]"));
        assertEquals(List.of("2500000900"), rows(list, "tsirm_advertbill"));
        List<String> deleted = run("link billno 2500000900", "op advertdelete");
        assertTrue(has(deleted, "store: delete tsirm_advertbill 2500000900"));
        assertTrue(has(deleted, "[tsirm_advertbill] success: 删除成功"));
        // Opening the deleted bill is cancelled with a not-found message.
        assertTrue(has(run("bill tsirm_advertbill 2500000900"), "open cancelled: 未找到对应的广告审批单，可能已被删除。"));
        // User 2500001002 sees no bills in the list.
        assertEquals(List.of(), rows(run("close", "user 2500001002", "list tsirm_advertbill"), "tsirm_advertbill"));
    }

    @Test
    void ad6_submittingABillWritesItsWorkflowNodeAndItsApprovers() throws IOException {
        // Unsubmit then submit stores the current node and a comma-terminated approver list. The
        // advert's audit tab then shows the same list after its prefix.
        List<String> submitted = start("list tsirm_advertbill", "link billno 2500000900", "op unsubmit", "op submit");
        assertTrue(has(submitted, "store: update tsirm_advertbill 2500000900 {nownode=HR审批, nownodeauditor=Zhang Wei,Li Na,}"));
        List<String> bills = run("list tsirm_adverttplexlista", "link number 2500000002", "tab tabap tabadvertaudit");
        assertTrue(has(bills, "nownodeauditor=当前节点审批人：Zhang Wei,Li Na,"));
    }

    @Test
    void ad7_previewShowsTheLinkAndTheCopyTipAndTheDialogsAnswer() throws IOException {
        List<String> preview = start("list tsirm_adverttplexlista", "link number 2500000002", "item advpreview");
        // The expected link is a local base URL plus form id tsirm_openadvertnew and the advert's
        // pkId; the same link is fed to the QR code, the copy link and the custom control.
        String link = "http://localhost:8080/ierp/?formId=tsirm_openadvertnew&pkId=2500000002";
        assertTrue(has(preview, "[tsirm_advertpreview] qrcodeap url " + link));
        assertTrue(has(preview, "[tsirm_advertpreview] cplink url " + link));
        assertTrue(has(preview, "[tsirm_advertpreview] customcontrolap data {link=" + link + "}"));
        // The custom control's state event reports the link as copied.
        assertTrue(has(run("event customcontrolap state"), "[tsirm_advertpreview] success: 已复制链接"));

        List<Object> answers = new ArrayList<>();
        // The dialog hides all three buttons and then shows only the one named by btn_content.
        List<String> confirm = run("open tsirm_advconfirm head=发布广告 btn_content=btnpub message=确认发布广告？");
        assertTrue(has(confirm, "[tsirm_advconfirm] hides btnaudit, btnpub, btnok"));
        assertTrue(has(confirm, "[tsirm_advconfirm] shows btnpub"));
        assertTrue(has(confirm, "[tsirm_advconfirm] message text 确认发布广告？"));
        // onReturn collects the dialog's returned value: btnpub yields Yes, and btncanel on a
        // plainly reopened dialog yields Cancel.
        view("tsirm_advconfirm").onReturn(answers::add);
        run("click btnpub", "open tsirm_advconfirm");
        view("tsirm_advconfirm").onReturn(answers::add);
        run("click btncanel");
        assertEquals(List.of("Yes", "Cancel"), answers);

        List<String> guide = run("open tsirm_advertoperguide");
        assertTrue(has(guide, "[tsirm_advertoperguide] set adverttext2 = 发布渠道均已配置审批流，广告启用后自动发起审批，审批通过自动发布广告。"));
        List<String> dialog = run("close", "open tsirm_confirmposnumber");
        // Only the last line is checked: the number-confirm dialog opens in a new tab with no
        // parameters.
        assertTrue(dialog.get(dialog.size() - 1).endsWith("opens tsirm_confirmposnumber (MainNewTabPage, ADDNEW) {}"));
    }
}
