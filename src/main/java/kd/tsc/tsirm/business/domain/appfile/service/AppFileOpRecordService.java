/*
 * Writes operation log entries for application files. For each file found, it builds one message
 * carrying the current user as operator, the file's name and id, the operation code, the time and
 * a localized sentence. All messages then go out in one call to the operation record message
 * queue.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbs.business.domain.oprecord.service.OprecordMQ;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 应聘档案的操作记录。
 */
public class AppFileOpRecordService {

    private static final AppFileOpRecordService INSTANCE = new AppFileOpRecordService();

    public static AppFileOpRecordService getInstance() {
        return INSTANCE;
    }

    /**
     * 为每个档案写一条当前用户以该角色做了该操作的记录；remark 不为空时附在记录文本后。
     */
    public void sendOpRecord(String roleName, OpDefEnum opDef, List<Long> appFileIds, String remark) {
        String userName = RequestContext.get().getUserName();
        // The list is sized for the requested ids. An id that queryAppFiles does not return
        // produces no entry.
        List<OprecordMessageModel> records = new ArrayList<>(appFileIds.size());
        for (DynamicObject appFile : AppFileHelper.queryAppFiles(appFileIds, "id,name")) {
            OprecordMessageModel record = new OprecordMessageModel();
            // Each entry gets its own generated id and its own timestamp.
            record.setModelId(ID.genLongId());
            record.setOperator(RequestContext.get().getCurrUserId());
            record.setOperatorname(userName);
            record.setBizobjname(appFile.getString("name"));
            record.setBizentry("tsirm_appfilemdl");
            record.setBizobj(appFile.getLong("id"));
            record.setOpnumber(opDef.getCode());
            record.setOptime(new Date());
            // The sentence fills in, in order: the user name, the role name, the candidate name
            // and the operation name.
            String oprText = String.format(ResManager.loadKDString("%s（%s）对候选人%s进行了“%s”。", "AppFileOpRecordService_0",
                    "tsc-tsirm-business"), userName, roleName, appFile.getString("name"), getOpName(opDef));
            // The remark is appended directly after the sentence's closing full stop, with no
            // separator. A null remark leaves the sentence as it is.
            record.setOprtext(remark == null ? oprText : oprText + remark);
            records.add(record);
        }
        OprecordMQ.sendOpRecordChangeMessage(records);
    }

    private static String getOpName(OpDefEnum opDef) {
        if (opDef == OpDefEnum.TSIRM_PRINT_APPFILE) {
            return ResManager.loadKDString("打印应聘信息", "AppFileOpRecordService_1", "tsc-tsirm-business");
        }
        // Only the print operation has a localized name; any other operation shows its code.
        return opDef.getCode();
    }
}
