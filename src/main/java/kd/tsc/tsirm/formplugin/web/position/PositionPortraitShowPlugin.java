/*
 * Shows a portrait sub-page inside the position edit form and blocks saving until that portrait is
 * saved. After data binding, the form asks PosPortraitHelper for the position's portrait status.
 * It shows the portrait tab, with the tsirm_posportrait page loaded into it, only when the code
 * equals CODE_HAVE_PORTRAIT and the form was not opened with the posInterviewerForm flag. Clicking
 * the portrait bar item reloads the sub-page, but only if the position has a name. On save or
 * submit, the helper's SAVE operation receives the form data as JSON, and the operation is
 * cancelled when the helper reports that the portrait must be saved first.
 */
package kd.tsc.tsirm.formplugin.web.position;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.position.service.PosPortraitHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.enums.PosPortraitOperateEnum;

import net.sf.json.JSONObject;

public class PositionPortraitShowPlugin extends HRDataBaseEdit {

    private static final Log logger = LogFactory.getLog(PositionPortraitShowPlugin.class);

    /**
     * 基本信息页面-职位画像 标签页
     */
    private static final String PORTRAIT_PANEL = "portraitpanel";
    /**
     * Toolbar item key: registerListener subscribes to its clicks and itemClick reacts to it.
     */
    private static final String PORTRAIT_BAR = "bar_portrait";

    /**
     * 职位画像页面 标识
     */
    private static final String PAGE_PORTRAIT = "tsirm_posportrait";

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 获取职位id
        Long positionId = (Long) this.getModel().getValue("id");
        // 职位id不存在时隐藏画像
        if (positionId == null || positionId.equals(0L)) {
            // Without an id (null or 0) there is nothing to look up a portrait for, so the tab
            // stays hidden and no status call is made.
            this.getView().setVisible(Boolean.FALSE, PORTRAIT_PANEL);
            return;
        }
        PosPortraitHelper posPortraitHelper = new PosPortraitHelper();
        BizResult result = null;
        // Any exception from the status lookup is logged and leaves result null, which the check
        // below treats like "no portrait": a lookup failure hides the tab instead of aborting
        // afterBindData.
        try {
            result = posPortraitHelper.getPortraitStatus(positionId);
            if (result != null) {
                logger.error("PosPortraitHelper.getPortraitStatus result:{};boolean:{}",
                    JSONObject.fromObject(result).toString(),
                    result.getCode().equals(PosPortraitHelper.CODE_HAVE_PORTRAIT));
            }
        } catch (Exception e) {
            logger.error("PosPortraitHelper.getPortraitStatus error", e);
        }
        if (result == null || !result.getCode().equals(PosPortraitHelper.CODE_HAVE_PORTRAIT)) {
            this.getView().setVisible(Boolean.FALSE, PORTRAIT_PANEL);
        } else {
            logger.error("PosPortraitHelper.getPortraitStatus if->:{}", result.getCode());
            // 展示职位画像
            this.getView().setVisible(Boolean.TRUE, PORTRAIT_PANEL);
            // FALSE tells the portrait page it was loaded automatically while binding data, not
            // opened by a click on the portrait bar.
            showPortraitPage(Boolean.FALSE);

            // 从面试官入口打开时隐藏职位画像标签页
            Boolean positionInterviewFlag = (Boolean) this.getView().getFormShowParameter().getCustomParam("posInterviewerForm");
            // The page has already been loaded above and is only hidden here for the interviewer
            // entry; a missing flag counts as not coming from that entry.
            if (positionInterviewFlag != null && Boolean.TRUE.equals(positionInterviewFlag)) {
                this.getView().setVisible(Boolean.FALSE, PORTRAIT_PANEL);
            }
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addItemClickListeners(new String[]{PORTRAIT_BAR});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (HRStringUtils.equals(itemKey, PORTRAIT_BAR)) {
            // 职位名称为空则提示
            String nameObj = ((OrmLocaleValue)this.getModel().getValue("name")).getLocaleValue();
            if (!HRStringUtils.isEmpty(nameObj)) {
                showPortraitPage(Boolean.TRUE);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请填写职位名称后，进行该操作", "PositionPortraitShowPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 提交/保存时校验职位画像是否已保存
        if (HRStringUtils.equals(operateKey, "savewithoutvail") || HRStringUtils.equals(operateKey, "submit") || HRStringUtils.equals(operateKey, "saveandcommit")) {
            // 获取职位id
            Long positionId = (Long) this.getModel().getValue("id");
            // 职位id不存在时不处理
            if (positionId == null || positionId.equals(0L)) {
                // With no id there is no portrait to check against, so the operation proceeds
                // unchecked.
                return;
            }
            PosPortraitHelper helper = new PosPortraitHelper();
            DynamicObject dynamicObject = this.getModel().getDataEntity();
            String positionJsonString = PositionDataHelper.generatePositionJsonString(dynamicObject);
            // The SAVE call receives the current form data, which may not be saved yet, serialized
            // as JSON; only the CODE_SAVE_PORTRAIT_FIRST result stops the operation, and every
            // other code lets it run.
            BizResult operate = helper.operate(positionId, positionJsonString, PosPortraitOperateEnum.SAVE);
            if (operate.getCode().equals(PosPortraitHelper.CODE_SAVE_PORTRAIT_FIRST)) {
                this.getView().showTipNotification(ResManager.loadKDString("基本信息步骤中职位画像未保存，请先保存职位画像", "PositionPortraitShowPlugin_1", "tsc-tsirm-formplugin", new Object[0]));
                // Cancelling here stops the save or submit before it runs, after the tip has told
                // the user why.
                args.setCancel(true);
            }
        }
    }

    /**
     * 在画像标签页中打开职位画像页面
     */
    public void showPortraitPage(Boolean isClickedPortraitBtn) {
        // 生成json结构的职位信息
        String positionJsonString = PositionDataHelper.generatePositionJsonString(this.getModel().getDataEntity());
        // The panel is also made visible here because showForm below uses it as the InContainer
        // target.
        this.getView().setVisible(Boolean.TRUE, PORTRAIT_PANEL);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(PAGE_PORTRAIT);
        showParameter.getOpenStyle().setTargetKey(PORTRAIT_PANEL);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 设置入参
        Long positionId = (Long) this.getModel().getValue("id");
        if (positionId == null || positionId.equals(0L)) {
            // For a position without an id, a fresh id is generated for the tsirm_position entity;
            // it is only passed to the portrait page and is not stored in this model.
            positionId = ORM.create().genLongId("tsirm_position");
        }
        showParameter.setCustomParam("posId", positionId);
        showParameter.setCustomParam("posName", ((OrmLocaleValue)this.getModel().getValue("name")).getLocaleValue());
        // 状态使用数据库中存放的值，不需要改变状态
        showParameter.setCustomParam("positionstatus", this.getModel().getValue("positionstatus"));
        showParameter.setCustomParam("positionInfo", positionJsonString);
        showParameter.setCustomParam("isClickedPortraitBtn", isClickedPortraitBtn);
        this.getView().showForm(showParameter);
        // The sub-page's pageId is cached under the portrait form identifier, so the embedded view
        // can later be found from this page cache.
        this.getView().getPageCache().put(PAGE_PORTRAIT, showParameter.getPageId());
    }
}
