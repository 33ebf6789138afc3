/*
 * Drives the set-interview-time page, which exchanges a JSON list of time slots with a custom
 * calendar control. The slots are stored in tsirm_ableintvtime, one row per user. The page opens
 * as a modal carrying an entrance code, and saveOpenParamToCache must run before hideBtn, which
 * reads the cached params. renderJsonData sends the current user's saved slots to the control.
 * setJsonValueToObj stores what the control submits, reusing the existing row's id when there is
 * one.
 */
package kd.tsc.tsirm.business.domain.intv.service.calendar;

import java.util.Collections;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.enums.intv.InterviewTimeEntranceEnum;

/**
 * 设置可面试时间页面：打开、与日历控件交换数据、保存当前用户的可面试时间。
 */
public class SetAbleInterviewTimeFormHelper {

    private static final SetAbleInterviewTimeFormHelper INSTANCE = new SetAbleInterviewTimeFormHelper();

    /** 日历控件 */
    private static final String CALENDAR = "customcontrolap";

    /** 可面试时间实体：每个用户一行，时间段为日历控件的 JSON */
    private static final String ABLE_TIME = "tsirm_ableintvtime";

    private static final String OPEN_PARAM = "openParam";

    public static SetAbleInterviewTimeFormHelper getInstance() {
        return INSTANCE;
    }

    /** 以弹窗打开设置可面试时间页面，并带上入口。 */
    public static void openSetInterviewTimePage(IFormView view, String formId, InterviewTimeEntranceEnum entrance,
            CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // The entrance code travels as a custom param, which saveOpenParamToCache later caches and
        // hideBtn reads back.
        parameter.setCustomParam("entrance", entrance.getCode());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /** 页面标题。 */
    public void setTitle(PreOpenFormEventArgs evt) {
        evt.getFormShowParameter().setCaption(ResManager.loadKDString("设置可面试时间", "SetAbleInterviewTimeFormHelper_0",
                "tsc-tsirm-business"));
    }

    /** 向日历控件发送一项数据。 */
    public void setCustomData(String key, Object value, IFormView view) {
        CustomControl calendar = view.getControl(CALENDAR);
        // Each call sends a single key-value pair, wrapped in a one-entry map.
        calendar.setData(Collections.singletonMap(key, value));
    }

    /** 把打开参数（入口、档案）以 JSON 存入页面缓存。 */
    public void saveOpenParamToCache(IFormView view) {
        // All custom params are cached as one JSON text so that hideBtn can read them back.
        view.getPageCache().put(OPEN_PARAM, JSON.toJSONString(view.getFormShowParameter().getCustomParams()));
    }

    /** 从简历筛选进入时只能确定或关闭，隐藏取消按钮；其余入口隐藏关闭按钮。 */
    public void hideBtn(IFormView view) {
        // saveOpenParamToCache must have run first, because the params are read from the page
        // cache and not from the show parameter.
        Map<String, Object> openParam = JSON.parseObject(view.getPageCache().get(OPEN_PARAM));
        boolean fromFilter = InterviewTimeEntranceEnum.ENTRANCE_B.getCode().equals(openParam.get("entrance"));
        view.setVisible(!fromFilter, "cancelap");
        view.setVisible(fromFilter, "closeap");
    }

    /** 把当前用户已设的可面试时间发给日历控件。 */
    public void renderJsonData(String eventArgs, IFormView view) {
        DynamicObject saved = queryMine();
        // With no saved row, the control receives an empty JSON array.
        setCustomData("intvData", saved == null ? "[]" : saved.getString("timedata"), view);
    }

    /** 保存日历控件提交的可面试时间（覆盖当前用户原有的），然后关闭页面。 */
    public void setJsonValueToObj(String eventArgs, DynamicObject dataEntity, IFormView view) {
        DynamicObject saved = queryMine();
        // The id is 0 when the user has no row yet and the existing id otherwise, so saving
        // overwrites the user's row instead of adding a second one.
        dataEntity.set("id", saved == null ? 0L : saved.getLong("id"));
        dataEntity.set("user", RequestContext.get().getCurrUserId());
        // The control's submitted text is stored as is, and renderJsonData sends the same text
        // back next time.
        dataEntity.set("timedata", eventArgs);
        new HRBaseServiceHelper(ABLE_TIME).saveOne(dataEntity);
        // The page closes only after the row is saved.
        view.close();
    }

    private static DynamicObject queryMine() {
        // Loads only id and timedata, filtered by the current user.
        return new HRBaseServiceHelper(ABLE_TIME).queryOne("id,timedata",
                new QFilter("user", "=", RequestContext.get().getCurrUserId()));
    }
}
