// Stand-in for the platform's transaction handle: closing it ends the transaction; a rollback mark is said in the transcript.
package kd.bos.db.tx;

import host.Host;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            Host.current().out().say("transaction marked for rollback");
        }
    }
}
