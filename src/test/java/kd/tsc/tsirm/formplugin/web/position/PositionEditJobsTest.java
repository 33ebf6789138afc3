/*
 * Runs the position example data2 through a HostSession under user 2400001001 and checks the
 * printed lines. The position's own form stays closed behind the licence, so the PO2 and PO6 tests
 * also build that form's plugins and bind them to whatever form is in front. call finds such a
 * plugin by class-name suffix in the tsirm_position metadata, runs one event on it and returns
 * only the lines printed during that event. operation builds the before-operation event these
 * plugins receive, and tests then check its cancel flag. start opens a fresh session and run
 * continues it, so views, users and locks persist within a test.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import host.Meta;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * PO2, PO6, PO7 from the start, on examples/position/data2.json: a position's form behind the licence (its management info,
 * its fields on a position bill, and its own checks called after the licence check), the position's portrait, and the
 * resume allocation rules of a position.
 */
class PositionEditJobsTest {

    /**
     * Each prefix ties an expected line to the form that printed it.
     */
    private static final String MANAGE = "[tsirm_positionmanage] ";
    private static final String FIELDS = "[tsirm_position_billview] ";
    private static final String PORTRAIT = "[tsirm_posportrait] ";
    private static final String EDIT = "[tsirm_posportraitedit] ";
    private static final String RULES = "[tsirm_positionrule] ";
    /**
     * The licence refusal text is shared by the PO2 tests, which check it with and without an
     * error prefix.
     */
    private static final String LICENCE = "许可校验未通过";
    /**
     * Eleven user ids in one comma-separated pick, one more than the principal limit the
     * management-info test checks.
     */
    private static final String ELEVEN = "2400001001,2400001002,2400001003,2400001004,2400001005,2400001006,2400001007,"
            + "2400001008,2400001009,2400001010,2400001011";

    /**
     * Set by start and reused by run and call, so start must come first.
     */
    private HostSession session;

    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/position/data2.json", 2400001001L);
        return session.run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    /**
     * Calls a plugin of the position's form (tsirm_position, as its metadata names it) on the form in front: the position's
     * form itself stays closed behind the licence.
     */
    private List<String> call(String plugin, Consumer<AbstractFormPlugin> event) throws ReflectiveOperationException {
        // The first plugin class whose name ends in a dot plus the given simple name is used, so
        // PositionAddEdit cannot match a class named XPositionAddEdit; orElseThrow fails the test
        // when the metadata lists no such plugin.
        String name = Meta.form("tsirm_position").plugins.stream().filter(p -> p.endsWith("." + plugin)).findFirst().orElseThrow();
        // The plugin needs a public no-argument constructor; reflective failures propagate as the
        // ReflectiveOperationException that call declares.
        AbstractFormPlugin instance = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
        // The plugin is bound to the form currently shown, not to the closed position form.
        instance.setView(session.host.shown());
        // The output size before the event marks where its own lines start.
        int from = session.host.out().lines().size();
        event.accept(instance);
        // Only the lines added while the event ran are returned, so output from earlier commands
        // cannot satisfy an assertion.
        return session.host.out().lines().subList(from, session.host.out().lines().size());
    }

    private static BeforeDoOperationEventArgs operation(String key, FormView view) {
        // Default options are used, and the operation runs against the given view.
        return new BeforeDoOperationEventArgs(new FormOperate(key, OperateOption.create(), view));
    }

    @Test
    void po2_newPositionsAndDraftEditsAreRefusedBehindTheLicence() throws IOException {
        // The new operation on the list is refused with the licence error.
        assertTrue(has(start("list tsirm_position", "op new"), "[tsirm_position] error: " + LICENCE));
        List<String> draft = run("link number 2400000204");
        assertTrue(has(draft, "opens tsirm_position (MainNewTabPage, EDIT) {billFormId=tsirm_position, positionid=2400000204}"));
        // The edit form for a draft is requested, and its opening is then cancelled by the licence
        // check.
        assertTrue(has(draft, "[tsirm_position] open cancelled: " + LICENCE));
    }

