// Stand-in for the platform's change state of a data row: the fields (by their place in the entity) whose change no longer counts, which the model takes over at updateCache.
package kd.bos.dataentity.entity;

import java.util.LinkedHashSet;
import java.util.Set;

public class DataEntityState implements java.io.Serializable {

    private final Set<Integer> unchanged = new LinkedHashSet<>();

    /** Whether the field at this place counts as changed by the user. */
    public void setBizChanged(int ordinal, boolean changed) {
        if (changed) {
            unchanged.remove(ordinal);
        } else {
            unchanged.add(ordinal);
        }
    }

    /** The places of the fields whose change no longer counts. */
    public Set<Integer> unchanged() {
        return unchanged;
    }
}
