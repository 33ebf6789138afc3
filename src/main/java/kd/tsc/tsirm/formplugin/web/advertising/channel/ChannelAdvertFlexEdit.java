/*
 * Edits one recruitment channel's advert inside a child panel of a parent advert-publishing view.
 * When a new record is created, it fills the model from the opener's custom parameters: requesting
 * org, admin org IDs, reward flag and channel ID. If the parent view's page cache holds an
 * approval record, it also copies that channel's snapshot fields onto the page. After binding, a
 * ChannelPageViewState wrapped in a PageAdvertContext adjusts the page layout. Toggling
 * "selectedchannel" adds or removes the channel in the parent's "selectpubchannel" collection and
 * stores or clears this page's ID in the parent page cache under a per-channel key; the delete
 * button drives that same toggle.
 */
package kd.tsc.tsirm.formplugin.web.advertising.channel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPublishHelper;
import kd.tsc.tsirm.business.domain.advert.service.state.ChannelPageViewState;
import kd.tsc.tsirm.business.domain.advert.service.state.PageAdvertContext;
import kd.tsc.tsirm.business.domain.advert.service.valid.FieldValidHelper;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;
import kd.tsc.tsirm.common.enums.advert.ChannelFieldEnum;
import kd.tsc.tsrbd.business.domain.channel.service.RecruchnlnmService;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;

public class ChannelAdvertFlexEdit extends HRDataBaseEdit {
    private static final String MODULE = ChannelAdvertFlexEdit.class.getName();

