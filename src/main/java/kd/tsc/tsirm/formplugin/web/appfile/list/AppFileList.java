/*
 * Drives the application-file list view: it decides which columns and operation buttons show for
 * the current process and stage, adds extra fields to each query, and formats several computed
 * columns. Each data request through the custom provider first refreshes colMap and
 * operationVisibleTuple, and afterBindData later applies the button visibility from that tuple.
 * Before a page is packaged, beforePackageData builds per-row filter-feedback strings, flow-lock
 * text and similar-resume flags. packageData then reads those per cell, and hyperlink clicks read
 * the page-cache copies to open detail forms.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileSRHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileListConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @description 申请档案列表
 */
public class AppFileList extends HRCoreBaseList {

    private static final Log logger = LogFactory.getLog(AppFileList.class);

    /**
     * Feedback type numbers 1 to 5; each value minus one is the index into FILTER_FEEDBACK_KEYS,
     * so the three feedback arrays must stay the same length and order.
     */
    private static final Integer[] FILTER_FEEDBACK_VALUES = {1, 2, 3, 4, 5};
    private static final String[] FILTER_FEEDBACK_KEYS = {"fifbnum1", "fifbnum2", "fifbnum3", "fifbnum4", "fifbnum5"};
    private static final String[] FILTER_FEEDBACK_PIC_KEYS = {"fifbpic1", "fifbpic2", "fifbpic3", "fifbpic4", "fifbpic5"};

    private static final String POSITION_NUMBER_NAME = "positionnumbername";
    private static final String FIELD_POSITION_NAME = "position.name";
    private static final String FIELD_POSITION_NUMBER = "position.number";

    private static final String COL_SIMILARRES = "similarres";

    private static final String COL_PORTRAIT = "portrait";

    private static final String COL_FIFB = "fifb";

    /**
     * Queried count fields, matched by position to FILTER_FEEDBACK_KEYS, so nofkfilterfknum feeds
     * fifbnum1 and tfposfilterfknum feeds fifbnum5.
     */
    private static final String[] FILTER_FIELDS = {
            "nofkfilterfknum", "suitfilterfknum", "nosuitfilterfknum", "pendfilterfknum", "tfposfilterfknum"
    };

    private static final String KEY_STDRSM_DATASTATUS = "stdrsm.datastatus";

    /**
     * Row id to formatted fifb cell values, filled in beforePackageData and read by packageData;
     * entries from earlier pages are overwritten by id, not removed.
     */
    private final Map<Long, Map<String, String>> packData = new HashMap<>(30);

    /**
     * Flow-lock text per app file id for the current page; it is assigned in beforePackageData, so
     * packageData relies on that event running first.
     */
    private Map<Long, String> flowLockData;

    /**
     * Static, so the packaging time it sums is shared by every instance of this list in the JVM;
     * the shown code only adds to it and logs it.
     */
    private static long packageDataDuration = 0L;

    /**
     * Column visibility map filled by handleOperateBtnAndField on each data request and used by
     * setColumnVisible.
     */
    private final Map<String, Integer> colMap = Maps.newHashMap();

    /**
     * Left holds control keys to show and right holds keys to hide; both are filled during getData
     * and applied in afterBindData.
     */
    private final Pair<Collection<String>, Collection<String>> operationVisibleTuple =
            Pair.of(Sets.newHashSet(), Sets.newHashSet());

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        BillList billList = this.getControl("billlistap");
        AbstractListPlugin listPlugin = this;
        // The listener takes the process and stage ids from the list and asks the helper for the
        // template's column visibility, so the shown columns follow the selected process stage.
        billList.addListFieldsControlListeners(evt -> {

            long[] procInfoArr = AppFileListHelper.getProcIdAndStgId(listPlugin);
            Map<String, Integer> tplAllColMap = Maps.newHashMapWithExpectedSize(128);
            AppFileListHelper.handleFieldVisible(procInfoArr[0], procInfoArr[1], tplAllColMap);

            AppFileListHelper.setListFieldVisible(billList, tplAllColMap);

        });
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        logger.info("AppFileList.beforePackageData.start->{}");

