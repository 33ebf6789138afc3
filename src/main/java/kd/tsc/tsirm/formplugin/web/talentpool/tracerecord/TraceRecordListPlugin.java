/*
 * Fills the trace record list for one standard resume and keeps the sibling statistics page in
 * step. On creation, packageData loads the resume's records, can append those of merged standard
 * resumes, sorts them and writes them into the entry. The include-merged flag lives in this view's
 * page cache as "true" or "false": propertyChanged writes it and then refreshes, and both
 * packageData and the statistics page read it from there.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.tracerecord;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.TraceRecordHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHomeHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 跟踪记录表单配置插件
 */
public class TraceRecordListPlugin extends HRDynamicFormBasePlugin {

    public TraceRecordListPlugin() {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams.size() > 0) {
            this.packageData(customParams);
        }
    }

    private void packageData(Map<String, Object> customParams) {
        long stdrsmId = Long.parseLong(customParams.get("id").toString());
        //跟踪记录
        List<DynamicObject> dynamicObjects = TraceRecordHelper.queryTraceRecordByStdrsmId(stdrsmId);
        // The flag defaults to false when the cache holds nothing, and the switch field on the
        // model is then left as it is; any cached text other than "true" also yields false.
        Boolean switchBtn = Boolean.FALSE;
        String cacheSwitchBtn = this.getPageCache().get("switchbtn");
        if (StringUtils.isNotEmpty(cacheSwitchBtn)) {
            switchBtn = Boolean.parseBoolean(cacheSwitchBtn);
            this.getModel().setValue("switchbtn", switchBtn);
        }

        //更新统计信息
        IFormView view = this.getView();
        // The parent page cache maps the key "statistics" to the statistics page's id; refreshing
        // that page here lets it recount with the flag just read.
        IFormView statisticsView = view.getView(view.getParentView().getPageCache().get("statistics"));
        statisticsView.invokeOperation("refresh");
        this.getView().sendFormAction(statisticsView);

        //包含同关标准人才时追加其跟踪记录
        if (switchBtn) {
            List<Long> list = StandardResumeDataHelper.getMergeStdIds(Collections.singletonList(stdrsmId));
            List<DynamicObject> dynamicObjectSuspected = TraceRecordHelper.queryTraceRecord(TraceRecordHelper.getSelectProperties(), TraceRecordHelper.getQFilterByStdrsmId(null, list), null);
            for (DynamicObject dynamicObject : dynamicObjectSuspected) {
                // Appended records get mid set to true before being merged with the resume's own
                // records.
                dynamicObject.set("mid", Boolean.TRUE);
            }
            dynamicObjects.addAll(dynamicObjectSuspected);
        }

        //排序
        TalentPoolMgtHomeHelper.sortDynamicObject(dynamicObjects);
        //设值
        TalentPoolMgtHomeHelper.setTraceRecordEntryEntity(this.getModel(), dynamicObjects);
    }

    public void propertyChanged(PropertyChangedArgs e) {
        String fieldName = e.getProperty().getName();
        if (StringUtils.equals("switchbtn", fieldName)) {
            Boolean newValue = (Boolean) e.getChangeSet()[0].getNewValue();
            this.getPageCache().put("switchbtn", String.valueOf(newValue));
            this.getView().invokeOperation("refresh");
        }

    }
}
