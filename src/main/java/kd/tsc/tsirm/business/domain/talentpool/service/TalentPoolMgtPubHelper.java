/*
 * Serves the public talent-pool management list and edit pages. TalentPoolMgtPermHelper returns an
 * all-organizations flag plus organization ids. These drive the list's default filter, the
 * organization picker, and the edit page's defaults for organization and parent. The tree uses "0"
 * for its root, so the node checks skip that id before parsing it as a pool id. After a save, the
 * edit page leaves values in the list page's cache and refreshes the list.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 公共人才库管理：列表的查询条件与删除确认，编辑页面的取值、选择与保存。
 */
public class TalentPoolMgtPubHelper {

    private static final TalentPoolMgtPubHelper INSTANCE = new TalentPoolMgtPubHelper();

    /**
     * 人才库管理的查看权限项。
     */
    private static final String PERM_VIEW = "47150e89000000ac";

    public static TalentPoolMgtPubHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 列表列：字段、标题与位置。
     */
    public static ListColumn createListColumn(String fieldKey, String caption, int seq) {
        // The same key is used as the column key and the list field key, so the column shows that
        // field.
        ListColumn column = new ListColumn();
        column.setKey(fieldKey);
        column.setListFieldKey(fieldKey);
        column.setCaption(new LocaleString(caption));
        column.setSeq(seq);
        return column;
    }

    /**
     * 人才库树按哪个权限项取组织：页面打开时给的权限项（permissionItem 参数），没有时为查看。
     */
    public static String getPermissionItem(IFormView view) {
        String permissionItem = (String) view.getFormShowParameter().getCustomParam("permissionItem");
        return permissionItem == null ? PERM_VIEW : permissionItem;
    }

    /**
     * 是否为选择界面（F7）。
     */
    public static boolean isLookUp(IFormView view) {
        return view.getFormShowParameter() instanceof ListShowParameter && ((ListShowParameter) view.getFormShowParameter()).isLookUp();
    }

    /**
     * 当前用户在该列表的页面（pageNumber 参数，没有时为其 formId 参数）持有该权限项（见 getPermissionItem）的组织。
     */
    public Pair<Boolean, List<Long>> checkHasPermOrgResult(IFormView view) {
        String pageNumber = (String) view.getFormShowParameter().getCustomParam("pageNumber");
        // The pageNumber parameter takes precedence; the page's formId parameter is only the
        // fallback.
        return TalentPoolMgtPermHelper.getAllPermOrg(pageNumber == null ? TalentPoolMgtHelper.getInstance().getPageParam(view) : pageNumber,
                getPermissionItem(view));
    }

    /**
     * 列表的默认条件：公共人才库中，组织在当前用户有查看权限的组织内的。
     */
    public QFilter getDefaultFilter(IFormView view) {
        Pair<Boolean, List<Long>> permOrgs = checkHasPermOrgResult(view);
        // With all-organization permission the second condition is id != 0, which puts no
        // organization limit on the result; otherwise the pool's org must be in the permitted
        // list.
        return TalentPoolMgtF7Helper.getDefaultPubFilter(null).and(permOrgs.getLeft() ? new QFilter("id", "!=", 0L)
                : new QFilter("org", "in", permOrgs.getRight()));
    }

    /**
     * 非根节点且不含下级时，只取该节点及其直接下级。
     */
    public void notRootAddQFilter(QFilter qFilter, String nodeId, IFormView view, IDataModel model) {
        // The root node and a ticked include-lower checkbox both leave the filter as given.
        if ("0".equals(nodeId) || Boolean.TRUE.equals(model.getValue("iscontainlower1"))) {
            return;
        }
        // Example: node "12" keeps pool 12 and pools whose parent is 12, but not deeper levels; a
        // non-numeric node id fails in Long.valueOf.
        qFilter.and(new QFilter("id", "=", Long.valueOf(nodeId)).or(new QFilter("parent", "=", Long.valueOf(nodeId))));
    }

    /**
     * 是否为删除的确认，且用户选了确定。
     */
    public boolean isDeleteConfirmOperation(MessageBoxClosedEvent event) {
        return "delete".equals(event.getCallBackId()) && event.getResult() == MessageBoxResult.Yes;
    }

