/*
 * Shows a resume opened from a share link, whose token arrives as the id custom parameter. The
 * token keys a distributed cache entry holding the share record as JSON. beforeBindData shows an
 * invalid-link form when that entry is missing or no validity time remains. afterBindData repeats
 * the same check and loads content only for a valid link. For a valid link it resolves the master
 * candidate's resume and then shows one of two things: a deleted-resume form, or the header, the
 * label panel and the detail tabs in their containers. Both the invalid and the deleted case hide
 * two panels and rebuild a fresh flex panel to host the substitute form.
 */
package kd.tsc.tsirm.formplugin.web.stdrsm.bill;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.entity.label.AiInsightParamEntity;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * @Description 通过分享链接进入的简历详情页面
 */
public class SimpleStdRsmEdit  extends HRDynamicFormBasePlugin {

    /**
     * Prefix joined with the link token to form the cache key.
     */
    private  static final String CACHE_KEY="sharecanditate_";
    private  static final String  FLEXPANELAP="flexpanelap";
    private  static final String  FLEXPANELAP_1="flexpanelap1";
    private  static final String  FLEXPANELAP_2="flexpanelap2";
    private static final String  FLEXPANELAP_6="flexpanelap6";
    private static final String  FLEXPANELAP_5="flexpanelap5";
    private static final String  TABPAGEAP="tabpageap";
    private static final String  TSIRP_LINKINCALID="tsirp_linkinvalid";
    private static final String IS_SHOW_BUTTON="isshowbutton";
    private static final String PAGE_TYPE="pagetype";
    private static final String DETAIL="detail";
    private static final String IS_SIMPLE_STDRSM="isSimpleStdRsm";

