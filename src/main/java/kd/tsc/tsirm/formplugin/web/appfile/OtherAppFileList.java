/*
 * Customizes an application-file list opened from other flows. It shows a position-principal
 * column looked up once per page of rows, formats position cells as "number-name" and
 * "stage-status", and limits rows to files that share the opener's stdrsm.mid, excluding the
 * opener's own id. Clicking the position name opens the position view when the user has position
 * permission. The view operation is replaced by opening a manager or charge page according to the
 * user's file rights. beforePackageData fills posprinMap before packageData reads it for each
 * cell, and the data provider adds the stage and status name fields that packageData formats.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileRightHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @Description 给其他流程使用的列表插件
 */
public class OtherAppFileList  extends HRCoreBaseList {

    private static final String COL_POSITION_NAME = "position.name";
    private static final String FIELD_RECRUSTG_NAME = "recrustg.name";
    private static final String FIELD_RECRUSTAT_NAME = "recrustat.name";
    private static final String COL_POSPRIN = "posprin";
    /**
     * Maps position id to principal text for the current page of rows; it is null until
     * beforePackageData runs, and in that case the column is left unchanged.
     */
    private Map<Long, String> posprinMap = null;

    public void beforePackageData(BeforePackageDataEvent evt) {
        // 构建主岗信息Map
        DynamicObjectCollection pageData = evt.getPageData();
        // Position ids are collected from rows that have a position, and their principals are
        // fetched in one call instead of one call per cell.
        List<Long> positionIds = pageData.stream()
                .map(dyo -> dyo.getDynamicObject("position"))
                .filter(Objects::nonNull)
                .map(dyo -> dyo.getLong("id"))
                .collect(Collectors.toList());
        this.posprinMap = AppFileDataHelper.queryPosPrinByAppFileId(positionIds);
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        DynamicObject rowData = evt.getRowData();
        // Cells in other columns keep their default formatting.
        switch (fieldKey) {
            case COL_POSPRIN:
                setPosPrinValue(rowData, evt);
                break;
            case COL_POSITION_NAME:
                setPosNameValue(rowData, evt);
                break;
            // Example: a row in stage "Interview" with status "Passed" shows "Interview-Passed" in
            // the position.number column, using the two name fields the data provider adds.
            case "position.number":
                // 阶段-状态
                 evt.setFormatValue(String.format("%s-%s", rowData.getString(FIELD_RECRUSTG_NAME),
                         rowData.getString(FIELD_RECRUSTAT_NAME)));
                break;
            default:
                break;
        }
    }

    private void setPosNameValue(DynamicObject rowData, PackageDataEvent evt) {

        DynamicObject pos = rowData.getDynamicObject("position");
        if (pos != null) {
            // 编码-名称
            evt.setFormatValue(String.format("%s-%s", pos.getString("number"), pos.getString("name")));
        }
    }

    private void setPosPrinValue(DynamicObject rowData, PackageDataEvent evt) {
        DynamicObject position = rowData.getDynamicObject("position");
        if (position != null) {
            // If posprinMap has no entry for this id, the cell's format value is set to null.
            Long posId = (Long) position.getPkValue();
            if (posId != null && this.posprinMap != null) {
                String posPrinVal = this.posprinMap.get(posId);
                evt.setFormatValue(posPrinVal);
            }
        }
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {

                // Adding these fields to each query lets packageData read the stage and status
                // names even when the list shows no column for them.
                ListField recrustgName = new ListField(FIELD_RECRUSTG_NAME);
                recrustgName.setFieldName(FIELD_RECRUSTG_NAME);
                this.getListFields().add(recrustgName);

                ListField recrustatName = new ListField(FIELD_RECRUSTAT_NAME);
                recrustatName.setFieldName(FIELD_RECRUSTAT_NAME);
                this.getListFields().add(recrustatName);

                return  super.getData(start, limit);
            }
        });
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);

        // 注册列表增加上下文过滤
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The filter applies only when the opener passed an id; without one, the base filter alone
        // is used.
        Object id = showParameter.getCustomParam("id");
        if (id != null) {
            // 此id为第一层id，用于排除已选择的候选人
            QFilter qFilter = new QFilter("id", "!=", id);
            Long mid = (Long) showParameter.getCustomParam("stdrsm.mid");
            // Without a usable stdrsm.mid, the always-false condition 1 != 1 is added, so the list
            // shows no rows.
            if (mid == null || mid == 0) {
                qFilter.and(new QFilter("1", "!=", 1));
                evt.getQFilters().add(qFilter);
                return;
            }
            // 非选候选人过滤
            qFilter.and(new QFilter("stdrsm.mid", "=", mid));
            evt.getQFilters().add(qFilter);
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if ("position_name".equals(args.getFieldName())) {
            // 取消系统自带事件
            args.setCancel(true);
            BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
            // The row's primary key is the application file id, and showPostionView resolves it to
            // its position.
            Long appFileId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
            // 显示岗位视图
            showPostionView(appFileId);
        }
    }

    private void showPostionView(Long appFileId) {
        if (appFileId != null) {
            DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileId);
            // A file without a position does nothing; a position the user may not access shows an
            // error notification instead of the view.
            DynamicObject position = appFile.getDynamicObject("position");
            if (position != null) {
                // 对于无权限点的进行提示
                if (PositionDataHelper.hasPositionPerm(position.getLong("id"))) {
                    AppFileHelper.showPositionFormView(position.getLong("id"), this.getView());
                } else {
                    // 弹出无权限提示
                    AppFileHelper.showErrorNotification(position, this.getView());
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 对于查看按钮进行特殊的处理
        FormOperate operate = (FormOperate) args.getSource();
        // The built-in view is always cancelled, and the custom page opens only when exactly one
        // row is selected; any other selection does nothing.
        if (operate != null && "view".equals(operate.getOperateKey())) {
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            args.setCancel(true);
            if (listSelectedData.size() == 1) {
                Long appFileId = (Long) listSelectedData.get(0).getPrimaryKeyValue();
                showAppFileViewPage(appFileId);
            }
        }
    }

    private void showAppFileViewPage(Long appFileId) {
        // 显示视图页面
        Long userId = TSCRequestContext.getUserId();
        String pageNum;
        // 有管理权限则进入管理员视图
        boolean hasManageAppFileRight = !AppFileRightHelper.hasAppFileRight(Lists.newArrayList(appFileId), userId, "tsirm_appfile_viewm", "47150e89000000ac", false).isEmpty();
        if (hasManageAppFileRight) {
            pageNum = "tsirm_appfile_viewm";
        } else {
            boolean hasChargeAppFileRight = !AppFileRightHelper.hasAppFileRight(Lists.newArrayList(appFileId), userId, "tsirm_appfile_viewc", "47150e89000000ac", true).isEmpty();
            if (hasChargeAppFileRight) {
                pageNum = "tsirm_appfile_viewc";
            } else {
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("您暂无该档案的查看权限", "OtherAppFileList_0", "tsc-tsirm-formplugin", new Object[0]));
                this.getView().sendFormAction(this.getView().getParentView());
                return;
            }
        }
        BaseShowParameter showParameter = new BaseShowParameter();
        // 需要唯一标识用户，支持多tab
        showParameter.setPageId(userId + appFileId + getView().getPageId());
        showParameter.setFormId(pageNum);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The page opens on the selected file, and the isEdit parameter is passed as true.
        showParameter.setPkId(appFileId);
        showParameter.setCustomParam("isEdit", true);
        this.getView().showForm(showParameter);
    }

}
