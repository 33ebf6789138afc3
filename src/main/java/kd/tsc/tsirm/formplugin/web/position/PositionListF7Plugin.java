/*
 * Drives the position F7 selection list: it hides the "iseliminated" field unless the opener
 * passed "is_visible", and it drops positions whose status is B or E from the list. When the list
 * closes, if "is_visible" was passed, it copies the "iseliminated" value into the parent's page
 * cache so the parent can read it afterwards.
 */
package kd.tsc.tsirm.formplugin.web.position;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 招聘职位F7列表插件
 */
public class PositionListF7Plugin extends HRDataBaseList {

    private final static Log logger = LogFactory.getLog(PositionListF7Plugin.class);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Only the presence of "is_visible" matters: any non-null value, even false, keeps the
        // field visible.
        Object isVisible = this.getView().getFormShowParameter().getCustomParam("is_visible");
        if (Objects.isNull(isVisible)) {
            this.getView().setVisible(Boolean.FALSE, "iseliminated");
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        long sTime = System.currentTimeMillis();
        super.setFilter(setFilterEvent);
        List<String> positionStatusList= new ArrayList<String>();
        positionStatusList.add("B");
        positionStatusList.add("E");
        // The filter is added after the base filters from super, so both apply: a position is
        // listed only if it passes them and its status is neither B nor E.
        QFilter qFilter = new QFilter("positionstatus","not in",positionStatusList);
        setFilterEvent.addCustomQFilter(qFilter);
        long eTime = System.currentTimeMillis();
        logger.info("PositionListF7Plugin.setFilter.duration->{}", eTime - sTime);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        // This is the same check as in afterBindData, so the cache is written only when the field
        // was shown.
        Object isVisible = this.getView().getFormShowParameter().getCustomParam("is_visible");
        if (Objects.isNull(isVisible)) {
            return;
        }
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            boolean isEliminated = this.getView().getModel().getDataEntity().getBoolean("iseliminated");
            // The page cache holds strings, so the flag is stored as "true" or "false" under
            // "istpeliminate".
            parentView.getPageCache().put("istpeliminate", String.valueOf(isEliminated));
        }
    }
}
