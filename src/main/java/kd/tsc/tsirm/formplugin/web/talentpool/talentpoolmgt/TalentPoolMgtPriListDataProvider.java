/*
 * List data provider that adds a sharer column to each page of talent pool rows, filled with the
 * user names from the shares found for each row id.
 */
package kd.tsc.tsirm.formplugin.web.talentpool.talentpoolmgt;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.mvc.list.ListDataProvider;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentSharHelper;

/**
 * <p>人才库管理列表页面数据提供类</p>
 */
public class TalentPoolMgtPriListDataProvider extends ListDataProvider {

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        //动态字段需先设置属性名称并加入类型，才能被赋值与访问。
        DynamicProperty sharer = new DynamicProperty();
        sharer.setName("sharer");
        rows.getDynamicObjectType().addProperty(sharer);
        rows.stream().forEach(row -> {
            long id = row.getLong("id");
            // One share lookup runs per row id, so the cost grows with the page size.
            DynamicObject[] shares = TalentSharHelper.selectShare(id);
            StringBuilder sharerName = new StringBuilder();
            Arrays.stream(shares).forEach(share -> {
                sharerName.append(share.getString("user.name"));
                sharerName.append(";");
            });
            // Each name is followed by a semicolon: two sharers A and B give "A;B;", and a row
            // with no shares gets an empty value.
            row.set("sharer", sharerName);
        });
        return rows;
    }
}
