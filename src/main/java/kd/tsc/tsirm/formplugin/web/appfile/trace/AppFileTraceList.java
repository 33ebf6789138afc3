/*
 * Supplies the rows of the application-file trace list, fills two computed columns, and sets the
 * parent form's total duration. setFilter limits the list to the appFileId passed by the opening
 * form, ordered by creation time. The custom data provider fetches one row more than the page size
 * so that the last visible row can end where the next page's first trace begins. calData fills
 * outTimeObjects and durations in row order, and packageData hands them out cell by cell using
 * counters that beforePackageData resets for each page. The total runs from the first trace
 * overall and is written into the parent's duration label.
 */
package kd.tsc.tsirm.formplugin.web.appfile.trace;

import java.time.LocalDateTime;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.appfile.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;

/**
 * 投递轨迹列表插件
 *
 */
public class AppFileTraceList extends HRDataBaseList {
    private static final String KEY_INCTLINKTIME = "inctlinktime";
    private DynamicObjectCollection traceList = null;
    private DynamicObject appFile = null;
    /**
     * Per-page arrays in which index i holds the end-time text and the duration text of fetched
     * row i; each getData call rebuilds them.
     */
    private Object[] outTimeObjects = null;
    private String[] durations = null;
    private Date firstLinkTime = null;
    private int rowIndex1 = 0;
    private int rowIndex2 = 0;

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                appFile = AppFileDataHelper.queryAppFileById((Long) getView().getFormShowParameter().getCustomParam("appFileId"));
                // One extra row is fetched: with limit 10, up to 11 rows come back, and row 10
                // only supplies the end time for row 9 before it is dropped from the result.
                traceList = super.getData(start, limit + 1);
                // The first trace overall is on this page only when start is 0; otherwise one more
                // query fetches it so that the total does not depend on which page is loaded.
                DynamicObjectCollection firstPage = start == 0 ? traceList : super.getData(0, 1);
                firstLinkTime = firstPage.isEmpty() ? null : ((DynamicObject) firstPage.get(0)).getDate(KEY_INCTLINKTIME);
                // Sized to the fetched rows including the extra one, whose slot is never read
                // because that row is not returned.
                outTimeObjects = new Object[traceList.size()];
                durations = new String[traceList.size()];
                // 计算当前分页数据的缓存数据
                calData(limit);
                if (traceList.size() > limit) {
                    // 除去多加的一条记录
                    DynamicObjectCollection collections = new DynamicObjectCollection(traceList.getDynamicObjectType(), traceList.getParent());
                    collections.addAll(traceList.subList(0, limit));
                    return collections;
                } else {
                    return traceList;
                }
            }
        });
    }

    /* 当traceList size>limit size时，多了1条记录，下一条记录即为下一页第一条记录 */
    private void calData(int limit) {
        // Each row except the last fetched one ends where the next row begins; when an extra row
        // was fetched, this loop already covers the last visible row.
        for (int i = 0; i < traceList.size() - 1; i++) {
            Date nextLinkTime = ((DynamicObject) traceList.get(i + 1)).getDate(KEY_INCTLINKTIME);
            outTimeObjects[i] = HRDateTimeUtils.format(nextLinkTime, "yyyy-MM-dd HH:mm");

            Date currLinkTime = ((DynamicObject) traceList.get(i)).getDate(KEY_INCTLINKTIME);
            durations[i] = AppFileHelper.calDuration(currLinkTime, nextLinkTime);
        }
        // 当前页最后一条单据的下一条轨迹的时间
        Date endDate;
        // With no extra row, this page holds the final trace, so its end comes from the file's
        // status.
        if (traceList.size() <= limit) {
            endDate = AppFileHelper.getEndDateByStatus(appFile);
            int endIndex = traceList.size() - 1;
            if (endIndex >= 0) {
                Date linkTime = ((DynamicObject) traceList.get(endIndex)).getDate(KEY_INCTLINKTIME);
                // A null end date means the file is still in its stage: the end column shows the
                // localized until-now text and the duration runs to the current time.
                if (endDate == null) {
                    outTimeObjects[endIndex] = ResManager.loadKDString("至今", "AppFileTraceList_0", "tsc-tsirm-formplugin", new Object[]{});
                    endDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
                } else {
                    outTimeObjects[endIndex] = HRDateTimeUtils.format(endDate, "yyyy-MM-dd HH:mm");
                }
                durations[endIndex] = AppFileHelper.calDuration(linkTime, endDate);
            }
        } else {
            // 在分页的情况下, 末尾一条的下一条一定是当前页的下一页的第一条（目前分页的时候最多多加了一条）
            endDate = ((DynamicObject) traceList.get(limit)).getDate(KEY_INCTLINKTIME);
        }
        // 当有轨迹时，设置总耗时
        if (!traceList.isEmpty()) {
            // The total runs from the first trace overall to the status end date, or now when there
            // is none, so it does not depend on which page is loaded.
            Date totalEndDate = AppFileHelper.getEndDateByStatus(appFile);
            setTotalDuration(firstLinkTime, totalEndDate != null ? totalEndDate : HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        // Reset before each page is packaged so that row 0 of the new page reads index 0 of the
        // freshly built arrays.
        rowIndex1 = 0;
        rowIndex2 = 0;
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        // packageData runs once per cell, and each computed column keeps its own counter, so it
        // relies on the cells of one column arriving in row order, however the two columns
        // interleave.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        if ("inctstatustime".equals(columnDesc.getFieldKey())) {
            evt.setFormatValue(outTimeObjects[rowIndex1]);
            rowIndex1++;
        } else if ("duration".equals(columnDesc.getFieldKey())) {
            evt.setFormatValue(durations[rowIndex2]);
            rowIndex2++;
        }
    }

    private void setTotalDuration(Date inctlinktime, Date endDate) {
        // Needs a parent view with a duration label, as the process form that opens this list
        // provides; sendFormAction pushes the parent's changed label to the client because this
        // request belongs to the list view.
        Label duration = (Label) getView().getParentView().getControl("duration");
        duration.setText(AppFileHelper.calDuration(inctlinktime, endDate));
        getView().sendFormAction(getView().getParentView());
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        // The id comes from the custom parameter that the process form sets when it opens the
        // list.
        evt.getQFilters().add(new QFilter("appfile", "=", getView().getFormShowParameter().getCustomParam("appFileId")));
        evt.setOrderBy("createtime asc");
    }
}
