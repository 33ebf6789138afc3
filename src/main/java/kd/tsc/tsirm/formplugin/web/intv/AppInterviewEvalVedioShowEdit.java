/*
 * Form plugin for the video interview address page that only defers data binding to its base
 * class.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 视频面试地址界面
 */
public class AppInterviewEvalVedioShowEdit  extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }
}
