/*
 * Edits one resume experience entry in a child dialog whose entries live in the parent view's page
 * cache. createNewData copies a cached entry, found by pkId, into an empty object of this form's
 * entity. After a successful save, the entry is copied into an object of the cached entity that
 * RSMUPDATE_RSM maps to, stored in the parent cache and returned to the parent, and the dialog
 * closes. A flag written to this dialog's page cache on save lets beforeClosed turn off the
 * platform's unsaved-change check.
 */
package kd.tsc.tsirm.formplugin.web.rsm.rsmupdate;

import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.common.constants.rsm.rsmupdate.RsmUpdateConstants;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeUtilsHelper;

/**
 * 简历更新经历编辑页面
 */
public class RsmUpdateExpEdit extends HRDataBaseEdit {

    private static final Log LOG = LogFactory.getLog(RsmUpdateEdit.class);
    /**
     * Set in afterBindData and read in propertyChanged, so property changes fired before binding
     * finishes are ignored while it is still false.
     */
    private boolean dealDateTime;

    /**
     * Stores 1 or 0 under checkupdatestatus in this dialog's page cache, which beforeClosed reads.
     */
    private void setCheckUpdate(boolean status) {
        this.getPageCache().put("checkupdatestatus", status ? "1" : "0");
    }

    @Override
    public void createNewData(BizDataEventArgs bizDataEventArgs) {
        IFormView view = this.getView();
        Object pkId = view.getFormShowParameter().getCustomParam("pkId");
        // 无经历id时不加载已有经历
        if (pkId == null) {
            return;
        }

        Long expExpId = (Long) pkId;
        String entityId = view.getEntityId();
        // Cached experiences live in the parent page's cache, not this dialog's, so both this
        // lookup and the later save go through getParentView.
        IPageCache pageCache = view.getParentView().getPageCache();
        // 主实体简历经历缓存
        String rsmExpCache = (String) RsmUpdateConstants.RSMUPDATE_RSM.get(entityId);
        // 根据id 获取经历
        DynamicObject expDy = ResumeUtilsHelper.findExpById(pageCache, expExpId, rsmExpCache);
        // 构建类型
        DynamicObject toExpDy = ServiceHelperCache.getHrBaseServiceHelper(entityId).generateEmptyDynamicObject();
        // copy
        ResumeUtilsHelper.copyObj(expDy, toExpDy, Sets.newHashSet());
        // Copying into a fresh object of this form's own entity gives the form data of its own
        // type to bind, even though the entry came from the cached entity.
        bizDataEventArgs.setDataEntity(toExpDy);
    }


    @Override
    public void afterBindData(EventObject e) {
        // 设置受控属性开始时间，结束时间 日期，时间
        dealDateTime = RsmHelper.dealDateTime(this.getModel());

        // Only when dealDateTime returns true are the date and time controls adjusted, and the
        // same flag gates every later property change.
        if (dealDateTime) {
            RsmHelper.handleRsmExpAfterBindData(this.getView());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        if (dealDateTime) {
            RsmHelper.handleExpEditPropertyChange(propertyChangedArgs, this.getView());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Only a successful save continues; a failed save leaves the cache and the dialog
        // untouched.
        if (afterDoOperationEventArgs.getOperateKey().equals("save")
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // Writing 0 makes beforeClosed skip the unsaved-change prompt for the close below.
            this.setCheckUpdate(false);
            DynamicObject rsmExp = this.getModel().getDataEntity();
            // modifytime is stamped on the form's data entity before copying, so the cached copy
            // carries it too.
            rsmExp.set("modifytime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));

            String entityId = (String) RsmUpdateConstants.RSMUPDATE_RSM.get(this.getView().getEntityId());
            DynamicObject objDy = ServiceHelperCache.getHrBaseServiceHelper(entityId).generateEmptyDynamicObject();
            ResumeUtilsHelper.copyObj(rsmExp, objDy, Sets.newHashSet());

            FormShowParameter showParameter = this.getView().getFormShowParameter();
            int opStatus = showParameter.getStatusValue();

            IPageCache pageCache = this.getView().getParentView().getPageCache();
            // A new entry gets a freshly generated long id before it is added to the cache, while
            // an edited one keeps its pkId so editCacheRsmExpData can update the cached entry. Any
            // other status writes nothing to the cache but still returns data and closes.
            if (opStatus == OperationStatus.ADDNEW.getValue()) {
                objDy.set("id", ID.genLongId());
                ResumeUtilsHelper.serializeDynamicObject(pageCache, entityId, objDy);
            } else if (opStatus == OperationStatus.EDIT.getValue()) {
                objDy.set("id", showParameter.getCustomParam("pkId"));
                ResumeUtilsHelper.editCacheRsmExpData(pageCache, entityId, objDy);
            }
            // The return value must be non-null: the parent's closedCallBack ignores null return
            // data and reloads the panel only otherwise.
            this.getView().returnDataToParent(entityId);
            // The dialog closes after save, as RsmExpEdit does, so the list reloads.
            this.getView().close();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        String checkUpdateStatus = this.getPageCache().get("checkupdatestatus");
        // The check is turned off only when the flag is exactly 0; a missing value leaves it on.
        boolean isDataChange = HRStringUtils.isNotEmpty(checkUpdateStatus) && "0".equals(checkUpdateStatus);
        beforeClosedEvent.setCheckDataChange(!isDataChange);
    }
}