    /**
     * 树上当前节点（根节点除外）的人才库是否已被删除。
     */
    public boolean isDeleteData(ITreeModel treeModel) {
        String nodeId = String.valueOf(treeModel.getCurrentNodeId());
        // The root id "0" is never reported as deleted; any other id counts as deleted once no
        // pool with it is found.
        return !"0".equals(nodeId) && !TalentPoolMgtHelper.queryTalentPoolByIdWithTryCatch(Long.valueOf(nodeId));
    }

    /**
     * 上级人才库：其组织不在可新增的组织内时清空。
     */
    public void setParentValue(IDataModel model, Pair<Boolean, List<Long>> addPermOrgs) {
        DynamicObject parent = model.getDataEntity().getDynamicObject("parent");
        // With all-organization permission the parent is always kept; otherwise it is cleared when
        // its org is outside the list.
        if (parent != null && !addPermOrgs.getLeft() && !addPermOrgs.getRight().contains(parent.getLong("org.id"))) {
            model.setValue("parent", null);
        }
    }

    /**
     * 所属组织：给定组织可新增时取它，否则取第一个可新增的组织。
     */
    public void setOrgValue(IDataModel model, Pair<Boolean, List<Long>> addPermOrgs, long orgId) {
        // An orgId of 0 means no organization was given. Example: flag false, list [5, 7] and
        // orgId 9 picks 5; flag true, an empty list and orgId 0 leaves org unchanged.
        if (orgId != 0 && (addPermOrgs.getLeft() || addPermOrgs.getRight().contains(orgId))) {
            model.setValue("org", orgId);
        } else if (!addPermOrgs.getRight().isEmpty()) {
            model.setValue("org", addPermOrgs.getRight().get(0));
        }
    }

    /**
     * 所属组织的选择：只列当前用户在该页面可新增的组织。
     */
    public void beforeF7SelectOrg(BeforeF7SelectEvent event, String formId) {
        Pair<Boolean, List<Long>> addPermOrgs = TalentPoolMgtPermHelper.getAllPermOrg(formId, "47156aff000000ac");
        // Without all-organization permission the picker is limited to the listed ids; with it, no
        // filter is added.
        if (!addPermOrgs.getLeft()) {
            event.addCustomQFilter(new QFilter("id", "in", addPermOrgs.getRight()));
        }
    }

    /**
     * 上级人才库的选择：只列公共人才库中层级未满 10 级的。
     */
    public void beforeF7SelectParent(BeforeF7SelectEvent event, IFormView view) {
        // Example: a pool at level 10 cannot be chosen as a parent, while one at level 9 can.
        event.addCustomQFilter(new QFilter("level", "<", 10));
    }

    /**
     * 修改保存前的检查。
     */
    public boolean edit(IFormView view, IDataModel model, AbstractFormPlugin plugin) {
        return TalentPoolMgtHelper.getInstance().edit(view, model, plugin);
    }

    /**
     * 新增保存前的检查。
     */
    public boolean add(IFormView view, IDataModel model) {
        return TalentPoolMgtHelper.getInstance().add(view, model);
    }

    /**
     * 保存后：记下新增的人才库与其上级（列表页面缓存的 operation、insertId、parentID），列表聚焦到它，关闭编辑页面。
     */
    public void afterDoOperation(AfterDoOperationEventArgs args, IFormView view, IDataModel model) {
        if (!"save".equals(args.getOperateKey())) {
            return;
        }
        IFormView listView = view.getParentView();
        // Only a page opened as ADDNEW records the new pool; an edited pool just closes and
        // refreshes the list.
        if ("ADDNEW".equals(view.getPageCache().get("OperationStatus"))) {
            // These values are written before the close and the refresh, so they are already in
            // the list's cache when its refresh runs.
            listView.getPageCache().put("operation", "new");
            listView.getPageCache().put("insertId", String.valueOf(model.getDataEntity().getLong("id")));
            listView.getPageCache().put("parentID", String.valueOf(model.getDataEntity().getLong("parent.id")));
        }
        view.close();
        listView.invokeOperation("refresh");
    }
}