    @Override
    public void afterBindData(EventObject e) {
        // The token is the id custom parameter as text, the same value beforeBindData reads.
        String token = this.getView().getFormShowParameter().getCustomParam("id").toString();
        DistributeSessionlessCache appCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        String cache = appCache.get(CACHE_KEY+token);
        // A missing or expired cache entry was already handled in beforeBindData, which shows the
        // invalid-link form, so nothing more is loaded here.
        if(null!=cache && getUrlValidTime(JSONObject.parseObject(cache))>0){
            JSONObject cacheJson = JSONObject.parseObject(cache);
            // The cached id is mapped to the master candidate's resume id, and that id is used for
            // every page loaded below.
            Long stdRsmId =StandardResumeDataHelper.getMasterCandidateId(cacheJson.getLong("id"));
            DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
            // A resume whose datastatus equals the deleted status gets the deleted-resume form in
            // place of its content, laid out the same way as the invalid-link form.
            if(ResumeHisDataStatusEnum.DELETED.getStatus().equals(stdRsmDy.getString("datastatus"))){
                getView().setVisible(Boolean.FALSE, FLEXPANELAP_1, FLEXPANELAP_2);
                Container container = (Container) this.getControl(FLEXPANELAP_5);
                FormShowParameter formShowParameter =  setFlexFormShow(container, FLEXPANELAP_6,"tsirm_stdrsmdelete");
                getView().showForm(formShowParameter);
            }else {
                // sourcevid is passed to the label panel as the app resume id.
                Long sourceVid = stdRsmDy.getLong("sourcevid");
                //简历头部信息加载
                this.loadPage("tsirm_head_template", "flex_head", stdRsmId);
                //简历标签加载
                AiInsightParamEntity aiInsightParamEntity =  new AiInsightParamEntity();
                aiInsightParamEntity.setAppRsmId(sourceVid);
                // The label panel opens in flexpanelap21, showing my labels, unfolded and not
                // editable.
                aiInsightParamEntity.setTargetKey("flexpanelap21");
                aiInsightParamEntity.setTypeId(LabelTagObjTypeEnum.IN_STDRSM.getId());
                aiInsightParamEntity.setShowMyLabel(true);
                aiInsightParamEntity.setCanEditLabel(false);
                aiInsightParamEntity.setFold(false);
                LabelDataHelper.showAppRsmDefaultLabelPage(getView(), aiInsightParamEntity);
                //简历详情加载
                this.loadPage("tsirm_stdrsm_detail", TABPAGEAP, stdRsmId);
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        String token = this.getView().getFormShowParameter().getCustomParam("id").toString();
        DistributeSessionlessCache appCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        String cache = appCache.get(CACHE_KEY+token);
        if(null==cache){
           invalidPage();
        }else {
            JSONObject cacheJson = JSONObject.parseObject(cache);
            long urlValidTime = getUrlValidTime(cacheJson);
            // Zero or fewer remaining seconds counts as expired: a link sent exactly 604800
            // seconds ago yields 0 and is shown as invalid.
            if(urlValidTime<=0){
                invalidPage();
            }
        }
    }

    /**
     * Hides flexpanelap1 and flexpanelap2, then shows tsirp_linkinvalid inside a new flexpanelap6
     * placed in flexpanelap5.
     */
    private void invalidPage() {
        getView().setVisible(Boolean.FALSE, FLEXPANELAP_1, FLEXPANELAP_2);
        Container container = (Container) this.getControl(FLEXPANELAP_5);
        FormShowParameter formShowParameter = setFlexFormShow(container, FLEXPANELAP_6, TSIRP_LINKINCALID);
        getView().showForm(formShowParameter);
    }

    /**
     * Removes any existing control with flexKey from the panel, then adds a new empty flex panel
     * with that key, so repeated calls leave a single target. The returned parameter opens formId
     * inside that panel; the caller still has to pass it to showForm.
     */
    private static FormShowParameter setFlexFormShow(Container flexPanel, String flexKey,String formId) {
        FlexPanelAp flex = new FlexPanelAp();
        flex.setKey(flexKey);
        flexPanel.deleteControls(new String[]{flexKey});
        flexPanel.addControls(Collections.singletonList(flex.createControl()));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(flex.getKey());
        return formShowParameter;
    }

    /**
     * Remaining validity: the difference from initiatetime to now is divided by 1000 and
     * subtracted from 604800. For example, a difference of 172800000 gives 604800 - 172800 =
     * 432000.
     */
    public long getUrlValidTime(JSONObject cacheJson) {
        Date sendTime = cacheJson.getDate("initiatetime");
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        long  dateDiff = HRDateTimeUtils.dateDiff(sendTime,now);
        //链接有效期7天（秒），返回剩余秒数
        return 604800L-dateDiff/1000L;
    }

    /**
     * Reloads the resume by id to read sourcevid, then shows formId inside targetKey. Every form
     * it opens gets id, vid set to that sourcevid, and isSimpleStdRsm set to 1.
     */
    private void loadPage(String formId,String targetKey,Long stdRsmId) {
        DynamicObject stdRsmDy =  StandardResumeDataHelper.queryOne(stdRsmId);
        long vid = stdRsmDy.getLong("sourcevid");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        //标签需要设置参数
        if(StringUtils.equals("tsrbd_label_show",formId)) {
            formShowParameter.setCustomParam("type",String.valueOf(LabelTagObjTypeEnum.IN_STDRSM.getId()));
            formShowParameter.setCustomParam(IS_SHOW_BUTTON,Boolean.FALSE);
            formShowParameter.setCustomParam(PAGE_TYPE,DETAIL);
            formShowParameter.setCustomParam("vid",vid);
        }
        if(StringUtils.equals("tsirm_head_template",formId)){
            // Only the header template gets page_type 2.
            formShowParameter.setCustomParam("page_type","2");
        }
        formShowParameter.setCustomParam("id",stdRsmId);
        formShowParameter.setCustomParam("vid",vid);
        formShowParameter.setCustomParam(IS_SIMPLE_STDRSM, "1");
        this.getView().showForm(formShowParameter);
    }
}
