/*
 * Constants for interview pages, grouped in nested holder classes per page; private constructors
 * keep the outer and both nested classes from being instantiated.
 */
package kd.tsc.tsirm.common.constants.intv;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 面试页面常量。
 */
public class TssrmIntvFormConstants {

    private TssrmIntvFormConstants() {
    }

    /**
     * 面试安排详情页。
     */
    public static class IntvDetail {

        /** 工具栏按钮：修改、催评价、催答复、刷新、取消 */
        public static final List<String> BUTTON_LIST = Collections.unmodifiableList(
                Arrays.asList("bar_modify", "bar_urgeevl", "bar_urgereply", "refresh", "bar_cancle"));

        private IntvDetail() {
        }
    }

    /**
     * 候选人面试列表的取消面试。
     */
    public static class CancelAppFileIntv {

        /** 每次最多取消的人数 */
        public static final Integer MAX_INTV_CANCEL_PEOPLE_NUMBER = 200;

        private CancelAppFileIntv() {
        }
    }
}
