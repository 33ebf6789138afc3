/*
 * Shows one application delivery: the "id" custom parameter selects both the delivery record and
 * the resume linked to it. afterCreateNewData copies delivery fields into the model. afterBindData
 * activates the resume tab and calls initTab, which embeds the resume layout (view status) and the
 * original-resume form into their tabs. The refresh button runs initTab again. When no
 * "tsirm_srrsm" record matches the id, the original-resume tab is hidden and neither form is
 * embedded.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class RsmDeliveryEdit extends HRDataBaseEdit {

    private static final Log log = LogFactory.getLog(RsmDeliveryEdit.class);

    /**
     * 原始简历tab页
     */
    private static final String TAB_ORIGINALRES = "tab_originalres";

    @Override
    public void registerListener(EventObject ee) {
        super.registerListener(ee);
        Button btnRefresh = this.getView().getControl("btn_refresh");
        // Only the refresh button is registered; click ignores every other source.
        btnRefresh.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals("btn_refresh", source.getKey())) {
            initTab();
        }
    }

    @Override
    public void afterBindData(EventObject ee) {

        // The resume tab is activated before the forms are embedded, so it is the one shown first.
        Tab tab = this.getView().getControl("tabap");
        tab.activeTab("tab_resume");

        initTab();
    }

    /**
     * 初始化原始简历、简历tab
     */
    private void initTab() {
        // A missing or unsupported id yields 0; the lookup then usually finds nothing and the
        // early-return branch hides the original-resume tab.
        long id = this.getCustomParamId();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_srrsm");
        QFilter qFilter = new QFilter("delivery", "=", id);
        DynamicObject dynamicObject = hrBaseServiceHelper.loadDynamicObject(qFilter);
        if (HRObjectUtils.isEmpty(dynamicObject)) {
            log.warn("RsmDeliveryEdit.initTab rsmDy is null");
            this.getView().setVisible(Boolean.FALSE, TAB_ORIGINALRES);
            return;
        }
        // The resume form is embedded before the original-resume tab is made visible and filled.
        loadResumeInfo(dynamicObject);
        this.getView().setVisible(Boolean.TRUE, TAB_ORIGINALRES);
        loadOriginalResumeInfo();
    }

    @Override
    public void afterCreateNewData(EventObject ee) {
        loadDeliveryInfo();
    }

    /**
     * 显示简历信息
     */
    private void loadResumeInfo(DynamicObject dynamicObject) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tsirm_srrsm_layout");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("tab_resume");
        if (dynamicObject != null) {
            // Without a record no primary key is set, although initTab calls this only with a
            // non-null record.
            showParameter.setPkId(dynamicObject.get("id"));
        }
        this.getView().showForm(showParameter);
    }

    /**
     * 显示原始简历
     */
    private void loadOriginalResumeInfo() {
        long id = this.getCustomParamId();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_srrsm");
        QFilter qFilter = new QFilter("delivery", "=", id);
        // Looks up the same "delivery" record again instead of reusing the one initTab loaded;
        // "resumestoadd" is forwarded only when present.
        DynamicObject dynamicObject = hrBaseServiceHelper.loadDynamicObject(qFilter);
        FormShowParameter showOriginalParameter = new FormShowParameter();
        showOriginalParameter.setFormId("tsirm_originalresume");
        if (dynamicObject != null && dynamicObject.get("resumestoadd") != null) {
            showOriginalParameter.setCustomParam("resumestoadd", dynamicObject.getString("resumestoadd"));
        }
        showOriginalParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showOriginalParameter.getOpenStyle().setTargetKey(TAB_ORIGINALRES);
        this.getView().showForm(showOriginalParameter);
    }

    /**
     * 加载投递信息
     */
    private void loadDeliveryInfo() {

        long id = this.getCustomParamId();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_srrdelivery");
        QFilter qFilter = new QFilter("id", "=", id);
        // The delivery is looked up by its own id, and six fields are copied into the model; when
        // nothing is found the model is left as created.
        DynamicObject dynamicObject = hrBaseServiceHelper.loadDynamicObject(qFilter);
        if (dynamicObject != null) {
            this.getModel().setValue("applytime", dynamicObject.get("applytime"));
            this.getModel().setValue("recruchnlmedia", dynamicObject.get("recruchnlmedia"));
            this.getModel().setValue("appmthd", dynamicObject.get("appmthd"));
            this.getModel().setValue("resacqmthd", dynamicObject.get("resacqmthd"));
            this.getModel().setValue("recruchnlnm", dynamicObject.get("recruchnlnm"));
            this.getModel().setValue("isfiledisplay", dynamicObject.get("isfiledisplay"));
        }
    }

    /**
     * Integer, Long and String ids are accepted, and anything else, including null, gives 0. For
     * example "1001" becomes 1001L, while a non-numeric String throws NumberFormatException from
     * Long.parseLong.
     */
    private long getCustomParamId() {
        Object id = this.getView().getFormShowParameter().getCustomParam("id");
        if (id instanceof Integer) {
            return Long.parseLong(String.valueOf(id));
        }
        if (id instanceof Long) {
            return (Long) id;
        }
        if (id instanceof String) {
            return Long.parseLong((String) id);
        }
        return 0L;
    }
}
