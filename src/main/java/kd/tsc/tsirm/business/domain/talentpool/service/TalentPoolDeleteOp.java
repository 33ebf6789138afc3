/*
 * Runs after a talent-pool delete transaction and removes every pool whose long number lies under
 * a deleted pool's, so descendants at any depth go with it.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 公共人才库的删除（delete）：连同被删人才库的全部下级人才库（长编码在其下的）一起删除。
 */
public class TalentPoolDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_talentpool");
        for (DynamicObject pool : e.getDataEntities()) {
            // The trailing ".%" matches only descendants: "01.%" hits "01.02" and "01.02.03" but
            // not "01" itself or "010".
            helper.deleteByFilter(new QFilter[] {new QFilter("longnumber", "like", pool.getString("longnumber") + ".%")});
        }
    }
}
