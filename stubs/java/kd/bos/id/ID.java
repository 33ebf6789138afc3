// Stand-in for the platform's id service: ids count up in the host's store.
package kd.bos.id;

import host.Host;

public class ID {

    public static long genLongId() {
        return Host.current().newId();
    }

    public static String genStringId() {
        return String.valueOf(genLongId());
    }
}
