/*
 * Reads and presents the share records of talent pools, which are stored in tsirm_talentshar.
 * Static queries return share rows by a free filter or by pool. The instance methods, reached
 * through the singleton, fill a form's sharer entry from user DTOs, open the full sharer list,
 * remove one sharer from both the sharer page cache and the entry, and mark list rows shared to
 * the current user. deleteUser reads the "sharers" cache of the sharer page and writes it back, so
 * that key must already hold the serialized list.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.common.constants.talentpool.UserDto;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库的共享（tsirm_talentshar：人才库 talentpool、共享人 sharer）。
 */
public class TalentSharHelper {

    /**
     * Single shared instance. The class keeps no per-call state, only the static service helper.
     */
    private static final TalentSharHelper INSTANCE = new TalentSharHelper();

    /**
     * One service helper bound to the share entity, reused by both query methods.
     */
    private static final HRBaseServiceHelper SHAR_HELPER = new HRBaseServiceHelper("tsirm_talentshar");

    public static TalentSharHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 满足条件的共享记录；字段为空时取人才库与共享人。
     */
    public static DynamicObject[] querySharPool(String selectFields, QFilter filter, String orderBy) {
        // A null selectFields falls back to the default field list. The single filter is wrapped
        // in a one-element array, and orderBy is passed through unchanged.
        return SHAR_HELPER.queryOriginalArray(selectFields == null ? "id,talentpool,talentpool.id,sharer" : selectFields,
                new QFilter[] {filter}, orderBy);
    }

    /**
     * 该人才库的共享记录，每条的 user 为共享人。
     */
    public static DynamicObject[] selectShare(long talentPoolId) {
        // Sorted by id, so the shares come back in record id order.
        DynamicObject[] shares = SHAR_HELPER.query("id,talentpool,sharer", new QFilter[] {new QFilter("talentpool", "=", talentPoolId)}, "id");
        for (DynamicObject share : shares) {
            // Copies the sharer id into a "user" property on each returned row, changing the rows
            // in place before they are returned.
            share.set("user", share.getLong("sharer"));
        }
        return shares;
    }

    /**
     * 共享人分录：每个共享人一行（用户、姓名、工号、头像）；给了页面时，有共享人才显示共享人数。
     */
    public void setSharerMessage(List<UserDto> sharers, IDataModel model, IFormView view) {
        // Existing rows are always cleared first. An empty list therefore leaves an empty entry
        // and does not touch the label.
        model.deleteEntryData("entryentity");
        if (sharers.isEmpty()) {
            return;
        }
        // Rows are created in one batch; row i receives sharer i, so the rows array and the list
        // line up by index.
        int[] rows = model.batchCreateNewEntryRow("entryentity", sharers.size());
        for (int i = 0; i < rows.length; i++) {
            model.setValue("user", sharers.get(i).getId(), rows[i]);
            model.setValue("name", sharers.get(i).getName(), rows[i]);
            model.setValue("number", sharers.get(i).getNumber(), rows[i]);
            model.setValue("picturefield", sharers.get(i).getPictureUrl(), rows[i]);
        }
        // With a null view only the model is filled.
        if (view != null) {
            view.setVisible(Boolean.TRUE, "labelap");
        }
    }

    /**
     * 打开全部共享人的列表（tsirm_sharerlist），关闭时回调 more_user_header。
     */
    public void showMoreHeader(AbstractFormPlugin plugin, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_sharerlist");
        // Opens modally. When the form closes, the platform calls back the given plugin with the
        // action id "more_user_header".
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "more_user_header"));
        view.showForm(parameter);
    }

    /**
     * 删除分录当前行的共享人：从共享人页面缓存（sharers）与分录中去掉，共享人页面重新显示。
     */
    public void deleteUser(AbstractFormPlugin plugin, IFormView sharerView, IDataModel model) {
        int row = model.getEntryCurrentRowIndex("entryentity");
        // A negative index (no current row) or an index past the row count returns without any
        // change.
        if (row < 0 || row >= model.getEntryRowCount("entryentity")) {
            return;
        }
        // The user id is read before the row is deleted, because the index no longer points at
        // this row afterwards.
        long userId = model.getEntryRowEntity("entryentity", row).getLong("user");
        List<UserDto> sharers = kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper.getUsers(sharerView, UserDto.class, "sharers");
        // Removes every DTO with this id, so duplicate entries of the same user all go.
        sharers.removeIf(sharer -> sharer.getId() == userId);
        // The cache is rewritten as JSON before the row is removed, so the page cache and the
        // entry end up with the same sharers.
        sharerView.getPageCache().put("sharers", SerializationUtils.toJsonString(sharers));
        model.deleteEntryRow("entryentity", row);
        sharerView.updateView();
    }

    /**
     * 列表的人才库类型列：共享给当前用户的人才库显示为共享。
     */
    public void packageSharData(PackageDataEvent e) {
        // Acts only on the pooltype column; every other column keeps its value.
        if (!"pooltype".equals(((AbstractColumnDesc) e.getSource()).getFieldKey())) {
            return;
        }
        // Combines the "shared to current user" filter with this row's pool id.
        QFilter shared = TalentPoolMgtQFilterHelper.sharTalentPoolQFilter().and(new QFilter("talentpool", "=", e.getRowData().getLong("id")));
        // Runs one query per row with the default fields. Any match replaces the displayed value;
        // otherwise the normal pool type text stays.
        if (querySharPool(null, shared, null).length > 0) {
            e.setFormatValue(kd.bos.dataentity.resource.ResManager.loadKDString("共享", "TalentSharHelper_0", "tsc-tsirm-business"));
        }
    }
}
