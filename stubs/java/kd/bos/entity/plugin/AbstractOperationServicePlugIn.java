// Stand-in for the platform's operation service plugin: an application's code that an operation runs on the server, named by the operation's metadata ("plugins"); the host calls it once the operation's own work is done.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    private OperateOption option = OperateOption.create();

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    /** The operation's work on its records is done, within its transaction. */
    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }
}