        long sTime = System.currentTimeMillis();

        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        DynamicObjectCollection pageData = evt.getPageData();
        // Regroups each row's five filter counts under the fifbnum keys so getRowMap can read them
        // by feedback index; the count fields are in pageData because loadOtherMustFields adds
        // them to the query.
        Map<Long, Map<String, Integer>> dataMap = Maps.newHashMapWithExpectedSize(pageData.size());
        Map<String, Integer> map;
        long rowId;
        for (DynamicObject pageDatum : pageData) {
            map = Maps.newHashMapWithExpectedSize(FILTER_FIELDS.length);
            rowId = pageDatum.getLong("id");
            for (int i = 0; i < FILTER_FIELDS.length; i++) {
                map.put(FILTER_FEEDBACK_KEYS[i], pageDatum.getInt(FILTER_FIELDS[i]));
            }
            dataMap.put(rowId, map);
        }

        for (Map.Entry<Long, Map<String, Integer>> rowDataEntry : dataMap.entrySet()) {
            packData.put(rowDataEntry.getKey(), getRowMap(rowDataEntry.getValue()));
        }

        // The flow-lock map goes into the page cache as JSON because clickFlowColumn runs in a
        // later request, where the flowLockData field may no longer be set.
        flowLockData = AppFileFlowLockHelper.getFlowLockData(pageData);
        getPageCache().put("flowlockstatus", SerializationUtils.toJsonString(flowLockData));
        Map<Long, Boolean> similarData = new HashMap<>(pageData.size());
        for (DynamicObject pageDatum : pageData) {
            // Keyed by the standard resume id, not the app file id, which is why
            // clickSimilarColumn looks up stdrsm.id before reading this map; one similarity query
            // runs per row.
            similarData.put(pageDatum.getLong("stdrsm.id"), !SimilarServiceHelper.querySimilarList(pageDatum.getLong("stdrsm.id")).isEmpty());
        }
        getPageCache().put(COL_SIMILARRES, SerializationUtils.toJsonString(similarData));

        //不展示标签
        Object unShowLabel = listShowParameter.getCustomParam(AppFileListConstants.KEY_UN_SHOW_LABEL);
        if (unShowLabel instanceof String) {
            getPageCache().put(AppFileListConstants.KEY_UN_SHOW_LABEL, String.valueOf(unShowLabel));
        }

        long eTime = System.currentTimeMillis();
        logger.info("AppFileList.beforePackageData.duration->{}", eTime - sTime);
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        long sTime = System.currentTimeMillis();

