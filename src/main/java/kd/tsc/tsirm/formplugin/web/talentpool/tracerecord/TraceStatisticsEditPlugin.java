/*
 * Shows two trace record counts for one standard resume in the onecount and threecount labels. It
 * finds the record list page through the id cached under "tracerecordlist" in the parent's page
 * cache and reads that page's switchbtn value, so the counts follow whether merged standard
 * resumes are included; the list refreshes this page after it changes the flag.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.tracerecord;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.stdrsm.service.TraceRecordHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 跟踪统计表单配置插件
 */
public class TraceStatisticsEditPlugin extends HRDataBaseEdit {

    private TraceRecordHelper traceRecordHelper = TraceRecordHelper.getInstance();

    public TraceStatisticsEditPlugin() {
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams.size() > 0) {
            //当前时间
            Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
            long stdrsmId = Long.parseLong(customParams.get("id").toString());
            IFormView parentView = this.getView().getParentView();
            String tracerecordlist = parentView.getPageCache().get("tracerecordlist");
            //是否包含同关标准人才
            Boolean switchbtn = Boolean.FALSE;
            if (StringUtils.isNotEmpty(tracerecordlist)) {
                IPageCache pageCache = parentView.getView(tracerecordlist).getPageCache();
                if (StringUtils.isNotEmpty(pageCache.get("switchbtn"))) {
                    switchbtn = Boolean.parseBoolean(pageCache.get("switchbtn"));
                }
            }
            //一天前跟踪记录
            int oneCount = traceRecordHelper.queryTraceRecordCount(-1, traceRecordHelper.getNewQFilter(stdrsmId, switchbtn), now);
            //三天前跟踪记录
            int threeCount = traceRecordHelper.queryTraceRecordCount(-3, traceRecordHelper.getNewQFilter(stdrsmId, switchbtn), now);

            //设置值
            Label oneLabel = (Label) this.getView().getControl("onecount");
            oneLabel.setText("" + oneCount);
            Label threeLabel = (Label) this.getView().getControl("threecount");
            threeLabel.setText("" + threeCount);
        }
    }
}
