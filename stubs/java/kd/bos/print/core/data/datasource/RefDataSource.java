// Stand-in for the platform's print data source of another form's rows: the form (entity) they come from.
package kd.bos.print.core.data.datasource;

public class RefDataSource extends PrtDataSource {

    private final String formId;

    public RefDataSource(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }
}
