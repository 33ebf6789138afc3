/*
 * Drives the home page menu and its cards through a HostSession on examples/home/data.json as user
 * 3100001001. Tests open a card, change it with set, click, row or view commands, and assert on
 * output lines, the parameters passed to the lists a card opens and the row ids of those lists.
 * They cover menu permission, the interview calendar, the to-do counts and their period, the
 * position counts and the recruiting funnel with its custom-process form.
 */
package kd.tsc.tsirm.formplugin.web.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * HO1–HO5 from the start, on the README's example data (its today is 2026-11-25): the home page's menu and its cards,
 * driven by the runner's commands.
 */
class HomeJobsTest {

    /**
     * Output prefixes of the calendar, to-do and funnel cards. They tie the substring checks to
     * one form.
     */
    private static final String CAL = "[tsirm_intvcalecard] ";
    private static final String TODO = "[tsirm_pendingcard] ";
    private static final String FUNNEL = "[tsirm_recruprocesscard] ";

    private HostSession session;

    /**
     * Starts a fresh session as user 3100001001 and runs the given commands. Later run calls and
     * the user command act on that session.
     */
    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/home/data.json", 3100001001L);
        return session.run(commands);
    }

    private List<String> run(String... commands) {
        return session.run(commands);
    }

    /**
     * Opens the calendar on day 2026-11-20 with October shown. flexright moves the shown month to
     * November, as ho2 checks, and date_2_5 is the cell of that Friday, whose tips get the marked
     * colours.
     */
    private List<String> novemberTwentieth() throws IOException {
        return start("open tsirm_intvcalecard", "set dateshowday 2026-11-20", "set dateshowmonth 2026-10-01", "click flexright",
                "click date_2_5");
    }

    @Test
    void ho1_talentPoolNodeWithoutPermissionShowsAMessage() throws IOException {
        // User 3100001002 lacks the menu permission and gets the message. User 3100001001 opens
        // both nodes without any message.
        assertTrue(has(start("open tsirm_homepage", "user 3100001002", "menu 1160817408160574464"), "[tsirm_homepage] message: 无当前菜单权限。"));
        assertFalse(has(run("user 3100001001", "menu 1160817408160574464", "menu 1160817408160574465"), "message:"));
    }

    @Test
    void ho2_calendarMarksTheDayAndShowsOneCardPerGroup() throws IOException {
        List<String> lines = novemberTwentieth();
        assertTrue(has(lines, CAL + "set dateshowmonth = 2026-11-01"));
        assertTrue(has(lines, CAL + "control tips_2_5 metadata {bc=#5582F3, fc=null}"));
        assertTrue(has(lines, CAL + "set weektext = 周五"));
        // Each entry is one field of a card row, and rows 0 and 1 are the day's two interview
        // groups. Row 1 has five interviewers, so it lists three names and the total, as a,b,c等5位.
        for (String card : new String[] {"[0].intvtimetext = 09:30", "[0].intvertext = 张伟,a", "[0].intvorgfrmtext = 个人面试",
                "[0].intvevlstate = 全部未评价", "[0].arrangertext = 张伟", "[0].intvmethodtext = 现场面试", "[1].intvtimetext = 14:00",
                "[1].intvertext = a,b,c等5位", "[1].intvorgfrmtext = 小组面试", "[1].intvevlstate = 全部已评价"}) {
            // The second argument is the failure message, so a failing check names the card field
            // that is missing.
            assertTrue(has(lines, CAL + "set intventryentity" + card), card);
        }
        assertTrue(has(run("click intvtitleap"), "opens tsirm_argintvdetail (MainNewTabPage, ADDNEW) {arg_intv_id=3100000500}"));
        // view makes the calendar the target form again after the detail page opened in between.
        assertTrue(has(run("view tsirm_intvcalecard", "click interviewarrangelist"), "opens tsirm_appfiletask (MainNewTabPage, VIEW)"));
    }

    @Test
    void ho2_greyedCellSwitchesTheMonthAndTitleNeedsThePermission() throws IOException {
        novemberTwentieth();
        // date_4_2 is a greyed cell of the next month. Clicking it moves both the day and the
        // shown month to 2026-12-01.
        List<String> december = run("click date_4_2");
        assertTrue(has(december, CAL + "set dateshowday = 2026-12-01"));
        assertTrue(has(december, CAL + "set dateshowmonth = 2026-12-01"));
        // flexleft goes back a month to the 20th. User 3100001002 has no query right on interview
        // management, so clicking the title gives an error and opens nothing.
        List<String> denied = run("click flexleft", "click date_2_5", "user 3100001002", "click intvtitleap");
        assertTrue(has(denied, CAL + "error: 无\"面试管理\"的查询权限，请联系管理员。"));
        assertFalse(has(denied, "opens tsirm_argintvdetail"));
    }

    @Test
    void ho2_cancellingACardsInterviewAfterTheConfirmation() throws IOException {
        novemberTwentieth();
        // row selects card row 0. The cancel asks a confirmation naming the candidate and date.
        // Yes then sets the task's taskstatus to B and the arrangement's interviewstatus to C, and
        // shows the cancelled mark on that row.
        assertTrue(has(run("row intventryentity 0", "click cancleintvap"), CAL + "confirm (OKCancel): 是否确认取消赵磊2026-11-20的面试？"));
        List<String> cancelled = run("answer Yes");
        assertTrue(has(cancelled, "store: update tsirm_appfiletask 3100000600 {taskstatus=B}"));
        assertTrue(has(cancelled, "store: update tsirm_argintv 3100000500 {interviewstatus=C}"));
        assertTrue(has(cancelled, CAL + "shows intventryentity[0].alreadycancle"));
    }

    @Test
    void ho3_toDoCountsAndTheListsTheyOpen() throws IOException {
        // labelap22 to labelap24 show the three to-do counts. labelap23 opens the interview list
        // with the arranger's own tasks in status A. labelap24 opens the hire approval list with
        // an empty timeRangeType, which shows one bill.
        List<String> lines = start("open tsirm_pendingcard");
        assertTrue(has(lines, TODO + "labelap22 text 1"));
        assertTrue(has(lines, TODO + "labelap23 text 2"));
        assertTrue(has(lines, TODO + "labelap24 text 1"));
        assertTrue(has(run("click labelap23"), "opens tsirm_intvlist (MainNewTabPage, VIEW) {active_table=appfiletask, is_arranger_self=true, "
                + "is_homepage=true, task_status=A}"));
        List<String> hire = run("view tsirm_pendingcard", "click labelap24");
        assertTrue(has(hire, "opens tsirm_hireapprovalsg (MainNewTabPage, ADDNEW) {timeRangeType=}"));
        assertEquals(List.of("3100000800"), rows(hire, "tsirm_hireapprovalsg"));
    }

    @Test
    void ho3_periodLimitsTheCountsFromTheDataToday() throws IOException {
        start("open tsirm_pendingcard");
        // this_month keeps the counts at 2 and 1 and passes createtime 63. this_week drops all
        // three to 0 and passes a start of 2026-11-23, the Monday of the week holding the data's
        // today, 2026-11-25.
        List<String> month = run("set combofield11 this_month");
        assertTrue(has(month, TODO + "labelap23 text 2"));
        assertTrue(has(month, TODO + "labelap24 text 1"));
        assertTrue(has(run("click labelap23"), "createtime=63"));
        List<String> week = run("view tsirm_pendingcard", "set combofield11 this_week");
        assertTrue(has(week, TODO + "labelap22 text 0"));
        assertTrue(has(week, TODO + "labelap23 text 0"));
        assertTrue(has(week, TODO + "labelap24 text 0"));
        assertTrue(has(run("click labelap23"), "start_createtime=2026-11-23 00:00:00"));
    }

    @Test
    void ho4_positionCountsAndTheListByOwner() throws IOException {
        // personnum opens the position list with isOwner false. After ownerselect owner,
        // positionnum opens the delivery list with isOwner true, listing two positions.
        List<String> lines = start("open tsirm_recrudataview");
        assertTrue(has(lines, "[tsirm_recrudataview] positionnum text 2"));
        assertTrue(has(lines, "[tsirm_recrudataview] personnum text 1"));
        assertTrue(has(run("click personnum"), "opens tsirm_position (MainNewTabPage, ADDNEW) {isOwner=false, recruitProcId=0}"));
        List<String> mine = run("view tsirm_recrudataview", "set ownerselect owner", "click positionnum");
        assertTrue(has(mine, "opens tsirm_position_delivery (MainNewTabPage, ADDNEW) {isOwner=true, recruitProcId=0}"));
        assertEquals(List.of("3100000200", "3100000201"), rows(mine, "tsirm_position_delivery"));
    }

    @Test
    void ho5_funnelOfTheLoginOrgAndNewestProcessOpensTheCandidateLists() throws IOException {
        // The org list holds the login org. The process list starts with 0 for all, and 3100000060
        // is preselected.
        List<String> lines = start("open tsirm_recruprocesscard");
        assertTrue(has(lines, FUNNEL + "orgselect items [3100000010:华东公司]"));
        assertTrue(has(lines, FUNNEL + "procselect items [0:全部, 3100000060:社招流程, 3100000061:校招流程]"));
        assertTrue(has(lines, FUNNEL + "set procselect = 3100000060"));
        // Eleven stage counts, checked one by one so that a failure names the stage.
        for (String count : new String[] {"positionnum text 1", "personnum text 1", "tobescreened text 1", "screening text 1",
                "screened text 0", "tobearranged text 1", "tobeinterviewed text 1", "tobeadvanced text 0", "tobe_employment text 1",
                "employmenting text 1", "employmented text 0"}) {
            assertTrue(has(lines, FUNNEL + count), count);
        }
        // Each stage opens a candidate list with its own queryType: tobescreened passes 1 to
        // tsirm_appfile_viewm, and screening after ownerselect owner passes 2 with isOwner true to
        // tsirm_appfile_viewc.
        List<String> list = run("click tobescreened");
        assertTrue(has(list, "opens tsirm_appfile_viewm (MainNewTabPage, ADDNEW) {isOwner=false, orgIds=[3100000010], queryType=1, "
                + "recruitProcId=3100000060, timeRangeType=}"));
        assertEquals(List.of("3100000100"), rows(list, "tsirm_appfile_viewm"));
        List<String> mine = run("view tsirm_recruprocesscard", "set ownerselect owner", "click screening");
        assertTrue(has(mine, "opens tsirm_appfile_viewc (MainNewTabPage, ADDNEW) {isOwner=true, orgIds=[3100000010], queryType=2"));
        assertEquals(List.of("3100000101"), rows(mine, "tsirm_appfile_viewc"));
    }

    @Test
    void ho5_thisMonthCountsFromTheDataToday() throws IOException {
        start("open tsirm_recruprocesscard");
        // this_month still finds one candidate waiting for screening and one waiting for
        // employment.
        List<String> month = run("set dataselect this_month");
        assertTrue(has(month, FUNNEL + "tobescreened text 1"));
        assertTrue(has(month, FUNNEL + "tobe_employment text 1"));
    }

    @Test
    void ho5_customProcessFunnelPassesTheChangeStatus() throws IOException {
        // The custom-process form starts with procselect 0 and adds the waitchange and changing
        // counts. These pass changeStatus C with queryType 108 and changeStatus D with queryType
        // 109. tobe_employment passes 106 and no changeStatus.
        List<String> lines = start("open tsirm_recruprocess");
        assertTrue(has(lines, "[tsirm_recruprocess] set procselect = 0"));
        assertTrue(has(lines, "[tsirm_recruprocess] waitchange text 1"));
        assertTrue(has(lines, "[tsirm_recruprocess] changing text 0"));
        List<String> wait = run("click waitchange");
        assertTrue(has(wait, "{changeStatus=C, isOwner=false, orgIds=[3100000010], queryType=108, recruitProcId=0}"));
        assertEquals(List.of("3100000105"), rows(wait, "tsirm_appfile_viewm"));
        assertTrue(has(run("view tsirm_recruprocess", "click changing"), "{changeStatus=D, isOwner=false, orgIds=[3100000010], queryType=109"));
        assertTrue(has(run("view tsirm_recruprocess", "click tobe_employment"), "{isOwner=false, orgIds=[3100000010], queryType=106"));
    }
}
