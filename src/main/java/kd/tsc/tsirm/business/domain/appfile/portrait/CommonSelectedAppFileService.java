/*
 * Keeps the application files a panel has selected and shows one card entry row for each. The ids
 * are stored as JSON text in two places: the form's custom parameter and the page cache.
 * initAppFileInfo reads the parameter, writes the cache and rebuilds the rows. updateAppFileInfo
 * rewrites both stores and saves the show parameter, so the next refresh runs initialisation again
 * with the new list. deleteAppFiles removes the id of the current row through updateAppFileInfo
 * and then refreshes. Rows are created in list order, which is what lets a row index stand for a
 * list position.
 */
package kd.tsc.tsirm.business.domain.appfile.portrait;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;

/**
 * 已选候选人面板：已选的应聘档案 id 以 JSON 文本放在自定义参数 appFileIds 和页面缓存中，每个档案在卡片分录中占一行（档案 id、姓名、头像）。
 */
public class CommonSelectedAppFileService {

    /**
     * The service keeps no state of its own, so one shared instance serves every view. All
     * selection data lives in the view passed to each call.
     */
    private static final CommonSelectedAppFileService INSTANCE = new CommonSelectedAppFileService();

    private static final String KEY_APP_FILE_IDS = "appFileIds";

    private static final String ENTRY = "entryentity";

    public static CommonSelectedAppFileService getInstance() {
        return INSTANCE;
    }

    /**
     * 按自定义参数 appFileIds 放入已选档案，并填卡片分录。
     */
    public void initAppFileInfo(IFormView view) {
        // If the parameter is missing or empty, the list is empty. The cache still gets "[]", so
        // later reads find JSON text.
        String appFileIdStr = view.getFormShowParameter().getCustomParam(KEY_APP_FILE_IDS);
        List<Long> appFileIds = HRStringUtils.isEmpty(appFileIdStr)
                ? new ArrayList<>() : SerializationUtils.fromJsonStringToList(appFileIdStr, Long.class);
        view.getPageCache().put(KEY_APP_FILE_IDS, SerializationUtils.toJsonString(appFileIds));

        IDataModel model = view.getModel();
        // The old rows are cleared first, so repeated initialisation does not append duplicate
        // cards.
        model.deleteEntryData(ENTRY);
        Map<Long, DynamicObject> appFileMap = AppFileDataHelper.getAppFileNameAndPhotoMap(appFileIds);
        // The rows are created in one batch in list order, so rows[i] is the row for
        // appFileIds.get(i).
        int[] rows = model.batchCreateNewEntryRow(ENTRY, appFileIds.size());
        for (int i = 0; i < rows.length; i++) {
            DynamicObject appFile = appFileMap.get(appFileIds.get(i));
            model.setValue("appfileid", appFileIds.get(i), rows[i]);
            model.setValue("name", appFile.getString("name"), rows[i]);
            model.setValue("photo", appFile.getString("appres.photo"), rows[i]);
        }
    }

    /**
     * 已选档案的 id。
     */
    public List<Long> getSelectedAppFileIds(IFormView view) {
        return SerializationUtils.fromJsonStringToList(getSelectedAppFileIdListStr(view), Long.class);
    }

    /**
     * 已选档案 id 的 JSON 文本。
     */
    public String getSelectedAppFileIdListStr(IFormView view) {
        return view.getPageCache().get(KEY_APP_FILE_IDS);
    }

    /**
     * 以 appFileIdStr（档案 id 的 JSON 文本）替换已选档案；页面刷新时按它重新初始化。
     */
    public void updateAppFileInfo(IFormView view, String appFileIdStr) {
        view.getFormShowParameter().setCustomParam(KEY_APP_FILE_IDS, appFileIdStr);
        view.cacheFormShowParameter();
        view.getPageCache().put(KEY_APP_FILE_IDS, appFileIdStr);
    }

    /**
     * 从已选档案中去掉卡片分录当前行的档案，并刷新页面。
     */
    public void deleteAppFiles(IFormView view) {
        int row = view.getModel().getEntryCurrentRowIndex(ENTRY);
        if (row < 0) {
            return;
        }
        List<Long> appFileIds = getSelectedAppFileIds(view);
        // row is an int, so this removes by position, not by value: selecting the second card
        // removes the second id in the cached list.
        appFileIds.remove(row);
        updateAppFileInfo(view, SerializationUtils.toJsonString(appFileIds));
        // The refresh makes the form rebuild its cards from the updated parameter.
        view.invokeOperation("refresh");
    }
}
