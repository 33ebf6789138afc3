/*
 * Renders one application card: advert name, department, résumé name, application time and the
 * latest progress step, plus a collapsible timeline of progress nodes. All inputs arrive as custom
 * parameters of the form show parameter, whose keys match those that
 * ApplyListPlugin.getCustomParams fills. afterCreateNewData copies them into the model, then
 * afterBindData uses isopen to decide whether the card starts expanded. Later, click toggles the
 * same state, and clicking the advert name opens the advert detail page. The timeline comes from
 * getApplyProgressInfo, which merges two kinds of track records of the application file and keeps
 * only the steps flagged for display in the progress configuration. It hands the resulting nodes
 * to a custom control as JSON.
 */
package kd.tsc.tsirm.formplugin.web.emp;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.business.domain.applyprogress.ApplyProgressService;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description: 卡片设计
 */
public class ApplyCardPlugin extends HRDynamicFormBasePlugin {

    /**
     * Keys of the expand and collapse buttons; afterBindData and click keep exactly one of them
     * visible.
     */
    private String BTN_OPEN = "btn_open";
    private String BTN_CLOSE = "btn_close";
    /**
     * Container holding the progress timeline; it is shown and hidden together with BTN_CLOSE.
     */
    public static final String FLEX_APPLY_PROGRESS = "flex_apply_progress";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // advertname is a label, registered here so that clicking the advert name opens its detail
        // page.
        this.addClickListeners(BTN_OPEN, BTN_CLOSE, "advertname");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Runs before binding, so the model values and latest-progress field are in place when
        // afterBindData decides the expanded state.
        initPositionInfo();
    }

    private void initPositionInfo() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String advertname = (String) customParams.get("advertname");
        String demanddpmt = (String) customParams.get("demanddpmt");
        String resumename = (String) customParams.get("resumename");
        Long advertId = (Long) customParams.get("advertid");
        this.getModel().setValue("advertid", advertId);
        // An empty department string becomes "-"; for example, an advert with no organizations is
        // joined by ApplyListPlugin into "" and shows as "-".
        this.getModel().setValue("demanddpmt", StringUtils.isEmpty(demanddpmt) ? "-" : demanddpmt);
        this.getModel().setValue("resumename", resumename);
        this.getModel().setValue("applytime", customParams.get("applytime"));
        Label control = (Label) this.getControl("advertname");
        control.setText(advertname);
        List<Map<String, Object>> applyProgressInfo = getApplyProgressInfo();
        // With no displayable steps, the latest-progress field is hidden rather than left blank.
        if (ObjectUtils.isEmpty(applyProgressInfo)) {
            this.getView().setVisible(false, "latestappprgs");
        } else {
            // The list is sorted by creation time in ascending order, so the last entry is the
            // newest step.
            Map<String, Object> latestProgress = applyProgressInfo.get(applyProgressInfo.size() - 1);
            Object name = latestProgress.get("nodename");
            this.getModel().setValue("latestappprgs", name);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // isopen is "1" for a card that should start expanded; any other value, including null,
        // starts it collapsed.
        String isOpen = (String) this.getView().getFormShowParameter().getCustomParam("isopen");
        if ("1".equals(isOpen)) {
            this.getView().setVisible(false, BTN_OPEN);
            this.getView().setVisible(true, FLEX_APPLY_PROGRESS, BTN_CLOSE);
            // The timeline is loaded only when the card is expanded, so collapsed cards skip
            // rendering the custom control until the user opens them.
            initApplyProgressInfo();
        } else {
            this.getView().setVisible(false, BTN_CLOSE, FLEX_APPLY_PROGRESS);
            this.getView().setVisible(true, BTN_OPEN);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Expanding queries the records again each time, so reopening a card shows progress
        // recorded since it was last built.
        if (key.equals(BTN_OPEN)) {
            initApplyProgressInfo();
            this.getView().setVisible(false, BTN_OPEN);
            this.getView().setVisible(true, FLEX_APPLY_PROGRESS, BTN_CLOSE);
            initApplyProgressInfo();
        } else if (key.equals(BTN_CLOSE)) {
            // Collapsing only changes visibility and runs no query.
            this.getView().setVisible(false, BTN_CLOSE, FLEX_APPLY_PROGRESS);
            this.getView().setVisible(true, BTN_OPEN);
        } else if ("advertname".equals(key)) {
            openAdvertDetailPage();
        }
    }

    /**
     * Opens the advert form in a new main tab, using as primary key the advertid that
     * initPositionInfo stored in the model.
     */
    private void openAdvertDetailPage() {
        BaseShowParameter bsp = new BaseShowParameter();
        bsp.setFormId("tsirm_openadvertnew");
        bsp.setPkId(this.getModel().getDataEntity().getLong("advertid"));
        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(bsp);
    }

    /**
     * @description: 查询当前投递简历的职位进展信息
     */
    private void initApplyProgressInfo() {
        // Queries again instead of reusing initPositionInfo's result, so the timeline reflects the
        // current records.
        List<Map<String, Object>> applyProgressInfo = getApplyProgressInfo();
        // With no displayable steps, both the latest field and the timeline are hidden and the
        // empty-state panel is shown instead.
        if (ObjectUtils.isEmpty(applyProgressInfo)) {
            this.getView().setVisible(false, "latestappprgs");
            this.getView().setVisible(false, "applyprogressflex");
            this.getView().setVisible(true, "noapplyprogressflex");
        } else {
            Map<String, Object> latestProgress = applyProgressInfo.get(applyProgressInfo.size() - 1);
            Object name = latestProgress.get("nodename");
            this.getModel().setValue("latestappprgs", name);
            // 渲染职位进展节点信息到前台
            setApplyProgressCustomControl(applyProgressInfo);
            this.getView().setVisible(false, "noapplyprogressflex");
            this.getView().setVisible(true, "latestappprgs", "applyprogressflex");
        }
    }

    /**
     * Passes the nodes to the custom control as a JSON array under initData; a null or empty list
     * becomes "[]".
     */
    private void setApplyProgressCustomControl(List<Map<String, Object>> applyProgressInfo) {
        CustomControl customcontrol = (CustomControl) this.getControl("customcontrolap");
        Map customParam = new HashMap<>(3);
        String evlJson;
        Gson gson = new Gson();
        if (applyProgressInfo != null && applyProgressInfo.size() != 0) {
            evlJson = gson.toJson(applyProgressInfo, List.class);
        } else {
            evlJson = "[]";
        }
        customParam.put("initData", evlJson);
        // A new random value on each call makes every payload differ, even when the node list is
        // unchanged.
        customParam.put("random", new SecureRandom().nextInt() + "");
        customcontrol.setData(customParam);
    }

    /**
     * @description: 查询当前登录人投递简历对应的职位进展记录信息
     */
    private List<Map<String, Object>> getApplyProgressInfo() {
        // The application file id; both track-record queries below are keyed by it.
        Long appFileId = (Long) this.getView().getFormShowParameter().getCustomParam("appfile");
        DynamicObject[] appFileStatTrackRecords = AppFileHelper.getAppFileStatTrackRecord(appFileId);
        DynamicObject[] appFileTrackRecords = AppFileHelper.getAppFileTrackRecord(appFileId);
        // Both record types go into one list so they can be ordered on a single timeline.
        ArrayList<DynamicObject> applyProgressList = new ArrayList<>(appFileStatTrackRecords.length + appFileTrackRecords.length);
        applyProgressList.addAll(Arrays.asList(appFileTrackRecords));
        applyProgressList.addAll(Arrays.asList(appFileStatTrackRecords));
        // Sorted ascending by createtime, e.g. a record created at 09:00 comes before one created
        // at 10:00 whichever array it came from; the displayed time is taken from other fields
        // below.
        applyProgressList.sort((first, second) -> first.getDate("createtime").compareTo(second.getDate("createtime")));
        // Progress configuration fetched by a fixed recruitment-type id; its three entries say
        // which stages, statuses and file statuses are shown and under which display names.
        DynamicObject applyProgressDy = ApplyProgressService.getApplyProgressByReCruTyp(1030L);
        DynamicObjectCollection recrutgEntry = applyProgressDy.getDynamicObjectCollection("recrustg_entry");
        List<DynamicObject> recrutgList = recrutgEntry.stream().filter(dynamicObject -> dynamicObject.getBoolean("isdisplaystg")).collect(Collectors.toList());
        DynamicObjectCollection recrustatEntry = applyProgressDy.getDynamicObjectCollection("recrustat_entry");
        List<DynamicObject> recrustatList = recrustatEntry.stream().filter(dynamicObject -> dynamicObject.getBoolean("isdisplaysta")).collect(Collectors.toList());
        DynamicObjectCollection fileStatusEntry = applyProgressDy.getDynamicObjectCollection("filestatus_entry");
        List<DynamicObject> fileStatusList = fileStatusEntry.stream().filter(dynamicObject -> dynamicObject.getBoolean("isdisplayapp")).collect(Collectors.toList());
        List<Map<String, Object>> applyProgressMapList = new ArrayList<>(applyProgressList.size());
        for (int i = 0; i < applyProgressList.size(); i++) {
            DynamicObject applyDy = applyProgressList.get(i);
            String applyProgressName = "";
            Date applyProgressDate = null;
            // The entity name tells the two record types apart: tsirm_appfiletrace records carry a
            // stage and a status, all others carry a new file status.
            String formId = applyDy.getDataEntityType().getName();
            if ("tsirm_appfiletrace".equals(formId)) {
                applyProgressDate = applyDy.getDate("inctlinktime");
                DynamicObject inrecrustgDy = applyDy.getDynamicObject("inrecrustg");
                DynamicObject inrecrustatDy = applyDy.getDynamicObject("inrecrustat");
                // Trace records without a status are skipped entirely.
                if (ObjectUtils.isEmpty(inrecrustatDy)) {
                    continue;
                }
                // A missing stage, or one not flagged isdisplaystg, leaves recrustgDy empty, so
                // the record gets no name and is dropped below.
                Optional<DynamicObject> recrustgDy = recrutgList.stream().filter(dynamicObject -> inrecrustgDy != null && dynamicObject.getLong("recrustg.id") == inrecrustgDy.getLong("id")).findFirst();
                Optional<DynamicObject> recrustatDy = recrustatList.stream().filter(dynamicObject -> dynamicObject.getLong("recrustat.id") == inrecrustatDy.getLong("id")).findFirst();

                if (recrustgDy.isPresent() && recrustatDy.isPresent()) {
                    // The name joins the two display names, e.g. stage "Interview" and status
                    // "Passed" give "Interview-Passed".
                    applyProgressName = recrustgDy.get().getString("displaynamestg") + "-" + recrustatDy.get().getString("displaynamesta");
                }
            } else {
                applyProgressDate = applyDy.getDate("operatetime");
                String fileStatus = applyDy.getString("newfilestatus");
                // A file status not flagged isdisplayapp finds no match and leaves the name empty.
                Optional<DynamicObject> fileStatusDy = fileStatusList.stream().filter(dynamicObject -> fileStatus.equals(dynamicObject.getString("filestatus"))).findFirst();
                if (fileStatusDy.isPresent()) {
                    applyProgressName = fileStatusDy.get().getString("displaynameapp");
                }
            }
            // Records that matched no displayed configuration entry are dropped here, so the
            // output can be shorter than the merged record list.
            if (ObjectUtils.isNotEmpty(applyProgressName)) {
                Map<String, Object> resultMap = new HashMap<>(16);
                resultMap.put("nodename", applyProgressName);
                // Every node starts uncoloured with number 0; only the last one is recoloured
                // after the loop.
                resultMap.put("isHasColor", false);
                resultMap.put("number", 0);
                // The node time is formatted to the minute as yyyy-MM-dd HH:mm.
                resultMap.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(applyProgressDate));
                applyProgressMapList.add(resultMap);
            }
        }
        if (ObjectUtils.isNotEmpty(applyProgressMapList)) {
            // Only the newest node is coloured; it is the same node that initPositionInfo and
            // initApplyProgressInfo read as the latest progress.
            applyProgressMapList.get(applyProgressMapList.size() - 1).put("isHasColor", true);
        }
        return applyProgressMapList;
    }
}
