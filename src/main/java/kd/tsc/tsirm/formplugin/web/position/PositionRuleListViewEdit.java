/*
 * Hosts a position's archive rule list inside the positionrulelistflex container. On creation it
 * reads a counter from the distributed sessionless cache, keyed by the global session id, and uses
 * it as a suffix to fetch the position id and status. It then sets enable/disable visibility from
 * the rule's flag and opens the list with those values as custom params. A custom event with key
 * afterShowSlideBill refreshes the page when the drawer slides in.
 */
package kd.tsc.tsirm.formplugin.web.position;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsrbs.common.utils.CacheUtils;

/**
 * 归档规则平铺页
 */
public class PositionRuleListViewEdit extends HRDynamicFormBasePlugin {


    private static final String SLIDE_MOTION = "afterShowSlideBill";

    /**
     * 抽屉中页面刷新
     *
     * @param evt 事件
     */
    @Override
    public void customEvent(CustomEventArgs evt) {
        if (SLIDE_MOTION.equals(evt.getKey())) {
            this.getView().invokeOperation("refresh");
        }

    }

    /**
     * 加载数据之后
     *
     * @param evt 事件
     */
    @Override
    public void afterCreateNewData(EventObject evt) {

        DistributeSessionlessCache cache = CacheUtils.getDistributeSessionlessCache();
        //从会话缓存中读取职位id与职位状态
        String sessionId = RequestContext.get().getGlobalSessionId();
        // Keys are name + session id + counter; for example session S with counter 3 reads
        // "positionidS3" and "positionStatusS3". With no counter nothing is shown, and positionId
        // must be a numeric string or Long.valueOf throws.
        String count = (String) cache.get("count".concat(RequestContext.get().getGlobalSessionId()));
        if (null != count) {
            String positionId = (String) cache.get("positionid".concat(sessionId).concat(count));
            String positionStatus = (String) cache.get("positionStatus".concat(sessionId).concat(count));
            this.processStatus(getStatus(Long.valueOf(positionId)));
            setFlexShowForm(Long.valueOf(positionId), positionStatus);
        }
    }

    /**
     * 在容器中显示归档规则列表页面
     *
     * @param positionId 职位id
     * @param positionStatus 职位状态
     */
    public void setFlexShowForm(Long positionId, String positionStatus) {
        ListShowParameter showParameter = new ListShowParameter();
        OpenStyle openStyle = showParameter.getOpenStyle();
        // Renders the list inside the positionrulelistflex container on this page.
        showParameter.getOpenStyle().setTargetKey("positionrulelistflex");
        showParameter.setBillFormId("tsirm_positionrule");
        Map<String, Object> paramMap = new HashMap(16);
        // positionid is stored as a Long and the status as a string.
        paramMap.put("positionid", positionId);
        paramMap.put("positionStatus", positionStatus);
        showParameter.setCustomParams(paramMap);
        //给openStyle设置showType之前先判空
        Optional.ofNullable(openStyle).ifPresent((style) -> {
            style.setShowType(ShowType.InContainer);
        });
        this.getView().showForm(showParameter);
    }

    /**
     * Same lookup as in the rule list: the first rule's enable flag, or "" when the position has
     * none.
     */
    public String getStatus(Long positionId) {
        QFilter qFilter = new QFilter("positionid", "=", positionId);
        List<DynamicObject> positionRuleList = TsrbsHelper.selectByFilter(qFilter.toArray(), "tsirm_positionrule");
        if (CollectionUtils.isEmpty(positionRuleList)) {
            return "";
        }
        return positionRuleList.get(0).getString("enable");
    }

    /**
     * Empty status, meaning no rule, hides both; "1" shows only enable, any other value only
     * disable.
     */
    public void processStatus(String status) {
        if (StringUtils.isEmpty(status)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"enable", "disable"});
            return;
        }
        if ("1".equals(status)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"disable"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"enable"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"enable"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"disable"});
        }
    }
}
