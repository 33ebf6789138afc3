package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘档案列表常量：打开列表时传入的参数名与页面缓存键。
 */
public interface AppFileListConstants {

    /**
     * 参数：默认过滤的应聘职位 id
     */
    String DEFAULT_FILTER_POSITION_ID = "positionId";

    /**
     * 参数：默认过滤的组织 id
     */
    String DEFAULT_FILTER_ORG_ID = "orgId";

    /**
     * 参数：默认过滤的招聘阶段 id
     */
    String DEFAULT_FILTER_RECRUSTG_ID = "recruStgId";

    /**
     * 参数：首页卡片的查询类型
     */
    String CUSTOM_FILTER_QUERY_TYPE = "queryType";

    /**
     * 参数：招聘流程 id，"0" 为全部流程
     */
    String CUSTOM_FILTER_RECRUIT_PROC_ID = "recruitProcId";

    /**
     * 参数：时间范围类型
     */
    String CUSTOM_FILTER_TIME_RANG_TYPE = "timeRangeType";

    /**
     * 参数：是否只看我负责的
     */
    String CUSTOM_FILTER_IS_OWNER = "isOwner";

    /**
     * 过滤项：工作年限
     */
    String KEY_WORKINGYEARSCOMBO = "workingyearscombo";

    /**
     * 参数与页面缓存：不展示标签
     */
    String KEY_UN_SHOW_LABEL = "unShowLabel";

    /**
     * 页面缓存：最近一次执行的操作名称
     */
    String KEY_OPERATE_NAME = "operateName";
}
