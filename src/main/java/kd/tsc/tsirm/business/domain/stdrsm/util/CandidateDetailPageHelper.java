/*
 * Static helpers for candidate pages. getCompany and getRecentPosition each query work experience
 * through latestWork, which takes the row with the latest start date. setRecipientInfo rebuilds
 * the recipient table from a list. refreshStdRsmCache removes one recipient from the JSON list in
 * the page cache and rewrites the count.
 */
package kd.tsc.tsirm.business.domain.stdrsm.util;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.common.util.talentpool.ViewUtils;

/**
 * 候选人详情页面的数据：最近一段工作经历；发送消息页面的收件人。
 */
public class CandidateDetailPageHelper {

    private static final String ENTRY_RECIPIENT = "entryentity";

    /**
     * 简历（或版本）最近一段工作经历的企业名称，没有时为 null。
     */
    public static String getCompany(long stdRsmId) {
        // Each getter runs its own query, so calling both reads the table twice.
        DynamicObject latest = latestWork(stdRsmId);
        return latest == null ? null : latest.getString("companyname");
    }

    /**
     * 简历（或版本）最近一段工作经历的职位名称，没有时为 null。
     */
    public static String getRecentPosition(long stdRsmId) {
        DynamicObject latest = latestWork(stdRsmId);
        return latest == null ? null : latest.getString("positionname");
    }

    private static DynamicObject latestWork(long stdRsmId) {
        // Sorting by startdate descending puts the most recent start at index 0; an empty result
        // gives null in both getters.
        DynamicObject[] works = new HRBaseServiceHelper("tsirm_stdworkexp").queryOriginalArray("companyname,positionname,startdate",
                new QFilter[] {new QFilter("stdrsm", "=", stdRsmId)}, "startdate desc");
        return works.length == 0 ? null : works[0];
    }

    /**
     * 收件人表格（entryentity）的行：每位收件人的头像、姓名、手机号、邮箱与 id。
     */
    public static void setRecipientInfo(List<Recipient> recipients, AbstractFormDataModel model) {
        TableValueSetter setter = new TableValueSetter();
        // Row i of the table is filled from list element i.
        for (int i = 0; i < recipients.size(); i++) {
            Recipient recipient = recipients.get(i);
            setter.set("photo", recipient.getPhoto(), i);
            setter.set("name", recipient.getName(), i);
            setter.set("phone", recipient.getPhone(), i);
            setter.set("email", recipient.getEmail(), i);
            setter.set("stdrsmid", recipient.getId(), i);
        }
        // Existing rows are deleted before the batch insert, so the table ends up exactly matching
        // the list; an empty list leaves it empty.
        model.deleteEntryData(ENTRY_RECIPIENT);
        model.batchCreateNewEntryRow(ENTRY_RECIPIENT, setter);
    }

    /**
     * 删除一位收件人后更新收件人页面的缓存（recipients、recipientsSize，收件人记为已修改），返回剩余人数。
     */
    public static int refreshStdRsmCache(IFormView recipientsView, int rowIndex) {
        List<Recipient> recipients = JSON.parseArray(recipientsView.getPageCache().get("recipients"), Recipient.class);
        // rowIndex is an int, so this removes by position rather than by value; an index outside
        // the list throws.
        recipients.remove(rowIndex);
        recipientsView.getPageCache().put("recipients", JSON.toJSONString(recipients));
        recipientsView.getPageCache().put("recipientsSize", String.valueOf(recipients.size()));
        // The candidate field is marked as changed in the same page cache that holds the list.
        ViewUtils.setDataChangedFieldInPageCache(recipientsView.getPageCache(), "candidate");
        return recipients.size();
    }
}
