// Stand-in for the shared SDK's resume object: a resume's main data and its multi-row sections (entity → rows).
package kd.sdk.tsc.common.vo;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class KResumeBO {

    private DynamicObject data;
    private Map<String, DynamicObjectCollection> dynCollMap = new HashMap<>();

    public DynamicObject getData() {
        return data;
    }

    public void setData(DynamicObject data) {
        this.data = data;
    }

    public Map<String, DynamicObjectCollection> getDynCollMap() {
        return dynCollMap;
    }

    public void setDynCollMap(Map<String, DynamicObjectCollection> dynCollMap) {
        this.dynCollMap = dynCollMap;
    }
}
