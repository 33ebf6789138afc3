// Stand-in for the platform's print data source.
package kd.bos.print.core.data.datasource;

public class PrtDataSource {
}
