/*
 * Guards the navigation tree's talent pool entry: the plugin listens for clicks on the
 * navigationbar tree menu, and when the clicked node id equals TALENTPOOL_NODEID it checks the
 * talent pool permission and shows a no-permission message if it is missing.
 */
package kd.tsc.tsirm.formplugin.web.home;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.TreeMenu;
import kd.bos.form.control.events.TreeMenuClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 首页导航菜单
 */
public class TsirmHomePagePlugin extends AbstractFormPlugin implements TreeMenuClickListener {

    private static final String TALENTPOOL_NODEID = "1160817408160574464";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        //添加点击事件监听
        TreeMenu tree = this.getView().getControl("navigationbar");
        tree.addTreeMenuClickListener(this);
    }

    @Override
    public void treeMenuClick(TreeNodeEvent evt) {
        Object nodeId = evt.getNodeId();
        // Only a message is shown; the click itself is not cancelled here, and every other node
        // passes without any check.
        if(StringUtils.equals(nodeId.toString(), TALENTPOOL_NODEID)) {
            // 人才库节点需要校验操作权限
            boolean isShow = CheckPermissionHelper.getInstance().checkTstpmPermission();
            if(!isShow) {
                this.getView().showMessage(ResManager.loadKDString("无当前菜单权限。", "OpenPageUtils_1", "bos-portal-plugin"));
            }
        }
    }

    @Override
    public void treeMenuDoubleClick(TreeNodeEvent treeNodeEvent) {

    }
}
