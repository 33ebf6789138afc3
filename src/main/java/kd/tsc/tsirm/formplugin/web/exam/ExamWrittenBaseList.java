/*
 * Card list of written exams for one applicant file. setFilter limits rows to that file, to the
 * written type and to records not deleted, with the latest exam time first. A custom data provider
 * turns each loaded page's scores into plain strings keyed by row id. packageData then reads that
 * map to fill "scoreshow", and fills "showstatus" with the name of the form's open status.
 * Clicking a card or a "buttonap" control opens the attachment form for the first selected exam as
 * a modal.
 */
package kd.tsc.tsirm.formplugin.web.exam;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListCardView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tsirm.common.enums.exam.ExamTypeEnum;

public class ExamWrittenBaseList extends HRCoreBaseList {

    /**
     * Replaced on every non-empty page load in getData, so it only holds rows of the latest page;
     * null until one loads.
     */
    private Map<Long, String> idAndScoreStrMapping;
    /**
     * Name of the form's OperationStatus constant, for example "ADDNEW", shown as is in the card.
     */
    private String showStatus;

    /**
     * 设置列表查询条件
     *
     * @param evt 列表过滤事件
     */
    @Override
    public void setFilter(SetFilterEvent evt) {
        Long appFileId = (Long) getView().getFormShowParameter().getCustomParam("appFileId");
        evt.addCustomQFilter(new QFilter("appfile", "=", appFileId));//根据人员档案信息过滤
        evt.addCustomQFilter(new QFilter("examtype", "=", ExamTypeEnum.DIC_EXAMTYPE_WRITTEN.getCode()));
        evt.addCustomQFilter(new QFilter("isdeleted", "=", Boolean.FALSE));
        // Exams with the same time are ordered by creation time, newest first.
        evt.setOrderBy("examtime DESC,createtime DESC");
    }

    /**
     * 给查看试卷控件增加事件监听
     *
     * @param evt 注册事件
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        ListCardView listCardView = this.getView().getControl("cardview");
        listCardView.addClickListener(this);
        addClickListeners("buttonap");
    }

    /**
     * 点击查看试卷打开相应的试卷及附件界面
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        ListSelectedRowCollection listSelectedRowCollection = this.getSelectedRows();
        // Without a selection the click does nothing; with several selected, only the first is
        // opened.
        if (listSelectedRowCollection.size() > 0) {
            Long examId = (Long) this.getSelectedRows().get(0).getPrimaryKeyValue();
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tsirm_examwrittenattch");
            showParameter.setCustomParam("examId", examId);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParameter);
        }
    }


    /**
     * 列表内容赋值
     *
     * @param args 准备为列表填充数据事件
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        showStatus = this.getView().getFormShowParameter().getStatus().name();
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // An empty page returns early and leaves the map from the previous page in place.
                if (rows.isEmpty()) {
                    return rows;
                }
                idAndScoreStrMapping = Maps.newHashMapWithExpectedSize(rows.size());
                for (DynamicObject row : rows) {
                    BigDecimal score = row.getBigDecimal("score");
                    // stripTrailingZeros removes the zeros and toPlainString avoids exponent form:
                    // 85.50 becomes "85.5", and 100.00, which strips to 1E+2, becomes "100".
                    String scoreStr = score.stripTrailingZeros().toPlainString();
                    idAndScoreStrMapping.put(row.getLong("id"), scoreStr);
                }
                return rows;
            }
        });
    }

    /**
     * 列表内容计算填充
     *
     * @param evt 包装数据事件
     */
    @Override
    public void packageData(PackageDataEvent evt) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        final String fieldKey = columnDesc.getFieldKey();
        if ("scoreshow".equals(fieldKey)) {
            Long pk = (Long) evt.getRowData().getPkValue();
            // The lookup by primary key depends on getData having already mapped the same rows.
            evt.setFormatValue(idAndScoreStrMapping.get(pk));
        }
        //显示页面的打开状态
        else if ("showstatus".equals(fieldKey)) {
            evt.setFormatValue(showStatus);
        }
    }
}
