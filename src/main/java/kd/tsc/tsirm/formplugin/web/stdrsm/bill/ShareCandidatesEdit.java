/*
 * Drives a share-candidate form whose note and recipient fields feed a message preview page held
 * by the parent view. Edits to either field are pushed as custom parameters into that preview
 * page's show parameter, which is found through the page id the parent view caches under
 * cfgmsgintegrate_pageid, and the parameter is then re-cached. Recipients are picked through the
 * user tree F7, whose close callback is attached in beforeF7Select. That callback rejects more
 * than ten users, loads the chosen users, sends the first one's name and masked email to the
 * preview, and writes all of them into the recipient field.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.common.util.talentpool.TalentPoolDeseUtil;

/**
 * 简历中心--分享候选人链接页面插件
 */
public class ShareCandidatesEdit extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    /**
     * Multi-basedata field that holds the chosen recipient users.
     */
    private static final String SHARE_RECIPIENTS = "mulbasedatafield";
    /**
     * Free-text note that reaches the preview as the sharemark parameter.
     */
    private static final String SHARE_MARK = "textareafield";
    /**
     * Action id that routes the user F7's close to closedCallBack.
     */
    private static final String SHARE_CALLBACK = "userListCloseCallBack";
    @Override
    public void afterCreateNewData(EventObject e) {
        this.getModel().getValue(SHARE_RECIPIENTS);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        MulBasedataEdit  userEdit = this.getView().getControl(SHARE_RECIPIENTS);
        // Registering here is what makes beforeF7Select run, so the close callback can be attached
        // before the user list opens.
        userEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the first entry of the change set is read, and its new value is the note text that
        // gets passed on.
        ChangeData changeData = e.getChangeSet()[0];
        if (HRStringUtils.equals(name, SHARE_MARK)) {
            //1. 获取候选人分享页面
            String str = this.getView().getParentView().getPageCache().get("cfgmsgintegrate_pageid");
            // The page id cached by the parent view is used to look up the preview page, so that
            // page's show parameter can be edited from here.
            IFormView view = this.getView().getView(str);
            //2. 候选人分享页面显示参数
            view.getFormShowParameter().setCustomParam("sharemark", changeData.getNewValue());
            view.cacheFormShowParameter();
        }

        if (HRStringUtils.equals(name, SHARE_RECIPIENTS)) {
            DynamicObjectCollection collection = (DynamicObjectCollection) this.getModel().getValue(SHARE_RECIPIENTS);
            //1. 获取候选人分享页面
            String str = this.getView().getParentView().getPageCache().get("cfgmsgintegrate_pageid");
            IFormView view = this.getView().getView(str);
            //2. 候选人分享页面显示参数
            FormShowParameter msgTplParameter = view.getFormShowParameter();
            // With no recipients, placeholder text stands in for the name; receiveremail is not
            // touched in this branch, so a value set earlier stays.
            if (collection.size() == 0) {
                msgTplParameter.setCustomParam("receivername", ResManager.loadKDString(
                        "{分享收件人姓名}", "ShareCandidatesEdit_1", "tsc-tsirm-formplugin", new Object[]{}));
            } else {
                // Only the first recipient reaches the preview; each row of the multi-basedata
                // collection keeps the user record under fbasedataid.
                msgTplParameter.setCustomParam("receivername", ((DynamicObject) collection.get(0)).getDynamicObject("fbasedataid").getString("name"));
                //获取邮箱数据获取，脱敏展示
                String email = ((DynamicObject) collection.get(0)).getDynamicObject("fbasedataid").getString("email");
                // The email is masked by replaceEmailX before the preview gets it.
                msgTplParameter.setCustomParam("receiveremail", TalentPoolDeseUtil.replaceEmailX(email));
            }
            view.cacheFormShowParameter();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter formShowPatameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        // Only the user tree list F7 gets this callback; any other form opened from the field
        // keeps its own close handling.
        if ("bos_usertreelistf7".equals(formShowPatameter.getFormId())) {
            CloseCallBack closeCallBack = new CloseCallBack( this, SHARE_CALLBACK);
            formShowPatameter.setCloseCallBack(closeCallBack);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), SHARE_CALLBACK)) {
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // Cancelling, or returning no rows, leaves both the field and the preview unchanged.
            if (listSelectedRows == null || listSelectedRows.isEmpty()) {
                return;
            }
            // Selecting 11 or more users shows a tip and applies nothing; exactly 10 passes.
            if(listSelectedRows.size() > 10){
                getView().showTipNotification(ResManager.loadKDString(
                        "最多可选10个收件人", "ShareCandidatesEdit_0", "tsc-tsirm-formplugin", new Object[]{}));
                return;
            }
            List<Long> userIds = new ArrayList<>();
            for (ListSelectedRow listSelectedRow : listSelectedRows) {
                long userFid = (Long) listSelectedRow.getPrimaryKeyValue();
                userIds.add(userFid);
            }

            // Loads the user records for all selected ids in one query.
            DynamicObject[] dynamicObjects = StandardResumeDataHelper.queryBosUserByQFilter(userIds);

            List<DynamicObject> stdRsmList = Lists.newArrayListWithCapacity(userIds.size());
            // Rebuilds the query result in selection order, so stdRsmList.get(0) is the first user
            // picked: selecting ids 7 then 3 puts user 7 first, even if the query returns 3 first.
            userIds.forEach(stdRsmId -> Arrays.stream(dynamicObjects)
                    .filter(dynamicObject -> stdRsmId.longValue() == dynamicObject.getLong("id"))
                    .forEach(stdRsmList::add));

            //1. 获取候选人分享页面
            String str = this.getView().getParentView().getPageCache().get("cfgmsgintegrate_pageid");
            IFormView view = this.getView().getView(str);
            //2. 候选人分享页面显示参数
            FormShowParameter msgTplParameter = view.getFormShowParameter();
            msgTplParameter.setCustomParam("receivername", stdRsmList.get(0).getString("name"));
            String email = stdRsmList.get(0).getString("email");
            msgTplParameter.setCustomParam("receiveremail", TalentPoolDeseUtil.replaceEmailX(email));
            view.cacheFormShowParameter();
            DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
            // The field is filled from the queried array in its returned order, not from the
            // reordered list.
            Collections.addAll(dynamicObjectCollection, dynamicObjects);
            this.getModel().setValue(SHARE_RECIPIENTS,dynamicObjectCollection);
        }
    }
}
