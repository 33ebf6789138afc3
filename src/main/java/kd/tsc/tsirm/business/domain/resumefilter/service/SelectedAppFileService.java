/*
 * Hands out one shared instance of the common selected-candidate panel service for resume
 * screening; it adds no behaviour of its own.
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

import kd.tsc.tsirm.business.domain.appfile.portrait.CommonSelectedAppFileService;

/**
 * 简历筛选的已选候选人面板：与通用的已选候选人面板相同。
 */
public class SelectedAppFileService extends CommonSelectedAppFileService {

    private static final SelectedAppFileService INSTANCE = new SelectedAppFileService();

    public static SelectedAppFileService getInstance() {
        return INSTANCE;
    }
}
