/*
 * Shows the outcome of adding a batch of resumes: one grid row per parsed resume with its status,
 * contact fields and result text, plus a summary line. Result text is coloured green for success
 * and red otherwise. Rows for an existing candidate offer an update link, and confirming it
 * overwrites the stored resume with the newly parsed one, which the parent keeps base64-serialized
 * in its page cache, then marks the row as updated. The two buttons hand a marker back to the
 * parent and close the form.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmCommonHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tsirm.common.constants.rsm.sr.SrRsmKDString;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbd.common.constants.rsm.ResumeConstants;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * 添加简历结果表单插件
 */

public class AddResumeResultPlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener {


    @Override
    public void registerListener(EventObject eo) {
        super.registerListener(eo);
        Button againAddCandidateButton = this.getView().getControl("againaddcandidate");
        againAddCandidateButton.addClickListener(this);
        Button endAddCandidateButton = this.getView().getControl("endaddcandidate");
        endAddCandidateButton.addClickListener(this);
        EntryGrid entryGrid = this.getView().getControl("resumelistlentryentity");
        entryGrid.addHyperClickListener(this);
    }

    /**
     * 将导入的结果加载到表格中
     *
     * @param eo 事件对象
     */
    @Override
    public void afterCreateNewData(EventObject eo) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The parent passes the results as a base64-serialized list of DynamicObject; without it
        // no rows are loaded and no summary is written.
        String analysisResultListBase64 = (String) showParameter.getCustomParam("resumelistlentryentity");
        // A position id of "0" means no row gets links; see loadResumeResult.
        String positionId = (String) showParameter.getCustomParam("position");
        if (HRStringUtils.isNotEmpty(analysisResultListBase64)) {
            List<DynamicObject> resumeDtList = (List<DynamicObject>) SerializationUtils.deSerializeFromBase64(analysisResultListBase64);
            int total = resumeDtList.size();
            int successCount = 0;
            for (DynamicObject resumeDt : resumeDtList) {
                int resultStatus = resumeDt.getInt("resultstatus");
                // Only status 200 counts as a success; every other status counts as a failure in
                // the summary.
                if (resultStatus == 200) {
                    successCount++;
                }
                this.loadResumeResult(resumeDt, positionId);
            }
            // 总数、成功数、失败数
            String resultDesc = SrRsmKDString.addSuccessFailSta();
            // Fills the template with total, successes and failures; for 5 results of which 3 have
            // status 200 the arguments are 5, 3, 2. Locale.ROOT keeps the formatting independent
            // of the user's locale.
            resultDesc = String.format(Locale.ROOT, resultDesc, resumeDtList.size(), successCount, total - successCount);
            this.getModel().setValue("resultlog", resultDesc);
            // Colouring runs once after all rows exist, because it styles every row of the grid.
            this.changeResultForeColor();
        }

    }


    /**
     * 加载简历解析结果
     *
     * @param resumeDt 单元解析结果
     */
    private void loadResumeResult(DynamicObject resumeDt, String positionId) {
        // Stays null unless links apply, which leaves the viewcandidate cell empty.
        String operationName = null;
        int resultStatus = resumeDt.getInt("resultstatus");
        String appFileId = resumeDt.getString("appfile");
        IDataModel dataModel = this.getModel();
        AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
        // The row is created inside the model's init bracket, and the grid is then updated
        // explicitly.
        model.beginInit();
        // 行数据
        TableValueSetter vs = new TableValueSetter();
        vs.addField("resultstatus");
        vs.addField("appfile");
        vs.addField("pagecacheid");
        vs.addField("filename");
        vs.addField("fullname");
        vs.addField("phone");
        vs.addField("email");
        vs.addField("result");
        vs.addField("viewcandidate");
        vs.addField("updatersm");
        String updateName = "";
        // Links are set only when a position was given and the result has an app file. Status 200
        // gets a view-candidate text; any other status gets a view-history text plus an update
        // text in the updatersm column.
        if (!positionId.equals("0") && HRStringUtils.isNotEmpty(appFileId)) {
            if (resultStatus == 200) {
                operationName = SrRsmKDString.viewCandidate();
            } else {
                operationName = SrRsmKDString.viewHisRsm();
                updateName = SrRsmKDString.update();
            }
        }

        // Values must follow the addField order above; the status is stored as text.
        vs.addRow(String.valueOf(resultStatus),
                appFileId,
                resumeDt.get("pagecacheid"),
                resumeDt.get("filename"),
                resumeDt.get("fullname"),
                resumeDt.get("phone"),
                resumeDt.get("email"),
                resumeDt.get("result"),
                operationName,
                updateName
        );
        // 刷新表格
        model.batchCreateNewEntryRow("resumelistlentryentity", vs);
        model.endInit();
        this.getView().updateView("resumelistlentryentity");
    }


    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // The clicked row is looked up by index in the grid's current data, which gives its app
        // file id and page cache key.
        EntryGrid entryGrid = (EntryGrid) hyperLinkClickEvent.getSource();
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] dynamicObject = entryData.getDataEntitys();
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        DynamicObject dataEntry = dynamicObject[rowIndex];
        long appFileId = dataEntry.getLong("appfile");
        String pageCacheId = dataEntry.getString("pagecacheid");
        String hyperFieldName = hyperLinkClickEvent.getFieldName();
        // Every hyperlink field other than viewcandidate is treated as the update link and leads
        // to the overwrite confirmation.
        if (HRStringUtils.equals("viewcandidate", hyperFieldName)) {
            // 查看候选人
            RsmCommonHelper.showAppFile(this.getView(), appFileId, "");
        } else {
            // 确认是否用新简历覆盖库中简历
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("updatersm", this);
            String msg = SrRsmKDString.coverOldRsmTips();
            // 确认回调所需参数
            JSONObject args = new JSONObject();
            args.put("appfile", appFileId);
            args.put("pagecacheid", pageCacheId);
            args.put("rowIndex", rowIndex);
            this.getView().showConfirm(msg, "", MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks, null, args.toString());
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if ("updatersm".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            JSONObject args = JSON.parseObject(messageBoxClosedEvent.getCustomVaule());
            Long appFileId = args.getLong("appfile");
            // Loads the app file with the listed fields; its appres reference gives the id of the
            // stored resume to overwrite.
            DynamicObject appFile = ResumeUtilsHelper.getServiceHelper("tsirm_appfilemdl").queryOne(
                    "id,isbinddelyrec,highesteduschool,highesteducation,appres,modifier,modifytime,birthday,jobstatus,phone,email",
                    appFileId);
            if (appFile != null) {
                long rsmId = 0L;
                DynamicObject rsm = appFile.getDynamicObject("appres");
                if (rsm != null) {
                    rsmId = rsm.getLong("id");
                }
                // Without a linked resume (id 0), or when the app file is not found, nothing is
                // overwritten, yet the row below is still marked as updated.
                if (rsmId != 0L) {
                    AppResumeBo appResumeBo = ResumeBoHelper.getAppResumeBo(rsmId);

                    setResumeBoData(appResumeBo, args);
                }
            }
            // The row is switched to the updated state: the result text is replaced, the update
            // link is cleared, the view link text is set and the result cell turns green.
            int rowIndex = args.getInteger("rowIndex");
            String updateSuccessMsg = SrRsmKDString.updateSuccess();
            this.getModel().setValue("result", updateSuccessMsg, rowIndex);
            this.getModel().setValue("updatersm", "", rowIndex);
            String opMSg = SrRsmKDString.viewCandidate();
            this.getModel().setValue("viewcandidate", opMSg, rowIndex);
            this.changeResultForeColor(rowIndex);
            // Opens the candidate's app file and passes the success message along.
            RsmCommonHelper.showAppFile(this.getView(), appFileId, updateSuccessMsg);
        }

    }

    /**
     * Merges the newly parsed resume into the stored one. Each entry that ResumeMetadataService
     * lists for tsirm_srrsm with "3" is replaced by the parsed entry, and the head fields are
     * copied. The old resume is then covered with type ANALYSIS, and an update operation record is
     * added for the app file.
     */
    private void setResumeBoData(AppResumeBo appResumeBo, JSONObject args) {
        if (appResumeBo != null) {
            String pageCacheId = args.getString("pagecacheid");
            // The parsed resume is kept base64-serialized in the parent view's page cache under
            // the row's pagecacheid, which comes from the confirm args.
            AppResumeBo newResumeBo = (AppResumeBo) SerializationUtils.deSerializeFromBase64(getView().getParentView().getPageCache().get(pageCacheId));
            DynamicObject newRsm = newResumeBo.getRsm();
            for (String pageKey : ResumeMetadataService.getAllEntry("tsirm_srrsm", "3")) {
                appResumeBo.setEntry(pageKey, newResumeBo.getEntryIR(pageKey));
            }

            RsmCommonHelper.copyResume(newRsm, appResumeBo.getRsm());
            // 处理开始工作时间、结束工作时间、开始学习时间、结束学习时间
            RsmService.handlerRsmExpInfo(appResumeBo);
            RsmCommonHelper.coverOldRsm(appResumeBo, ResumeTypeEnum.ANALYSIS);
            // The app file id for the operation record is read from the merged resume's appfile
            // field.
            long appFileId = ResumeUtilsHelper.getId(appResumeBo.getRsm(), "appfile");
            AppFileMService.addRsmUpdateOpRecord(appFileId);
        }
    }

    @Override
    public void click(EventObject evt) {
        // Runs after the base handler. Return data is sent only for the two buttons, but the form
        // closes on every click that reaches this method.
        super.click(evt);
        Control source = (Control) evt.getSource();

        // btnsign carries the key of the clicked button back to the parent.
        Map<String, Object> returnData = new HashMap<>(1);
        if (HRStringUtils.equals(source.getKey(), "againaddcandidate")) {
            returnData.put("btnsign", "againaddcandidate");
            this.getView().returnDataToParent(returnData);
        }
        // 如果点击结束导入
        if (HRStringUtils.equals(source.getKey(), "endaddcandidate")) {
            returnData.put("btnsign", "endaddcandidate");
            this.getView().returnDataToParent(returnData);
        }
        this.getView().close();

    }

    /**
     * 添加成功的结果显示为绿色，其余显示为红色
     */
    private void changeResultForeColor() {
        List<CellStyle> cellStyleList = new ArrayList<>(16);
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("resumelistlentryentity");
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] analysisResultArrays = entryData.getDataEntitys();

        // Starts at -1 so the increment at the top of the loop gives row indexes from 0.
        int rowIndex = -1;
        for (DynamicObject entryEntity : analysisResultArrays) {
            rowIndex++;
            CellStyle cellStyle = new CellStyle();
            cellStyle.setFieldKey("result");// 字段名
            cellStyle.setRow(rowIndex);// 第几行处理
            // Both the plain success text and the success-with-blacklist text count as success.
            if (HRStringUtils.equals(ResumeConstants.RESULTSUCCESS, entryEntity.getString("result"))
                    || HRStringUtils.equals(ResumeConstants.RESULT_SUCCESS_BLACK_LIST, entryEntity.getString("result"))) {
                cellStyle.setForeColor("#26B175");
            } else {
                cellStyle.setForeColor("#FD6C6A");
            }
            cellStyleList.add(cellStyle);
        }
        // The styles for all rows are applied in one call.
        entryGrid.setCellStyle(cellStyleList);
    }



    /**
     * Colours one row's result green. It is used after a confirmed update, when the result text
     * has just been set to the success message.
     */
    private void changeResultForeColor(int rowIndex) {
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("resumelistlentryentity");
        List<CellStyle> cellStyleList = new ArrayList<>();
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey("result");// 字段名
        cellStyle.setRow(rowIndex);// 第几行处理
        cellStyle.setForeColor("#26B175");
        cellStyleList.add(cellStyle);
        entryGrid.setCellStyle(cellStyleList);
    }
}