    @Test
    void po2_managementInfoKeepsTheRewardRuleWithItsProcessAndAtMostTenPrincipals() throws IOException {
        start("list tsirm_position", "open tsirm_positionmanage");
        // Choosing a recruitment process enables the reward rule field.
        assertTrue(has(run("set recruproc 2400000061"), MANAGE + "enables rewardrule"));
        // The reward rule lookup lists only rule 2400000091 for this process.
        assertEquals(List.of("2400000091"), rows(run("f7 rewardrule"), "tsrbd_rewardrule"));
        // Switching to another process clears the reward rule that was picked.
        assertTrue(has(run("pick 2400000091", "set recruproc 2400000062"), MANAGE + "set rewardrule = null"));

        List<String> eleven = run("f7 posprin", "pick " + ELEVEN);
        assertTrue(has(eleven, MANAGE + "tip: 交付人的数量最多10个"));
        // When there are too many principals, only the tip is printed and the field is not set at
        // all.
        assertFalse(has(eleven, "set posprin"));
        // Two principals are within the limit and are set in the order they were picked.
        assertTrue(has(run("f7 posprin", "pick 2400001002,2400001003"), MANAGE + "set posprin = [2400001002, 2400001003]"));
        assertTrue(has(run("f7 authorizer", "pick 2400001002"), MANAGE + "set authorizer = [2400001002]"));
    }

    @Test
    void po2_theQualificationFormChosenInItsSelectorIsSet() throws IOException {
        start("list tsirm_position", "open tsirm_positionmanage");
        PositionManageEdit plugin = new PositionManageEdit();
        plugin.setView(session.host.shown());
        // The qualification selector is opened by calling openForm with null arguments on a plugin
        // bound to the manage form; node then chooses a tree node and btn_confirm writes it back.
        plugin.openForm(null, null, null);
        assertTrue(has(run("node 2400000981", "click btn_confirm"), MANAGE + "set intvevlqunr = 2400000981"));
    }

    @Test
    void po2_aPositionsManagementInfoOpensItsProcessAndItsRules() throws IOException {
        start("list tsirm_position", "bill tsirm_positionmanage 2400000301");
        // The process link opens its configuration in view mode, with the use org of the
        // management info.
        assertTrue(has(run("detail recruproc"),
                "opens tsrbd_processconfig (MainNewTabPage, VIEW) {id=2400000060, issyspreset=false, useorgId=2400000010}"));
        List<String> rules = run("close", "click positionrulemanage");
        // The rule list is embedded with the position's status and id, and it lists the position's
        // two rules.
        assertTrue(has(rules, "opens tsirm_positionrule (InContainer, ADDNEW) {positionStatus=A, positionid=2400000201}"));
        assertEquals(List.of("2400000071", "2400000072"), rows(rules, "tsirm_positionrule"));
    }

    @Test
    void po2_positionFieldsAreCheckedInRangeAndTheJobChainNarrowsThePicks() throws IOException {
        start("list tsirm_position", "open tsirm_positionbill positionid=2400000201", "view tsirm_position_billview");
        // A count of 0 falls outside the accepted range of 1 to 10000.
        assertTrue(has(run("set recruitnum 0"), FIELDS + "field tip recruitnum: 请输入1-10000整数"));
        // The tip goes on the upper field once the lower value, 9000, exceeds the upper value,
        // 8000.
        assertTrue(has(run("set salarydown 9000", "set salaryup 8000"), FIELDS + "field tip salaryup: 薪资下限必须小于薪资上限"));
        List<String> age = run("set ageup 120");
        assertTrue(has(age, FIELDS + "field tip ageup: 最大值为100,请重新输入"));
        // An age of 120 is replaced by the maximum of 100 as well as tipped.
        assertTrue(has(age, FIELDS + "set ageup = 100"));
        // An upper salary of 10000000000 is clamped to 9999999999.
        assertTrue(has(run("set salaryup 10000000000"), FIELDS + "set salaryup = 9999999999"));

        // Picking job scheme 2400000001 narrows the job sequence lookup to a single row.
        assertEquals(List.of("2400000011"), rows(run("f7 jobscm", "pick 2400000001", "f7 jobseq"), "hbjm_jobseq"));
        run("pick 2400000011", "f7 jobfamily", "pick 2400000021");
        // Setting only the high grade also sets the low grade to the same id.
        assertTrue(has(run("set highjobgrade 2400000042"), FIELDS + "set lowjobgrade = 2400000042"));
        // Without a creating org the job sequence stays locked.
        assertTrue(has(run("parent", "close", "bill tsirm_position_billview 2400000205"), FIELDS + "disables jobseq"));
    }

