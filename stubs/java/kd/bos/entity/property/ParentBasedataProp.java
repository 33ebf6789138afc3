// Stand-in for the platform's grouping field of a tree list over a base data with parents (a tree of its own).
package kd.bos.entity.property;

public class ParentBasedataProp extends GroupProp {
}
