/*
 * Shows the candidates of an interview arrangement as a card strip inside the main form, and lets
 * the user remove them from there or from a modal list. The candidate list lives in the parent
 * (main) view and is read and written through IntvCommonFun, so every rebuild of the strip
 * reflects whatever the parent list holds at that moment. A delete here, or deletions made in the
 * modal list and collected under "delHeaderIds" on this view, are then applied to the group page
 * named by the parent cache key "group_form_page_id". This happens only when the parent cache key
 * "intv_form_type" is "B"; for other types the group page is just refreshed.
 */
package kd.tsc.tsirm.formplugin.web.intv.arrangeintv;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.entity.intv.AppfileUserForGroup;
import kd.tsc.tsirm.common.entity.intv.GroupAppfileUser;

import org.apache.commons.collections.MapUtils;

/**
 * 面试多候选人头部页面
 */
public class IntvMultiHeader extends HRCoreBaseBillEdit {
    /**
     * 更多候选人标识
     */
    public static final String MORE_APP_FILE_HEADER = "more_app_file_header";

    /**
     * 更多按钮
     */
    public static final String BTN_MORE_HEADER = "moreheader";

    /**
     * 删除按钮
     */
    public static final String BTN_DEL_HEADER = "delvectorap";
    /**
     * 名称key
     */
    public static final String KEY_PROPERTY_NAME = "name";
    /**
     * 申请id key
     */
    public static final String KEY_APPFILEID = "appfileid";

