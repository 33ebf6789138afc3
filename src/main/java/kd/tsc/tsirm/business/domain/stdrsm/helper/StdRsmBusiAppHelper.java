/*
 * Supports the standard resume detail page. Two status gates return an empty string when the
 * action may proceed, or a localized message otherwise. Three builders turn query results into
 * TableValueSetter rows for the history, application and delivery grids. The row index in each
 * setter follows the query order, so grid order equals the sort used. The application and delivery
 * tables read either the main resume alone or a list of merged ids.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 标准简历详情的业务：编辑前的状态校验，历史版本、应聘记录与投递记录的表格数据。
 */
public class StdRsmBusiAppHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * 标准简历可编辑时为空串；已删除或不是生效中的简历时为提示信息。
     */
    public static String checkStdRsmDataStatus(Long stdRsmId) {
        DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // Deletion is checked first, so a deleted or missing resume gets the deleted message
        // rather than the not-effective one.
        if (stdRsm == null || ResumeHisDataStatusEnum.DELETED.getStatus().equals(stdRsm.getString("datastatus"))) {
            return ResManager.loadKDString("该候选人已被删除。", "StdRsmBusiAppHelper_0", PROJECT);
        }
        // Only the EFFECTING state passes; any other non-deleted state blocks editing.
        if (!ResumeHisDataStatusEnum.EFFECTING.getStatus().equals(stdRsm.getString("datastatus"))) {
            return ResManager.loadKDString("该候选人不是生效中的候选人，不能修改。", "StdRsmBusiAppHelper_1", PROJECT);
        }
        return "";
    }

    /**
     * 历史版本表格的行：版本、姓名、生成人与生成时间，及“引用此版本”的操作。
     */
    public static TableValueSetter getStdRsmHisEntryData(DynamicObject[] hisDys) {
        TableValueSetter setter = new TableValueSetter();
        // The operate label is loaded once and repeated on every row as link text.
        String operate = ResManager.loadKDString("引用此版本", "StdRsmBusiAppHelper_2", PROJECT);
        for (int i = 0; i < hisDys.length; i++) {
            DynamicObject his = hisDys[i];
            // vid is the version row's own id, while stdrsm takes its boid, the main resume the
            // version belongs to.
            setter.set("vid", his.getLong("id"), i);
            setter.set("stdrsm", his.getLong("boid"), i);
            setter.set("version", his.getString("version"), i);
            setter.set("fullname", his.getString("fullname"), i);
            setter.set("creator", his.get("creator"), i);
            setter.set("createtime", his.get("createtime"), i);
            setter.set("operate", operate, i);
        }
        return setter;
    }

    /**
     * 应聘记录表格的行：主简历（mergeIds 不为空时为这些合并的简历）的应聘档案，从新到旧。
     */
    public static TableValueSetter getMainStdRsmApplyRecordList(Long mainStdRsmId, List<Long> mergeIds) {
        // A non-empty mergeIds replaces the main id instead of adding to it: main 10 with mergeIds
        // [10, 12] reads both, while [12] reads only 12.
        List<Long> stdRsmIds = mergeIds == null || mergeIds.isEmpty() ? List.of(mainStdRsmId) : mergeIds;
        TableValueSetter setter = new TableValueSetter();
        String check = ResManager.loadKDString("查看档案", "StdRsmBusiAppHelper_3", PROJECT);
        // Position, stage and status names are read through reference fields in the same query.
        DynamicObject[] appFiles = new HRBaseServiceHelper("tsirm_appfilemdl").queryOriginalArray(
                "id,stdrsm,position,position.name,recrustg.name,recrustat.name,createtime",
                new QFilter[] {new QFilter("stdrsm", "in", stdRsmIds)}, "createtime desc");
        for (int i = 0; i < appFiles.length; i++) {
            DynamicObject appFile = appFiles[i];
            setter.set("appfileid", appFile.getLong("id"), i);
            setter.set("stdrsmid", appFile.getLong("stdrsm"), i);
            setter.set("positionid", appFile.getLong("position"), i);
            setter.set("applyposition", appFile.getString("position.name"), i);
            setter.set("recruitstage", appFile.getString("recrustg.name"), i);
            setter.set("recruitstatus", appFile.getString("recrustat.name"), i);
            setter.set("applytime", appFile.get("createtime"), i);
            setter.set("checkappfile", check, i);
        }
        return setter;
    }

    /**
     * 投递记录表格的行：主简历（mergeIds 不为空时为这些合并的简历）的投递，从新到旧。
     */
    public static TableValueSetter getMainStdRsmDeliveryRecordList(Long mainStdRsmId, List<Long> mergeIds) {
        // Ids are chosen the same way as for the application list.
        List<Long> stdRsmIds = mergeIds == null || mergeIds.isEmpty() ? List.of(mainStdRsmId) : mergeIds;
        TableValueSetter setter = new TableValueSetter();
        String view = ResManager.loadKDString("查看简历", "StdRsmBusiAppHelper_4", PROJECT);
        DynamicObject[] deliveries = new HRBaseServiceHelper("tsirm_srrdelivery").queryOriginalArray(
                "id,stdrsm.fullname,position.name,recruchnlnm,applytime",
                new QFilter[] {new QFilter("stdrsm", "in", stdRsmIds)}, "applytime desc");
        for (int i = 0; i < deliveries.length; i++) {
            DynamicObject delivery = deliveries[i];
            setter.set("rdelivery", delivery.getLong("id"), i);
            setter.set("name", delivery.getString("stdrsm.fullname"), i);
            setter.set("position", delivery.getString("position.name"), i);
            setter.set("recruchnlnm", delivery.getString("recruchnlnm"), i);
            setter.set("applytime", delivery.get("applytime"), i);
            setter.set("viewresume", view, i);
        }
        return setter;
    }

    /**
     * 黑名单详情页面可操作时为空串；候选人已删除或已不在黑名单中时为提示信息。
     */
    public static String checkBlacklistDetailPageStdRsmDataStatus(long stdRsmId) {
        DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        if (stdRsm == null || ResumeHisDataStatusEnum.DELETED.getStatus().equals(stdRsm.getString("datastatus"))) {
            return ResManager.loadKDString("该候选人已被删除。", "StdRsmBusiAppHelper_0", PROJECT);
        }
        // Unlike checkStdRsmDataStatus, passing here requires the BLACK_LIST state.
        if (!ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(stdRsm.getString("datastatus"))) {
            return ResManager.loadKDString("该候选人已不在黑名单中。", "StdRsmBusiAppHelper_5", PROJECT);
        }
        return "";
    }
}
