// Stand-in for the platform's simple (one-value) property of a data row's type: a name, its Java type and its default value.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        super(name, name, defaultValue);
    }
}
