/*
 * Static helpers shared by advert and internal-referral forms. They build reward texts from an
 * advert record, take an edit lock through LockService and read the form status. They also keep a
 * data row in the page cache as a small JSON reference that is reloaded from the database on read.
 * putPageCache and getPageCache work as a pair: one writes the entity name and primary key, and
 * the other expects exactly that shape.
 */
package kd.tsc.tsirm.business.domain.intreco.service;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.lock.service.LockService;

/**
 * 广告与内推页面的通用处理：奖励文本、编辑锁、页面状态与页面缓存。
 */
public class IntrecoPageHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private IntrecoPageHelper() {
    }

    /**
     * 奖励金额的显示模板，金额为其唯一参数；有奖励币别时后接币别名称。
     */
    public static String getRewardTpl(DynamicObject advert) {
        DynamicObject currency = advert.getDynamicObject("rewardcurrency");
        String tpl = ResManager.loadKDString("推荐奖励%s", "IntrecoPageHelper_0", PROJECT);
        // The %s is kept for the caller's amount, with the currency name appended, e.g. currency 元
        // gives 推荐奖励%s元.
        return currency == null ? tpl : tpl + currency.getString("name");
    }

    /**
     * 奖励积分的显示文本，如“推荐奖励100积分”。
     */
    public static String getRewardPointTpl(DynamicObject advert) {
        // Locale.ROOT keeps the number format independent of the server locale; rewardpoint 100
        // gives 推荐奖励100积分.
        return String.format(Locale.ROOT, ResManager.loadKDString("推荐奖励%s积分", "IntrecoPageHelper_1", PROJECT),
                advert.getLong("rewardpoint"));
    }

    /**
     * 取得页面数据的编辑锁（锁类型为页面的实体，锁标识为 lockKey）；他人持有时提示并返回 false。
     */
    public static boolean isTakeViewLock(IFormView view, String lockKey) {
        Long dataId = view.getModel().getDataEntity().getLong("id");
        boolean lock = new LockService(view.getEntityId()).getLock(dataId, lockKey);
        // Only a failed lock shows a tip; success is silent.
        if (!lock) {
            view.showTipNotification(ResManager.loadKDString("数据正在被其他用户修改，请稍后再试。", "IntrecoPageHelper_2", PROJECT));
        }
        return lock;
    }

    /**
     * 页面当前的状态（新增、修改、查看）。
     */
    public static OperationStatus getPageStatus(IFormView view) {
        return view.getFormShowParameter().getStatus();
    }

    /**
     * 页面缓存中 key 记下的数据行（见 putPageCache）；没有时为 null。
     */
    public static Object getPageCache(String key, IPageCache pageCache) {
        String cached = pageCache.get(key);
        if (cached == null) {
            return null;
        }
        // The JSON is parsed back into its entity and id, and the row is queried again, so the
        // caller gets stored values rather than a cached copy.
        Map<?, ?> ref = SerializationUtils.fromJsonString(cached, Map.class);
        return new HRBaseServiceHelper((String) ref.get("entity")).queryOne(ref.get("id"));
    }

    /**
     * 在页面缓存中以 key 记下数据行：记其实体与主键。
     */
    public static void putPageCache(String key, DynamicObject data, IPageCache pageCache) {
        // Only the entity name and primary key are stored, not field values, so unsaved edits to
        // the row are not kept.
        Map<String, Object> ref = new HashMap<>(2);
        ref.put("entity", data.getDataEntityType().getName());
        ref.put("id", data.getPkValue());
        pageCache.put(key, SerializationUtils.toJsonString(ref));
    }

    /**
     * 按布尔字段 field 的值显示或隐藏控件。
     */
    public static void isShowElement(IFormView view, String field, String[] keys) {
        // The same boolean shows or hides every key in the array together.
        view.setVisible(view.getModel().getDataEntity().getBoolean(field), keys);
    }
}
