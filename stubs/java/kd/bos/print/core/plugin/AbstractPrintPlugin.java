// Stand-in for the platform's print template plugin base: the print events.
package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.AfterLoadDataEvent;

public class AbstractPrintPlugin {

    public void afterLoadData(AfterLoadDataEvent evt) {
    }
}
