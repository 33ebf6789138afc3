package kd.tsc.tsirm.formplugin.web.resumefilter;

import static kd.tsc.tsirm.formplugin.web.HostSession.has;
import static kd.tsc.tsirm.formplugin.web.HostSession.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tsc.tsirm.formplugin.web.HostSession;

/**
 * RF2 from the start, on the README's example data: the screener's task list and batch feedback.
 */
class ResumeFilterJobsTest {

    private HostSession session;

    private List<String> start(String... commands) throws IOException {
        session = new HostSession("examples/resumefilter/data.json", null);
        return session.run(commands);
    }

    @Test
    void rf2_feedbackOfTheOpenTasksAndTheResultBoxForTheOthers() throws IOException {
        List<String> list = start("list tsirm_resumefilterir");
        assertEquals(List.of("2400000800", "2400000801", "2400000803"), rows(list, "tsirm_resumefilterir"));
        List<String> none = session.run("item btn_feedback");
        assertTrue(has(none, "tip: 请先选择需要进行反馈的候选人"));
        assertTrue(has(session.run("select 2400000803", "item btn_feedback"), "error: 只有未反馈/超期未反馈的数据才能进行反馈!"));
        List<String> dialog = session.run("select 2400000800,2400000803", "item btn_feedback", "click btnok");
        assertTrue(has(dialog, "tip: 请反馈筛选结论"));
        List<String> done = session.run("set filterfeedbackconclusion \"1\"", "click btnok");
        assertTrue(has(done, "store: update tsirm_resumefilter 2400000800"));
        assertTrue(has(done, "opens tsirm_operationresultir"));
        assertTrue(has(done, "王芳：只有未反馈/超期未反馈的数据才能进行反馈"));
    }

    @Test
    void rf2_aSingleFeedbackSucceeds() throws IOException {
        List<String> done = start("list tsirm_resumefilterir", "select 2400000801", "item btn_feedback",
                "set filterfeedbackconclusion \"2\"", "click btnok");
        assertTrue(has(done, "store: update tsirm_resumefilter 2400000801"));
        assertTrue(has(done, "success: 反馈成功"));
    }
}
