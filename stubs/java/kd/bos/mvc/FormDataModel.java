// Stand-in for the platform's form data model: one data row of the form's entity, new or loaded from the host's store.
package kd.bos.mvc;

import java.util.LinkedHashSet;
import java.util.Set;

import host.Host;
import host.Meta;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;

public class FormDataModel implements IDataModel {

    private final FormView view;
    private final String entityName;
    private DynamicObject data;
    private final Set<String> changed = new LinkedHashSet<>();
    private boolean dataChanged;

    public FormDataModel(FormView view, String entityName) {
        this.view = view;
        this.entityName = entityName;
        createNewData();
    }

    /** A new row, with the entity's default values. */
    public void createNewData() {
        data = new DynamicObject(entityName);
        Meta.entity(entityName).defaults.forEach(data::set);
    }

    /** The stored row of this primary key; false when there is none. */
    public boolean load(Object pkId) {
        DynamicObject row = Host.current().store().find(entityName, pkId);
        if (row != null) {
            data = row;
        }
        return row != null;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        data.set(key, value);
        changed.add(key);
        dataChanged = true;
        view.say("set " + key + " = " + Values.format(value));
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return data;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
        if (!dataChanged) {
            changed.clear();
        }
    }

    @Override
    public String getChangeDesc() {
        return String.join("，", changed);
    }
}
