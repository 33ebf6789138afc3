// Stand-in for the platform's log of an import: each row refused, with why, said on the import page.
package kd.bos.entity.plugin;

import kd.bos.mvc.form.FormView;

public class ImportLogger {

    private final FormView view;

    public ImportLogger(FormView view) {
        this.view = view;
    }

    /** A row (numbered from 1) is refused. */
    public void log(int rowNum, String message) {
        view.say("import row " + rowNum + " refused: " + message);
    }
}
