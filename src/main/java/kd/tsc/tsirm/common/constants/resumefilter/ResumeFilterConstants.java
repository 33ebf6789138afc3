/*
 * Resume screening constants: a read-only default result for the feedback popup, and an enum
 * describing how each screening conclusion is displayed, looked up by its stored code.
 */
package kd.tsc.tsirm.common.constants.resumefilter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 简历筛选常量。
 */
public class ResumeFilterConstants {

    /** 筛选反馈弹窗返回的默认值：状态已反馈。 */
    public static final Map<String, String> DOFEEDBACK_RESULTMAP;

    static {
        // Capacity 4 for a single entry.
        Map<String, String> map = new HashMap<>(4);
        map.put("filterfeedbackstatus", "3");
        // Wrapped read-only, so callers cannot change the shared default; to add keys, copy it
        // first.
        DOFEEDBACK_RESULTMAP = Collections.unmodifiableMap(map);
    }

    /**
     * 筛选结论的展示：编码、名称、资源标识、背景色与图标。
     */
    public enum ConclusionStatus {
        /**
         * Each constant holds its stored code, default name, resource key, background colour and
         * icon path, in that order.
         */
        CONCLUSION_SUIT("1", "合适", "ResumeFilterConstants_0", "#EBF7EE", "/icons/pc/other/suit.png"),
        CONCLUSION_UNSUIT("2", "不合适", "ResumeFilterConstants_1", "#FDEDED", "/icons/pc/other/unsuit.png"),
        CONCLUSION_TRANSFER("3", "转职位", "ResumeFilterConstants_2", "#EAF2FF", "/icons/pc/other/transfer.png"),
        CONCLUSION_PENDING("4", "待定", "ResumeFilterConstants_3", "#FFF6E5", "/icons/pc/other/pending.png"),
        CONCLUSION_OUTTIME("5", "超期未反馈", "ResumeFilterConstants_4", "#F5F5F5", "/icons/pc/other/outtime.png"),
        /**
         * Code "0", but getEnum also returns this constant for any code that matches nothing.
         */
        CONCLUSION_NONE("0", "未反馈", "ResumeFilterConstants_5", "#F5F5F5", "/icons/pc/other/none.png");

        private final String code;
        private final String statusName;
        private final String tag;
        private final String backColour;
        private final String icon;

        ConclusionStatus(String code, String statusName, String tag, String backColour, String icon) {
            this.code = code;
            this.statusName = statusName;
            this.tag = tag;
            this.backColour = backColour;
            this.icon = icon;
        }

        /** 按编码取结论，未知编码为未反馈。 */
        public static ConclusionStatus getEnum(String code) {
            // Compares with status.code.equals(code), so a null code matches nothing and yields
            // CONCLUSION_NONE without throwing. Example: "3" gives CONCLUSION_TRANSFER, and "9"
            // gives CONCLUSION_NONE.
            for (ConclusionStatus status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return CONCLUSION_NONE;
        }

        public String getCode() {
            return code;
        }

        public String getStatusName() {
            return statusName;
        }

        public String getTag() {
            return tag;
        }

        public String getBackColour() {
            return backColour;
        }

        public String getIcon() {
            return icon;
        }
    }
}
