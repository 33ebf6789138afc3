// Stand-in for the platform's transactions: the host's store has none, so a transaction only records whether it was marked for rollback.
package kd.bos.db.tx;

public class TX {

    /** Joins the running transaction or starts one. */
    public static TXHandle required() {
        return new TXHandle();
    }

    /** Starts a transaction of its own. */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
