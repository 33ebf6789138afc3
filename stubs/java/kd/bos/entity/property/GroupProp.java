// Stand-in for the platform's grouping field of a tree list: the field whose values are the tree's nodes.
package kd.bos.entity.property;

public class GroupProp {
}
