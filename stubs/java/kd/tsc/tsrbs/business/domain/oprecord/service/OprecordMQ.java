// Stand-in for the base-service application's operation-record queue: the records are written at once to the host's store (tsrbs_oprecord).
package kd.tsc.tsrbs.business.domain.oprecord.service;

import java.util.LinkedHashMap;
import java.util.List;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel;

public class OprecordMQ {

    public static void sendOpRecordChangeMessage(List<OprecordMessageModel> records) {
        for (OprecordMessageModel record : records) {
            Host.current().store().save(new DynamicObject("tsrbs_oprecord", new LinkedHashMap<>(record.fields())));
        }
    }
}
