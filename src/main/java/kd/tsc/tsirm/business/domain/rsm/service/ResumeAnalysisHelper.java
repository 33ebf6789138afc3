package kd.tsc.tsirm.business.domain.rsm.service;

/**
 * 简历解析相关的展示处理：即基础服务的简历解析帮助类。
 */
public class ResumeAnalysisHelper extends kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper {
}
