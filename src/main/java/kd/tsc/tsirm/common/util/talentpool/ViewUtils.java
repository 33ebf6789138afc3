package kd.tsc.tsirm.common.util.talentpool;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;

/**
 * 人才页面的提示。
 */
public class ViewUtils {

    /**
     * 未按要求填写的字段提示：请按要求填写“字段1”、“字段2”。
     */
    public static String getCommonTipNotification(List<String> fieldNames) {
        String fields = fieldNames.stream().map(name -> "“" + name + "”").collect(Collectors.joining("、"));
        return String.format(ResManager.loadKDString("请按要求填写%s。", "ViewUtils_0", "tsc-tsirm-common"), fields);
    }
}
