package kd.tsc.tsirm.business.domain.rsm.common.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘简历的查询与简历页面的修改提示。
 */
public class RsmHelper {

    /**
     * 按 id 取应聘简历，没有时为 null。
     */
    public static DynamicObject findOne(Long rsmId) {
        return new HRBaseServiceHelper("tsirm_srrsm").queryOne(rsmId);
    }

    /**
     * 经历的开始、结束时间互为范围：结束时间不早于开始时间，开始时间不晚于结束时间。
     */
    public static void setDataControlMinMax(Date startDate, Date endingDate, IFormView view) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (startDate != null) {
            view.updateControlMetadata("endingdate", Map.of("mindate", format.format(startDate)));
        }
        if (endingDate != null) {
            view.updateControlMetadata("startdate", Map.of("maxdate", format.format(endingDate)));
        }
    }

    /**
     * 简历页面有未保存的修改时，在 confirmView（为 null 时为简历页面本身）上询问是否放弃修改，答复回到 listener；
     * 弹出了询问时为 true。
     */
    public static boolean showDataChangeForm(IFormView rsmView, IFormView confirmView, ConfirmCallBackListener listener) {
        if (!rsmView.getModel().getDataChanged()) {
            return false;
        }
        IFormView view = confirmView == null ? rsmView : confirmView;
        view.showConfirm(ResManager.loadKDString("简历有未保存的修改，是否放弃修改？", "RsmHelper_0", "tsc-tsirm-business"),
                MessageBoxOptions.YesNo, ConfirmTypes.Save, listener);
        return true;
    }
}
