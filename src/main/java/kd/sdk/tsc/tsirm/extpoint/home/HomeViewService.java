package kd.sdk.tsc.tsirm.extpoint.home;

import java.util.List;

/**
 * 招聘首页扩展：改写首页卡片统计用的组织。
 */
public interface HomeViewService {

    /**
     * 改写选中的组织 id。
     *
     * @param orgIds 选中的组织 id，可原地增删
     */
    void setCustomOrgIds(List<Long> orgIds);
}
