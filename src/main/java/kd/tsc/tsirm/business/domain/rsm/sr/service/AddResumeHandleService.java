/*
 * Persists incoming resumes and links them to positions. handle runs the full intake: a duplicate
 * check against the position's application files, then it saves or merges the standard resume, and
 * saves the delivery, the applicant resume and its entry rows. Last, it creates an application
 * file when a position is given. assign reuses the duplicate check and the application-file step
 * for a resume that is already stored. The order of saves matters, because each later save needs
 * an id produced by an earlier one.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;

/**
 * 新简历入库：标准简历、应聘简历及其分录、投递记录，有职位时生成应聘档案，否则进入待分配简历。
 */
public class AddResumeHandleService {

    private static final AddResumeHandleService INSTANCE = new AddResumeHandleService();

    public static AddResumeHandleService getInstance() {
        return INSTANCE;
    }

    /**
     * 保存简历；职位上已有同一手机或邮箱的应聘档案时不保存，结果带该档案 id。
     */
    public SaveCandidateResult handle(AppResumeBo resumeBo, DynamicObject position, Boolean isNew, ResumeTypeEnum type) {
        DynamicObject rsm = resumeBo.getRsm();
        SaveCandidateResult result = new SaveCandidateResult();
        // Without a position there is nothing to compare against, so a resume with no position is
        // never treated as a duplicate.
        Long repeatId = position == null ? null : findRepeat(position.getLong("id"), rsm.getString("phone"), rsm.getString("email"));
        if (repeatId != null) {
            result.setAppFileId(repeatId);
            result.setMessage(ResManager.loadKDString("候选人已应聘该职位。", "AddResumeHandleService_0", "tsc-tsirm-business"));
            // The early return leaves success unset and saves nothing, not even the standard
            // resume or the delivery.
            return result;
        }
        // The standard resume is saved first, because its id is written onto the resume and the
        // delivery before either is saved.
        long stdRsmId = saveStdRsm(rsm);
        rsm.set("stdrsm", stdRsmId);
        if (resumeBo.getDelivery() != null) {
            DynamicObject delivery = resumeBo.getDelivery();
            delivery.set("stdrsm", stdRsmId);
            delivery.set("position", position == null ? null : position.getLong("id"));
            // The id returned by saveOne links the resume to its delivery; saveAppFile later
            // copies this value onto the application file.
            rsm.set("delivery", new HRBaseServiceHelper("tsirm_srrdelivery").saveOne(delivery));
        }
        if (resumeBo.getTalentId() != null) {
            rsm.set("talentpool", resumeBo.getTalentId());
        }
        // Only the position's name is written onto the resume, not its id.
        if (position != null) {
            rsm.set("recruposi", position.getString("name"));
        }
        // The resume must be saved before saveEntries, since each entry row is pointed at rsmId.
        long rsmId = (Long) new HRBaseServiceHelper("tsirm_srrsm").saveOne(rsm);
        saveEntries(resumeBo, rsmId);
        result.setSuccess(true);
        result.setStdRsmId(stdRsmId);
        result.setRsmId(rsmId);
        if (position != null) {
            // The application file comes last. saveAppFile also writes the file id back onto the
            // resume and updates it, so on this path the resume is written twice.
            result.setAppFileId(saveAppFile(rsm, position));
        }
        return result;
    }

    /**
     * 把已入库的应聘简历分到职位：职位上有重复时失败，否则生成应聘档案。
     */
    public SaveCandidateResult assign(AppResumeBo resumeBo, DynamicObject position) {
        DynamicObject rsm = resumeBo.getRsm();
        SaveCandidateResult result = new SaveCandidateResult();
        // Unlike handle, position must not be null here, because its id is read directly.
        Long repeatId = findRepeat(position.getLong("id"), rsm.getString("phone"), rsm.getString("email"));
        if (repeatId != null) {
            result.setAppFileId(repeatId);
            result.setMessage(ResManager.loadKDString("候选人已应聘该职位。", "AddResumeHandleService_0", "tsc-tsirm-business"));
            return result;
        }
        rsm.set("recruposi", position.getString("name"));
        // The new position name is stored on the resume before the application file is created
        // from it.
        new HRBaseServiceHelper("tsirm_srrsm").updateOne(rsm);
        result.setSuccess(true);
        result.setStdRsmId(rsm.getLong("stdrsm"));
        result.setAppFileId(saveAppFile(rsm, position));
        return result;
    }

