/*
 * Shows a tip panel with the number of unallocated resumes in the user's scope when the list first
 * renders, and keeps it hidden once the user has closed it in the current session. The closed
 * state lives in an app cache named from APP_CACHE_KEY plus the list's bill form id, with one
 * entry per global session id. afterCreateNewData reads that entry and click writes it. The
 * "lookuarsm" control opens the unallocated resume list.
 */
package kd.tsc.tsirm.formplugin.web.appfile.list;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.tsc.tsirm.business.domain.rsm.unallocate.UnAllocateRsmHelper;

/**
 * <p>简历列表界面相关事件处理插件</p>
 *
 */
public class AppFileListPlugin extends AbstractFormPlugin {

    private static final String KEY_TIPFLEXPANEL = "tipflexpanel";
    private static final String APP_CACHE_KEY = "tsirm_rsm_unallocated";

    @Override
    public void registerListener(EventObject evt) {
        this.addClickListeners(new String[]{"lookuarsm", "tipclose"});
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        ListView listView = (ListView) this.getView();
        //主页面首次渲染时候，获取对应的缓存数据，如果未分配候选人通知已被关闭过，就不显示主页面的消息通知
        IAppCache appCache = AppCache.get(APP_CACHE_KEY + listView.getBillFormId());
        String globalSessionId = RequestContext.get().getGlobalSessionId();
        // A null entry means the tip has not been closed in this session.
        Boolean isUnFirstEnter = appCache.get(globalSessionId, Boolean.class);


        if (isUnFirstEnter == null) {
            //自己权限范围内的待分配的候选人数量
            int unAllocatedRsmNum = UnAllocateRsmHelper.getUnAllocatedRsmNum();
            // The panel is shown only for a positive count. With zero, its visibility is left
            // unchanged.
            if (unAllocatedRsmNum > 0) {
                this.getView().setVisible(Boolean.TRUE, KEY_TIPFLEXPANEL);
                Label lookUnAllocRsmNum = this.getControl("unallocnum");
                lookUnAllocRsmNum.setText(String.valueOf(unAllocatedRsmNum));
            }


        } else {
            this.getView().setVisible(Boolean.FALSE, KEY_TIPFLEXPANEL);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("tipclose".equals(key)) {
            this.getView().setVisible(Boolean.FALSE, KEY_TIPFLEXPANEL);
            ListView listView = (ListView) this.getView();
            IAppCache appCache = AppCache.get(APP_CACHE_KEY + listView.getBillFormId());
            String globalSessionId = RequestContext.get().getGlobalSessionId();
            // Marks the tip as closed, so later renders of this list in the same session hide it.
            appCache.put(globalSessionId, Boolean.TRUE);
        } else if ("lookuarsm".equals(key)) {
            this.showUnAllocateRsmListPage();
        }
    }

    /**
     * 打开上面被点击数字url对应的列表界面
     */
    private void showUnAllocateRsmListPage() {
        // Opens the generic list form bound to the tsirm_rsm_unallocated bill in a new main tab.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("tsirm_rsm_unallocated");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(listShowParameter);
    }

}
