/*
 * Shows a dialog that lists evaluation form records from tsrbd_intvevlqunr as a one-level tree,
 * previews the chosen record inside a panel, and hands its id back to the parent view on confirm.
 * initialize picks one of two tree builders from the "evltype" parameter. Each builder filters by
 * the org's base-data policy plus recruit type and scene, focuses any id the parent left in its
 * cache, and caches the root as JSON for search. afterBindData and treeNodeClick both store the
 * previewed id under "defaultid" in this page's cache, and the confirm click returns that value.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCQFilterUtils;
import kd.tsc.tsrbs.common.utils.TscTreeUtils;

public class SelectIntEvaDetailPlugin extends AbstractTreeListPlugin implements TreeNodeClickListener, ClickListener {
    private static final String AP_TREEVIEW = "treeview";
    private static final String PANEL_INTVEVL = "panel_intvevl";
    private static final String PANEL_DEFINTVEVL = "panel_defintvevl";
    private static final String AP_IMGDEF = "imgdef";
    private static final String BTN_CONFIRM = "btn_confirm";
    private static final String BTN_CANCEL = "btn_cancel";
    // 空列表默认图片
    private final static String INAGESURL = "/images/pc/emotion/rcgyy_xzmsb_280_160.png";

    /**
     * Field name for the recruitment scene, used with ".fbasedataid_id" to build the scene
     * filters.
     */
    public static final String POSITION_RECRUSCENE = "recruscene";
    public static final String  KEY_LABELAP1 ="labelap1";

    public void initialize() {
        super.initialize();
        TreeView treeView = this.getView().getControl(AP_TREEVIEW);
        String evlType = (String)getView().getFormShowParameter().getCustomParam("evltype");
        // An absent, empty or "1" evltype builds the type-1 tree, and any other value builds the
        // type-2 tree.
        if(StringUtils.isEmpty(evlType)||evlType.equals("1")){
            createTalentTree(treeView);
        } else {
            createTalentTreeType2(treeView);
        }
    }
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        TreeView tplTree = this.getView().getControl(AP_TREEVIEW);
        tplTree.addTreeNodeClickListener(this);

        // 绑定确认按钮事件
        Button confirmBtn = this.getView().getControl(BTN_CONFIRM);
        confirmBtn.addClickListener(this);
        // 绑定取消按钮事件
        Button cancelBtn = this.getView().getControl(BTN_CANCEL);
        cancelBtn.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // The parent must put "opendefaultid" into its own page cache before this form binds; a
        // null value leaves the placeholder panel and image showing instead of a preview.
        String defaultId = this.getView().getParentView().getPageCache().get("opendefaultid");
        if(defaultId != null){
            openInterviewPage(defaultId);
            // Caching the opened id here lets confirm return it even when the user never clicks a
            // node.
            this.getView().getPageCache().put("defaultid",defaultId);
            this.getView().setVisible(false, PANEL_DEFINTVEVL);
            this.getView().setVisible(true, PANEL_INTVEVL);
        }else{
            this.getView().setVisible(true, PANEL_DEFINTVEVL);
            this.getView().setVisible(false, PANEL_INTVEVL);
            Image image = this.getView().getControl(AP_IMGDEF);
            image.setUrl(INAGESURL);
        }
    }

    @Override
    public void search(SearchEnterEvent event) {
        super.search(event);
        String searchText = event.getText();
        IFormView view = this.getView();
        IPageCache pageCache = this.getPageCache();
        // The search works on the root JSON that createTalentTree or createTalentTreeType2 cached
        // under the tree view's key.
        TscTreeUtils.searchTalentTree(searchText, view, pageCache,null);
    }

    /**
     * 点击树节点时预览对应的评价表
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        TreeNodeClickListener.super.treeNodeClick(evt);
        String nodeId = evt.getNodeId().toString();
        // Swaps the placeholder panel for the preview panel before loading the clicked record into
        // it.
        this.getView().setVisible(false, PANEL_DEFINTVEVL);
        this.getView().setVisible(true, PANEL_INTVEVL);
        Image image = this.getView().getControl(AP_IMGDEF);
        image.setUrl(INAGESURL);
        openInterviewPage(nodeId);
        // Overwritten on every click, so confirm returns the last previewed node rather than the
        // first.
        this.getView().getPageCache().put("defaultid",nodeId);
    }

    /**
     * 确定时将所选评价表返回给父页面，取消时直接关闭
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // 确定 关闭页面
        if(BTN_CONFIRM.equals(key)) {
            Map<String, Object> returnData = new HashMap<String, Object>(1);
            // Holds null when nothing was previewed, and the parent still receives the map with
            // that null value.
            returnData.put("defaultid",this.getView().getPageCache().get("defaultid"));
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        } else if(BTN_CANCEL.equals(key)){// 取消 关闭页面
            this.getView().close();
        }
    }

    /**
     * Builds the tree of enabled type-1 records: the org filter is required, the recruit-type and
     * scene filters are added only when their parameters are present, and newest ids come first.
     */
    private void createTalentTree(TreeView treeView){
        // Id to highlight. It is removed from the parent cache after focusing, so it only applies
        // to the first tree built.
        String defaultId = this.getView().getParentView().getPageCache().get("defaultid");
        String orgId = (String) this.getView().getFormShowParameter().getCustomParam("createorg");
        String recruitTypId = (String) this.getView().getFormShowParameter().getCustomParam("recruittypid");
        String recSceneId = (String) this.getView().getFormShowParameter().getCustomParam("recruscene");
        TreeNode root = TscTreeUtils.renderRoot();
        root.setIsOpened(true);
        TreeNode treeNodeId = null;
        // A null createorg is passed as null, while a non-numeric one throws NumberFormatException
        // from parseLong.
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_intvevlqunr",orgId != null ? Long.valueOf(Long.parseLong(orgId)) : null);
        if (orgFilter == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("评价表基础资料未配置基础数据管控策略，请联系管理员。","SelectIntEvaDetailPlugin_0",
                    "tsc-tsirm-formplugin", new Object[0]));
            // On a missing control policy the tree is left without any nodes, and the parent's
            // "opendefaultid" is overwritten with null before afterBindData reads it.
            this.getView().getParentView().getPageCache().put("opendefaultid", null);
            return;
        }
        if(recruitTypId!=null) {
            QFilter defaultFilter = new QFilter("group", QCP.equals, Long.parseLong(recruitTypId));
            orgFilter.and(defaultFilter);
        }
        if(recSceneId != null){
            QFilter recSceneFilter = new QFilter("recruscene.fbasedataid_id", QCP.equals, Long.parseLong(recSceneId));
            // Records match if their multi-valued scene list contains the given scene or is empty.
            // For example, scene 10 matches records tagged 10 and records with no scene at all.
            recSceneFilter.or(new QFilter( POSITION_RECRUSCENE + ".fbasedataid_id" , QCP.is_null,null));
            orgFilter.and(recSceneFilter);
        }
        orgFilter.and(new QFilter("evltype", QCP.equals, "1"));
        orgFilter.and(new QFilter("enable", QCP.equals, "1"));
        HRBaseServiceHelper intEvaPool = new HRBaseServiceHelper("tsrbd_intvevlqunr");
        String selectProperties = "id,number,name,recruscene";
        // Sorted by id descending, with number breaking ties.
        DynamicObject[] objects = intEvaPool.query(selectProperties,new QFilter[]{orgFilter}, " id desc,number");
        for (DynamicObject dy : objects) {
            TreeNode treeNode = TscTreeUtils.getTreeNode(dy, root.getId());
            root.addChild(treeNode);
            // Ids are compared as strings. If no record matches, treeNodeId stays null when it is
            // passed to focusNode.
            if(dy.get("id").toString().equals(defaultId)){
                treeNodeId = treeNode;
            }
        }
        treeView.addNode(root);
        if(defaultId != null){
            treeView.focusNode(treeNodeId);
            this.getView().getParentView().getPageCache().remove("defaultid");
        }
        // Caches the built root under the tree key so search can filter it later.
        this.getPageCache().put(treeView.getKey(), SerializationUtils.toJsonString(root));
    }
    /**
     * Type-2 variant. It retitles the prompt label and requires both recruit type and scene; when
     * either is missing it queries with the cFalse filter instead.
     */
    private void createTalentTreeType2(TreeView treeView) {
        String defaultId = this.getView().getParentView().getPageCache().get("defaultid");
        String orgId = (String) this.getView().getFormShowParameter().getCustomParam("createorg");
        String recruitTypId = (String) this.getView().getFormShowParameter().getCustomParam("recruittypid");
        String recSceneId = (String) this.getView().getFormShowParameter().getCustomParam("recruscene");

        Label labelap1 = getControl(KEY_LABELAP1);
        labelap1.setText(ResManager.loadKDString("请选择资格审查表进行预览","SelectIntEvaDetailPlugin_1",
                "tsc-tsirm-formplugin", new Object[0]));


        TreeNode root = TscTreeUtils.renderRoot();
        root.setIsOpened(true);
        TreeNode treeNodeId = null;
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_intvevlqunr",orgId != null ? Long.valueOf(Long.parseLong(orgId)) : null);
        if (orgFilter == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("评价表基础资料未配置基础数据管控策略，请联系管理员。","SelectIntEvaDetailPlugin_2",
                    "tsc-tsirm-formplugin", new Object[0]));
            this.getView().getParentView().getPageCache().put("opendefaultid", null);
            return;
        }
        // Unlike the type-1 builder, empty strings count as absent here, and both values must be
        // present together.
        if(!StringUtils.isEmpty(recruitTypId) && !StringUtils.isEmpty(recSceneId)) {
            QFilter defaultFilter = new QFilter("group", QCP.equals, Long.parseLong(recruitTypId));
            orgFilter.and(defaultFilter);

            QFilter recSceneFilter = new QFilter("recruscene.fbasedataid_id", QCP.equals, Long.parseLong(recSceneId));
            recSceneFilter.or(new QFilter( POSITION_RECRUSCENE + ".fbasedataid_id" , QCP.is_null,null));
            orgFilter.and(recSceneFilter);

            orgFilter.and(new QFilter("evltype", QCP.equals, "2"));
            orgFilter.and(new QFilter("enable", QCP.equals, "1"));
        }else{
            // Replaces the whole filter, including the org part built above, with
            // TSCQFilterUtils.cFalse().
            orgFilter = TSCQFilterUtils.cFalse();
        }

        HRBaseServiceHelper intEvaPool = new HRBaseServiceHelper("tsrbd_intvevlqunr");
        String selectProperties = "id,number,name,recruscene";
        // Sorted by number only, unlike the id-descending order of the type-1 tree.
        DynamicObject[] objects = intEvaPool.query(selectProperties,new QFilter[]{orgFilter}, "number");
        for (DynamicObject dy : objects) {
            TreeNode treeNode = TscTreeUtils.getTreeNode(dy, root.getId());
            root.addChild(treeNode);
            if(dy.get("id").toString().equals(defaultId)){
                treeNodeId = treeNode;
            }
        }
        treeView.addNode(root);
        if(defaultId != null){
            treeView.focusNode(treeNodeId);
            this.getView().getParentView().getPageCache().remove("defaultid");
        }
        this.getPageCache().put(treeView.getKey(), SerializationUtils.toJsonString(root));

    }

    /**
     * 在容器中以查看状态打开评价表
     * @param nodeId
     */
    private void openInterviewPage(String nodeId)
    {
        // Each call loads the tsirm_intvevl form in view status into panel_intvevl, passing the
        // record id as evlFormId and marking the source as "select".
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tsirm_intvevl");
        showParameter.setCustomParam("evlFormId", nodeId);
        showParameter.setCustomParam("sourceType", "select");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("panel_intvevl");
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }
}
