/*
 * Supports the talent detail page: it embeds child pages into containers and fills the
 * trace-record entry from a list of records. sortDynamicObject is meant to order the records
 * before setTraceRecordEntryEntity writes them, since rows are created in list order.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 人才页面的子页面与跟踪记录。
 */
public class TalentPoolMgtHomeHelper {

    private static final TalentPoolMgtHomeHelper INSTANCE = new TalentPoolMgtHomeHelper();

    public static TalentPoolMgtHomeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 把页面嵌入容器 key，带上这些参数，并以 key 在页面缓存中记下其页面 id。
     */
    public void showParameter(String key, OperationStatus status, String formId, Map<String, Object> customParams, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(status);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(key);
        // The parameters are copied, so later changes to the caller's map do not reach the opened
        // page.
        parameter.setCustomParams(new java.util.HashMap<>(customParams));
        // The page id is cached under the container key before showing, so other code can later
        // find the embedded view through view.getView.
        view.getPageCache().put(key, parameter.getPageId());
        view.showForm(parameter);
    }

    /**
     * 跟踪记录按跟踪时间从近到远排序。
     */
    public static void sortDynamicObject(List<DynamicObject> traceRecords) {
        // Newest first; records without a track time go to the end instead of causing an
        // exception.
        traceRecords.sort(Comparator.comparing((DynamicObject record) -> record.getDate("tracktime"),
                Comparator.nullsLast(Comparator.<Date>reverseOrder())));
    }

    /**
     * 跟踪记录分录：每条记录一行（跟踪时间、跟踪人、内容、是否来自同一人的其他简历）。
     */
    public static void setTraceRecordEntryEntity(IDataModel model, List<DynamicObject> traceRecords) {
        // Existing rows are cleared first, so repeated calls replace the entry rather than append
        // to it.
        model.deleteEntryData("entryentity");
        TableValueSetter setter = new TableValueSetter("tracktime", "trackper", "content", "mid");
        for (DynamicObject record : traceRecords) {
            setter.addRow(record.getDate("tracktime"), record.getLong("trackper"), record.getString("content"),
                    Boolean.TRUE.equals(record.get("mid")));
        }
        ((kd.bos.entity.datamodel.AbstractFormDataModel) model).batchCreateNewEntryRow("entryentity", setter);
    }
}
