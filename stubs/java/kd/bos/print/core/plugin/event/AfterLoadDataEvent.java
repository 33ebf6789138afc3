// Stand-in for the platform's print event after a data source's rows are loaded.
package kd.bos.print.core.plugin.event;

import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.PrtDataSource;

public class AfterLoadDataEvent {

    private final PrtDataSource dataSource;
    private final List<DataRowSet> dataRowSets;

    public AfterLoadDataEvent(PrtDataSource dataSource, List<DataRowSet> dataRowSets) {
        this.dataSource = dataSource;
        this.dataRowSets = dataRowSets;
    }

    public PrtDataSource getDataSource() {
        return dataSource;
    }

    public List<DataRowSet> getDataRowSets() {
        return dataRowSets;
    }
}
