/*
 * Drives the private talent-pool management pages: the list's default filter, the sharer picker,
 * and replacing a pool's share records after a save. Tree, filter and delete-confirmation checks
 * are delegated to the public helper, so both pages behave alike there. Sharers travel as JSON in
 * the sharer page's cache under "sharers". That entry is read by createOperateOption and
 * afterDoOperation.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.talentpool.UserDto;

/**
 * 私有人才库管理：列表的查询条件，共享人的选择与保存。
 */
public class TalentPoolMgtPriHelper {

    private static final TalentPoolMgtPriHelper INSTANCE = new TalentPoolMgtPriHelper();

    public static TalentPoolMgtPriHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 列表的默认条件：当前用户创建的与共享给当前用户的私有人才库。
     */
    public static QFilter getDefaultFilter(IFormView view) {
        // Pool ids are taken from the share records matched by sharTalentPoolQFilter and joined by
        // OR with the user's own private pools.
        List<Long> shared = Arrays.stream(TalentSharHelper.querySharPool("talentpool", TalentPoolMgtQFilterHelper.sharTalentPoolQFilter(), null))
                .map(share -> share.getLong("talentpool")).collect(Collectors.toList());
        return TalentPoolMgtQFilterHelper.privateTalentPoolQFilter().or(new QFilter("id", "in", shared));
    }

    /**
     * 非根节点且不含下级时，只取该节点及其直接下级。
     */
    public void notRootAddQFilter(QFilter qFilter, String nodeId, IFormView view, IDataModel model) {
        TalentPoolMgtPubHelper.getInstance().notRootAddQFilter(qFilter, nodeId, view, model);
    }

    /**
     * 是否为删除的确认，且用户选了确定。
     */
    public boolean isDeleteConfirmOperation(MessageBoxClosedEvent event) {
        return TalentPoolMgtPubHelper.getInstance().isDeleteConfirmOperation(event);
    }

    /**
     * 树上当前节点的人才库是否已被删除。
     */
    public boolean isDeleteData(ITreeModel treeModel) {
        return TalentPoolMgtPubHelper.getInstance().isDeleteData(treeModel);
    }

    /**
     * 保存的选项：共享人页面缓存的共享人（sharers）。
     */
    public OperateOption createOperateOption(IFormView sharerView) {
        OperateOption option = OperateOption.create();
        String sharers = sharerView == null ? null : sharerView.getPageCache().get("sharers");
        // "[]" stands for no sharers when there is no sharer view or cache entry, so the option
        // always holds a JSON array string.
        option.setVariableValue("sharers", sharers == null ? "[]" : sharers);
        return option;
    }

    /**
     * 打开用户选择列表（多选），选中的用户回到共享人页面（回调 sharer）。
     */
    public void showSharerWindowForm(IFormView view, AbstractFormPlugin plugin) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId("bos_user");
        // Lookup with multi-select lets the user pick several users; the selection reaches the
        // plugin's close callback with id sharer.
        parameter.setLookUp(true);
        parameter.setMultiSelect(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "sharer"));
        view.showForm(parameter);
    }

    /**
     * 上级人才库的选择：只列当前用户的私有人才库。
     */
    public void beforeF7SelectParent(BeforeF7SelectEvent event, IFormView view) {
        event.addCustomQFilter(TalentPoolMgtQFilterHelper.privateTalentPoolQFilter());
    }

    /**
     * 保存后：该人才库的共享记录换成共享人页面上的共享人。
     */
    public void afterDoOperation(AfterDoOperationEventArgs args, IFormView view, IDataModel model) {
        // Failed saves and other operations leave the share records alone.
        if (!"save".equals(args.getOperateKey()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        // The sharer page is found by its cached page id under the key "tsirm_talentpoolmgt_pri";
        // without that page nothing is changed.
        IFormView sharerView = view.getView(view.getPageCache().get("tsirm_talentpoolmgt_pri"));
        if (sharerView == null) {
            return;
        }
        long talentPoolId = model.getDataEntity().getLong("id");
        HRBaseServiceHelper sharHelper = new HRBaseServiceHelper("tsirm_talentshar");
        QFilter[] ofPool = {new QFilter("talentpool", "=", talentPoolId)};
        // Existing shares are deleted only when some are found, then rebuilt below.
        if (sharHelper.queryOriginalArray("id", ofPool).length > 0) {
            sharHelper.deleteByFilter(ofPool);
        }
        // An empty sharer list therefore leaves the pool with no share records; otherwise each
        // sharer is saved as its own record.
        List<UserDto> sharers = TalentPoolMgtHelper.getUsers(sharerView, UserDto.class, "sharers");
        for (UserDto sharer : sharers) {
            DynamicObject share = sharHelper.generateEmptyDynamicObject();
            share.set("talentpool", talentPoolId);
            share.set("sharer", sharer.getId());
            sharHelper.saveOne(share);
        }
    }
}
