/*
 * Runs a list that shows only the current user's recruitment résumé, and formats its name, remark,
 * update time and public-scope columns for display. setFilter narrows the rows to the id
 * EmpCVHelper returns for the current user, and packageData routes each column to its formatter.
 * Clicking a row hyperlink opens that résumé as a read-only bill in a new main tab. The two labels
 * open modal forms for the remark or the public scope. Every form opened here gets its résumé id
 * from the current user, not from the clicked row.
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr.empcv;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.pc.helper.EmpCVHelper;
import kd.tsc.tsrbd.common.utils.DateUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @description  招聘简历
 */
public class EmpCvBillList extends HRDataBaseList {

    /**
     * Maps a column key to the formatter for its cells; columns without an entry keep the platform
     * formatting. The map is static, and the constructor fills it with method references to the
     * instance being built.
     */
    private static final Map<String, Consumer<PackageDataEvent>> PACKAGE_DATA_MAP = new HashMap<>(16);

    public EmpCvBillList(){
        PACKAGE_DATA_MAP.put("fullname", this::setFullNameHandle);
        PACKAGE_DATA_MAP.put("rsmremark", this::setRsmRemarkHandle);
        PACKAGE_DATA_MAP.put("rsmupdatetime", this::setRsmUpdateTimeHandle);
        PACKAGE_DATA_MAP.put("rsmpubscopestr", this::setRsmPubScopeHandle);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These label keys must match the ones tested in click.
        this.addClickListeners("lab_setrsmremark", "lab_setrsmpubscope");
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // 一个用户，只有一条候选人的招聘简历
        Long empCvId = EmpCVHelper.getEmpCVId(RequestContext.get().getCurrUserId());
        // The custom filters are replaced by a single id equality, so the list shows at most that
        // one row.
        List<QFilter> qFilterList = new ArrayList<>();
        qFilterList.add(new QFilter("id","=", empCvId));
        evt.setCustomQFilters(qFilterList);
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        // The event source is cast to a column description, and its key selects the handler.
        String key = ((AbstractColumnDesc)evt.getSource()).getKey();
        if (PACKAGE_DATA_MAP.containsKey(key)) {
            PACKAGE_DATA_MAP.get(key).accept(evt);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // Cancelling suppresses the platform's default hyperlink handling, so only the bill opened
        // below appears.
        args.setCancel(true);
        this.showEmpFormHandle("tsirm_empcv");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        // Only Label sources are handled, and labels with other keys are ignored.
        if(source instanceof Label){
            Label label = (Label) source;
            if("lab_setrsmpubscope".equals(label.getKey())){
                showFormHandle("tsirm_setrsmpubscope");
            } else if ("lab_setrsmremark".equals(label.getKey())) {
                showFormHandle("tsirm_setrsmremark");
            }
        }
    }

    private Long getPrimaryKey(){
        // 一个用户，只有一条候选人的招聘简历
        return EmpCVHelper.getEmpCVId(RequestContext.get().getCurrUserId());
    }

    /**
     * 简历公开范围（-）
     * @param evt
     */
    private void setRsmPubScopeHandle(PackageDataEvent evt) {
        // A null scope leaves the cell as is. "A" and "B" get their own texts, and any other code
        // gets the "not public" text; each text is followed by " >".
        Optional.ofNullable(evt.getRowData().getString("rsmpubscope")).ifPresent(rsmPubScope -> {
            String rsmPubScopeStr;
            if("A".equals(rsmPubScope)){
                rsmPubScopeStr = ResManager.loadKDString("对所有组织公开", "EmpCvBillList_1", "tsc-tsirm-formplugin")
                        .concat(" >");
            } else if ("B".equals(rsmPubScope)){
                rsmPubScopeStr = ResManager.loadKDString("对指定组织公开", "EmpCvBillList_2", "tsc-tsirm-formplugin")
                        .concat(" >");
            }else {
                rsmPubScopeStr = ResManager.loadKDString("不公开", "EmpCvBillList_3", "tsc-tsirm-formplugin")
                        .concat(" >");
            }
            evt.setFormatValue(rsmPubScopeStr);
        });
    }

    /**
     * 更新时间（-）
     * @param evt
     */
    private void setRsmUpdateTimeHandle(PackageDataEvent evt) {
        // A null date leaves the cell as is. A date that formats to an empty string is shown as
        // "-".
        Optional.ofNullable(evt.getRowData().getDate("rsmupdatetime")).ifPresent(rsmUpdateTime -> {
            String formatDate = DateUtils.formatDate(rsmUpdateTime, "yyyy-MM-dd");
            evt.setFormatValue(StringUtils.isEmpty(formatDate) ? "-" : formatDate);
        });
    }

    /**
     * 备注（-）
     * @param evt
     */
    private void setRsmRemarkHandle(PackageDataEvent evt) {
        String rsmRemark = evt.getRowData().getString("rsmremark");
        // Both null and empty remarks display as "-".
        evt.setFormatValue(StringUtils.isEmpty(rsmRemark) ? "-" : rsmRemark);
    }

    /**
     * 设置简历的名称（某某的简历）
     * @param evt
     */
    private void setFullNameHandle(PackageDataEvent evt) {
        // The localized suffix is appended to the name. For example, name "X" becomes "X" followed
        // by the "的简历" text; a null name leaves the cell unchanged.
        Optional.ofNullable(evt.getRowData().getString("fullname")).ifPresent(fullName -> {
            String concatStr = ResManager.loadKDString("的简历", "EmpCvBillList_0", "tsc-tsirm-formplugin");
            evt.setFormatValue(fullName.concat(concatStr));
        });
    }

    private void showFormHandle(String formId){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCustomParam("empCvId", getPrimaryKey());
        // The view status is set only for "tsirm_empcv"; other form ids keep the default status.
        if ("tsirm_empcv".equals(formId)) {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        OpenStyle openStyle = showParameter.getOpenStyle();
        // The modal show type is applied only when the parameter already has an open style.
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.Modal));
        this.getView().showForm(showParameter);
    }

    private void showEmpFormHandle(String formId){
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        // The bill is opened by primary key, using the current user's résumé id.
        showParameter.setPkId(getPrimaryKey());
        if ("tsirm_empcv".equals(formId)) {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        OpenStyle openStyle = showParameter.getOpenStyle();
        // The bill opens in a new main tab, set only when an open style exists.
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.MainNewTabPage));
        this.getView().showForm(showParameter);
    }
}
