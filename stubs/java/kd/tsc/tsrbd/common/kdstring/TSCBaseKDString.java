// Stand-in for the base-data application's shared texts: the tip that data changed under the user.
package kd.tsc.tsrbd.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

public class TSCBaseKDString {

    public static String dataChangedTip() {
        return ResManager.loadKDString("数据已发生变化，请刷新后重试。", "TSCBaseKDString_0", "tsc-tsrbd-common");
    }
}