    /**
     * 图片控件key
     */
    public static final String KEY_PICTUREFIELD = "picturefield";


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Both the "more" label and the per-card delete button go through click.
        this.addClickListeners(BTN_MORE_HEADER, BTN_DEL_HEADER);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // The parent view owns the candidate list and the page cache keys read below, so both
        // handlers work against it rather than this view.
        IFormView mainView = this.getView().getParentView();
        switch (key) {
            case BTN_MORE_HEADER:
                this.showMoreHeader(mainView);
                break;
            case BTN_DEL_HEADER:
                this.deleteOneHeader(mainView);
                break;
            default:
                break;
        }
    }

    private void deleteOneHeader(IFormView mainView) {
        CardEntry cardEntry = this.getControl("entryentity");
        int[] selectRows = cardEntry.getSelectRows();
        List<AppFileUser> linkedList = IntvCommonFun.INSTANCE.getAppFileUsers(mainView);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("entryentity");
        // Only the first selected card is deleted; its appfileid identifies the candidate in the
        // shared list.
        long row = ((DynamicObject) entry.get(selectRows[0])).getLong(KEY_APPFILEID);
        // The validator returns true when the delete must be refused, and in that case the list,
        // the rows and the group page are all left untouched.
        boolean flag = IntvCommonFun.INSTANCE.deleteHeaderValidator(this.getView(), mainView, Lists.newArrayList(row));
        if (flag) {
            return;
        }
        assert linkedList != null;
        // Comparing the boxed id with the primitive row autoboxes it, so candidates are matched by
        // id value.
        linkedList.removeIf(next -> next.getAppFileId().equals(row));
        this.getModel().deleteEntryRow("entryentity", selectRows[0]);
        // 更新集合中去
        IntvCommonFun.INSTANCE.setAppFileUser(this.getView().getParentView(), linkedList);

        IPageCache pageCache = mainView.getPageCache();
        ArrayList<Long> appFileIds = Lists.newArrayList(row);
        // The id is stored in list text form, for example "[123]" for candidate 123.
        pageCache.put("groupAppresIds", appFileIds.toString());
        // Refreshing triggers beforeBindData, which rebuilds the cards from the list that has just
        // been updated.
        this.getView().updateView();

        String intvFormType = this.getView().getParentView().getPageCache().get("intv_form_type");
        // For type "B" the deleted candidate is also taken out of its group; for any other type
        // the group page is only refreshed.
        if ("B".equals(intvFormType)) {
            this.updateGroup(Lists.newArrayList(row));
        } else {
            this.updateGroup();
        }

    }

    private void showMoreHeader(IFormView mainView) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tsirm_intvheadermore");
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        formShowParameter.setCaption("候选人");
        formShowParameter.setCloseCallBack(new CloseCallBack(this, MORE_APP_FILE_HEADER));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        IDataModel model = this.getModel();
        IFormView mainView = this.getView().getParentView();
        // Existing rows are cleared first so that rebuilding on every refresh does not append
        // duplicates.
        model.deleteEntryData("entryentity");
        List<AppFileUser> linkedList = IntvCommonFun.INSTANCE.getAppFileUsers(mainView);
        // When the key is missing, -1 is used.
        long longValue = PageCacheUtil.INSTANCE.getLongValue("groupAppresId", mainView);
        boolean delFlag = linkedList.removeIf(next -> next.getAppFileId().equals(longValue));
        // The list is written back to the parent only when the cached id actually matched a
        // candidate.
        if (delFlag) {
            IntvCommonFun.INSTANCE.setAppFileUser(mainView, linkedList);
        }
        // 只取集合中的前20个
        int count = Math.min(linkedList.size(), 20);
        if (count > 0) {

            this.getModel().batchCreateNewEntryRow("entryentity", count);
            for (int index = 0; index < count; index++) {
                this.getModel().setValue(KEY_PICTUREFIELD, linkedList.get(index).getPhoto(), index);
                this.getModel().setValue(KEY_PROPERTY_NAME, linkedList.get(index).getName(), index);
                this.getModel().setValue(KEY_APPFILEID, linkedList.get(index).getAppFileId(), index);
            }
        }
        Label lblAppFileSize = this.getControl(BTN_MORE_HEADER);
        lblAppFileSize.setText(linkedList.size() + "名候选人");

        // 处理删除按钮是否显示
        CardEntry cardEntry = this.getControl("entryentity");
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (MapUtils.isNotEmpty(customParams)) {
            // The parameter is cast straight to int, so when custom params are present it must be
            // set and be an Integer.
            int index = (int) customParams.get("isAddNew");
            // A value of 1 hides delete on every card. Otherwise, with two or fewer candidates,
            // delete is hidden on the first two cards, and with more candidates it is shown on
            // them; only cards 0 and 1 are ever changed here.
            if (index == 1) {
                String[] delEle = {BTN_DEL_HEADER};
                IntvCommonFun.INSTANCE.hiddenEntryEle(this.getView(), "entryentity", delEle);
            } else if (linkedList.size() <= 2) {
                cardEntry.setChildVisible(false, 0, BTN_DEL_HEADER);
                cardEntry.setChildVisible(false, 1, BTN_DEL_HEADER);
            } else {
                cardEntry.setChildVisible(true, 0, BTN_DEL_HEADER);
                cardEntry.setChildVisible(true, 1, BTN_DEL_HEADER);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (MORE_APP_FILE_HEADER.equals(actionId)) {
            // Refreshing rebuilds the cards so they reflect the deletions made in the modal list.
            this.getView().updateView();
            String intvFormType = this.getView().getParentView().getPageCache().get("intv_form_type");
            if (HRStringUtils.isNotEmpty(intvFormType)) {
                if ("B".equals(intvFormType)) {
                    // These ids were collected by the modal list during its session; they are
                    // cleared after being applied so that the next close does not apply them
                    // again.
                    List<Long> delIds = IntvCommonFun.INSTANCE.getIds(this.getView(), "delHeaderIds");
                    this.updateGroup(delIds);
                    delIds.clear();
                    IntvCommonFun.INSTANCE.setIds(this.getView(), "delHeaderIds", delIds);
                } else {
                    this.updateGroup();
                }
            }
        }
    }

    /**
     * 隐藏组内候选人
     */
    private void updateGroup(List<Long> row) {
        IFormView opView = this.getView();
        IFormView mainView = this.getView().getParentView();
        String group_form = mainView.getPageCache().get("group_form_page_id");
        if (HRStringUtils.isNotEmpty(group_form)) {
            // The group page is looked up by the page id that the parent view cached.
            IFormView groupView = this.getView().getView(group_form);
            List<GroupAppfileUser> groupAppFileUser = IntvCommonFun.INSTANCE.getGroupAppFileUser(groupView);
            for (GroupAppfileUser groupAppfileUser : groupAppFileUser) {
                LinkedList<AppfileUserForGroup> headerList = groupAppfileUser.getAppfileUserForGroup();
                headerList.removeIf(next -> row.contains(next.getAppFileId()));
            }
            IntvCommonFun.INSTANCE.setGroupAppFileUser(groupView, groupAppFileUser);
            // The group page model is rebuilt from the edited group list so that its rows match
            // the removals.
            IntvCommonFun.setGroupInfoByGroupAppFileUserList(groupAppFileUser, groupView.getModel(), groupView);
            IntvCommonFun.hideGroupHeader(groupView);
            // Sending the form action pushes the group page's changes to the client as part of
            // this view's request.
            opView.sendFormAction(groupView);
        }
    }

    /**
     * Refreshes the group page without changing its data. Nothing is done when the group page
     * cannot be found.
     */
    private void updateGroup() {
        IFormView opView = this.getView();
        IFormView mainView = this.getView().getParentView();
        String group_form = mainView.getPageCache().get("group_form_page_id");
        IFormView view = opView.getView(group_form);
        if (view != null) {
            view.updateView();
            opView.sendFormAction(view);
        }
    }


}
