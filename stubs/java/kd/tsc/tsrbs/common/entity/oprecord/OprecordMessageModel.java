// Stand-in for the base-service application's operation record: who did what to which business object, and when.
package kd.tsc.tsrbs.common.entity.oprecord;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class OprecordMessageModel {

    private final Map<String, Object> fields = new LinkedHashMap<>();

    public void setModelId(long modelId) {
        fields.put("id", modelId);
    }

    public void setOperator(long operator) {
        fields.put("operator", operator);
    }

    public void setOperatorname(String operatorname) {
        fields.put("operatorname", operatorname);
    }

    public void setBizobjname(String bizobjname) {
        fields.put("bizobjname", bizobjname);
    }

    public void setBizentry(String bizentry) {
        fields.put("bizentry", bizentry);
    }

    public void setBizobj(long bizobj) {
        fields.put("bizobj", bizobj);
    }

    public void setOpnumber(String opnumber) {
        fields.put("opnumber", opnumber);
    }

    public void setOptime(Date optime) {
        fields.put("optime", optime);
    }

    public void setOprtext(String oprtext) {
        fields.put("oprtext", oprtext);
    }

    /** The record's fields, as the record service stores them. */
    public Map<String, Object> fields() {
        return fields;
    }
}
