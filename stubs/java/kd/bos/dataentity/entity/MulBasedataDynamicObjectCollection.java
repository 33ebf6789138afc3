// Stand-in for the platform's rows of a multi-valued reference field: each row stands for its referred row (fbasedataid).
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
