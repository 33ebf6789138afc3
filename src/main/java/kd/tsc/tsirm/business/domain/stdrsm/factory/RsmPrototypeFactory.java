/*
 * Hands out resume services. Each call builds a new StdRsmResumeService and returns it as Object,
 * so callers cast it.
 */
package kd.tsc.tsirm.business.domain.stdrsm.factory;

import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.StdRsmResumeService;

/**
 * 简历服务的工厂。
 */
public class RsmPrototypeFactory {

    /**
     * 该类型的简历服务。
     */
    public static Object getResumeService(ModelType modelType) {
        return new StdRsmResumeService();
    }
}