    @Test
    void po2_theFormsOwnChecksAfterTheLicenceNeedAnAdminOrgAndFillTheAdminOrgs() throws Exception {
        start("list tsirm_position", "open tsirm_position_billview");
        // The operation key is savewithoutvail, sent to the bill view in front.
        BeforeDoOperationEventArgs save = operation("savewithoutvail", session.host.shown());
        List<String> refused = call("PositionAddEdit", plugin -> plugin.beforeDoOperation(save));
        // With no admin org filled, the plugin cancels the event and tips the user.
        assertTrue(save.isCancel());
        assertTrue(has(refused, FIELDS + "tip: 请按要求填写“行政组织”。"));

        run("set adminorg 2400000020");
        BasedataEdit adminOrg = new BasedataEdit();
        // A BasedataEdit bound to adminorg acts as the source control of the F7 event, with an
        // empty selection; the plugin must implement AfterF7SelectListener or the cast throws.
        adminOrg.bind("adminorg", session.host.shown());
        List<String> adminOrgs = call("PositionAddEdit",
                plugin -> ((AfterF7SelectListener) plugin).afterF7Select(new AfterF7SelectEvent(adminOrg, new ListSelectedRowCollection())));
        // The adminorgs field is filled from the admin org that was set, 2400000020.
        assertTrue(has(adminOrgs, FIELDS + "set adminorgs = [2400000020]"));
    }

    @Test
    void po6_thePortraitShowsItsRateIsEditedWithChecksAndSavedBackToItsView() throws IOException {
        List<String> page = start("list tsirm_position", "bill tsirm_position_view 2400000201");
        // The position page embeds the portrait, which shows a rate of 9.68% and the portrait's
        // list of position names.
        assertTrue(has(page, "opens tsirm_posportrait (InContainer, ADDNEW)"));
        assertTrue(has(page, PORTRAIT + "rate text 9.68%"));
        assertTrue(has(page, "[tsirm_posportraitview] control positions shows [Java Developer, 后端开发, Java工程师, 后端工程师]"));

        List<String> edit = run("view tsirm_posportrait", "click btnedit");
        // Starting an edit inserts a bos_mutex record before the edit form opens.
        assertTrue(has(edit, "store: insert bos_mutex"));
        assertTrue(has(edit, "opens tsirm_posportraitedit (InContainer, ADDNEW)"));
        // A salary upper bound of 5 below a lower bound of 8 puts a tip on the upper field.
        assertTrue(has(run("view tsirm_posportraitedit", "set salary_down 8", "set salary_up 5"), EDIT + "field tip salary_up: 上限必须大于下限"));
        // Clearing the upper value clears that tip.
        assertTrue(has(run("set salary_up null"), EDIT + "field tip salary_up cleared"));
        // Confirming an ability level with no ability chosen tips the name field.
        assertTrue(has(run("set ability_level 卓越", "click ability_yes"), EDIT + "field tip ability_name: 请选择能力"));

        List<String> saved = run("view tsirm_posportrait", "click btnsave");
        // Saving writes the portrait record, releases the mutex and switches back to the read-only
        // view.
        assertTrue(has(saved, "store: update tsirm_posportrait 2400000901"));
        assertTrue(has(saved, "store: delete bos_mutex"));
        assertTrue(has(saved, "opens tsirm_posportraitview (InContainer, ADDNEW)"));
    }

    @Test
    void po6_anEditedPortraitLocksOthersOutAndHoldsThePositionsSaveAndNoPortraitHidesTheTab() throws Exception {
        // parent returns to the position page while the portrait edit is still open, so the submit
        // below meets an unsaved portrait.
        start("list tsirm_position", "bill tsirm_position_view 2400000201", "view tsirm_posportrait", "click btnedit", "parent");
        BeforeDoOperationEventArgs submit = operation("submit", session.host.shown());
        List<String> held = call("PositionPortraitShowPlugin", plugin -> plugin.beforeDoOperation(submit));
        // The portrait plugin cancels the submit and names the unsaved portrait as the reason.
        assertTrue(submit.isCancel());
        assertTrue(has(held, "tip: 基本信息步骤中职位画像未保存，请先保存职位画像"));

        // A second user trying to edit the same portrait gets a confirm naming the holder of the
        // lock.
        assertTrue(has(run("view tsirm_posportrait", "user 2400001002", "click btnedit"),
                PORTRAIT + "confirm (None): Zhang Wei 正在PC端编辑该记录，请稍后再试或联系系统管理员"));
        // Leaving the position's page without saving the portrait gives its lock back.
        assertTrue(has(run("user 2400001001", "view tsirm_position_view", "close"), "store: delete bos_mutex"));
        // Position 2400000202 has no portrait, so its page hides the portrait panel.
        assertTrue(has(run("bill tsirm_position_view 2400000202"), "[tsirm_position_view] hides portraitpanel"));
    }

    @Test
    void po6_anEditClickedOnOneOfTwoOpenPortraitsEditsThatPortrait() throws IOException {
        start("list tsirm_position", "bill tsirm_position_view 2400000201");
        // The first portrait view is captured before a second page for the same position is
        // opened.
        FormView first = session.host.views().stream().filter(v -> "tsirm_posportrait".equals(v.formId())).findFirst().orElseThrow();
        // Both portraits share a form id, so view addresses the first one by its page id instead.
        run("bill tsirm_position_view 2400000201", "view " + first.getPageId(), "click btnedit");
        // The edit form's parent must be the very view object where the edit was clicked.
        assertTrue(session.host.views().stream().anyMatch(v -> "tsirm_posportraitedit".equals(v.formId()) && v.getParentView() == first));
    }

