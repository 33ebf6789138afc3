// Stand-in for the platform's listener of the lookups a reference field opens.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
