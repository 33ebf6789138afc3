// Stand-in for the platform's column of a list, as a plugin may set it before the list builds its columns.
package kd.bos.list;

public interface IListColumn {

    /** Freezes the column at the left of the list. */
    void setFixed(boolean fixed);
}