    /**
     * Looks for an application file on the position whose phone or email matches. With phone p and
     * email e, the query is position = id and (phone = p or email = e). A blank value is left out
     * of the condition, and with both blank it returns null without querying. When several rows
     * match, the first one returned is used.
     */
    private static Long findRepeat(long positionId, String phone, String email) {
        QFilter contact = null;
        if (phone != null && !phone.isEmpty()) {
            contact = new QFilter("phone", "=", phone);
        }
        if (email != null && !email.isEmpty()) {
            QFilter byEmail = new QFilter("email", "=", email);
            contact = contact == null ? byEmail : contact.or(byEmail);
        }
        if (contact == null) {
            return null;
        }
        DynamicObject[] found = new HRBaseServiceHelper("tsirm_appfilemdl").queryOriginalArray("id",
            new QFilter[] {new QFilter("position", "=", positionId), contact});
        return found.length == 0 ? null : found[0].getLong("id");
    }

    /**
     * An existing standard resume with the same phone is reused, so applicants with the same
     * number share one record; without a phone, a new one is always created. createtime is set
     * only on new rows, modifytime on every save.
     */
    private static long saveStdRsm(DynamicObject rsm) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_stdrsm");
        DynamicObject stdRsm = null;
        String phone = rsm.getString("phone");
        if (phone != null && !phone.isEmpty()) {
            stdRsm = helper.queryOne(new QFilter[] {new QFilter("phone", "=", phone)});
        }
        if (stdRsm == null) {
            stdRsm = helper.generateEmptyDynamicObject();
            stdRsm.set("createtime", new Date());
        }
        for (String field : new String[] {"fullname", "phone", "email", "gender", "birthday", "age", "workingyears"}) {
            // Null fields on the resume do not overwrite values already held by a reused standard
            // resume.
            if (rsm.get(field) != null) {
                stdRsm.set(field, rsm.get(field));
            }
        }
        stdRsm.set("modifytime", new Date());
        return (Long) helper.saveOne(stdRsm);
    }

    private static void saveEntries(AppResumeBo resumeBo, long rsmId) {
        // Each key of the entries map names the entity its rows are saved to.
        for (Map.Entry<String, List<DynamicObject>> entry : resumeBo.getEntries().entrySet()) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entry.getKey());
            for (DynamicObject row : entry.getValue()) {
                row.set("rsm", rsmId);
                helper.saveOne(row);
            }
        }
    }

    private static long saveAppFile(DynamicObject rsm, DynamicObject position) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfilemdl");
        DynamicObject appFile = helper.generateEmptyDynamicObject();
        appFile.set("appres", rsm.getLong("id"));
        appFile.set("position", position.getLong("id"));
        appFile.set("stdrsm", rsm.getLong("stdrsm"));
        // The delivery link is copied as it stands on the resume, so it is empty when the resume
        // had no delivery.
        appFile.set("delivery", rsm.get("delivery"));
        // Unlike in saveStdRsm, these copies are unconditional, so a null resume field stays null
        // on the application file.
        for (String field : new String[] {"fullname", "phone", "email", "gender", "birthday", "highesteducation", "highesteduschool"}) {
            appFile.set(field, rsm.get(field));
        }
        appFile.set("createtime", new Date());
        long appFileId = (Long) helper.saveOne(appFile);
        // The new file id is written back and the resume updated, which requires the resume to
        // have been saved already.
        rsm.set("appfile", appFileId);
        new HRBaseServiceHelper("tsirm_srrsm").updateOne(rsm);
        return appFileId;
    }
}