    private static final String [] OPT_UP_ARR = new String [] {"uptext", "upicon" };
    private static final String [] OPT_DOWN_ARR = new String [] {"downtext", "downicon" };
    /**
     * Joins the up and down keys into one four-element array so all of them can be registered in a
     * single call.
     */
    private static final String [] OPT_ALL_ARR = (String []) ArrayUtils.addAll(OPT_UP_ARR, OPT_DOWN_ARR);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(OPT_ALL_ARR);
        this.addClickListeners("delchannel");
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        FormShowParameter param = this.getView().getFormShowParameter();
        this.setReqOrg(param);
        this.setAdminOrgs(param);
        this.setRewardRule(param);
        // Runs after the other setters, so a snapshot field that shares a name with reqorg,
        // adminorgsdpt or isreward replaces the value set just before.
        this.setApprovalData(param);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        ChannelPageViewState pageViewState = new ChannelPageViewState();
        PageAdvertContext pageAdvertContext = new PageAdvertContext(pageViewState, this.getView());
        pageAdvertContext.changePageByState();
    }

    private void setApprovalData(FormShowParameter param) {
        // The "channel" parameter must be a numeric string; a missing or non-numeric value makes
        // parseLong throw before anything is set.
        Long channelId = Long.parseLong((String) param.getCustomParam("channel"));
        // 根据审批记录页面ID获得页面缓存，再获得审批记录
        DynamicObject approval = (DynamicObject) IntrecoPageHelper.getPageCache("advertApprovalCacheId",
            this.getView().getParentView().getPageCache());

        // With no cached approval, as on a plain create, no snapshot is copied, and only channel
        // and channelname are filled below.
        if (!HRObjectUtils.isEmpty(approval)) {
            DynamicObject advSnap = AdvertApprovalHelper.getAdvByChannelSnap(approval, channelId);

            if (!HRObjectUtils.isEmpty(advSnap)) {
                this.setSnapDataToPage(advSnap, channelId);
            }
        }
        // Channel ID and name are set whether or not a snapshot was found.
        this.getModel().setValue("channel", channelId);
        DynamicObject channel = RecruchnlnmService.getChannelById(channelId);
        this.getModel().setValue("channelname", channel.getString("name"));
    }

    private void setRewardRule(FormShowParameter param) {
        JSONObject rewardRule = (JSONObject) param.getCustomParam("rewardruleresult");
        // The flag is copied as passed, with no conversion.
        this.getModel().setValue("isreward", param.getCustomParam("isreward"));
    }

    private void setReqOrg(FormShowParameter param) {
        JSONObject reqOrg = (JSONObject) param.getCustomParam("reqorg");
        // A null or empty object leaves reqorg untouched; otherwise its locale-to-text entries
        // become a multi-language value.
        if (MapUtils.isNotEmpty(reqOrg)) {
            HashMap<String, String> orgMap = JSON.parseObject(reqOrg.toJSONString(), HashMap.class);
            LocaleString localeString = LocaleString.fromMap(orgMap);
            getModel().setValue("reqorg", localeString);
        }

    }

    private void setAdminOrgs(FormShowParameter param) {
        JSONArray adminOrgs = (JSONArray) param.getCustomParam("adminorgsdpt");
        if (!Objects.isNull(adminOrgs) && !adminOrgs.isEmpty()) {
            List<Object> objects = Lists.newArrayListWithCapacity(adminOrgs.size());
            for (Object org : adminOrgs) {
                // Each element must have the shape {"fbasedataid":{"id":...}}; only the inner id
                // is kept, so [{"fbasedataid":{"id":10}},{"fbasedataid":{"id":20}}] yields [10,
                // 20].
                Long adminOrg = ((JSONObject) ((JSONObject) org).get("fbasedataid")).getLong("id");
                objects.add(adminOrg);
            }
            // The collected IDs are set as an array on the multi-select field in one call.
            getModel().setValue("adminorgsdpt", objects.toArray(new Object[0]));
        }

    }

    /**
     * 根据渠道从校审记录中拿到广告数据然后加载到页面上
     * @param advSnap
     *            广告快照，类型是岗位广告类型
     */
    private void setSnapDataToPage(DynamicObject advSnap, Long channelId) {
        // The set of copied fields depends on the channel; a null or empty list means nothing is
        // copied.
        String[] fieldsByChannel = ChannelFieldEnum.getFieldsByChannel(channelId);
        if (ArrayUtils.isEmpty(fieldsByChannel)) {
            return;
        }
        IDataModel model = this.getView().getModel();
        for (String field : fieldsByChannel) {
            // Each field is copied under the same name from the snapshot to the page model.
            model.setValue(field, advSnap.get(field));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String name = evt.getProperty().getName();
        // Only the first change row is examined.
        ChangeData changeData = evt.getChangeSet()[0];
        // Each handler below checks the property name itself, so all of them run on every change
        // and act only on their own fields.
        this.isCheckChannelSwitch(name, changeData);
        AdvertBusinessHelper.isRewardSwitch(name, changeData, this.getView());
        FieldValidHelper helper = new FieldValidHelper(this.getView());
        // Only the "reward" field gets numeric validation here.
        if (StringUtils.equals(name, "reward")) {
            helper.validFieldNumber(name);
        }
        AdvertPublishHelper.rangeDatePropertyChange(name, this.getView());
    }

    private void isCheckChannelSwitch(String name, ChangeData changeData) {
        if (StringUtils.equals(name, "selectedchannel")) {
            FormShowParameter param = this.getView().getFormShowParameter();
            Long channelId = Long.parseLong((String) param.getCustomParam("channel"));
            DynamicObject channel = RecruchnlnmService.getChannelById(channelId);
            // The new value is unboxed in the test below, so the property must carry a non-null
            // Boolean.
            Boolean isShow = (Boolean) changeData.getNewValue();
            if (isShow) {
                AdvertPublishHelper.addSelectChannel(channel, getView());
                // 缓存发布子页面ID
                this.getView().getParentView().getPageCache()
                    .put("cache_channel_page_id_" + channelId, this.getView().getPageId());
            } else {
                // Removes the channel's ID from the parent's selected-channel collection and
                // writes the collection back to the parent record.
                DynamicObject parentAdvert = this.getView().getParentView().getModel().getDataEntity(true);
                DynamicObjectCollection selectChannels = parentAdvert.getDynamicObjectCollection("selectpubchannel");
                AdvertPublishHelper.deleteSelectChannel(selectChannels, Collections.singletonList(channel.getLong("id")));
                parentAdvert.set("selectpubchannel", selectChannels);
                // The parent was changed from this child, so its update is pushed to the client
                // explicitly before the cache key is dropped.
                this.getView().sendFormAction(getView().getParentView());
                this.getView().getParentView().getPageCache().remove("cache_channel_page_id_" + channelId);
            }
        }

    }

    @Override
    public void click(EventObject evt) {
        Control sControl = (Control) evt.getSource();
        String key = sControl.getKey();
        if ("delchannel".equals(key)) {
            // 添加到招聘渠道详情的设置为false
            this.getModel().setValue("selectedchannel", false);
            // 将编辑页面flex设置为false
            this.getView().setVisible(false, "flexpanelap");
        }
    }

}
