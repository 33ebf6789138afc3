/*
 * Shows the sharers of the record open in the parent form as a header with a count label.
 * afterCreateNewData loads the sharers for the parent record's id and writes them as JSON to the
 * page cache under "sharers". beforeBindData clears the entry grid and rebuilds it from that
 * cache, so it depends on the cache already being filled. Clicks on the label, the delete control
 * and the add button are passed to helper classes. When the sharer picker returns a selection,
 * closedCallBack appends the chosen users to the cached list and calls updateView so the next bind
 * redraws from the updated cache.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtPriHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentSharHelper;
import kd.tsc.tsirm.common.constants.talentpool.UserDto;

/**
 * @Description: 共享人头部展示
 */
public class SharerHeader extends HRCoreBaseBillEdit {

    private final TalentPoolMgtPriHelper talentPoolMgtPriHelper = TalentPoolMgtPriHelper.getInstance();
    private final TalentSharHelper talentSharHelper = TalentSharHelper.getInstance();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these three control keys raise click events; a key handled in click must also be
        // registered here.
        this.addClickListeners("labelap", "deleteap", "btn_add");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        final String key = source.getKey();
        if (HRStringUtils.equals(key, "labelap")) {
            talentSharHelper.showMoreHeader(this, this.getView());
        } else if (HRStringUtils.equals(key, "deleteap")) {
            talentSharHelper.deleteUser(this, this.getView(), this.getModel());
        } else if (HRStringUtils.equals(key, "btn_add")) {
            talentPoolMgtPriHelper.showSharerWindowForm(this.getView(), this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The sharers belong to the record in the parent form, so the lookup uses the parent's id,
        // not this form's.
        long id = this.getView().getParentView().getModel().getDataEntity().getLong("id");
        DynamicObject[] dynamicObjects = TalentSharHelper.selectShare(id);
        List<UserDto> sharers = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            UserDto userDto = new UserDto();
            // Each share row points to a user, whose id, name, number and picture field are copied
            // into a UserDto so the list can be serialized into the page cache.
            DynamicObject user = dynamicObject.getDynamicObject("user");
            userDto.setId(user.getLong("id"));
            userDto.setName(user.getString("name"));
            userDto.setNumber(user.getString("number"));
            userDto.setPictureUrl(user.getString("picturefield"));
            sharers.add(userDto);
        }
        // beforeBindData and closedCallBack read this same key, and SharerHeaderEdit reads it
        // through its parent view.
        this.getView().getPageCache().put("sharers", SerializationUtils.toJsonString(sharers));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = this.getModel();
        IFormView mainView = this.getView();
        // Entries are cleared first so that rows written by an earlier bind don't remain when the
        // grid is rebuilt after updateView.
        model.deleteEntryData("entryentity");
        this.getView().setVisible(Boolean.FALSE, "labelap");
        List<UserDto> sharerList = TalentPoolMgtHelper.getUsers(mainView, UserDto.class, "sharers");
        talentSharHelper.setSharerMessage(sharerList, this.getModel(), this.getView());
        // 共享人数
        Label lblAppFileSize = (Label) this.getControl("labelap");
        // The count covers every cached sharer; for example, three cached users give the text
        // "3名共享人".
        lblAppFileSize.setText(sharerList.size() + "名共享人");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals("more_user_header")) {
            // Only redraws the form, so beforeBindData rebuilds the rows from the cache as it now
            // stands.
            this.getView().updateView();
        } else if (HRStringUtils.equals("sharer", actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();
            // If there is no return data, both the cache and the view are left untouched.
            if (returnData != null) {
                ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
                // 获取缓存的共享人
                List<UserDto> cacheSharers = TalentPoolMgtHelper.getUsers(this.getView(), UserDto.class, "sharers");
                List<Long> userIds = new ArrayList<>(listSelectedRows.size());
                for (ListSelectedRow listSelectedRow : listSelectedRows) {
                    Long userID = (Long) listSelectedRow.getPrimaryKeyValue();
                    userIds.add(userID);
                }
                DynamicObject[] dynamicObjects = TalentPoolMgtHelper.getInstance().queryUser(userIds);
                // The outer loop over userIds keeps the picker's order rather than the query's.
                // The break adds at most one user per id, and ids the query doesn't return are
                // skipped. A user who is already cached is appended again.
                for (Long userID : userIds) {
                    for (DynamicObject dynamicObject : dynamicObjects) {
                        // The Long id is unboxed here, so the comparison is by value and not by
                        // reference.
                        if (userID == dynamicObject.getLong("id")) {
                            UserDto userDto = new UserDto();
                            userDto.setId(dynamicObject.getLong("id"));
                            userDto.setName(dynamicObject.getString("name"));
                            userDto.setNumber(dynamicObject.getString("number"));
                            userDto.setPictureUrl(dynamicObject.getString("picturefield"));
                            cacheSharers.add(userDto);
                            break;
                        }
                    }
                }
                // The cache is written back before updateView, because the rebind reads the list
                // from the cache.
                this.getView().getPageCache().put("sharers", SerializationUtils.toJsonString(cacheSharers));
                this.getView().updateView();
            }
        }
    }


}