    @Test
    void po7_rulesAreListedDisabledOnceNotExecutedWhileDisabledAndDeleted() throws IOException {
        List<String> list = start("list tsirm_position", "list tsirm_positionrule positionid=2400000201 positionStatus=A");
        // Each rule row shows its count, its keyword text and the two link columns.
        assertTrue(has(list, RULES + "  2400000071: count=1 | keyword=关键词同时包含Java、Spring | update=修改 | delete=删除"));
        assertTrue(has(list, RULES + "  2400000072: count=2 | keyword=关键词包含Go | update=修改 | delete=删除"));

        // Nothing is written before the answer: Cancel keeps the rules as they are, Yes disables them.
        assertFalse(has(run("op donothing_disable", "answer Cancel"), "store: update tsirm_positionrule"));
        List<String> disabled = run("op donothing_disable", "answer Yes");
        assertTrue(has(disabled, "store: update tsirm_positionrule 2400000071 {enable=0}"));
        // Confirming with Yes writes enable=0 for rule 2400000071 and reports success.
        assertTrue(has(disabled, RULES + "success: \"归档规则\"禁用成功"));
        // Cancelling the enable confirmation also writes nothing.
        assertFalse(has(run("op donothing_enable", "answer Cancel"), "store: update tsirm_positionrule"));
        // A second disable finds the rule already disabled and only tips.
        assertTrue(has(run("op donothing_disable"), RULES + "tip: 当前归档规则已为禁用状态"));
        // Executing a disabled rule is refused until the rule is enabled.
        assertTrue(has(run("item execute"), RULES + "tip: 请启用规则后执行"));

        List<String> deleted = run("link delete 2400000072", "answer Yes");
        assertTrue(has(deleted, "store: delete tsirm_positionrule 2400000072"));
        // After the delete, only rule 2400000071 remains in the list.
        assertEquals(List.of("2400000071"), rows(deleted, "tsirm_positionrule"));
    }

    @Test
    void po7_aNewRuleIsSavedUnlessItRepeatsOrCoversOneAndItsKeywordsAreLimited() throws IOException {
        start("list tsirm_position", "list tsirm_positionrule positionid=2400000201 positionStatus=A", "item addbtn");
        List<String> saved = run("search searchap Kotlin", "op save");
        assertTrue(has(saved, "store: insert tsirm_positionrule"));
        // The saved record carries the keyword and the position id passed to the rule list.
        assertTrue(has(saved, "keyword=Kotlin, positionid=2400000201}"));
        // The list that opened the rule shows it at once, with its links.
        assertTrue(has(saved, "count=3 | keyword=关键词包含Kotlin | update=修改 | delete=删除"));
        // A keyword added after the save joins the saved one.
        assertTrue(has(run("search searchap Scala"), RULES + "set keyword = Kotlin、Scala"));

        List<String> covering = run("close", "item addbtn", "search searchap Java", "op save");
        // Java alone covers the existing rule that needs both Java and Spring, so the save is
        // cancelled with a message quoting the existing condition.
        assertTrue(has(covering, "title=当前条件已覆盖已有条件，请修改当前或已有条件后保存"));
        assertTrue(has(covering, "已有条件：邮件主题同时包含\\\"Java、Spring\\\""));
        assertTrue(has(covering, "operation save cancelled"));

        List<String> repeated = run("close", "close", "item addbtn", "search searchap Go");
        // Go repeats the keyword of rule 2400000072, so the tip appears as soon as the keyword is
        // entered, before any save.
        assertTrue(has(repeated, RULES + "field tip textfield: 该分配条件已存在，请修改"));
        assertTrue(has(run("op save"), "operation save cancelled"));
        // A keyword chip deleted gives its text back to the rule.
        assertTrue(has(run("search searchap Rust", "view tsirm_keyword", "click delete"), RULES + "set keyword = Go"));

        // A 51-character keyword is not added to the rule.
        assertFalse(has(run("search searchap " + "k".repeat(51)), "set keyword"));
        // Go plus k1 to k8 makes nine keywords, since the Rust chip was deleted above.
        for (int i = 1; i <= 8; i++) {
            run("search searchap k" + i);
        }
        // The tenth keyword, k9, disables the search box.
        assertTrue(has(run("search searchap k9"), RULES + "disables searchap"));
    }
}
