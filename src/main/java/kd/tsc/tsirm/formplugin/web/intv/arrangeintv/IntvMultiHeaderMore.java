/*
 * Backs the modal "more candidates" list that is opened from the header strip, and shows every
 * candidate held by the main form with no row limit. The main form is reached as the parent of the
 * header page, which is itself this page's parent. A delete first passes the shared validator.
 * When the main form's "intvorgfrm" is "B", the delete is then refused if it would leave a group
 * on the group page empty. Ids removed from groups during the session are remembered in this
 * view's "del_appFile_ids" cache so that later checks count earlier deletions. Each accepted id is
 * also appended to "delHeaderIds" on the header page, which applies and clears them when this list
 * closes.
 */
package kd.tsc.tsirm.formplugin.web.intv.arrangeintv;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 头部更多按钮列表
 */
public class IntvMultiHeaderMore extends AbstractListPlugin {

    /**
     * 已删除的头部候选人id
     */
    public static final String DEL_HEADER_IDS = "delHeaderIds";
    /**
     * 待删除候选人id
     */
    public static final String DEL_APP_FILE_IDS = "del_appFile_ids";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(IntvMultiHeader.BTN_DEL_HEADER);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (key.equals(IntvMultiHeader.BTN_DEL_HEADER)) {
            this.deleteOneHeader();
        }
    }

    private void deleteOneHeader() {
        CardEntry cardEntry = this.getControl("entryentity");
        int[] selectRows = cardEntry.getSelectRows();
        // The header page is the parent; the main form that owns the candidate list is its parent.
        IFormView mainView = this.getView().getParentView().getParentView();
        List<AppFileUser> linkedList = IntvCommonFun.INSTANCE.getAppFileUsers(mainView);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("entryentity");
        long row = (entry.get(selectRows[0])).getLong(IntvMultiHeader.KEY_APPFILEID);

        boolean b = IntvCommonFun.INSTANCE.deleteHeaderValidator(this.getView(), mainView, Lists.newArrayList(row));
        if (b) {
            return;
        }

        // 小组内唯一的候选人不能删除
        String intvOrgFrm = mainView.getModel().getDataEntity().getString("intvorgfrm");
        // The only-member rule applies only when the main form's organisation form is "B" and a
        // group page id is cached.
        if ("B".equals(intvOrgFrm)) {
            String groupFormPageId = mainView.getPageCache().get("group_form_page_id");
            if (HRStringUtils.isNotEmpty(groupFormPageId)) {
                if (this.doDelete(row, groupFormPageId)) {
                    return;
                }
            }
        }

        linkedList.removeIf(next -> next.getAppFileId().equals(row));
        this.getModel().deleteEntryRow("entryentity", selectRows[0]);
        // Delete visibility is recomputed from the shortened list.
        IntvCommonFun.hideDeleteLabel(linkedList, this.getView(), "entryentity", IntvMultiHeader.BTN_DEL_HEADER);
        // 更新集合中去
        IntvCommonFun.INSTANCE.setAppFileUser(mainView, linkedList);
        IFormView parentView = this.getView().getParentView();
        List<Long> delHeaderIds = IntvCommonFun.INSTANCE.getIds(parentView, DEL_HEADER_IDS);
        delHeaderIds.add(row);
        // The header page applies these ids to the group page when this modal closes.
        IntvCommonFun.INSTANCE.setIds(parentView, DEL_HEADER_IDS, delHeaderIds);
    }

    /**
     * 校验候选人是否为小组内唯一的候选人，是则不可删除
     *
     * @param row               待删除候选人id
     * @param group_form_page_id 小组页面id
     * @return 是否不可删除
     */

    private boolean doDelete(long row, String group_form_page_id) {
        // Groups are taken from the subentry rows of the first row of the group page's entry; each
        // subentry row counts as one group.
        DynamicObjectCollection dynamicObjectCollection = ((DynamicObject) this.getView().getView(group_form_page_id).getModel()
                .getDataEntity(true).getDynamicObjectCollection("entryentity").get(0))
                .getDynamicObjectCollection("subentryentity");
        List<List<Long>> groupModel = this.getGroupModel(dynamicObjectCollection);
        for (List<Long> longs : groupModel) {
            Iterator<Long> iterator = longs.iterator();
            // Ids already deleted earlier in this session are stripped, so the size check sees
            // what the group will hold. For example, with group [11, 12] and 12 deleted earlier,
            // the group becomes [11], and deleting 11 is refused.
            List<Long> cacheDelIds = PageCacheUtil.INSTANCE.get1(this.getView(), IntvMultiHeaderMore.DEL_APP_FILE_IDS);
            if (CollectionUtils.isNotEmpty(cacheDelIds)) {
                while (iterator.hasNext()) {
                    Long next = iterator.next();
                    if (cacheDelIds.contains(next)) {
                        iterator.remove();
                    }
                }
            }
            if (!longs.contains(row)) {
                continue;
            }
            // A single remaining member is refused. A larger group records the id and stops
            // scanning, so only the first group containing the id is checked.
            if (longs.size() <= 1) {
                this.getView().showTipNotification(ResManager.loadKDString("该候选人为小组内唯一的候选人，不可删除", "IntvMultiHeaderMore_0", "tsc-tsirm-formplugin", new Object[0]));
                return true;
            } else {
                PageCacheUtil.INSTANCE.add(this.getView(), DEL_APP_FILE_IDS, row);
                break;
            }
        }
        // Also reached when the id belongs to no group, in which case the delete is allowed.
        return false;
    }

    /**
     * 获取“组员：分组”模型
     * <p>
     * list的大小等于分组的数量，每个元素是一个list，记录着这个分组内候选人id
     *
     * @param dynamicObjectCollection “分录：组员”
     * @return 上述模型
     */
    @NotNull
    private List<List<Long>> getGroupModel(DynamicObjectCollection dynamicObjectCollection) {
        // Each subentry row yields one list of ids read from the fields groupappresid0 to
        // groupappresid19, and a zero value marks an empty slot. For example, a row with
        // groupappresid0=11, groupappresid3=12 and all other slots zero gives [11, 12]; a row with
        // all slots zero gives an empty list.
        List<List<Long>> groupModel = Lists.newArrayListWithCapacity(10);
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            List<Long> oneGroup = Lists.newArrayListWithCapacity(10);
            for (int i = 0; i < 20; i++) {
                long aLong = dynamicObject.getLong("groupappresid" + i);
                if (aLong != 0L) {
                    oneGroup.add(aLong);
                }
            }
            groupModel.add(oneGroup);
        }
        return groupModel;
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        IFormView mainView = this.getView().getParentView().getParentView();
        List<AppFileUser> linkedList = IntvCommonFun.INSTANCE.getAppFileUsers(mainView);
        int count = linkedList.size();
        if (count > 0) {

            // All candidates are listed here, unlike the 20-card limit of the header strip.
            this.getModel().batchCreateNewEntryRow("entryentity", count);
            for (int i = 0; i < count; i++) {
                this.getModel().setValue(IntvMultiHeader.KEY_PICTUREFIELD, linkedList.get(i).getPhoto(), i);
                this.getModel().setValue(IntvMultiHeader.KEY_PROPERTY_NAME, linkedList.get(i).getName(), i);
                this.getModel().setValue(IntvMultiHeader.KEY_APPFILEID, linkedList.get(i).getAppFileId(), i);
            }
        }
    }

    /**
     * 控制删除显示
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        IFormView mainView = this.getView().getParentView().getParentView();
        // When the main form cache has no "isAddNew", -1 is returned, so visibility falls back to
        // the candidate-based rule.
        int isAddNew = PageCacheUtil.INSTANCE.getIntValue("isAddNew", mainView);
        if (isAddNew == 1) {
            IntvCommonFun.INSTANCE.hiddenEntryEle(this.getView(), "entryentity", new String[]{IntvMultiHeader.BTN_DEL_HEADER});
        } else {
            IntvCommonFun.hideDeleteLabel(IntvCommonFun.INSTANCE.getAppFileUsers(mainView), this.getView(), "entryentity", IntvMultiHeader.BTN_DEL_HEADER);
        }
    }


}
