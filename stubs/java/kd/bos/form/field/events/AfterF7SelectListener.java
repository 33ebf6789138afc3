// Stand-in for the platform's listener to the rows picked in a reference field's look-up.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent evt);
}
