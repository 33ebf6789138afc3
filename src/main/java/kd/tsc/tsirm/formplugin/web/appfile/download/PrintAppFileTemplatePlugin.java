/*
 * Fills computed duration text into print data rows of reference data sources. Each row's
 * startdate and endingdate are parsed as yyyy-MM-dd and counted in months by ResumeAnalysisHelper,
 * and the count is formatted for display. The text is stored as showlengthofstudy for
 * education-experience rows or durationtext for position-relation rows; rows of other forms get no
 * field.
 */
package kd.tsc.tsirm.formplugin.web.appfile.download;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 下载应聘信息（打印应聘信息模板）
 */
public class PrintAppFileTemplatePlugin extends AbstractPrintPlugin {

    private static final Log logger = LogFactory.getLog(PrintAppFileTemplatePlugin.class);

    @Override
    public void afterLoadData(AfterLoadDataEvent evt) {
        super.afterLoadData(evt);

        PrtDataSource dataSource = evt.getDataSource();
        // Only reference data sources carry the form id that picks the target field; other sources
        // pass through unchanged.
        if (dataSource instanceof RefDataSource) {
            String formId = ((RefDataSource) dataSource).getFormId();
            List<DataRowSet> dataRowSets = evt.getDataRowSets();
            for (DataRowSet rowSet : dataRowSets) {
                // 处理学习经历的在校时长字段与工作经历的时长字段的数据
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // A missing date field or value leaves the duration empty.
                Field startField = rowSet.getField("startdate");
                Field endingField = rowSet.getField("endingdate");
                String startDate = startField == null || startField.getValue() == null ? null : startField.getValue().toString();
                String endingDate = endingField == null || endingField.getValue() == null ? null : endingField.getValue().toString();
                String duration = "";
                try {
                    if (startDate != null && endingDate != null) {
                        // The month count between the parsed dates is turned into display text by
                        // getWorkYearShow.
                        duration = ResumeAnalysisHelper.getWorkYearShow(ResumeAnalysisHelper.calMonthByStartDate(sdf.parse(startDate), sdf.parse(endingDate)));
                    }
                } catch (ParseException e) {
                    // A value that fails to parse is logged and leaves the duration empty, so the
                    // row still gets an empty text field.
                    logger.error("ParseException context", e);
                }
                if ("tsirm_srrsmeduexp".equals(formId)) {
                    rowSet.put("showlengthofstudy", new TextField(duration));
                } else if ("tsirm_srrsmposorgrel".equals(formId)) {
                    rowSet.put("durationtext", new TextField(duration));
                }
            }
        }
    }
}
