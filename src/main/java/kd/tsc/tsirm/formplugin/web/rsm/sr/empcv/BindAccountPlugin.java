/*
 * Attempts to bind the current user's account to a résumé once the form has bound its data. It
 * does this only when the page cache has no "hasBizPerm" entry, and when either the caller passed
 * a "privacyresult" parameter or the privacy query reports "isAgree" as "1". If binding fails and
 * the result carries a SaveCandidateResult, a status is left in the page cache under "STATE".
 */
package kd.tsc.tsirm.formplugin.web.rsm.sr.empcv;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.pc.factory.PCServiceFactory;
import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;
import kd.tsc.tsrbs.business.domain.privacy.impl.PrivacyService;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description  绑定用户
 */
public class BindAccountPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(BindAccountPlugin.class);

    /**
     * One service instance per class, fetched from the factory at class load and shared by every
     * instance of this plugin.
     */
    private static final AbstractEmpCVService empCVService = PCServiceFactory.getEmpCVService();

    @Override
    public void afterBindData(EventObject e) {
        String hasBizPerm = (String) this.getPageCache().get("hasBizPerm");
        logger.info("BindAccountPlugin.afterBindData.hasBizPerm->{}", hasBizPerm);
        // Any non-empty cached value ends the method, so the privacy query and the binding are
        // both skipped.
        if(ObjectUtils.isNotEmpty(hasBizPerm)){
            return;
        }
        Tuple<Boolean, Object> result = PrivacyService.getInstance().queryPrivacy();
        // Only item2 of the tuple is read; the Boolean in item1 is not checked here.
        Map responseMap = HRJSONUtils.convertJSONObjectToMap(result.item2);
        String isAgree = (String)responseMap.get("isAgree");
        logger.info("BindAccountPlugin.afterBindData.isAgree->{}", isAgree);
        Object privacyResult = this.getView().getFormShowParameter().getCustomParam("privacyresult");
        logger.info("BindAccountPlugin.afterBindData.privacyResult->{}", privacyResult);
        // Either condition is enough. For example, isAgree "0" with no "privacyresult" parameter
        // does nothing, while any non-empty parameter binds regardless of isAgree.
        if(ObjectUtils.isNotEmpty(privacyResult) || (ObjectUtils.isNotEmpty(isAgree) && "1".equals(isAgree))){
            long currUserId = RequestContext.get().getCurrUserId();
            logger.info("BindAccountPlugin.afterBindData.currUserId->{}", currUserId);
            BizResult bizResult = empCVService.bindAccount(currUserId);
            // Only a failed result is examined; success leaves the cache untouched.
            if(!bizResult.getSuccess()){
                Object data = bizResult.getData();
                if(data instanceof SaveCandidateResult){
                    SaveCandidateResult saveCandidateResult = (SaveCandidateResult) data;
                    String certState = saveCandidateResult.getCertState();
                    String stdRsmStatus = saveCandidateResult.getStdRsmStatus();
                    // 记录认证状态
                    if(ObjectUtils.isNotEmpty(certState)){
                        this.getPageCache().put("STATE", certState);
                    }
                    // This check runs after the certState write, so status "C" overwrites it. For
                    // example, certState "X" with stdRsmStatus "C" leaves "C".
                    if(ObjectUtils.isNotEmpty(stdRsmStatus) && "C".equals(stdRsmStatus)){
                        this.getPageCache().put("STATE", "C");
                    }
                }
            }
        }
    }
}
