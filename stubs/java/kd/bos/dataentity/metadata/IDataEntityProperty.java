// Stand-in for the platform's property (field) of an entity: its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