        // 接口含义：在打包过程中对要打包的数据进行修改（如业务数据、格式化数据等）。
        DynamicObject rowData = evt.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // Covers both the fifbnum and fifbpic columns, whose values were precomputed by getRowMap;
        // a row with no entry keeps its default value.
        if (fieldKey.startsWith("fifb")) {
            Long id = rowData.getLong("id");
            Map<String, String> rowMap = packData.get(id);
            if (rowMap != null) {
                evt.setFormatValue(rowMap.get(fieldKey));
            }
        } else if (POSITION_NUMBER_NAME.equals(fieldKey)) {
            String noPrefixNumber;
            String posNumber = rowData.getString(FIELD_POSITION_NUMBER);
            // Drops the first five characters of the position number and joins the rest with the
            // name, so "ABCDE123" and "Sales" give "123-Sales"; numbers of five characters or
            // fewer give "-Sales".
            if (posNumber != null && posNumber.length() > 5) {
                noPrefixNumber = posNumber.substring(5);
            } else {
                noPrefixNumber = "";
            }
            evt.setFormatValue(noPrefixNumber + "-" + rowData.getString(FIELD_POSITION_NAME));
        } else if ("filterstatus".equals(fieldKey)) {
            // The filter status column is always shown blank.
            evt.setFormatValue("");
        } else if ("flowlockstatus".equals(fieldKey)) {
            Long appFileId = rowData.getLong("id");
            evt.setFormatValue(flowLockData.get(appFileId));
        } else if ("showworkingyears".equals(fieldKey)) {
            DynamicObject appres = rowData.getDynamicObject("appres");
            if (appres != null) {
                int workingyears = appres.getInt("workingyears");
                String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workingyears);
                evt.setFormatValue(workYearShow);
            }
        }

        long eTime = System.currentTimeMillis();
        packageDataDuration += (eTime - sTime);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
        ListSelectedRow selectedRow = list.getCurrentSelectedRowInfo();
        // The primary key is cast to Long, so the list's primary key must be a long id.
        Long appFileId = (Long) selectedRow.getPrimaryKeyValue();
        String fieldName = args.getFieldName();
        if ("blackliststatus".equals(fieldName)) {
            args.setCancel(true);
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            BlacklistHelper.showBlacklistDetail(appFile.getLong("stdrsm.id"), this.getView());
        } else if (COL_SIMILARRES.equals(fieldName)) {
            args.setCancel(true);
            clickSimilarColumn(appFileId);
        } else if ("flowlockstatus".equals(fieldName)) {
            args.setCancel(true);
            clickFlowColumn(appFileId);
        } else if (COL_PORTRAIT.equals(fieldName)) {
            //点击人才画像，弹出标签窗口
            args.setCancel(true);
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            long rsmId = appFile.getLong("appres.id");
            LabelDataHelper.showAppRsmPortraitPage(this.getView(), rsmId, LabelTagObjTypeEnum.IN_RESUME.getId());
        } else if (fieldName.startsWith(COL_FIFB)) {
            args.setCancel(true);
            clickRowHandle(fieldName, appFileId);
        }
    }

    /**
     * Packs the feedback types with a nonzero count to the front: counts fifbnum1=3, fifbnum2=0,
     * fifbnum3=2 and the rest 0 give fifbpic1="1", fifbnum1="3", fifbpic2="3", fifbnum2="2", and
     * empty strings for slots 3 to 5.
     */
    private static Map<String, String> getRowMap(Map<String, Integer> rowData) {
        Map<String, String> rowMap = new HashMap<>(16);
        List<Integer> fifbvals = new ArrayList<>(FILTER_FEEDBACK_VALUES.length);
        Collections.addAll(fifbvals, FILTER_FEEDBACK_VALUES);
        Integer filterNum;
        //去掉数量为0的反馈类型，其余依次前移
        for (int i = FILTER_FEEDBACK_KEYS.length - 1; i >= 0; i--) {
            filterNum = rowData.get(FILTER_FEEDBACK_KEYS[i]);
            if (filterNum == null || filterNum == 0) {
                fifbvals.remove(i);
            }
        }
        for (int i = 0; i < FILTER_FEEDBACK_KEYS.length; i++) {
            if (i < fifbvals.size()) {
                rowMap.put(FILTER_FEEDBACK_PIC_KEYS[i], String.valueOf(fifbvals.get(i)));
                // The count is read from the key of the original feedback type, whose index is its
                // value minus one, not from the key of slot i.
                rowMap.put(FILTER_FEEDBACK_KEYS[i], String.valueOf(rowData.get(FILTER_FEEDBACK_KEYS[fifbvals.get(i) - 1])));
            } else {
                rowMap.put(FILTER_FEEDBACK_PIC_KEYS[i], "");
                rowMap.put(FILTER_FEEDBACK_KEYS[i], "");
            }
        }
        return rowMap;
    }

    /**
     * The caption is built from the app file name, but the form opens only when a filter task
     * exists for this app file; otherwise nothing is shown.
     */
    private void clickRowHandle(String focusField, Long clickId) {
        if (focusField.startsWith(COL_FIFB)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.NonModal);
            DynamicObject appFile = AppFileHelper.queryOne(clickId);
            showParameter.setCaption(appFile.getString("name") + ResManager.loadKDString("的反馈详情", "AppFileList_0", "tsc-tsirm-formplugin"));
            showParameter.setFormId("tsirm_filterfeedbackpop");
            if (AppFileDataHelper.isExistFilterTaskByAppFileId(clickId)) {
                showParameter.setCustomParam("appFileId", clickId);
                getView().showForm(showParameter);
            }
        }
    }

    private void clickFlowColumn(Long clickId) {
        //流程冲突锁定
        String flowLockDataStr = getPageCache().get("flowlockstatus");
        //只有需要转化才转化
        if (HRStringUtils.isNotEmpty(flowLockDataStr)) {
            // After the JSON round trip the map keys are strings, so the Long id is converted with
            // String.valueOf before the lookup.
            Map<String, String> currFlowLockDataMap = (Map<String, String>) SerializationUtils.fromJsonString(flowLockDataStr, Map.class);
            // The page opens only when this app file has non-empty lock text, meaning a flow lock
            // was found while packaging.
            if (HRStringUtils.isNotEmpty(currFlowLockDataMap.get(String.valueOf(clickId)))) {
                AppFileFlowLockHelper.showFlowLockInfoPage(clickId, this.getView());
            }
        }
    }

    private void clickSimilarColumn(Long appFileId) {
        //系统疑似简历
        String suspectDataStr = getPageCache().get("similarres");
        //只有需要转化才转化
        if (HRStringUtils.isNotEmpty(suspectDataStr)) {
            @SuppressWarnings("unchecked")
            Map<String, Boolean> currSuspectDataMap = (Map<String, Boolean>) SerializationUtils.fromJsonString(suspectDataStr, Map.class);
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            long stdRsmId = appFile.getLong("stdrsm.id");
            // Boolean.TRUE.equals treats a missing key as false, so rows from a page not packaged
            // in this cache do not open the page.
            if (Boolean.TRUE.equals(currSuspectDataMap.get(String.valueOf(stdRsmId)))) {
                AppFileSRHelper.showSimilarPage(appFileId, this.getView());
            }
        }
    }


    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        BillList billList = this.getControl("billlistap");
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();

        // Each getData call first refreshes colMap and the operation tuple, then adds the required
        // fields, then applies column visibility; setColumnVisible depends on colMap being filled
        // first.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // 处理操作按钮
                handleOpBtnsAndFields();
                loadOtherMustFields();
                setColumnVisible();
                return super.getData(start, limit);
            }

            private void setColumnVisible() {
                // Lookup lists skip this step, as does an empty colMap.
                if (listShowParameter.isLookUp() || colMap.isEmpty()) {
                    return;
                }
                List<Map<String, Object>> listFieldsControlColumns = billList.getListFieldsControlColumns();
                // The helper applies colMap here only when no list-fields-control columns are set,
                // for example before the listener added in registerListener has supplied them.
                if (listFieldsControlColumns == null || listFieldsControlColumns.isEmpty()) {
                    AppFileListHelper.setListFieldVisible(billList, colMap);
                }
            }

            // These fields are added to every query because packageData reads position.name and
            // position.number and beforePackageData reads the FILTER_FIELDS counts, even when
            // those columns are hidden.
            private void loadOtherMustFields() {
                ListField posName = new ListField(FIELD_POSITION_NAME);
                posName.setFieldName(FIELD_POSITION_NAME);
                getListFields().add(posName);

                ListField posNumber = new ListField(FIELD_POSITION_NUMBER);
                posNumber.setFieldName(FIELD_POSITION_NUMBER);
                getListFields().add(posNumber);

                ListField stdRsmId = new ListField(KEY_STDRSM_DATASTATUS);
                stdRsmId.setFieldName(KEY_STDRSM_DATASTATUS);
                getListFields().add(stdRsmId);

                for (String field : FILTER_FIELDS) {
                    ListField listField = new ListField(field);
                    listField.setFieldName(field);
                    getListFields().add(listField);
                }
            }
        });
    }


    @Override
    public void afterBindData(EventObject evt) {
        logger.info("AppFileList.beforePackageData.start->{}");
        // Runs after binding, so it uses the operation sets that getData filled for the current
        // process stage.
        setOperationBtnVisible();
        logger.info("AppFileList.packageData.duration->{}", packageDataDuration);
        logger.info("AppFileList.beforePackageData.end->{}");
    }

    private void setOperationBtnVisible() {
        // Hidden keys are applied first and visible keys second, so a key that is in both sets
        // ends up visible.
        this.getView().setVisible(false, this.operationVisibleTuple.getRight().toArray(new String[0]));
        this.getView().setVisible(true, this.operationVisibleTuple.getLeft().toArray(new String[0]));

        //只有操作按钮都有， 操作列才展示
        boolean hasAddRsm = this.operationVisibleTuple.getRight().contains(AppFileOperateEnum.OPENFILLRESADD.getCtrlKey());
        boolean showAnalysisRsm = this.operationVisibleTuple.getLeft().contains(AppFileOperateEnum.ANALYSISRESADD.getCtrlKey());
        // baranalysisresadd1 shows only when the open-fill action is hidden and the analysis
        // action is visible; the same hidden-plus-visible pairing rule decides barremovetag1 and
        // barsavetalent1 below.
        this.getView().setVisible(hasAddRsm && showAnalysisRsm, "baranalysisresadd1");

        Boolean hasAddTag = this.operationVisibleTuple.getRight().contains(AppFileOperateEnum.ADDTAG.getCtrlKey());
        Boolean showRmTag = this.operationVisibleTuple.getLeft().contains(AppFileOperateEnum.REMOVETAG.getCtrlKey());
        this.getView().setVisible(hasAddTag && showRmTag, "barremovetag1");


        Boolean hasTpTag = this.operationVisibleTuple.getRight().contains(AppFileOperateEnum.TRANSFERPOS.getCtrlKey());
        Boolean showSaveTalentTag = this.operationVisibleTuple.getLeft().contains(AppFileOperateEnum.SAVETALENT.getCtrlKey());
        this.getView().setVisible(hasTpTag && showSaveTalentTag, "barsavetalent1");

        boolean hasHireOkTag = this.operationVisibleTuple.getRight().contains(AppFileOperateEnum.HIRERECOMEND.getCtrlKey());
        boolean hasHireJobRankTag = this.operationVisibleTuple.getRight().contains(AppFileOperateEnum.HIREJOBRANK.getCtrlKey());
        boolean hasHireSalaryTag = this.operationVisibleTuple.getRight().contains(AppFileOperateEnum.HIRESALARY.getCtrlKey());
        // Fallback chain: barhirejobrank1 shows when the recommend action is hidden but job rank
        // is not, and barhiresalary1 shows when both of those are hidden but salary is not, so at
        // most one of the two shows.
        this.getView().setVisible(hasHireOkTag && !hasHireJobRankTag, "barhirejobrank1");
        this.getView().setVisible(hasHireOkTag && hasHireJobRankTag && !hasHireSalaryTag, "barhiresalary1");
    }

    /**
     * Index 0 of the helper's array is the process id and index 1 the stage id; the helper writes
     * its results into colMap and operationVisibleTuple.
     */
    private void handleOpBtnsAndFields() {
        long[] procInfoArr = AppFileListHelper.getProcIdAndStgId(this);
        long procId = procInfoArr[0];
        long stgId = procInfoArr[1];

        AppFileListHelper.handleOperateBtnAndField(procId, stgId, colMap, operationVisibleTuple);
    }
}
