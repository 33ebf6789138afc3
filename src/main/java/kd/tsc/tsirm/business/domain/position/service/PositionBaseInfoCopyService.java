package kd.tsc.tsirm.business.domain.position.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.tsirm.extpoint.position.IDynamicObjectCopyService;

/**
 * 招聘职位复制的默认实现：新职位取被复制职位（页面参数 copyId）的基本信息与管理信息，编号、状态、单据与统计数不带过去。
 */
public class PositionBaseInfoCopyService implements IDynamicObjectCopyService {

    /**
     * 复制时不带到新职位的字段
     */
    private static final List<String> POSITION_SKIP_FIELDS = Arrays.asList("id", "number", "status", "positionstatus", "billno",
            "billstatus", "manageinfo", "creator", "createtime", "modifytime", "succadvcount", "erradvcount", "stopadvcount");

    /**
     * 复制时不带到新管理信息的字段
     */
    private static final List<String> MANAGE_SKIP_FIELDS = Arrays.asList("id", "position");

    @Override
    public void copy(IFormView view, IDataModel model) {
        DynamicObject position = new HRBaseServiceHelper("tsirm_position").queryOne(copyId(view));
        copyFields(position, model, POSITION_SKIP_FIELDS);
    }

    @Override
    public void copyManage(IFormView view, IDataModel model) {
        DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(copyId(view));
        if (manageInfo != null) {
            copyFields(new HRBaseServiceHelper("tsirm_positionmanage").queryOne(manageInfo.getPkValue()), model, MANAGE_SKIP_FIELDS);
        }
    }

    private static Long copyId(IFormView view) {
        return Long.valueOf((String) view.getFormShowParameter().getCustomParam("copyId"));
    }

    private static void copyFields(DynamicObject source, IDataModel model, List<String> skipFields) {
        if (source == null) {
            return;
        }
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String name = property.getName();
            Object value = source.get(name);
            if (skipFields.contains(name) || value == null) {
                continue;
            }
            if (value instanceof DynamicObjectCollection) {
                model.setValue(name, ((DynamicObjectCollection) value).stream().map(DynamicObject::getPkValue).toArray());
            } else {
                model.setValue(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
    }
}
