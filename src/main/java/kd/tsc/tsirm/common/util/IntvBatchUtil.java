/*
 * Supports batch interview scheduling on a form: getGroupDate works out each candidate row's start
 * from a previous time, and assignData copies the unified interviewers, duration, address and room
 * onto that row. Both take shared state: IntvUnifyTimeParam keeps the tip flag between calls, and
 * IntvGroupParam is advanced once per assigned row. isNameAndClick tells direct row edits apart
 * from writes made by the assign action.
 */
package kd.tsc.tsirm.common.util;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.tsc.tsirm.common.entity.IntvGroupParam;
import kd.tsc.tsirm.common.entity.intv.IntvUnifyTimeParam;

/**
 * 批量安排面试：按统一时间逐行排期，并把统一设置写到候选人行。
 */
public class IntvBatchUtil {

    /** 候选人行上由用户直接修改、需重新校验的字段 */
    private static final List<String> ROW_FIELDS = Arrays.asList("intverhr", "intver", "intvdatetime", "groupduration",
            "addressdetail", "interviewroom");

    private IntvBatchUtil() {
    }

    /**
     * 是否为用户直接修改候选人行的字段（不是点击“安排”时批量写入的）。
     */
    public static boolean isNameAndClick(String name, String clickButtonAssignDataFlag) {
        // A flag of "1" marks values written by the assign action, so an intver change then gives
        // false; with any other flag, null included, the result is true only for the six listed
        // fields.
        return !"1".equals(clickButtonAssignDataFlag) && ROW_FIELDS.contains(name);
    }

    /**
     * 本行的面试开始时间：从 preDate（首行为统一的开始时间，其后为上一行的结束时间）起，落在休息时段（halfBeginTime~halfEndTime，当天秒数）内的顺延到休息结束；
     * 没有上一行时间，或排到次日时（提示一次）为 null。
     */
    public static LocalDateTime getGroupDate(LocalDateTime preDate, int duration, int halfBeginTime, int halfEndTime,
            IntvUnifyTimeParam param) {
        if (preDate == null) {
            return null;
        }
        LocalDateTime start = preDate;
        int startSecond = start.toLocalTime().toSecondOfDay();
        int endSecond = startSecond + duration * 60;
        // Moves the start to the end of the break when start to start plus duration overlaps it.
        // For example, with a break from 43200 to 46800 (12:00 to 13:00), a start at 11:30 and 60
        // minutes: 41400 < 46800 and 45000 > 43200, so the start becomes 13:00. A break whose end
        // is not after its begin, such as both 0, is ignored.
        if (halfEndTime > halfBeginTime && startSecond < halfEndTime && endSecond > halfBeginTime) {
            start = start.toLocalDate().atStartOfDay().plusSeconds(halfEndTime);
        }
        // Checked from the possibly shifted start: 23:30 with 60 minutes ends at 00:30 on the next
        // day, so the row gets null. A slot ending exactly at midnight also counts as the next
        // day.
        if (!start.plusMinutes(duration).toLocalDate().equals(preDate.toLocalDate())) {
            if (!param.isTipShown()) {
                param.getView().showTipNotification(ResManager.loadKDString("面试时间超出当天，未安排的候选人请手动设置时间。",
                        "IntvBatchUtil_0", "tsc-tsirm-common"));
                // The flag stays set in the shared param, so later rows return null without a
                // further tip.
                param.setTipShown(true);
            }
            return null;
        }
        return start;
    }

    /**
     * 把统一的面试官、时长、地点和本行时间写到第 rowIndex 个候选人行，并为其取下一个分组序号。
     */
    public static void assignData(IDataModel model, DynamicObject entity, int rowIndex, IntvGroupParam intvGroupParam, Date groupDate) {
        DynamicObject row = entity.getDynamicObjectCollection("subentryentity").get(rowIndex);
        row.set("intvdatetime", groupDate);
        row.set("groupduration", entity.getInt("unifyduration"));
        // Multi-select values are stored as lists of referenced ids, taken from each entry's
        // fbasedataid_id.
        row.set("intver", ids(entity.getDynamicObjectCollection("unifyintver")));
        row.set("intverhr", ids(entity.getDynamicObjectCollection("unifyintverhr")));
        row.set("addressdetail", entity.getDynamicObject("unifyaddressdetail"));
        row.set("interviewroom", entity.getString("unifyinterviewroom"));
        // Advances the shared group counter by one for this row.
        intvGroupParam.nextGroupIndex();
        // Flags the model as changed after the direct writes to the row object.
        model.setDataChanged(true);
    }

    private static List<Object> ids(DynamicObjectCollection values) {
        return values.stream().map(value -> value.get("fbasedataid_id")).collect(Collectors.toList());
    }
}
