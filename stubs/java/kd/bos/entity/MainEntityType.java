// Stand-in for the platform's type of a form's main entity: its fields by name, from the host's entity metadata.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    /** Its fields by name (the platform's all fields, entries' too; the host's entity metadata names the main entity's). */
    public Map<String, IDataEntityProperty> getAllFields() {
        return getFields();
    }

    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getProperties().forEach(property -> fields.put(property.getName(), property));
        return fields;
    }
}
